package com.special.tetris_health_chdsg;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.special.logo.XView_Logo;
import com.special.menu.XView_MenuMain;
import com.special.phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void tearDown() {
		Phone.stop();
	}

	/** Issue 2: the launcher activity shows the logo, then the main menu, drawn on the screen. */
	@Test
	public void startShowsLogoThenMainMenu() {
		final YActivity a = (YActivity) Phone.start();
		assertSame(a, YActivity.Activity);
		assertTrue(a.currentView instanceof XView_Logo);
		assertTrue(Phone.waitFor(() -> a.currentView instanceof XView_MenuMain, 150));
		// the start button (240x100 at 200,480) over the background
		assertTrue(Phone.waitFor(() -> Phone.screen().getPixel(320, 530) != 0xff000000, 20));
		Bitmap s = Phone.screen();
		assertNotEquals(s.getPixel(320, 530), s.getPixel(320, 350));
		assertFalse(a.isFinishing());
		assertNull(Phone.crash);
	}
}
