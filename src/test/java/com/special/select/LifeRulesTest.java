package com.special.select;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.format.Time;

import com.other.Common;
import com.special.c.CTime;
import com.special.phone.Phone;
import com.special.tetris_health_chdsg.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Rules under the map: lives that come back with time, the sign-in cycle. */
@RunWith(RobolectricTestRunner.class)
public class LifeRulesTest {
	@After
	public void tearDown() {
		XRecoverLife.countdown_life = 0;
		Phone.stop();
	}

	/** The saved life time of s seconds ago, up to "SD" (the countdown then follows). */
	private static String ago(int s) {
		Time t = new Time();
		t.setToNow();
		t.second -= s;
		t.normalize(false);
		return t.format2445() + "SD";
	}

	private static void tick(XView_Select v, int ms, int n) {
		v.timeConsuming = ms;
		for (int k = 0; k < n; k++) {
			XRecoverLife.updateLifeCD();
		}
	}

	@Test
	public void livesCatchUpCountDownAndStopAtFive() {
		Phone.start();
		// to noon of the next day, so saved times minutes back are the same day
		Time t = new Time();
		t.setToNow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(36 - t.hour));
		UserInfo.setSignInDate(new CTime().getFormat2445().substring(0, 8));
		// the map's view, not on screen: its frame time is set here
		XView_Select v = new XView_Select(Phone.activity);
		// as after a restart: 300 s were left 700 s ago
		XRecoverLife.countdown_life = 0;
		UserInfo.setLife(1);
		UserInfo.setLifeTime(ago(700) + 300);
		XRecoverLife.initLifeCD();
		assertEquals(2, UserInfo.getLife());
		assertEquals(200, XRecoverLife.countdown_life);
		tick(v, 100, 100);
		assertEquals(190, XRecoverLife.countdown_life);
		XRecoverLife.countdown_life = 1;
		tick(v, 1000, 1);
		assertEquals(3, UserInfo.getLife());
		assertEquals(600, XRecoverLife.countdown_life);
		assertTrue(UserInfo.getLifeTime("").endsWith("SD600"));
		// a life from the sign-in while counting is kept
		UserInfo.setLife(4);
		XRecoverLife.countdown_life = 1;
		tick(v, 1000, 1);
		assertEquals(5, UserInfo.getLife());
		assertEquals(0, XRecoverLife.countdown_life);
		tick(v, 1000, 3);
		assertEquals(5, UserInfo.getLife());
		// away long enough for two lives and a bit: five, no countdown
		UserInfo.setLife(3);
		UserInfo.setLifeTime(ago(1300) + 0);
		XRecoverLife.initLifeCD();
		assertEquals(5, UserInfo.getLife());
		assertEquals(0, XRecoverLife.countdown_life);
		tick(v, 1000, 3);
		assertEquals(5, UserInfo.getLife());
		// away for a minute over a month's end: 30 s were left
		t.setToNow();
		Time first = new Time();
		first.set(30, 0, 0, 1, t.month + 1, t.year);
		first.normalize(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(first.toMillis(false) - t.toMillis(false)));
		UserInfo.setLife(3);
		UserInfo.setLifeTime(ago(60) + 30);
		XRecoverLife.initLifeCD();
		assertEquals(4, UserInfo.getLife());
		assertEquals(570, XRecoverLife.countdown_life);
		v.Free();
	}

	@Test
	public void signInCycleWrapsAfterTwelveDays() {
		Phone.start();
		UserInfo.setSignDay(11);
		Common.ShowSignIn();
		assertTrue(Phone.waitFor(() -> UserInfo.getGoldFruitNum() == 10, 40));
		assertEquals(0, UserInfo.getSignDay());
		assertNull(Phone.crash);
	}
}
