/*
 * Tracks the offset of content larger than the screen. Touch moves drag it, and after release it
 * coasts with a speed that decays. Each position is clamped so the content covers the screen, less
 * the border corrections. touchMonitoring drives the drag, and update must be called every frame
 * for the coasting.
 */
package com.special.c;

import android.view.MotionEvent;

public class CSlide {
	private float x, y, vx, vy;
	private float w, h, screenW, screenH;
	/**
	 * 无触碰摩擦衰减比例
	 */
	public float RATE_MAPSUB = 0.9f;
	/**
	 * 形象上手势控制的比例
	 */
	public float RATE_INERTIA = 0.6f;
	public float MinMoveDistance = 0.5f;
	/**
	 * 是否惯性移动
	 */
	private boolean isInertiaMove;
	private float touchSave_x, touchSave_y, tempOffsetX, tempOffsetY;
	/**
	 * 可移动范围调整修正
	 */
	private float UpBorder, DownBorder, LeftBorder, RightBorder;

	/**
	 * @param ow
	 *            地图原始宽度
	 * @param oh
	 *            地图原始高度
	 * @param sw
	 *            屏幕宽度
	 * @param sh
	 *            屏幕高度
	 */
	public CSlide(float ow, float oh, float sw, float sh) {
		// On smaller sizes only a message is printed and the sizes stay zero, so setX and setY pin
		// the position to 0 while the borders are zero.
		if (ow < sw || oh < sh) {
			System.out.println("滑动物尺寸需大于屏幕尺寸");
		} else {
			w = ow;
			h = oh;
			screenW = sw;
			screenH = sh;
		}
	}

	public void update() {
		inertiaMove();
	}

	/**
	 * 惯性移动
	 */
	private void inertiaMove() {
		if (isInertiaMove) {
			// Speed decays before it is applied. A release speed of 20 takes 36 updates to fall
			// below 0.5, since 20 × 0.9^36 ≈ 0.45.
			vx *= RATE_MAPSUB;
			vy *= RATE_MAPSUB;
			setX(x + vx);
			setY(y + vy);
			if (Math.abs(vy) < MinMoveDistance && Math.abs(vx) < MinMoveDistance)
				isInertiaMove = false;
		}
	}

	public void touchMonitoring(MotionEvent event) {
		final float evX = event.getX();
		final float evY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchSave_x = evX;
			touchSave_y = evY;
			// A new touch starts with no move, so a tap does not fling with the last drag's speed,
			// and it stops a fling that is running.
			tempOffsetX = 0;
			tempOffsetY = 0;
			isInertiaMove = false;
			break;
		case MotionEvent.ACTION_UP:
			// The fling speed is the last move step times RATE_INERTIA, e.g. a 30 px step gives
			// 18, and the first coasting frame moves 16.2.
			setInertiaMove(tempOffsetX * RATE_INERTIA, tempOffsetY * RATE_INERTIA);
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset is the change since the previous event, not since the press.
			tempOffsetX = evX - touchSave_x;
			tempOffsetY = evY - touchSave_y;
			setX(getX() + tempOffsetX);
			setY(getY() + tempOffsetY);
			touchSave_x = evX;
			touchSave_y = evY;
			break;
		}
	}

	/**
	 * 设置四边可移动范围的修正值
	 */
	public void setBorder(float up, float down, float left, float right) {
		// The borders on an axis may not add up to more than the overhang, e.g. h 1000 and screenH
		// 800 allow up + down ≤ 200.
		if (up + down > h - screenH || left + right > w - screenW) {
			throw new Error("非法参数：\nat CSlide.setBorder");
		} else {
			UpBorder = up;
			DownBorder = down;
			LeftBorder = left;
			RightBorder = right;
		}
	}

	private void setInertiaMove(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
		isInertiaMove = true;
	}

	public void setX(float x) {
		if (this.x != x) {
			// x is kept in [-w + screenW + RightBorder, -LeftBorder]. With w 1000, screenW 800 and
			// no borders that is [-200, 0], so 50 becomes 0 and -300 becomes -200.
			this.x = Math.min(x, 0 - LeftBorder);
			this.x = Math.max(this.x, -w + screenW + RightBorder);
		}
	}

	public void setY(float y) {
		if (this.y != y) {
			this.y = Math.min(y, 0 - UpBorder);
			this.y = Math.max(this.y, -h + screenH + DownBorder);
		}
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
