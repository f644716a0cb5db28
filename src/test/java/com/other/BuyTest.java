/*
 * Robolectric tests that drive the app through the Phone helper: start it, wait for the main menu,
 * tap into the level map, then open buy popups and tap their buttons at design-space points. A
 * recording listener appends one letter per callback, so each test can check the order of confirm,
 * cancel, success and fail. After each action, closed checks that the popup is gone, the map is
 * unpaused and still current, and nothing crashed. Each test then compares seed, item and life
 * counts in both XUI and UserInfo.
 */
package com.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;

import com.special.c.CTools;
import com.special.menu.XView_MenuMain;
import com.special.phone.Phone;
import com.special.select.XRecoverLife;
import com.special.select.XUI;
import com.special.select.XView_Select;
import com.special.tetris_health_chdsg.R;
import com.special.tetris_health_chdsg.UserInfo;
import com.special.tetris_health_chdsg.YActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Popup (bg 540x340 at 50,310): exit button centre (560,330), confirm centre (310,550). */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
	private YActivity a;
	/**
	 * Callback trace: c confirm, x cancel, s success, f fail.
	 */
	private final StringBuilder log = new StringBuilder();
	private final ViewBuyTip.BuyListener rec = new ViewBuyTip.BuyListener() {
		public void confirm() { log.append('c'); }
		public void cancel() { log.append('x'); }
		public void success(int price, int count) { log.append('s'); }
		public void fail() { log.append('f'); }
	};

	@After
	public void tearDown() {
		Phone.stop();
		// XUI.num_seed is static and outlives a test, so it is reset here.
		XUI.num_seed = 0;
	}

	/** The level map with n seeds, no sign-in popup. */
	private XView_Select map(int n) {
		a = (YActivity) Phone.start();
		assertTrue(Phone.waitFor(() -> a.currentView instanceof XView_MenuMain, 150));
		assertTrue(Phone.waitFor(() -> Phone.screen().getPixel(320, 530) != 0xff000000, 20));
		// Saving today as the sign-in date keeps the daily sign-in popup from opening when the
		// map's Init runs after the tap.
		UserInfo.setSignInDate(Common.time.getFormat2445().substring(0, 8));
		Phone.tap(320, 530);
		assertTrue(a.currentView instanceof XView_Select);
		// The saved and in-memory counts are both set, because XUI already read the saved value
		// when the map was built.
		UserInfo.setSeedNum(n);
		XUI.num_seed = n;
		// drawn once, so the seed "+" has its place
		assertTrue(Phone.waitFor(() -> Phone.screen().getPixel(594, 42) != 0xff000000, 20));
		return (XView_Select) a.currentView;
	}

	private static View popup() {
		// The popup is child 1, and closed expects the group to be back to one child.
		return Common.getViewGroup().getChildAt(1);
	}

	private static boolean buySoundPlayed() throws Exception {
		// Reads CTools's private soundPool by reflection so Robolectric's shadow can report
		// whether the buy sound played.
		Field f = CTools.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(null)).wasResourcePlayed(R.raw.buy);
	}

	private void closed(XView_Select v) {
		assertEquals(1, Common.getViewGroup().getChildCount());
		// isPause is true while a popup is open, as lifeBoughtWithEnoughSeeds checks, and must be
		// false again once it closes.
		assertFalse(v.isPause);
		assertSame(v, a.currentView);
		assertNull(Phone.crash);
	}

	/** No lives: level 1's start opens the life popup; 10 seeds buy 5 lives. */
	@Test
	public void lifeBoughtWithEnoughSeeds() throws Exception {
		XView_Select v = map(10);
		UserInfo.setLife(0);
		// level 1's button (102x60 at 435, 4274 on the map)
		Phone.tap(486, (int) v.ground.slid.getY() + 4304);
		assertTrue(Phone.waitFor(() -> v.state == 2, 20));
		// Two frames let the popup draw before it is tapped.
		Phone.frames(2);
		// The level popup's start; with 0 lives it opens the life popup checked next.
		Phone.tap(320, 740);
		assertEquals(ViewBuyTip.TYPE_LIFE, ((ViewBuyTip) popup()).type);
		assertTrue(v.isPause);
		Phone.frames(2);
		Phone.tap(310, 550);
		closed(v);
		assertEquals(0, XUI.num_seed);
		assertEquals(0, UserInfo.getSeedNum());
		assertEquals(5, UserInfo.getLife());
		// currentLife shows the success callback also updated the in-memory life count.
		assertEquals("success callback", 5, XRecoverLife.currentLife);
		assertTrue(buySoundPlayed());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** Each type takes its price and grants its item; the last one costs exactly the seeds left. */
	@Test
	public void eachTypeGrantsItsItem() {
		XView_Select v = map(130);
		// The four prices must add up to exactly 130, since the count ends at 0 with no failure
		// toast.
		byte[] types = { ViewBuyTip.TYPE_RESURGENCE_0, ViewBuyTip.TYPE_CACHE, ViewBuyTip.TYPE_GOLD, ViewBuyTip.TYPE_BOMB };
		for (byte t : types) {
			Common.ShowBuy(t, rec);
			Phone.frames(2);
			Phone.tap(310, 550);
			closed(v);
		}
		// Each purchase logs confirm and then success.
		assertEquals("cscscscs", log.toString());
		// With default 1 passed, reading 2 means one cache slot was added.
		assertEquals(2, UserInfo.getCacheCount(1));
		assertEquals(3, UserInfo.getGoldFruitNum());
		assertEquals(3, UserInfo.getBombNum());
		assertEquals(0, XUI.num_seed);
		assertEquals(0, UserInfo.getSeedNum());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void tooFewSeedsFails() throws Exception {
		// 29 seeds are too few for gold: the test expects confirm then fail, a toast, and no count
		// change.
		XView_Select v = map(29);
		Common.ShowBuy(ViewBuyTip.TYPE_GOLD, rec);
		Phone.frames(2);
		Phone.tap(310, 550);
		closed(v);
		assertEquals("cf", log.toString());
		assertEquals("种子不足", ShadowToast.getTextOfLatestToast());
		assertEquals(29, XUI.num_seed);
		assertEquals(29, UserInfo.getSeedNum());
		assertEquals(0, UserInfo.getGoldFruitNum());
		assertFalse(buySoundPlayed());
	}

	@Test
	public void exitAndBackCancel() {
		XView_Select v = map(30);
		Common.ShowBuy(ViewBuyTip.TYPE_BOMB, rec);
		Phone.frames(2);
		// The exit button and then the back key each log cancel and buy nothing.
		Phone.tap(560, 330);
		closed(v);
		Common.ShowBuy(ViewBuyTip.TYPE_BOMB, rec);
		Phone.frames(2);
		Phone.back();
		closed(v);
		assertEquals("xx", log.toString());
		assertEquals(0, UserInfo.getBombNum());
		assertEquals(30, XUI.num_seed);
	}

	/** The map's seed "+" (60x60 at 564,12) opens the seed popup; its confirm opens the shop. */
	@Test
	public void seedPopupOpensShop() {
		XView_Select v = map(3);
		Phone.tap(594, 42);
		assertEquals(ViewBuyTip.TYPE_SEED, ((ViewBuyTip) popup()).type);
		Phone.frames(2);
		// Confirming the seed popup opens the shop rather than spending seeds, so two children
		// remain, the view stays paused and the count stays 3.
		Phone.tap(310, 550);
		assertEquals(2, Common.getViewGroup().getChildCount());
		assertTrue(popup() instanceof ViewShop);
		assertTrue(v.isPause);
		assertEquals(3, XUI.num_seed);
		assertNull(Phone.crash);
	}
}
