/*
 * Base surface view that can also render itself into an offscreen bitmap through Draw. Subclasses
 * supply Init, Draw and Free.
 */
package com.special.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 让其他View的对象，有类似GoogleMap的，先画到Bitmap中。
 *
 */
public abstract class CSViewBase extends CSurfaceViewBase {
	/**
	 * 地图截图
	 */
	public Bitmap ScreenBmp;

	public CSViewBase(Context context) {
		super(context);
		// Init runs inside the constructor, before any subclass field initializers.
		Init();
	}

	/**
	 * 画屏幕并截图
	 */
	public void Screenshots(int screenW, int screenH) {
		// The bitmap is made on the first call only, so later calls keep that first size.
		if (ScreenBmp == null)
			ScreenBmp = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
		// Rates of 1 draw at unscaled size.
		Draw(new Canvas(ScreenBmp), 1, 1);
	}

	/**
	 * 画屏幕到给定的canvas
	 */
	public abstract void Draw(Canvas canvas, float screenRateX, float screenRateY);

	/**
	 * 初始化数据
	 */
	public abstract void Init();

	/**
	 * 当退出游戏前，需要调用本函数后，才能回收内存.</br>
	 * 子类通过继承本父类来客实现
	 */
	public abstract void Free();

}
