/*
 * Overlay view that redraws itself again and again, at most about every 50 ms, by sleeping inside
 * onDraw on the UI thread. The back key closes it: the view is removed and the surface view under
 * it is unpaused.
 */
package com.special.c;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class CTipViewBase extends View {

	public CTipViewBase(Context context) {
		super(context);
		Init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			long time = System.currentTimeMillis();
			final long sleepTime = 50;
			paint(canvas);
			time = System.currentTimeMillis() - time;
			if (time < sleepTime)
				Thread.sleep(sleepTime - time);

			// Schedules the next onDraw, which keeps the loop going.
			invalidate(); // 刷新页面数据
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拦截返回键并关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Closed();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 关闭
	 */
	public void Closed() {
		Free();
		// Free runs before removal. The parent must be a ViewGroup whose first child is a
		// CSurfaceViewBase.
		ViewGroup vg = (ViewGroup) this.getParent();
		vg.removeView(this);
		((CSurfaceViewBase) vg.getChildAt(0)).isPause = false;
	}

	/**
	 * 初始化数据
	 */
	public void Init() {
		// Taking focus lets onKeyDown receive the back key.
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * 画画面
	 */
	protected abstract void paint(Canvas canvas);

	/**
	 * 当退出游戏前，需要调用本函数后，才能回收内存.</br>
	 * 子类通过继承本父类来客实现
	 */
	public void Free() {
		clearFocus();
	}

	public static interface CallBack {
		public void confirm();

		public void cancel();

	}

}
