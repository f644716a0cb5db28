/*
 * SurfaceView base that runs a render loop on its own thread while the surface exists. The loop
 * locks the canvas, calls the subclass paint and posts the result, about once per sleepTime.
 * isPause skips drawing but keeps the loop running and timed.
 */
package com.special.c;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class CSurfaceViewBase extends SurfaceView {

	/** 记录上一次循环耗时 */
	public long timeConsuming;
	/**
	 * While true, the loop keeps timing but draws nothing.
	 */
	public boolean isPause;
	private SurfaceHolder surfaceHolder;
	private Canvas canvas;
	private volatile boolean isRunning;
	private Thread thread;
	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		public void surfaceCreated(SurfaceHolder holder) {
			// Each surfaceCreated starts a new loop thread, and the loop ends once
			// surfaceDestroyed clears isRunning; it waits for the loop, so two never run at once.
			isRunning = true;
			thread = new Thread(runnable);
			thread.start();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			isRunning = false;
			if (thread != null) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Target frame period in ms, about 12.5 frames per second.
	 */
	public final long sleepTime = 80;
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			long time, _time;
			while (isRunning) {
				time = System.currentTimeMillis();
				if (!isPause) {
					// lockCanvas gives null when the surface is not ready, and that frame is
					// skipped.
					synchronized (surfaceHolder) {
						canvas = surfaceHolder.lockCanvas();
						if (canvas != null) {
							paint(canvas);
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				}
				_time = System.currentTimeMillis() - time;
				// A paint of 30 ms gets a 50 ms sleep; a paint of 100 ms gets no sleep.
				if (_time < sleepTime) {
					try {
						Thread.sleep(sleepTime - _time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				timeConsuming = System.currentTimeMillis() - time;
			}

		}
	};

	public CSurfaceViewBase(Context context) {
		super(context);
		surfaceHolder = this.getHolder();
		canvas = null;
		isRunning = true;
		surfaceHolder.addCallback(callback);
	}

	public CSurfaceViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceHolder = this.getHolder();
		canvas = null;
		isRunning = true;
		surfaceHolder.addCallback(callback);
	}

	public CSurfaceViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		surfaceHolder = this.getHolder();
		canvas = null;
		isRunning = true;
		surfaceHolder.addCallback(callback);
	}

	/**
	 * 继承父类 提供画图方法...
	 */
	protected abstract void paint(Canvas canvas);
}
