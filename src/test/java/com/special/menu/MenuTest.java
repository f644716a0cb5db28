/*
 * Drives the main menu through the running app: each test starts it with Phone.start, waits until
 * the menu is the current view and has drawn once, then taps screen coordinates and checks which
 * view, popup, sound flag or media player state follows. The options fan is reached through the
 * menu's private menuOption field by reflection. The background player is caught by a create
 * listener, so music() must run before menu() or the first player is missed. tearDown stops the
 * app and restores the static sound flags, which would otherwise carry into the next test.
 */
package com.special.menu;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.other.Common;
import com.other.ViewHelpAbout;
import com.special.c.CButton;
import com.special.c.CTools;
import com.special.phone.Phone;
import com.special.play.XView_Play;
import com.special.select.XView_Select;
import com.special.tetris_health_chdsg.R;
import com.special.tetris_health_chdsg.UserInfo;
import com.special.tetris_health_chdsg.YActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Menu (640x960 = screen px): start 240x100 at (200,480); small orange button 120x120 at (10,840). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private YActivity a;
	/**
	 * Rewritten by the create listener for every new player, so it always points at the newest
	 * one; volatile makes a write from another thread visible to the test.
	 */
	private volatile ShadowMediaPlayer player;

	@After
	public void tearDown() {
		Phone.stop();
		// The sound test switches these static flags off, so they are set back here for the tests
		// that follow.
		Common.isMediaPlayer = true;
		Common.isSound = true;
	}

	private XView_MenuMain menu() {
		a = (YActivity) Phone.start();
		return drawnMenu();
	}

	private XView_MenuMain drawnMenu() {
		// Fails the test if the menu is not current within the bound, rather than casting the
		// wrong view below.
		assertTrue(Phone.waitFor(() -> a.currentView instanceof XView_MenuMain, 150));
		// drawn once, so the buttons have their places
		assertTrue(Phone.waitFor(() -> Phone.screen().getPixel(320, 530) != 0xff000000, 20));
		return (XView_MenuMain) a.currentView;
	}

	/** Records the background player that the game makes (MediaPlayer.create). */
	private void music() {
		// Gives every data source an empty MediaInfo so the shadow player accepts what
		// MediaPlayer.create loads.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo());
		// Keeps the shadow of each created player, so a new track or a released player can be
		// checked by its state.
		ShadowMediaPlayer.setCreateListener((p, s) -> player = s);
	}

	private void toMap() {
		// The first eight characters of the format2445 string are today's date; saving it marks
		// the sign-in as done, so no sign-in popup covers the map.
		UserInfo.setSignInDate(Common.time.getFormat2445().substring(0, 8));
		Phone.tap(320, 530);
		assertTrue(a.currentView instanceof XView_Select);
	}

	private static Object get(Object o, String name) throws Exception {
		// A Class argument reads a static field of that class, for example CTools.soundPool; any
		// other object reads a field declared on its own class.
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Options (100x100): About (10,590), Sound (120,640), Help (210,730), Exit (260,840). */
	private XOptionsMenu fanOut(XView_MenuMain m) throws Exception {
		XOptionsMenu o = (XOptionsMenu) get(m, "menuOption");
		// (70,900) lies inside the orange button, which spans x 10 to 130 and y 840 to 960.
		Phone.tap(70, 900);
		assertTrue(Phone.waitFor(() -> o.state == XOptionsMenu.STATE_OVER, 40));
		return o;
	}

	@Test
	public void startOpensLevelMap() {
		menu();
		Phone.tap(320, 530);
		assertTrue(a.currentView instanceof XView_Select);
		assertNull(Phone.crash);
	}

	@Test
	public void orangeFansOutAndFolds() throws Exception {
		XOptionsMenu o = fanOut(menu());
		// A second tap on the orange button folds the fan back.
		Phone.tap(70, 900);
		assertTrue(Phone.waitFor(() -> o.state == XOptionsMenu.STATE_NONE, 20));
		// (60,640) is About's spot; once folded it must not add a page, so the view group keeps
		// its single child.
		Phone.tap(60, 640);
		Phone.frames(3);
		assertEquals("folded options do nothing", 1, Common.getViewGroup().getChildCount());
		assertNull(Phone.crash);
	}

	private static void touch(CButton b, int action, int x, int y) {
		// The event has down and event times 0 and meta state 0; the point is in the button's own
		// coordinates.
		b.touchMonitoring(MotionEvent.obtain(0, 0, action, x, y, 0), 1, 1);
	}

	@Test
	public void aButtonAtTheCornerFiresOncePerPressAndIsNotHeldAfterIt() {
		Phone.start();
		// A 40x40 button at the origin: (20,20) is its centre and the move to (25,20) stays inside
		// it.
		CButton b = new CButton(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 0, 0);
		assertFalse(b.isTouchDownAll());
		assertFalse(b.isTouchDownUpOnce());
		touch(b, MotionEvent.ACTION_DOWN, 20, 20);
		touch(b, MotionEvent.ACTION_MOVE, 25, 20);
		assertTrue(b.isTouchDownAll());
		touch(b, MotionEvent.ACTION_UP, 25, 20);
		assertFalse(b.isTouchDownAll());
		assertTrue(b.isTouchDownUpOnce());
		// The press-and-release is reported once; the second call reads false because the first
		// one used it up.
		assertFalse(b.isTouchDownUpOnce());
	}

	/** About and Help open their page (560x800 at 40,80); its exit (570,100) or BACK close it. */
	@Test
	public void aboutAndHelpOpenAndClose() throws Exception {
		XView_MenuMain m = menu();
		fanOut(m);
		String[] pages = { "common/about.png", "common/help.png" };
		// About at (60,640) is inside its 100x100 box from (10,590); Help at (260,780) is inside
		// its box from (210,730).
		int[][] at = { { 60, 640 }, { 260, 780 } };
		for (int i = 0; i < 2; i++) {
			for (int close = 0; close < 2; close++) {
				Phone.tap(at[i][0], at[i][1]);
				// The page is added as the second child, above the game view.
				assertTrue(Phone.waitFor(() -> Common.getViewGroup().getChildCount() == 2, 20));
				assertTrue(Common.getViewGroup().getChildAt(1) instanceof ViewHelpAbout);
				assertTrue(m.isPause);
				Phone.frames(2);
				// The page is drawn at (40,80), so screen pixel (320,280) shows page pixel
				// (280,200).
				assertEquals(CTools.initBitmap(pages[i]).getPixel(280, 200), Phone.screen().getPixel(320, 280));
				// This point is on START, but with the page up the menu must stay current.
				Phone.tap(320, 530);
				assertSame("the page takes the touch", m, a.currentView);
				if (close == 0) {
					Phone.tap(570, 100);
				} else {
					Phone.back();
				}
				assertEquals(1, Common.getViewGroup().getChildCount());
				assertFalse(m.isPause);
			}
		}
		// No toast means that a BACK which closes a page does not count toward the two-BACK exit.
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
		assertNull(Phone.crash);
	}

	/** Off: both flags, the music stops, the fork shows (on the sound button) and the map stays silent. */
	@Test
	public void soundSwitchesOffAndOn() throws Exception {
		music();
		fanOut(menu());
		// Colour of a pixel inside the Sound button (120,640 to 220,740) while sound is on,
		// compared after the switch.
		int on = Phone.screen().getPixel(200, 672);
		Phone.tap(170, 690);
		assertTrue(Phone.waitFor(() -> !Common.isMediaPlayer, 10));
		assertFalse(Common.isSound);
		// The effects pool is a static CTools field; it is null once effects are switched off.
		assertNull("effects closed", get(CTools.class, "soundPool"));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(Phone.waitFor(() -> Phone.screen().getPixel(200, 672) != on, 10));
		ShadowMediaPlayer off = player;
		toMap();
		// The same player as before the map: with sound off the map creates no new one.
		assertSame(off, player);
		Phone.back();
		// Back from the map, the menu view is looked up again and the fan is opened again before
		// Sound can be tapped.
		fanOut(drawnMenu());
		Phone.tap(170, 690);
		assertTrue(Phone.waitFor(() -> Common.isMediaPlayer, 10));
		assertTrue(Common.isSound);
		assertNotNull(get(CTools.class, "soundPool"));
		// Switching on creates a new player for the menu track and starts it.
		assertEquals(R.raw.bg_menu, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertNull(Phone.crash);
	}

	@Test
	public void exitFinishes() throws Exception {
		music();
		fanOut(menu());
		// (310,890) lies inside Exit, whose box starts at (260,840).
		Phone.tap(310, 890);
		assertTrue(Phone.waitFor(() -> a.isFinishing(), 10));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertNull(Phone.crash);
	}

	@Test
	public void backTwiceFinishes() {
		menu();
		Phone.back();
		// The first BACK only shows this toast and leaves the activity running.
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		Phone.back();
		assertTrue(a.isFinishing());
		Phone.frames(2);
		assertNull(Phone.crash);
	}

	@Test
	public void loneBackIsForgotten() throws Exception {
		XView_MenuMain m = menu();
		Phone.back();
		assertTrue(Phone.waitFor(() -> {
			try {
				// The back counter is a private byte; waiting until it returns to 0 shows that a
				// lone BACK is forgotten after a while.
				return (byte) get(m, "ClickBackCount") == 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 60));
		Phone.back();
		assertFalse(a.isFinishing());
		// Two toasts: the second BACK came after the reset, so it counted as a first press again.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** bg_menu on the menu and the map, bg_play in level 1 (its map button, then the popup's start at 320,740). */
	@Test
	public void musicFollowsTheScreen() {
		music();
		menu();
		assertEquals(R.raw.bg_menu, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		toMap();
		assertEquals(R.raw.bg_menu, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		XView_Select v = (XView_Select) a.currentView;
		// Centre of level 1's 102x60 button (51 and 30 are its half sizes), moved with the map's
		// current vertical scroll.
		Phone.tap(435 + 51, (int) v.ground.slid.getY() + 4274 + 30);
		// State 2 is the level popup being up.
		assertTrue(Phone.waitFor(() -> v.state == 2, 20));
		Phone.frames(2);
		Phone.tap(320, 740);
		assertTrue(a.currentView instanceof XView_Play);
		// Entering level 1 switches the player to the play track.
		assertEquals(R.raw.bg_play, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertNull(Phone.crash);
	}
}
