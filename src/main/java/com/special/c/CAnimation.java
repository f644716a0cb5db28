/*
 * Holds an animation as an array of frame bitmaps, either cut from one sprite sheet laid out in a
 * grid or taken from a ready array, and draws the current frame. refresher moves the frame once
 * per call, looping or bouncing, and an init must run before paint or refresher, since both read
 * img.
 */
package com.special.c;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class CAnimation {
	/* 帧数 */
	private byte frameLengthW, frameLengthH;
	private int imgW, imgH;
	/* 当前帧 */
	private byte frame = 0;
	public boolean isPingPong;
	private boolean isPositive = true;
	private Bitmap[] img;

	public CAnimation() {

	}

	public CAnimation(Bitmap _img, int _frameLengthW, int _frameLengthH) {
		init(_img, _frameLengthW, _frameLengthH);
	}

	public void paint(Canvas canvas, float x, float y) {
		paint(canvas, x, y, null);
	}

	public void paint(Canvas canvas, float x, float y, Paint pt) {
		canvas.drawBitmap(img[frame], x, y, pt);
	}

	public void paint(Canvas canvas, Matrix matrix, Paint pt) {
		canvas.drawBitmap(img[frame], matrix, pt);
	}

	/**
	 * Bouncing shows each end frame twice, because the call that reaches an end only turns the
	 * direction. With 4 frames the order is 0,1,2,3,3,2,1,0,0,1.
	 */
	public void refresher() {
		if (isPingPong) {
			if (isPositive) {
				if (getFrame() >= getFrameLength() - 1) {
					isPositive = false;
				} else {
					setFrame(getFrame() + 1);
				}
			} else {
				if (getFrame() <= 0) {
					isPositive = true;
				} else {
					setFrame(getFrame() - 1);
				}
			}
		} else {
			setFrame(getFrame() + 1);
		}

	}

	public void setFrame(int _frame) {
		if (frame != _frame) {
			// The modulo makes plain looping wrap, e.g. with 4 frames, setting 4 gives 0.
			frame = (byte) (_frame % getFrameLength());
		}
	}

	public byte getFrame() {
		return frame;
	}

	/**
	 * 动画总帧数：frameLengthW*frameLengthH
	 */
	public byte getFrameLength() {
		return (byte) (frameLengthW * frameLengthH);
	}

	public int getImgW() {
		return imgW;
	}

	public int getImgH() {
		return imgH;
	}

	public Bitmap[] getImg() {
		return img;
	}

	public void init(Bitmap _img, int _frameLengthW, int _frameLengthH) {
		// If either count is zero, the call does nothing and the earlier frames stay.
		if (_frameLengthW != 0 && _frameLengthH != 0) {
			frameLengthW = (byte) _frameLengthW;
			frameLengthH = (byte) _frameLengthH;
			imgW = _img.getWidth() / frameLengthW;
			imgH = _img.getHeight() / frameLengthH;
			img = new Bitmap[frameLengthW * frameLengthH];
			// --分割图片
			for (byte i = 0; i < frameLengthW * frameLengthH; i++) {
				// Frames are cut row by row: frame i sits at column i % W and row i / W, so with W
				// = 3, frame 4 starts at (imgW, imgH).
				img[i] = Bitmap.createBitmap(_img, imgW * (i % frameLengthW), imgH * (i / frameLengthW), imgW, imgH);
			}
		}
	}

	public void init(Bitmap[] _img, int _imgW, int _imgH) {
		img = _img;
		imgW = _imgW;
		imgH = _imgH;
		// A ready array counts as a single row, so getFrameLength equals its length.
		frameLengthW = (byte) img.length;
		frameLengthH = 1;
	}

	public void free() {
		if (img != null) {
			for (byte i = 0; i < frameLengthW * frameLengthH; i++) {
				img[i] = null;
			}
			img = null;
		}

	}

}
