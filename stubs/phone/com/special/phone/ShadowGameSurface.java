package com.special.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the phone stand-in (not game code): the phone's screen surface under Robolectric. After the
 * view's first layout it tells the callbacks that the surface exists, hands the render thread a canvas on
 * a bitmap the size of the view, keeps the last posted frame and paints it when the window is drawn; on
 * detach it tells them that the surface is gone.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowView {
	@RealObject
	private SurfaceView realView;
	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		final ViewTreeObserver vto = realView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (realView.getWidth() <= 0 || realView.getHeight() <= 0) {
					return;
				}
				realView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				holder.create(realView.getWidth(), realView.getHeight());
			}
		});
	}

	@Implementation
	protected void onDetachedFromWindow() {
		holder.destroy();
	}

	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		holder.drawLastFrame(canvas);
	}

	/** The surface: a back bitmap the render thread draws on and the last frame it posted. */
	private class Holder implements SurfaceHolder {
		private final List<Callback> callbacks = new ArrayList<Callback>();
		private Bitmap back, shown;
		private boolean exists;

		synchronized void create(int w, int h) {
			back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			back.eraseColor(0xff000000);
			shown = back.copy(Bitmap.Config.ARGB_8888, true);
			exists = true;
			for (Callback cb : new ArrayList<Callback>(callbacks)) {
				cb.surfaceCreated(this);
				cb.surfaceChanged(this, android.graphics.PixelFormat.RGBA_8888, w, h);
			}
		}

		void destroy() {
			synchronized (this) {
				exists = false;
			}
			for (Callback cb : new ArrayList<Callback>(callbacks)) {
				cb.surfaceDestroyed(this);
			}
		}

		synchronized void drawLastFrame(Canvas canvas) {
			if (shown != null) {
				canvas.drawBitmap(shown, 0, 0, null);
			}
		}

		@Override
		public synchronized Canvas lockCanvas() {
			return exists ? new Canvas(back) : null;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (this) {
				if (!exists) {
					return;
				}
				new Canvas(shown).drawBitmap(back, 0, 0, null);
			}
			realView.postInvalidate();
		}

		@Override
		public synchronized void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public synchronized void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, realView.getWidth(), realView.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
