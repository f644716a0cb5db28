/*
 * A grid fruit that draws itself and then runs one step of its state machine on each paint call.
 * Its cell is a column and row whose pixel position is 26 plus column times width and 98 plus row
 * times height, and groundY is where a rise or drop stops. A type change cross-fades the old
 * bitmap into the new one and a quiver draws a ping-pong scale; either replaces the plain draw for
 * that frame. setDeath marks the fruit deleted, makes fruits above it in its column drop one cell
 * and adds break effects.
 */
package com.special.play;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.other.Common;
import com.special.c.CParabolicBase;
import com.special.c.CTransform;
import com.special.c.CTransform.Mode;

import java.util.ArrayList;

public class XFruit extends CParabolicBase {
	/**
	 * 水果类型*/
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
	  		  		 		 TYPE_10 = 10;

	/**
	 * 果实状态*/
	public static final byte STATE_HOVER = 0,
							  STATE_RISE = 2,
							  STATE_DROP = 4,
							  STATE_ANTEMORTEM = 6;

	/**
	 * 删除标记*/
	private boolean isDelete;

	/**
	 * 坐标*/
	private int x, y;
	/**
	 * 地板Y坐标*/
	private int groundY;

	/**
	 * Set by setQuiver and cleared in drawQuiver once the transform reports play over.
	 */
	private boolean isQuiver;
	public CTransform transform;//形变

	/**
	 * 形变Scale*/
	private float scaleX = 1, scaleY = 1;

	/**
	 * 是否处于变化状态
	 */
	private boolean isChange;

	/**
	 * 果实类型*/
	public byte type_current;

	/**
	 * 果实状态*/
	public byte state_current;

	/**
	 * 位置*/
	private byte indexPosition_X, indexPosition_Y;

	/**
	 * bmp is the current image and gives getW and getH; bmp_effect holds the previous image only
	 * during a type change.
	 */
	private Bitmap bmp, bmp_effect;

	/**
	 * 果实变色而用的透明度*/
	private int alpha;

	public XFruit(Bitmap bmp, int type, int indexPosition) {
		super(0, 0);
		init(bmp, (byte)type, indexPosition);
	}

	public void paint(Canvas canvas) {
		// A cross-fade takes priority over a quiver, and either one replaces the plain draw and
		// the gold light for that frame; the state logic below still runs.
		if(!drawChangeType(canvas) && !drawQuiver(canvas)) {
			if(type_current == TYPE_9) {
				float tempX = this.x + getW() / 2;
				float tempY = this.y + getH() / 2;
				XView_Play.view.map.drawEffect_goldLight(canvas, tempX, tempY);
			}
			canvas.drawBitmap(bmp, x, y, null);
		}
		switch (state_current) {
		case STATE_HOVER:
			logic_hover();
			break;
		case STATE_RISE:
			logic_rise();
			break;
		case STATE_DROP:
			logic_drop();
			break;
		case STATE_ANTEMORTEM:
			ante_mortem();
			break;
		}
	}

	private boolean drawChangeType(Canvas canvas) {
		boolean oneHas = false;
		if(isChange) {
			Paint paint = Common.paint;
			int tempSaveAlpha = paint.getAlpha();
			// The old image fades out as the new one fades in; alpha climbs 0, 20, ..., 240, 255,
			// so the fade ends on the fourteenth frame, when it is at least 250.
			paint.setAlpha(0xff - alpha);
			canvas.drawBitmap(bmp_effect, x, y, paint);
			paint.setAlpha(alpha);
			canvas.drawBitmap(bmp, x, y, paint);
			paint.setAlpha(tempSaveAlpha);
			if(alpha >= 250) {
				alpha = 0;
				bmp_effect = null;
				isChange = false;
			} else {
				alpha = Math.min(0xff, alpha + 0x14);
			}
			oneHas = true;
		}
		return oneHas;
	}

	/**
	 * 振动
	 * @param canvas
	 * @return 是否正在形变*/
	private boolean drawQuiver(Canvas canvas) {
		boolean oneHas = false;
		if(isQuiver) {
			if(transform.isPlayOver()) {
				isQuiver = false;
			} else {
				transform.update();
				scaleX = transform.getX();
				scaleY = transform.getY();
			}
			Matrix matrix = Common.matrix;
			matrix.setTranslate(x, y);
			// Scales about the bottom center of the image, so the fruit squashes against its base.
			matrix.postScale(scaleX, scaleY, x + (bmp.getWidth() >> 1), y + bmp.getHeight());
			canvas.drawBitmap(bmp, matrix, null);
			oneHas = true;
		}
		return oneHas;
	}

	private void logic_hover() {
	}

	private void logic_rise() {
		if(getY() <= getGroundY()) {
			setY(getGroundY());
			refreshIndexPosition();
			state_current = STATE_HOVER;
		} else {
			updater(1.0f);
			// Speed comes from the parabolic base; the step is clamped so y lands exactly on
			// groundY instead of passing it, and the next call snaps, reindexes and switches to
			// hover.
			int tempVelocity = (int) (getVy() - 0.5);
			if(getY() - tempVelocity < getGroundY()) {
				tempVelocity = getY() - getGroundY();
			}
			setY(getY() - tempVelocity);
		}
	}

	private void logic_drop() {
		if(getY() >= getGroundY()) {
			setY(getGroundY());
			refreshIndexPosition();
			// Landing starts a short ping-pong squash to 0.8 height.
			setQuiver(1, 1, 1, 0.8f, 2, 2);
			state_current = STATE_HOVER;
		} else {
			updater(1.0f);
			int tempVelocity = (int) (getVy() - 0.5);
			if(getY() - tempVelocity > getGroundY()) {
				tempVelocity = getY() - getGroundY();
			}
			setY(getY() - tempVelocity);
		}
	}

	/**
	 * 死之前*/
	private void ante_mortem() {
		if(transform.isPlayOver()) {
			// Once the shrink quiver from setAnteMortem finishes, the fruit dies and the fruits
			// above it drop.
			setDeath(true);
		}
	}

	public void setRise(int groundY) {
		// Integer division: rising from ground 300 to 200 with height 100 gives 1 * 15 = 15 as the
		// first reInit argument.
		reInit((this.groundY - groundY) / getH() * 15, 90);
		this.groundY = groundY;
		state_current = STATE_RISE;
	}

	public void setDrop(int groundY) {
		reInit(0,  270);
		this.groundY = groundY;
		state_current = STATE_DROP;
	}

	/**
	 * 转换类型*/
	public void changeType(byte type) {
		this.isChange = true;
		this.type_current = type;
		this.bmp_effect = this.bmp;
		this.bmp = XView_Play.view.gameWindow.anmt_Fruit.getImg()[type];
	}

	/**
	 * 振动时的设置*/
	public void setQuiver(float fromX, float fromY, float toX, float toY, int time, int playCount) {
		isQuiver = true;
		if(transform == null) {
			transform = new CTransform();
		}
		transform.setAll(fromX, fromY, toX, toY, 0, time, Mode.pingpong);
		transform.setMaxPlayCount(playCount);
		// Pre-advances the transform by time steps before the first draw.
		for (byte i = 0; i < time; i++) {
			transform.update();
		}
	}

	/**
	 * 死前设置*/
	public void setAnteMortem() {
		setQuiver(1, 1, 0.95f, 0.9f, 1, 2);
		state_current = STATE_ANTEMORTEM;
	}

	/**
	 * 死亡*/
	public void setDeath(boolean isDrop) {
		isDelete = true;
		ArrayList<XFruit> tempList = null;
		if(isDrop) {
			tempList = XView_Play.view.gameWindow.listFruit;
			XFruit fruit;
			for (int i = 0; i < tempList.size(); i++) {
				fruit = tempList.get(i);
				// Rows grow downward, so a row index at or below this one means cells above it in
				// the same column; each such fruit not itself dying gets a ground one cell lower.
				if(fruit != this && fruit.getIndexPosition_X() == this.getIndexPosition_X() && fruit.getIndexPosition_Y() <= this.getIndexPosition_Y() && fruit.state_current != STATE_ANTEMORTEM) {
					fruit.setDrop(fruit.getGroundY() + fruit.getH());
				}
			}
		}
		byte tempType = this.type_current;
		int tempX = this.getX() + (this.getW() >> 1);
		int tempY = this.getY() + (this.getH() >> 1);
		byte tempIndex = XEffect.getFruitBgIndex(this.type_current);
		if(tempIndex >= 0) {
			// The ring is offset 15 pixels up in even columns and 15 pixels down in odd ones.
			XEffect effect = new XEffect(XEffect.TYPE_11, tempX, tempY + (-15) + (getIndexPosition_X() % 2 == 0 ? 0 : 30));
			effect.anmt.setFrame(tempIndex);
			XView_Play.addEffect(effect);
		}
		// The break effect uses the fruit type as its effect type.
		XView_Play.addEffect(tempType, tempX, tempY);
	}

	/**
	 * 验证果实*/
	public boolean isFruit() {
		return isFruit(getType());
	}

	/**
	 * 验证果实*/
	public static boolean isFruit(byte FruitType) {
		// Types 0 to 5 and 9 count as fruit; 6, 7, 8 and 10 do not.
		return (FruitType == TYPE_0)
			|| (FruitType == TYPE_1)
			|| (FruitType == TYPE_2)
			|| (FruitType == TYPE_3)
			|| (FruitType == TYPE_4)
			|| (FruitType == TYPE_5)
			|| (FruitType == TYPE_9);
	}

	/**
	 * 重设坐标*/
	public void refreshPosition() {
		setX(26 + getIndexPosition_X() * getW());
		setY(98 + getIndexPosition_Y() * getH());
	}

	/**
	 * 位置刷新*/
	public void refreshIndexPosition() {
		// Inverse of refreshPosition with integer division; with width 80, x = 186 gives column 2.
		int tempIndex_X = (this.getX() - 26) / this.getW();
		int tempIndex_Y = (this.getY() - 98) / this.getH();
		this.setIndexPosition_X(tempIndex_X);
		this.setIndexPosition_Y(tempIndex_Y);
	}

	/**
	 * 地板重新设置*/
	public void refreshGroundY() {
		// Ground of the fruit's own row, matching the y that refreshPosition gives.
		this.groundY = 98 + this.getIndexPosition_Y() * this.getH();
	}

	/**
	 * 设置坐标*/
	public void setX(int x) {
		if(this.x != x) this.x = x;
	}

	public void setY(int y) {
		if(this.y != y) this.y = y;
	}

	public byte getType() {
		return this.type_current;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public int getW() {
		return this.bmp.getWidth();
	}

	public int getH() {
		return this.bmp.getHeight();
	}

	public int getGroundY() {
		return groundY;
	}

	public void setIndexPosition_X(int indexPosition_X) {
		if(this.indexPosition_X != indexPosition_X) {
			this.indexPosition_X = (byte) indexPosition_X;
		}
	}

	public void setIndexPosition_Y(int indexPosition_Y) {
		if(this.indexPosition_Y != indexPosition_Y) {
			this.indexPosition_Y = (byte) indexPosition_Y;
		}
	}

	public byte getIndexPosition_X() {
		return indexPosition_X;
	}

	public byte getIndexPosition_Y() {
		return indexPosition_Y;
	}

	public boolean isDelete() {
		return this.isDelete;
	}

	private void init(Bitmap bmp, byte type, int indexPosition) {
		this.bmp = bmp;
		type_current = type;
		// indexPosition packs row * 10 + column, so 23 gives column 3, row 2.
		int tempIndex_X = indexPosition % 10;
		int tempIndex_Y = indexPosition / 10;
		setIndexPosition_X(tempIndex_X);
		setIndexPosition_Y(tempIndex_Y);
		// Position and ground both read the index, so it must be set first.
		refreshPosition();
		refreshGroundY();
		state_current = STATE_HOVER;
	}

	public void free() {
		this.bmp = null;
		this.bmp_effect = null;
		if(transform != null) transform = null;
	}
}
