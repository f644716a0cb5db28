/*
 * Holds app-wide drawing objects and sound settings, and opens overlay dialogs on top of the
 * activity's content. Each Show method builds a dialog view sized by getLayoutParams, adds it to
 * the current activity and sets isPause on the current screen view so that screen's thread pauses
 * while the dialog is up. SetMusicSound picks background music from the type of the current
 * screen, and loads or releases the effect pool according to the isMediaPlayer and isSound flags.
 * Init must run before any drawing code uses paint, matrix, pfdf or time, and Free sets them back
 * to null.
 */
package com.other;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.ViewGroup;

import com.special.c.CSViewBase;
import com.special.c.CTime;
import com.special.c.CTools;
import com.special.menu.XView_MenuMain;
import com.special.play.XView_Play;
import com.special.select.XView_Select;
import com.special.tetris_health_chdsg.R;
import com.special.tetris_health_chdsg.YActivity;

public class Common {
	public static Paint paint;
	public static Matrix matrix;
	public static PaintFlagsDrawFilter pfdf;
	public static CTime time;
	// 音乐音效
	public static boolean isMediaPlayer = true;
	public static boolean isSound = true;
	/**
	 * Sound IDs 0 to 12 line up position by position with the soundID array below, which is what
	 * initSoundPool loads, so a new effect needs both a new constant and an array entry at the
	 * matching index.
	 */
	public static final byte SOUNDID_CLICK = 0;
	public static final byte SOUNDID_WIN = 1;
	public static final byte SOUNDID_LOST = 2;
	public static final byte SOUNDID_MOVE = 3;
	public static final byte SOUNDID_WIPEONE = 4;
	public static final byte SOUNDID_WIPEMANY = 5;
	public static final byte SOUNDID_WIPECONTONE = 6;
	public static final byte SOUNDID_WIPECONTTWO = 7;
	public static final byte SOUNDID_WIPECONTTHREE = 8;
	public static final byte SOUNDID_WIPECONTFOUR = 9;
	public static final byte SOUNDID_WIPECONTFIVE = 10;
	public static final byte SOUNDID_LEVELOPEN = 11;
	public static final byte SOUNDID_BUY = 12;
	// 声音文件ID
	private static final int[] soundID = { R.raw.click, R.raw.win, R.raw.lost,
			R.raw.move, R.raw.wipe_one, R.raw.wipe_many, R.raw.wipecont_one,
			R.raw.wipecont_two, R.raw.wipecont_three, R.raw.wipecont_four,
			R.raw.wipecont_five, R.raw.levelopen, R.raw.buy };

	/**
	 * Takes the default price and count from the type's row in ViewBuyTip.CommodityPrices, e.g.
	 * TYPE_LIFE gives price 10 and count 5.
	 */
	public static void ShowBuy(byte type, ViewBuyTip.BuyListener callback) {
		ShowBuy(type, callback, ViewBuyTip.CommodityPrices[type][0],
				ViewBuyTip.CommodityPrices[type][1]);

	}

	/**
	 * 显示购买弹窗
	 * 
	 * @param type
	 * @param callback
	 * @param price
	 * @param count
	 */
	public static void ShowBuy(final byte type, final ViewBuyTip.BuyListener callback,
			final int price, final int count) {
		final YActivity activity = YActivity.Activity;// 获取Activity实例
		// The view is built and added on the UI thread, but isPause below is set at once on the
		// calling thread, so the screen pauses before the dialog actually appears.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Price and count are narrowed to short here, so values outside the short range
				// wrap.
				ViewBuyTip view = new ViewBuyTip(activity, type, callback,
						(short) price, (short) count);
				activity.addContentView(view, getLayoutParams());
			}
		});
		activity.currentView.isPause = true;// 当前界面线程暂停
	}

	/*
	 * 显示商店弹窗
	 */
	public static void ShowShop() {
		// Unlike ShowBuy, this adds the view on the calling thread, so it must be called from the
		// UI thread, as Android requires for view changes.
		YActivity activity = YActivity.Activity;// 获取Activity实例
		ViewShop view = new ViewShop(activity);// 创建新视图
		activity.addContentView(view, getLayoutParams());
		activity.currentView.isPause = true;// 当前界面线程暂停
	}

	/*
	 * 显示签到
	 */
	public static void ShowSignIn() {
		YActivity activity = YActivity.Activity;// 获取Activity实例
		ViewSignIn view = new ViewSignIn(activity);// 创建新视图
		activity.addContentView(view, getLayoutParams());
		activity.currentView.isPause = true;// 当前界面线程暂停
	}

	/*
	 * 显示说明与关于
	 */
	public static void ShowHelpAbout(final boolean isHelp) {
		final YActivity activity = YActivity.Activity;// 获取Activity实例
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ViewHelpAbout view = new ViewHelpAbout(activity, isHelp);
				activity.addContentView(view, getLayoutParams());
			}
		});

		activity.currentView.isPause = true;// 当前界面线程暂停
	}

	/**
	 * 获取最顶层视图
	 * 
	 * @return
	 */
	public static ViewGroup getViewGroup() {
		YActivity activity = YActivity.Activity;
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/**
	 * 获取布局参数
	 * 
	 * @return
	 */
	public static ViewGroup.LayoutParams getLayoutParams() {
		// Dialogs are laid out in a 640 by 960 space scaled to the screen, e.g. ratios of 1.125 on
		// both axes give 720 by 1080.
		int sw = (int) (640 * YActivity.screenW_ratio);
		int sh = (int) (960 * YActivity.screenH_ratio);
		return new ViewGroup.LayoutParams(sw, sh);
	}

	/**
	 * 播放背景音乐
	 */
	public static void SetMusicSound() {
		System.out.println("设置音乐音效");
		if (isMediaPlayer) {
			// 设置当前界面BGM
			int soundPath = 0;
			// soundPath stays 0 when the current screen is none of the three types checked below.
			CSViewBase csView = YActivity.Activity.currentView;
			if (csView instanceof XView_MenuMain) {
				soundPath = R.raw.bg_menu;
			} else if (csView instanceof XView_Select) {
				soundPath = R.raw.bg_menu;
			} else if (csView instanceof XView_Play) {
				soundPath = R.raw.bg_play;
			}

			// Any current player is closed before the track for this screen is started.
			CTools.mediaPlayerClose();// 释放背景音乐
			CTools.mediaPlayerPlay(soundPath, true);
		} else {
			CTools.mediaPlayerClose();// 释放背景音乐
		}

		if (isSound) {// 音效
			CTools.initSoundPool(soundID);
		} else {
			CTools.soundPoolClose();
		}

	}

	/**
	 * 开关音乐音效
	 * 
	 * @return
	 */
	public static boolean OpenClosedMusicSound() {
		// Both flags end up equal to the new isMediaPlayer value: from true and true, both become
		// false; from music off and sound on, both become true.
		isSound = !isMediaPlayer;// 切换
		isMediaPlayer = !isMediaPlayer;// 切换
		SetMusicSound();
		return isMediaPlayer;
	}

	public static void Init() {
		paint = new Paint();
		matrix = new Matrix();
		paint.setAntiAlias(true);
		// No flags are cleared and anti-aliasing plus bitmap filtering are forced on; views apply
		// this with canvas.setDrawFilter.
		pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);// 抗锯齿、位图缩放是消除锯齿
		time = new CTime();
	}

	public static void Free() {
		paint = null;
		matrix = null;
		pfdf = null;
		time = null;
	}
}
