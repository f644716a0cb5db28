package com.special.c;

/**
 * 抛物运动基类: a speed v in px per frame and a direction in degrees (90 up, 270 down). Only the
 * vertical part is kept. Each updater step adds gravity, so getVy (positive upward) falls by G * t.
 */
public abstract class CParabolicBase {
	/**
	 * 重力 px/frame². With 1.5 a one-row rise (v = 15) climbs a 47 px cell in 5 frames
	 * (13+11+10+8+7) and a one-row drop from rest lands in 8 frames.
	 */
	public static final float G = 1.5f;
	/** 垂直速度 */
	private float vy;

	public CParabolicBase(int v, int angle) {
		reInit(v, angle);
	}

	/** 重设速度与方向 */
	public void reInit(int v, int angle) {
		vy = (float) (v * Math.sin(Math.toRadians(angle)));
	}

	/** 一步重力 */
	public void updater(float t) {
		vy -= G * t;
	}

	/** 垂直速度, 向上为正 */
	public float getVy() {
		return vy;
	}
}
