/*
 * Base class for a panel that animates into view by position, rotation and scale, each a
 * CTransform stepped once per update call. The usual order is to set the transforms, call
 * begin(true, cb), then call update every frame with the canvas the panel draws on. When every
 * transform that was set has arrived, the callback runs once and the state goes to None. begin
 * must run before update, because state starts unset.
 */
package com.special.c;

import android.graphics.Canvas;

public abstract class CPanel {
	private Callback cb_showcomplete;
	private CTransform position, rotation, scale;
	private State state;
	private float x, y;
	private float width, height;

	public CPanel(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Translation is applied first, so rotation and scale pivot on the panel centre in panel
	 * coordinates. Each value is read before update steps it, so the first frame shows the start
	 * value. Once the state is None, the canvas is no longer transformed.
	 */
	public void update(Canvas canvas) {
		// --状态
		if (state != State.None)
			switch (state) {
			case Transform:
				// Transforms that were never set do not hold back completion.
				boolean isComplete = true;
				// --位移处理
				if (position != null) {
					x = position.getX();
					y = position.getY();
					canvas.translate(x, y);
					position.update();
					if (!position.isArrive()) {
						isComplete = false;
					}
				}
				if (rotation != null) {
					// Rotates about the panel centre; the canvas is already translated to the panel's
					// position. Only X carries the angle, because Y is set to 0.
					canvas.rotate(rotation.getX(), width / 2, height / 2);
					rotation.update();
					if (!rotation.isArrive()) {
						isComplete = false;
					}
				}
				if (scale != null) {
					// 缩放处理
					canvas.scale(scale.getX(), scale.getY(), width / 2, height / 2);
					scale.update();
					if (!scale.isArrive()) {
						isComplete = false;
					}
				}
				// --过度处理
				if (isComplete) {
					if (cb_showcomplete != null) {
						cb_showcomplete.confirm();
					}
					// Leaving Transform makes the callback fire only once.
					state = State.None;
				}
				break;
			}
	}

	/**
	 * 必须设置要用的变换类
	 */
	public void begin(boolean isShow, CPanel.Callback cb) {
		// Hiding resets each transform and goes straight to None without calling back, but the
		// callback is still stored.
		if (isShow) {
			state = State.Transform;
		} else {
			if (position != null) {
				position.reset();
			}
			if (rotation != null) {
				rotation.reset();
			}
			if (scale != null) {
				scale.reset();
			}
			state = State.None;
		}
		cb_showcomplete = cb;
	}

	/**
	 * Reuses the existing CTransform, so calling it again only changes its settings; all three use
	 * Mode.once.
	 */
	public void setPosition(float fromX, float fromY, float toX, float toY, int delayFrame, int timeFrame) {
		if (position == null) {
			position = new CTransform();
		}
		position.setAll(fromX, fromY, toX, toY, delayFrame, timeFrame, CTransform.Mode.once);
	}

	public void setRotation(float from, float to, int delayFrame, int timeFrame) {
		if (rotation == null) {
			rotation = new CTransform();
		}
		rotation.setAll(from, 0, to, 0, delayFrame, timeFrame, CTransform.Mode.once);
	}

	public void setScale(float fromX, float fromY, float toX, float toY, int delayFrame, int timeFrame) {
		if (scale == null) {
			scale = new CTransform();
		}
		scale.setAll(fromX, fromY, toX, toY, delayFrame, timeFrame, CTransform.Mode.once);
	}

	public void free() {
		cb_showcomplete = null;
		position = null;
		rotation = null;
		scale = null;
		state = null;

	}

	public static enum State {
		/**
		 * 完成显示状态
		 */
		None,
		/**
		 * 变换过度状态
		 */
		Transform;

	}

	public static interface Callback {
		public void confirm();

	}

}
