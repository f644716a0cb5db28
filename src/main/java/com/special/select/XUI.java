/*
 * Draws the select screen's top bar in the 640x960 design space. It shows the bar image, then the
 * heart with the life count and, below five lives, an m:ss countdown, then the seed icon and count
 * with the "+" button at the right edge. touchEvent passes every event to the button and opens the
 * seed purchase popup on a release that completes a press on it. init loads the saved seed and
 * open-level values into the public statics and the digit strips into the shared nums_bmp array,
 * which free clears for every reader.
 */
package com.special.select;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.other.Common;
import com.other.ViewBuyTip;
import com.special.c.CButton;
import com.special.c.CTools;
import com.special.tetris_health_chdsg.UserInfo;

/**
 * Top bar of the level-select screen: lives with the countdown to the next life, and seeds with
 * the "+" button that opens the seed purchase.
 */
public class XUI {
	/** 种子数 (ViewBuyTip 读取并扣除) */
	public static int num_seed;
	/** 已开启的最高关卡 */
	public static int num_level;
	/**
	 * 数字图: [0] 选关按钮 10格, [1] 生命/种子 10格, [2] 倒计时 11格(第11格为冒号),
	 * [3] 关卡信息标题 10格, [4] 11格(第11格为乘号)
	 */
	public static Bitmap[] nums_bmp;

	private Bitmap bmp_bar;
	private Bitmap bmp_heart;
	private Bitmap bmp_seed;
	private CButton button_addSeed;

	/**
	 * Bar height; icons and digits are centred vertically in it with (BARH - h) >> 1.
	 */
	private final short BARH = 84;

	public XUI() {
		init();
	}

	public void paint(Canvas canvas) {
		canvas.drawBitmap(bmp_bar, 0, 0, null);
		draw_life(canvas, 16);
		draw_seed(canvas, 370);
	}

	public void touchEvent(MotionEvent event) {
		// The button sees every event first, so a release below can be checked against its
		// recorded press.
		button_addSeed.touchMonitoring(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (button_addSeed.isTouchDownUpOnce()) {
				Common.ShowBuy(ViewBuyTip.TYPE_SEED, null);
			}
			break;
		}
	}

	/** 生命数，未满5个时显示恢复倒计时 m:ss */
	private void draw_life(Canvas canvas, int x) {
		canvas.drawBitmap(bmp_heart, x, (BARH - bmp_heart.getHeight()) >> 1, null);
		x += bmp_heart.getWidth() + 8;

		Bitmap tempBmp = nums_bmp[1];
		// Width of one of the strip's ten digit cells.
		int tempW = tempBmp.getWidth() / 10;
		int tempH = tempBmp.getHeight();
		int tempY = (BARH - tempH) >> 1;
		int tempLifeNum = UserInfo.getLife();
		String tempLife = "" + tempLifeNum;
		CTools.drawNum(canvas, x, tempY, tempLife, tempBmp, tempW, tempH);

		// The countdown shows only below 5, the default full life count.
		if (tempLifeNum < 5) {
			// Skips the life digits plus one cell as a gap; 3 lives with 24-wide cells moves x by
			// (1 + 1) * 24 = 48.
			x += (tempLife.length() + 1) * tempW;
			// countdown_life is in seconds: 125 gives minute "2" and seconds 5, padded to "05" and
			// shown as 2:05.
			int tempSecond = XRecoverLife.countdown_life % 60;
			String tempMinute = "" + XRecoverLife.countdown_life / 60;
			tempBmp = nums_bmp[2];
			tempW = tempBmp.getWidth() / 11;
			tempH = tempBmp.getHeight();
			CTools.drawNum(canvas, x, (BARH - tempH) >> 1, tempMinute,
					(tempSecond < 10 ? "0" : "") + tempSecond, tempBmp, tempW, tempH);
		}
	}

	/** 种子数和购买按钮 */
	private void draw_seed(Canvas canvas, int x) {
		canvas.drawBitmap(bmp_seed, x, (BARH - bmp_seed.getHeight()) >> 1, null);
		x += bmp_seed.getWidth() + 8;

		Bitmap tempBmp = nums_bmp[1];
		int tempH = tempBmp.getHeight();
		CTools.drawNum(canvas, x, (BARH - tempH) >> 1, "" + num_seed, tempBmp,
				tempBmp.getWidth() / 10, tempH);

		// Right-aligned with a 16-pixel margin; a 60-wide button sits at x 640 - 60 - 16 = 564.
		int tempX = 640 - button_addSeed.getW() - 16;
		int tempY = (BARH - button_addSeed.getH()) >> 1;
		button_addSeed.paint(canvas, tempX, tempY);
	}

	private void init() {
		// The statics are reloaded from UserInfo each time an XUI is built, replacing any
		// in-memory values.
		num_seed = UserInfo.getSeedNum();
		num_level = UserInfo.getOpenLevel();

		nums_bmp = new Bitmap[5];
		nums_bmp[0] = CTools.initBitmap("common/num0.png");// 10格
		nums_bmp[1] = CTools.initBitmap("common/num1.png");// 10格
		nums_bmp[2] = CTools.initBitmap("common/num2.png");// 11格, 0-9 和冒号
		nums_bmp[3] = CTools.initBitmap("common/num3.png");// 10格
		nums_bmp[4] = CTools.initBitmap("common/num4.png");// 11格, 0-9 和乘号

		bmp_bar = CTools.initBitmap("select/ui/bar.png");
		bmp_heart = CTools.initBitmap("select/icon_heart.png");
		bmp_seed = CTools.initBitmap("select/icon_seed.png");
		button_addSeed = new CButton(CTools.initBitmap("select/ui/button_add.png"));
	}

	public void free() {
		if (nums_bmp != null) {
			// nums_bmp is a shared static, so after free no other reader may draw from it.
			for (byte i = 0; i < nums_bmp.length; i++) {
				nums_bmp[i] = null;
			}
			nums_bmp = null;
		}
		bmp_bar = null;
		bmp_heart = null;
		bmp_seed = null;
		if (button_addSeed != null) {
			button_addSeed.free();
			button_addSeed = null;
		}
	}
}
