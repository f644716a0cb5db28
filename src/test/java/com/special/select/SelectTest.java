/*
 * Exercises the level map through the whole app. menu starts it and waits for the main menu,
 * marking today's sign-in as done unless signIn is set; start taps START and returns the static
 * map view after two frames. Tests then drag, swipe and tap screen coordinates, find level buttons
 * from Data.PosSel plus the map's vertical scroll, and check the scroll, the map's state (2 while
 * the level popup is up, 0 after it closes or when a locked level is tapped), popups and what
 * UserInfo saves. tearDown stops the app after each test.
 */
package com.special.select;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.other.Common;
import com.other.Data;
import com.other.ViewBuyTip;
import com.other.ViewSignIn;
import com.special.c.CTime;
import com.special.menu.XView_MenuMain;
import com.special.phone.Phone;
import com.special.play.XLevelData;
import com.special.play.XView_Play;
import com.special.tetris_health_chdsg.UserInfo;
import com.special.tetris_health_chdsg.YActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The level-select map through YActivity: start, menu, START, then taps on the map. */
@RunWith(RobolectricTestRunner.class)
public class SelectTest {
	/** Map scroll at its lower end (level 1 in view); levels sit at Data.PosSel + this. */
	private static final float BOTTOM = -3482;

	@After
	public void tearDown() {
		Phone.stop();
	}

	/** Starts the app up to the menu; without signIn today's sign-in is marked done. */
	private static void menu(boolean signIn) {
		Phone.start();
		assertTrue(Phone.waitFor(() -> YActivity.Activity.currentView instanceof XView_MenuMain, 150));
		if (!signIn) {
			// The first eight characters of format2445 are the date; saving them marks today's
			// sign-in as done.
			UserInfo.setSignInDate(new CTime().getFormat2445().substring(0, 8));
		}
	}

	private static XView_Select start() {
		Phone.tap(320, 530);
		assertTrue(Phone.waitFor(() -> YActivity.Activity.currentView instanceof XView_Select, 20));
		// Two frames so the map has drawn and its buttons have their places.
		Phone.frames(2);
		return XView_Select.view;
	}

	/** Taps level n's button (102x60) where the map is scrolled to now. */
	private static void tapLevel(XView_Select v, int n) {
		// 51 and 30 are half of the button's 102x60; only the vertical scroll is added.
		Phone.tap(Data.PosSel[n - 1][0] + 51, Data.PosSel[n - 1][1] + (int) v.ground.slid.getY() + 30);
	}

	/** The popup over the map, or null. */
	private static View popup() {
		// Child 0 is the game view; a popup is child 1, and getChildAt gives null when there is
		// none.
		return ((ViewGroup) Phone.activity.findViewById(android.R.id.content)).getChildAt(1);
	}

	@Test
	public void mapDragsCoastsAndStopsAtItsEnds() {
		menu(false);
		XView_Select v = start();
		assertEquals(BOTTOM, v.ground.slid.getY(), 0);
		Phone.touch(ACTION_DOWN, 320, 300);
		Phone.touch(ACTION_MOVE, 320, 400);
		Phone.frames(1);
		Phone.touch(ACTION_MOVE, 320, 500);
		// Two moves of 100 px each with a frame between them: BOTTOM + 200.
		assertEquals(BOTTOM + 200, v.ground.slid.getY(), 0);
		Phone.touch(ACTION_UP, 320, 500);
		// After the lift the map keeps moving past the last finger position.
		assertTrue("coasts", Phone.waitFor(() -> v.ground.slid.getY() > BOTTOM + 300, 10));
		// a press stops the coasting map
		Phone.touch(ACTION_DOWN, 320, 500);
		Phone.frames(1);
		float held = v.ground.slid.getY();
		Phone.frames(2);
		assertEquals(held, v.ground.slid.getY(), 0);
		Phone.touch(ACTION_UP, 320, 500);
		for (int k = 0; k < 3; k++) {
			// Three full swipes down take the map to its top, where it is clamped at 0.
			Phone.swipe(320, 100, 320, 900);
		}
		assertTrue(Phone.waitFor(() -> v.ground.slid.getY() == 0, 60));
		Phone.frames(3);
		assertEquals(0, v.ground.slid.getY(), 0);
		Phone.swipe(320, 100, 320, 900);
		assertEquals(0, v.ground.slid.getY(), 0);
		// 10 px above the lower end, an 800 px swipe up would pass BOTTOM, so the map stops there.
		v.ground.slid.setY(BOTTOM + 10);
		Phone.swipe(320, 900, 320, 100);
		assertEquals(BOTTOM, v.ground.slid.getY(), 0);
		assertNull(Phone.crash);
	}

	@Test
	public void onlyOpenLevelsOpenThePopup() {
		menu(false);
		UserInfo.setOpenLevel(2);
		XView_Select v = start();
		// With level 2 the highest open level, level 3 opens no popup and the state stays 0.
		tapLevel(v, 3);
		Phone.frames(2);
		assertEquals(0, v.state);
		tapLevel(v, 2);
		assertTrue(Phone.waitFor(() -> v.state == 2, 10));
		assertNull(Phone.crash);
	}

	@Test
	public void openFlashPlaysOnceAndBackGoesToMenu() throws ReflectiveOperationException {
		menu(false);
		XView_Select v = start();
		int plants = Data.PlantsAnmt.length;
		// The flash adds one sprite after the plant sprites.
		assertTrue("flash", Phone.waitFor(() -> XGround.anmts_sprite.size() == plants + 1, 10));
		// The first flag is saved as played and the second is not.
		boolean[] played = UserInfo.getPlayedOpenLevelEffect(36);
		assertTrue(played[0]);
		assertFalse(played[1]);
		// each plant plays at the pace of its own row
		Field interval = XAnmtSprite.class.getDeclaredField("interval");
		interval.setAccessible(true);
		for (int i = 0; i < plants; i++) {
			// Each plant's frame interval is column 3 of its Data.PlantsAnmt row.
			assertEquals("plant " + i, Data.PlantsAnmt[i][3], interval.getByte(XGround.anmts_sprite.get(i)));
		}
		Phone.back();
		assertTrue(Phone.waitFor(() -> YActivity.Activity.currentView instanceof XView_MenuMain, 10));
		start();
		// On the second visit the count never leaves the plant count within the bound, so the
		// flash does not play again.
		assertFalse(Phone.waitFor(() -> XGround.anmts_sprite.size() != plants, 12));
		assertNull(Phone.crash);
	}

	@Test
	public void seedPlusOpensSeedPurchase() {
		menu(false);
		start();
		// (594,42) is the plus beside the seed count.
		Phone.tap(594, 42);
		assertEquals(ViewBuyTip.TYPE_SEED, ((ViewBuyTip) popup()).type);
		assertNull(Phone.crash);
	}

	@Test
	public void levelPopupClosesOnTapElsewhereAndBack() {
		menu(false);
		XView_Select v = start();
		tapLevel(v, 1);
		assertTrue(Phone.waitFor(() -> v.state == 2, 10));
		// A tap away from the popup closes it.
		Phone.tap(100, 100);
		assertEquals(0, v.state);
		tapLevel(v, 1);
		assertTrue(Phone.waitFor(() -> v.state == 2, 10));
		// BACK closes the popup and leaves the map on screen.
		Phone.back();
		assertEquals(0, v.state);
		assertSame(v, YActivity.Activity.currentView);
		assertNull(Phone.crash);
	}

	@Test
	public void startPlaysTheLevelAndBackKeepsTheScroll() {
		menu(false);
		UserInfo.setOpenLevel(2);
		XView_Select v = start();
		// drag, hold still, lift: no coasting
		Phone.touch(ACTION_DOWN, 320, 300);
		Phone.touch(ACTION_MOVE, 320, 500);
		// The second move at the same point means the finger held still, so no coasting follows
		// the lift.
		Phone.touch(ACTION_MOVE, 320, 500);
		Phone.touch(ACTION_UP, 320, 500);
		Phone.frames(2);
		assertEquals(BOTTOM + 200, v.ground.slid.getY(), 0);
		tapLevel(v, 2);
		assertTrue(Phone.waitFor(() -> v.state == 2, 10));
		Phone.frames(1);
		Phone.tap(320, 740);
		assertTrue(Phone.waitFor(() -> YActivity.Activity.currentView instanceof XView_Play, 10));
		// Compared by target score: the play view got level 2's data.
		assertEquals(new XLevelData(2).getTargetScore(), ((XView_Play) YActivity.Activity.currentView).gameWindow.levelData.getTargetScore());
		// Starting a level saves the map's scroll as an int.
		assertEquals((int) BOTTOM + 200, UserInfo.getSelectGroundY(0));
		Phone.back();
		assertTrue(Phone.waitFor(() -> YActivity.Activity.currentView instanceof XView_Select, 10));
		Phone.frames(2);
		// Back on the map, the saved scroll is restored.
		assertEquals(BOTTOM + 200, XView_Select.view.ground.slid.getY(), 0);
		assertNull(Phone.crash);
	}

	@Test
	public void startWithoutLivesOffersLivesAndKeepsThePopup() {
		menu(false);
		UserInfo.setLife(0);
		XView_Select v = start();
		tapLevel(v, 1);
		assertTrue(Phone.waitFor(() -> v.state == 2, 10));
		Phone.frames(1);
		Phone.tap(320, 740);
		// With no lives START offers lives instead of playing, and the level popup stays (state
		// 2).
		assertEquals(ViewBuyTip.TYPE_LIFE, ((ViewBuyTip) popup()).type);
		assertEquals(2, v.state);
		assertSame(v, YActivity.Activity.currentView);
		assertNull(Phone.crash);
	}

	@Test
	public void dailySignInOncePerDay() {
		menu(true);
		XView_Select v = start();
		// Without today's sign-in the popup appears over the map and pauses it.
		assertTrue(Phone.waitFor(() -> popup() instanceof ViewSignIn, 10));
		assertTrue(v.isPause);
		Phone.tap(320, 480);
		// The first tap lands before the reward is given, so the popup stays.
		assertTrue("tap before the reward", popup() instanceof ViewSignIn);
		// Day 1 gives one gold apple and moves the sign-in day to 1.
		assertTrue(Phone.waitFor(() -> UserInfo.getGoldFruitNum() == 1, 40));
		assertEquals(1, UserInfo.getSignDay());
		// the reward's star light fades and leaves the shared paint as it was
		Phone.frames(14);
		assertTrue(popup() instanceof ViewSignIn);
		// The shared paint is back at full alpha after the fade.
		assertEquals(255, Common.paint.getAlpha());
		Phone.tap(320, 480);
		// A tap after the reward closes the popup and resumes the map.
		assertNull(popup());
		assertFalse(v.isPause);
		Phone.back();
		start();
		Phone.frames(5);
		assertNull(popup());
		// A second visit the same day shows no popup and gives no second reward.
		assertEquals(1, UserInfo.getGoldFruitNum());
		assertNull(Phone.crash);
	}
}
