/*
 * A button that draws its bitmap, pressed or not, and answers hit questions from touch points
 * saved by touchMonitoring. Each event's point is scaled by the screen ratio and stored as a down,
 * move or up point. The query methods test these points against the button's area grown by
 * collideOffset on each side. The Once queries use up a point by setting it to TOUCH_NONE. paint
 * stores the drawn position, so hit tests follow where the button was last drawn.
 */
package com.special.c;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.other.Common;
import com.special.tetris_health_chdsg.YActivity;

/**
 * 二状态按钮类
 * 
 */
public class CButton {
	/** 二态按钮，单纯碰撞体大小的偏移量设置 */
	public byte collideOffset = 10;
	/**
	 * When false, paint never shows the pressed look.
	 */
	public boolean isDynamic = true;
	/** 二状态按钮的图片 */
	private Bitmap bmpButton_up;
	private Bitmap bmpButton_down;
	/**
	 * True only while a press that began inside the hit area is held; it picks the down bitmap
	 * when one is set.
	 */
	private boolean isDown;
	private int x;
	private int y;
	private int w;
	private int h;
	/** 无触点: far outside any hit box, even one at the screen's corner */
	private static final float TOUCH_NONE = -10000;
	public float touchDownX = TOUCH_NONE, touchDownY = TOUCH_NONE, touchMoveX = TOUCH_NONE,
			touchMoveY = TOUCH_NONE, touchUpX = TOUCH_NONE, touchUpY = TOUCH_NONE;

	/**
	 * Sets a hit area with no bitmap.
	 */
	public CButton(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public CButton(Bitmap bmpButton, int x, int y) {
		init(bmpButton, null, x, y);
	}

	public CButton(Bitmap bmpButton_up, Bitmap bmpButton_down, int x, int y) {
		init(bmpButton_up, bmpButton_down, x, y);
	}

	/**
	 * 构造只含一张图的二状态按钮类
	 */
	public CButton(Bitmap bmpButton) {
		this(bmpButton, 0, 0);
	}

	/**
	 * 构造有加载两张图的二状态按钮类<br>
	 * 一张普通，一张反色
	 */
	public CButton(Bitmap bmpButton_up, Bitmap bmpButton_down) {
		this(bmpButton_up, bmpButton_down, 0, 0);
	}

	/**
	 * 画按钮
	 */
	public void paint(Canvas canvas, Paint p) {
		paint(canvas, getX(), getY(), p);
	}

	/**
	 * 画按钮
	 */
	public void paint(Canvas canvas, float x, float y) {
		paint(canvas, null, x, y, null);
	}

	/**
	 * 画按钮
	 */
	public void paint(Canvas canvas, float x, float y, Paint pt) {
		paint(canvas, null, x, y, pt);

	}

	/**
	 * 画按钮
	 */
	public void paint(Canvas canvas, Matrix matrix) {
		paint(canvas, matrix, x, y);
	}

	/**
	 * 画按钮
	 */
	public void paint(Canvas canvas, Matrix matrix, float x, float y) {
		paint(canvas, matrix, x, y, null);
	}

	/**
	 * 画按钮
	 */
	public void paint(Canvas canvas, Matrix matrix, float x, float y, Paint p) {
		// The pressed look depends on the case. With a matrix, the bitmap is scaled by 1.1 about
		// its centre, e.g. (50, 20) for a 100x40 bitmap. Without a matrix, and with only one
		// bitmap, it is shifted down by h/10, e.g. 4 px when h = 40.
		setX(x);
		setY(y);
		float tempX = x, tempY = y;
		// --标记是否在使用matrix
		boolean tempIsMatrix = matrix != null;
		// --标记是否在被点击中
		boolean tempIsTouch = isDynamic && isTouchDownAll();
		// --标记是否是通过移动像素，达到反色效果
		boolean tempIsEffect = bmpButton_down == null;
		if (tempIsTouch) {
			if (tempIsMatrix) {
				// setScale replaces what the matrix held, so a transform the caller set is lost;
				// postTranslate then moves the scaled image into place.
				matrix.setScale(1.1f, 1.1f, getW() >> 1, getH() >> 1);
			} else {
				if (tempIsEffect) {
					tempY += getH() / 10;
				}
			}
		}
		if (tempIsMatrix) {
			if (tempIsTouch) {
				matrix.postTranslate(tempX, tempY);
			} else {
				// setTranslate also replaces the matrix contents.
				matrix.setTranslate(tempX, tempY);
			}
			canvas.drawBitmap(
					(bmpButton_down != null && isDown) ? bmpButton_down
							: bmpButton_up, matrix, p);
		} else {
			canvas.drawBitmap(
					(bmpButton_down != null && isDown) ? bmpButton_down
							: bmpButton_up, tempX, tempY, p);
		}
	}

	/**
	 * 按钮被单击1次，后再单击无效
	 */
	public boolean isTouchDownOnce() {
		if (isCollidePointInRect(touchDownX, touchDownY, getCollideX(),
				getCollideY(), getCollideW(), getCollideH())) {
			// Setting TOUCH_NONE consumes the press, so a later call returns false until the next
			// ACTION_DOWN.
			touchDownX = TOUCH_NONE;
			touchDownY = TOUCH_NONE;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True once if the last release landed inside the hit area; it then clears that point.
	 */
	public boolean isTouchUpOnce() {
		if (isCollidePointInRect(touchUpX, touchUpY, getCollideX(),
				getCollideY(), getCollideW(), getCollideH())) {
			touchUpX = TOUCH_NONE;
			touchUpY = TOUCH_NONE;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 按钮被一直按下
	 */
	public boolean isTouchDownAll() {
		// Reads the move point, which only ACTION_MOVE sets and ACTION_UP clears, so a press that
		// has not moved yet is not reported.
		if (isCollidePointInRect(touchMoveX, touchMoveY, getCollideX(),
				getCollideY(), getCollideW(), getCollideH())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 被按下并抬起1次，后再操作无效
	 */
	public boolean isTouchDownUpOnce() {
		// Needs both the press and the release inside the hit area; then it uses up both points
		// and plays the click sound. If the release is outside, the press point stays. If the
		// press is outside, the release point is not used up.
		if (isCollidePointInRect(touchDownX, touchDownY, getCollideX(),
				getCollideY(), getCollideW(), getCollideH())) {
			if (isTouchUpOnce()) {
				touchDownX = TOUCH_NONE;
				touchDownY = TOUCH_NONE;
				CTools.soundPoolPlay(Common.SOUNDID_CLICK, 0, 1);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 是按钮切换状态
	 */
	public void touchMonitoring(MotionEvent event) {
		touchMonitoring(event, YActivity.screenW_ratio, YActivity.screenH_ratio);
	}

	/**
	 * 按屏幕比例缩放触点坐标后，记录按下、抬起、移动的位置
	 */
	public void touchMonitoring(MotionEvent event, float screenW_ratio,
			float screenH_ratio) {
		// Turns screen pixels into layout coordinates, e.g. ratio 2 and touch x 300 gives 150.
		float tempX = event.getX() / screenW_ratio, tempY = event.getY()
				/ screenH_ratio;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = tempX;
			touchDownY = tempY;
			isDown = isCollidePointInRect(tempX, tempY, getCollideX(),
					getCollideY(), getCollideW(), getCollideH());
			break;
		case MotionEvent.ACTION_UP:
			touchUpX = tempX;
			touchUpY = tempY;
			touchMoveX = TOUCH_NONE;
			touchMoveY = TOUCH_NONE;
			isDown = false;
			break;
		case MotionEvent.ACTION_MOVE:
			touchMoveX = tempX;
			touchMoveY = tempY;
			break;
		}
	}

	public static boolean isCollidePointInRect(float x1, float y1, int x2,
			int y2, int w, int h) {
		// The point is tested as a rectangle of zero size, so it must lie strictly inside: a point
		// on the left or top edge misses. The cast to int drops the fraction.
		return isCollideTwoRect((int) x1, (int) y1, 0, 0, x2, y2, w, h);
	}

	public static boolean isCollideTwoRect(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		boolean isCollide = false;
		// The comparisons are strict, so rectangles that only touch do not collide: one at x 0
		// with width 10 misses one at x 10.
		if (x1 + w1 > x2 && y1 + h1 > y2 && x1 < x2 + w2 && y1 < y2 + h2) {
			isCollide = true;
		}
		return isCollide;
	}

	public void setX(float x) {
		if (getX() != x) {
			this.x = (int) x;
		}
	}

	public void setY(float y) {
		if (getY() != y) {
			this.y = (int) y;
		}
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	/**
	 * The hit area grows by collideOffset on each side, e.g. x 50, w 100 and offset 10 give X 40
	 * and W 120, which covers 40 to 160.
	 */
	public int getCollideX() {
		return getX() - collideOffset;
	}

	public int getCollideY() {
		return getY() - collideOffset;
	}

	public int getCollideW() {
		return getW() + (collideOffset << 1);
	}

	public int getCollideH() {
		return getH() + (collideOffset << 1);
	}

	private void init(Bitmap bmpButton_up, Bitmap bmpButton_down, int x, int y) {
		this.bmpButton_up = bmpButton_up;
		this.bmpButton_down = bmpButton_down;
		this.x = x;
		this.y = y;
		// The size comes from the up bitmap only.
		w = bmpButton_up.getWidth();
		h = bmpButton_up.getHeight();
	}

	public void free() {
		bmpButton_up = null;
		bmpButton_down = null;
	}

}
