package com.special.tetris_health_chdsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.special.c.CSViewBase;
import com.special.logo.XView_Logo;
import com.special.menu.XView_MenuMain;
import com.special.phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void tearDown() {
		Phone.stop();
	}

	/** The launcher activity shows the logo, then the main menu, drawn on the screen. */
	@Test
	public void startShowsLogoThenMainMenu() throws InterruptedException {
		final YActivity a = (YActivity) Phone.start();
		assertSame(a, YActivity.Activity);
		assertTrue(a.currentView instanceof XView_Logo);
		// the logo draws well past its 40 frames while the UI thread waits: it asks for one menu
		Thread.sleep(60 * Phone.FRAME);
		ShadowLooper ui = shadowOf(Looper.getMainLooper());
		for (int k = 0; k < 100 && !(a.currentView instanceof XView_MenuMain); k++) {
			ui.runOneTask();
		}
		CSViewBase menu = a.currentView;
		assertTrue(menu instanceof XView_MenuMain);
		ui.idle();
		assertSame(menu, a.currentView);
		// the start button (240x100 at 200,480) over the background
		assertTrue(Phone.waitFor(() -> Phone.screen().getPixel(320, 530) != 0xff000000, 20));
		Bitmap s = Phone.screen();
		assertNotEquals(s.getPixel(320, 530), s.getPixel(320, 350));
		assertFalse(a.isFinishing());
		assertNull(Phone.crash);
	}
}
