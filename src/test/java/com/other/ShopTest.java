/*
 * Tests the seed shop reached through the map's "+" and the seed popup's confirm, with
 * PaymentService set to answer paid or unpaid. An unpaid pack shows a failure toast, changes no
 * counts and leaves the shop open until its exit is tapped. A paid pack closes the shop and adds
 * its seeds to both the in-memory and the saved count.
 */
package com.other;

import static org.junit.Assert.*;

import com.payment.PaymentService;
import com.special.menu.XView_MenuMain;
import com.special.phone.Phone;
import com.special.select.XUI;
import com.special.select.XView_Select;
import com.special.tetris_health_chdsg.UserInfo;
import com.special.tetris_health_chdsg.YActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Shop (520x700 at 60,130): exit centre (550,150), packs 440x130 at x 100, y 270, 440, 610. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private YActivity a;

	@After
	public void tearDown() {
		Phone.stop();
		// The payment answer is static, so it goes back to unpaid after each test.
		PaymentService.setAnswerPaid(false);
		XUI.num_seed = 0;
	}

	/** The map with n seeds, then its seed "+" and the seed popup's confirm. */
	private XView_Select shop(int n) {
		a = (YActivity) Phone.start();
		assertTrue(Phone.waitFor(() -> a.currentView instanceof XView_MenuMain, 150));
		assertTrue(Phone.waitFor(() -> Phone.screen().getPixel(320, 530) != 0xff000000, 20));
		UserInfo.setSignInDate(Common.time.getFormat2445().substring(0, 8));
		Phone.tap(320, 530);
		UserInfo.setSeedNum(n);
		XUI.num_seed = n;
		// Waits for a drawn frame before tapping the "+" at 594,42.
		assertTrue(Phone.waitFor(() -> Phone.screen().getPixel(594, 42) != 0xff000000, 20));
		Phone.tap(594, 42);
		Phone.frames(2);
		Phone.tap(310, 550);
		assertTrue(Common.getViewGroup().getChildAt(1) instanceof ViewShop);
		Phone.frames(2);
		return (XView_Select) a.currentView;
	}

	private void closed(XView_Select v) {
		assertEquals(1, Common.getViewGroup().getChildCount());
		assertFalse(v.isPause);
		assertNull(Phone.crash);
	}

	@Test
	public void unpaidPackAddsNothing() {
		XView_Select v = shop(7);
		// Centre of the first pack: x 100 + 220 = 320, y 270 + 65 = 335.
		Phone.tap(320, 335);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(7, XUI.num_seed);
		assertEquals(7, UserInfo.getSeedNum());
		assertEquals(2, Common.getViewGroup().getChildCount());
		Phone.tap(550, 150);
		closed(v);
	}

	@Test
	public void paidPackAddsSeeds() {
		PaymentService.setAnswerPaid(true);
		XView_Select v = shop(7);
		// Centre of the second pack at y 440 + 65; paid, it adds 30 seeds, taking 7 to 37.
		Phone.tap(320, 505);
		closed(v);
		assertEquals(37, XUI.num_seed);
		assertEquals(37, UserInfo.getSeedNum());
		// Opening the shop directly and pressing back must also close it and leave the map
		// current.
		Common.ShowShop();
		Phone.frames(2);
		Phone.back();
		closed(v);
		assertSame(v, a.currentView);
	}
}
