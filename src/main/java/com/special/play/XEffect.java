/*
 * Short-lived play-screen effects, each drawn and advanced once per paint call until it sets
 * isDelete. The constructor picks an image and, for some types, a CTransform in initAnmt, reusing
 * the image of any live effect of the same type in XView_Play.effects. paint dispatches on type:
 * frame sequences run to their last frame, fades read their alpha from the transform, and the
 * heart and ready-go types scale about a centered position. The jam drop spawns a jam break fade
 * when it arrives and changes the target fruit's type, and ready-go ends by resuming play.
 */
package com.special.play;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.other.Common;
import com.other.Data;
import com.special.c.CAnimation;
import com.special.c.CTools;
import com.special.c.CTransform;
import com.special.c.CTransform.Mode;

import java.util.ArrayList;

public class XEffect {
	public byte type;
	public XShape shape;//该元素所属的形状
	public CAnimation anmt;

	/**
	 * 存活时间*/
	private byte count;

	/**
	 * 删除标记*/
	public boolean isDelete;

	/**
	 * 坐标*/
	private float x, y;

	/**
	 * 特效类型*/
	public static final byte TYPE_0 = 0,
							 TYPE_1 = 1,
							 TYPE_2 = 2,
							 TYPE_3 = 3,
							 TYPE_4 = 4,
							 TYPE_5 = 5,
							 TYPE_6 = 6,
							 TYPE_7 = 7,
							 TYPE_8 = 8,
							 TYPE_9 = 9,
							 TYPE_10 = 10,
							 TYPE_11 = 11,
							 TYPE_12 = 12,
							 TYPE_13 = 13,
					  		 TYPE_14 = 14,
					  		 TYPE_15 = 15;

	/**
	 * Set in initAnmt only for types 11, 14 and 15, or when copied from a live effect of the same
	 * type; the TYPE_12 and TYPE_13 routines also read it, so callers supply it through
	 * setTransform.
	 */
	private CTransform transform;//形变

	private byte jamtype;

	/**
	 * Grid cell packed as row * 10 + column.
	 */
	private int jamPos;

	public XEffect(byte type) {
		this(type, 0, 0);
	}

	/**
	 * init runs before the position is set, since initAnmt reads only type and the shared effect
	 * list.
	 */
	public XEffect(byte type, float x, float y) {
		this.type = type;
		init();
		setX(x);
		setY(y);
	}

	public void paint(Canvas canvas) {
		switch (this.type) {
		case TYPE_0:
		case TYPE_1:
		case TYPE_2:
		case TYPE_3:
		case TYPE_4:
		case TYPE_5:
		case TYPE_6:
		case TYPE_7:
		case TYPE_8:
		case TYPE_9:
		case TYPE_10:
			draw_sequenceFrame(canvas);
			break;
		// TYPE_11 shares the alpha-fade routine with TYPE_13. TYPE_12 is the moving jam piece
		// handled by draw_type12.
		case TYPE_11:
		case TYPE_13:
			draw_type13(canvas);
			break;
		case TYPE_12:
			draw_type12(canvas);
			break;
		case TYPE_14:
			draw_type14(canvas);
			break;
		case TYPE_15:
			draw_type15(canvas);
			break;
		}
		
		//存活-基于次数
		count = (byte) Math.max(0, count + 1);
	}

	/**
	 * 绘制-中心点
	 * x - 中心点X坐标
	 * y - 中心点Y坐标*/
	private void paint_cc(Canvas canvas, float x, float y, Paint paint) {
		// Shifts by half the image size so (x, y) is the image center; a 100 by 60 frame at (320,
		// 480) is drawn from (270, 450).
		float tempX = x - anmt.getImgW() / 2;
		float tempY = y - anmt.getImgH() / 2;
		paint_lt(canvas, tempX, tempY, paint);
	}

	/**
	 * 绘制-左上角
	 * x - 绘制X坐标
	 * y - 绘制Y坐标
	 * paint - 画笔
	 * */
	private void paint_lt(Canvas canvas, float x, float y, Paint paint) {
		anmt.paint(canvas, x, y, paint);
	}

	/**
	 * type:0 - 9 碎裂
	 * type:10通用爆炸*/
	private void draw_sequenceFrame(Canvas canvas) {
		//绘制
		paint_cc(canvas, x, y, null);
		//删除位置
		if(anmt.getFrame() >= anmt.getFrameLength() - 1)
			isDelete = true;
		else
			anmt.refresher();
	}

	/**
	 * jam_drop - 冰掉落
	 * 附加效果：冰*/
	private void draw_type12(Canvas canvas) {
		//绘制
		paint_cc(canvas, x, y, null);
		//删除位置
		if(transform.isArrive()) {
			// On arrival the drop is removed and a jam break fade starts at the destination, its
			// transform x going from 255 to 10 to serve as alpha in draw_type13.
			isDelete = true;
			XEffect effect = new XEffect(TYPE_13, transform.getToX(), transform.getToY());
			effect.setJamType(this.jamtype);
			effect.setTransform(255, 0, 10, 0, 2, 12, Mode.once);
			XView_Play.addEffect(effect);
			// jamPos 37 gives column 7, row 3; a fruit of XFruit.TYPE_7 in that cell keeps its
			// type.
			XFruit tempFruit = XView_Play.view.gameWindow.getFruit(this.jamPos % 10, this.jamPos / 10);
			if(tempFruit != null && tempFruit.type_current != XFruit.TYPE_7) {
				tempFruit.changeType(this.jamtype);
			}
		} else {
			// Position follows the transform only while it travels, so the drawn spot is one
			// update behind the transform.
			transform.update();
			setX(transform.getX());
			setY(transform.getY());
		}
	}

	/**
	 * jam_broken - 冰破碎
	 * 附加效果：冰*/
	private void draw_type13(Canvas canvas) {
		// Common.paint is shared, so its alpha is saved and restored around the draw to leave
		// other users of it unaffected.
		Paint tempPaint = Common.paint;
		int tempAlpha = tempPaint.getAlpha();
		// The transform's x value is the alpha; for TYPE_11 and TYPE_13 it goes from 255 toward
		// 10.
		tempPaint.setAlpha((int) transform.getX());
		//绘制
		paint_cc(canvas, x, y, tempPaint);
		tempPaint.setAlpha(tempAlpha);
		transform.update();
		//删除位置
		if(transform.isArrive()) {
			isDelete = true;
		}
	}

	/*
	 * broken_heart - 爱心破碎
	 * */
	private void draw_type14(Canvas canvas) {
		canvas.drawColor(0xAA000000);
		// Scale is read before update, so the first frame uses the transform's starting x value.
		float scale = transform.getX();
		transform.update();
		int tempW = (int) (anmt.getImgW() * scale);
		int tempH = (int) (anmt.getImgH() * scale);
		// Subtraction binds before the shift, so this is (640 - tempW) / 2 and centers the scaled
		// width; a 200 pixel result gives x = 220.
		setX(640 - tempW >> 1);
		setY(960 - tempH >> 1);
		//绘制
		Matrix matrix = Common.matrix;
		// setTranslate replaces the shared matrix contents, and scaling about (x, y) keeps the
		// top-left fixed so the centered position holds.
		matrix.setTranslate(x, y);
		matrix.postScale(scale, scale, x, y);
		anmt.paint(canvas, matrix, null);
		//删除位置
		if(transform.isArrive()) {
			isDelete = true;
		} else {
			// Frames advance up to the last one, which then holds until the transform arrives.
			if(anmt.getFrame() < anmt.getFrameLength() - 1) {
				anmt.refresher();
			}
		}
	}

	/**
	 * ready go!*/
	private void draw_type15(Canvas canvas) {
		float scaleX, scaleY;
		scaleX = transform.getX();
		scaleY = transform.getY();
		transform.update();
		int tempW = (int) (anmt.getImgW() * scaleX);
		int tempH = (int) (anmt.getImgH() * scaleY);
		setX(640 - tempW >> 1);
		setY(960 - tempH >> 1);
		//绘制
		Matrix matrix = Common.matrix;
		matrix.setTranslate(x, y);
		matrix.postScale(scaleX, scaleY, x, y);
		anmt.paint(canvas, matrix, null);
		//删除位置和显示位置
		switch (anmt.getFrame()) {
		case 0:
			if(transform.isArrive() && count > 20) {
				anmt.setFrame(1);
				count = 0;
				transform.reset();
			}
			break;
		case 1:
			if(transform.isArrive() && count > 10) {
				anmt.setFrame(0);
				count = 0;
				transform.reset();
				isDelete = true;
				XView_Play.view.gameWindow.isPause = false;
				XView_Play.view.state = XView_Play.STATE_PLAY;
				Common.SetMusicSound();
			}
			break;
		}
	}

	/**
	 * 冰状态
	 * @param jamType - 说明果实类型*/
	public void setJamType(int jamType) {
		// The frame index equals the fruit type. The type is kept so draw_type12 can pass it to
		// XFruit.changeType.
		anmt.setFrame(jamType);
		jamtype = (byte)jamType;
	}

	public void setJamPos(int jampos) {
		this.jamPos = jampos;
	}

	/**
	 * Replaces any earlier transform and returns it so callers can adjust fields such as jitter.
	 */
	public CTransform setTransform(float fromX, float fromY, float toX, float toY, int delayFrame, int timeFrame, Mode mode) {
		transform = new CTransform(fromX, fromY, toX, toY, delayFrame, timeFrame, mode);
		return transform;
	}

	/**
	 * 如果果实类型是这个，那么就会有果实碎裂特效*/
	public static boolean isFruitBroken(byte FruitType) {
		switch (FruitType) {
		case XFruit.TYPE_0:
		case XFruit.TYPE_1:
		case XFruit.TYPE_2:
		case XFruit.TYPE_3:
		case XFruit.TYPE_4:
		case XFruit.TYPE_5:
		case XFruit.TYPE_6:
		case XFruit.TYPE_7:
		case XFruit.TYPE_8:
		case XFruit.TYPE_9:
			return true;
		}
		return false;
	}

	/**
	 * 获取每种不同水果的碎裂的背景圈图片编号
	 * 可以设置这个碎裂背景的编号*/
	public static byte getFruitBgIndex(byte FruitType) {
		// Types 0 to 6 keep their own index, type 9 maps to 7, and every other type gives -1,
		// which XFruit.setDeath treats as no ring effect.
		switch (FruitType) {
		case XFruit.TYPE_0:
		case XFruit.TYPE_1:
		case XFruit.TYPE_2:
		case XFruit.TYPE_3:
		case XFruit.TYPE_4:
		case XFruit.TYPE_5:
		case XFruit.TYPE_6:
			break;
		case XFruit.TYPE_9:
			FruitType = 7;
			break;
		default:
			FruitType = -1;
		}
		return FruitType;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
	
	private void initAnmt() {
		ArrayList<XEffect> effects = XView_Play.effects;
		XEffect effect;
		// The first live effect of the same type donates its image and transform settings, so the
		// bitmap is not loaded again while such an effect exists.
		for (int i = 0; i < effects.size(); i++) {
			effect = effects.get(i);
			if(type == effect.type) {
				anmt = new CAnimation();
				anmt.init(effect.anmt.getImg(), effect.anmt.getImgW(), effect.anmt.getImgH());
				if(effect.transform != null) {
					setTransform(effect.transform.getFromX(), effect.transform.getFromY(), effect.transform.getToX(), effect.transform.getToY(), effect.transform.getDelayFrame(), effect.transform.getTimeFrame(), effect.transform.mode);
				}
				return;
			}
		}
		Bitmap tempBmp = null;
		// Per-type pair passed to the CAnimation constructor; type must index a row of
		// Data.PlayEffectFrameLength.
		byte tempLength_W = Data.PlayEffectFrameLength[type][0], tempLength_H = Data.PlayEffectFrameLength[type][1];
		// Types 0 to 9 load a broken image whose file name carries the type number.
		if (isFruitBroken(type)) {//水果碎裂
			tempBmp = CTools.initBitmap("play/effect/broken_" + type + ".png");
		} else {
			switch (type) {
			case TYPE_10:
				tempBmp = CTools.initBitmap("play/effect/explosion.png");
				// The explosion image is doubled in both width and height after loading.
				tempBmp = Bitmap.createScaledBitmap(tempBmp, tempBmp.getWidth() << 1, tempBmp.getHeight() << 1, true);
				break;
			case TYPE_11://broken_all
				tempBmp = CTools.initBitmap("play/effect/broken_all.png");
				setTransform(255, 0, 10, 0, 2, 6, Mode.once);
				break;
			case TYPE_12://jam_drop
				tempBmp = CTools.initBitmap("play/effect/jam_drop.png");
				break;
			case TYPE_13://jam_broken
				tempBmp = CTools.initBitmap("play/effect/jam_broken.png");
				break;
			case TYPE_14://爱心达成特效
				tempBmp = CTools.initBitmap("play/effect/broken_heart.png");
				setTransform(2, 0, 18, 0, 4, 8, Mode.once);
				break;
			case TYPE_15://ready go
				tempBmp = CTools.initBitmap("play/effect/ready_go.png");
				setTransform(0, 0, 2, 2, 0, 5, Mode.once).jitter = 3;
				break;
			}
		}
		anmt = new CAnimation(tempBmp, tempLength_W, tempLength_H);
	}

	private void init() {
		initAnmt();
	}

	public void free() {
		if(anmt != null) {
			anmt = null;
		}
		if(transform != null) {
			transform = null;
		}
	}
}
