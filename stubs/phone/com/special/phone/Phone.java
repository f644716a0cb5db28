package com.special.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The phone stand-in (not game code). Under Robolectric it plays the device: it launches the manifest's
 * launcher activity on a 640x960 screen, gives the game's SurfaceView a real surface (ShadowGameSurface),
 * runs the main looper in step with real time, feeds touches and keys, and writes the screen to PNG files.
 * It holds no game logic. Run a script with: mvn test -Dtest=Phone -Dscript=FILE
 * Script lines: wait N | tap X Y | swipe X1 Y1 X2 Y2 | down X Y | move X Y | up X Y | back | shot FILE | # text
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h960dp-mdpi")
public class Phone {
	/** Milliseconds of one frame: the game's render thread draws once per 80 ms. */
	public static final int FRAME = 80;
	public static Activity activity;
	/** The first exception a game thread died of, if any. */
	public static Throwable crash;
	private static ActivityController<? extends Activity> controller;
	private static long downTime;
	private static String lastView;
	private static int toasts;

	@Test
	public void script() throws IOException {
		String path = System.getProperty("script");
		if (path == null) {
			throw new IllegalArgumentException("no script: mvn test -Dtest=Phone -Dscript=FILE");
		}
		start();
		BufferedReader in = new BufferedReader(new FileReader(path));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("[phone] " + line);
			String[] w = line.split("\\s+");
			switch (w[0]) {
			case "wait": frames(Integer.parseInt(w[1])); break;
			case "tap": tap(i(w[1]), i(w[2])); break;
			case "swipe": swipe(i(w[1]), i(w[2]), i(w[3]), i(w[4])); break;
			case "down": touch(MotionEvent.ACTION_DOWN, i(w[1]), i(w[2])); break;
			case "move": touch(MotionEvent.ACTION_MOVE, i(w[1]), i(w[2])); break;
			case "up": touch(MotionEvent.ACTION_UP, i(w[1]), i(w[2])); break;
			case "back": back(); break;
			case "shot": shot(w[1]); break;
			default: throw new IllegalArgumentException("unknown script line: " + line);
			}
			report();
		}
		in.close();
		stop();
	}

	private static int i(String s) {
		return Integer.parseInt(s);
	}

	/** Launches the manifest's launcher activity and lets it run its first frame. */
	@SuppressWarnings("unchecked")
	public static Activity start() {
		crash = null;
		toasts = 0;
		lastView = null;
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				if (crash == null) {
					crash = e;
				}
				System.out.println("[phone] thread " + t.getName() + " died: " + e);
				e.printStackTrace(System.out);
			}
		});
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			System.out.println("[phone] launching " + cls.getName());
			controller = Robolectric.buildActivity(cls, launch).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		activity = controller.get();
		frames(1);
		report();
		return activity;
	}

	/** Closes the activity, which destroys the surface and so ends the game's render thread. */
	public static void stop() {
		if (controller != null && !activity.isFinishing()) {
			controller.pause().stop().destroy();
		}
		frames(2);
		controller = null;
	}

	/** Lets n frames pass: real time for the render thread, the same time on the main looper's clock. */
	public static void frames(int n) {
		for (int k = 0; k < n; k++) {
			try {
				Thread.sleep(FRAME);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
			View decor = activity.getWindow().getDecorView();
			if (decor.isDirty()) {
				screen();
			}
		}
	}

	/** Lets frames pass until the condition holds, at most max frames; tells whether it holds. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition, int max) {
		for (int k = 0; k < max && !condition.getAsBoolean(); k++) {
			frames(1);
		}
		return condition.getAsBoolean();
	}

	/** Draws the window: the surface's last frame with any popup over it (this also runs the popups). */
	public static Bitmap screen() {
		View decor = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		return b;
	}

	public static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down and lifted at one spot, a frame apart. */
	public static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** A finger dragged from one spot to another over a few frames, then lifted. */
	public static void swipe(int x1, int y1, int x2, int y2) {
		final int steps = 4;
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int s = 1; s <= steps; s++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * s / steps, y1 + (y2 - y1) * s / steps);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(2);
	}

	public static void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		frames(2);
	}

	/** Writes the screen as it is now to a PNG file. */
	public static void shot(String file) throws IOException {
		File f = new File(file);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(f);
		screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[phone] wrote " + f.getPath());
	}

	/** The view that fills the screen (the game's current screen) and the popups over it. */
	public static String views() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		StringBuilder s = new StringBuilder();
		for (int c = 0; content != null && c < content.getChildCount(); c++) {
			s.append(c == 0 ? "" : " + ").append(content.getChildAt(c).getClass().getSimpleName());
		}
		return s.toString();
	}

	/** Prints what changed on the phone: the screen's views, a new toast, the activity finishing. */
	private static void report() {
		String v = views();
		if (!v.equals(lastView)) {
			System.out.println("[phone] screen: " + v);
			lastView = v;
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("[phone] toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (activity.isFinishing()) {
			System.out.println("[phone] activity finished");
		}
	}
}
