/*
 * Draws the play screen around the board and handles its HUD touches. drawBg paints the background
 * and board frame, then paint lays the HUD over the board from XView_Play.view.gameWindow: score
 * and goal, steps or time left, next-shape preview, target fruits left, caches, prop buttons with
 * stock, and a paused mark. touchEvent feeds the buttons and acts on a finger lift. It toggles
 * pause, or spends a gold apple or bomb from UserInfo on the falling shape, or calls
 * Common.ShowBuy when stock is empty.
 */
package com.special.play;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.other.Common;
import com.other.ViewBuyTip;
import com.special.c.CAnimation;
import com.special.c.CButton;
import com.special.c.CTools;
import com.special.tetris_health_chdsg.UserInfo;

/**
 * 游戏界面的地图：背景、游戏窗口边框 和 HUD（分数、目标、步数/时间、下一个方块、缓存区、道具、暂停按钮）。
 * The board takes x 26..496, y 98..944; the HUD uses the top bar above it and the column to its
 * right (centre x 568).
 */
public class XMap {
	/** 标签图片 labels.png 纵向6格 */
	private static final byte LABEL_SCORE = 0,
							  LABEL_GOAL = 1,
							  LABEL_STEP = 2,
							  LABEL_TIME = 3,
							  LABEL_NEXT = 4,
							  LABEL_TARGET = 5;

	/** 右侧栏中心X坐标 */
	private static final int COLUMN_CX = 568;

	public CButton button_pause;
	/** 缓存区 */
	public XCache[] caches;
	/** 道具按钮 [0] 金苹果 [1] 炸弹 */
	public CButton[] arrayButton_props;
	/** 道具图片 [0] 金苹果 [1] 炸弹 */
	public Bitmap[] arrayImg_props;

	private Bitmap bmp_bg, bmp_board, bmp_next, bmp_goldLight, bmp_paused;
	/** 数字: 11格(0-9, ×) 和 10格大号 */
	private Bitmap bmp_num, bmp_numScore;
	private CAnimation anmt_labels;
	private CAnimation anmt_spark;

	public XMap() {
		init();
	}

	/** 背景 及 游戏窗口边框 */
	public void drawBg(Canvas canvas) {
		canvas.drawBitmap(bmp_bg, 0, 0, null);
		// The frame is 10 px wider than the board on every side.
		canvas.drawBitmap(bmp_board, 16, 88, null);
	}

	/** HUD，绘制在游戏窗口之上 */
	public void paint(Canvas canvas) {
		XGameWindow window = XView_Play.view.gameWindow;
		button_pause.paint(canvas, button_pause.getX(), button_pause.getY());
		draw_score(canvas, window);
		draw_limit(canvas, window);
		draw_next(canvas, window);
		draw_target(canvas, window);
		for (XCache cache : caches) {
			cache.paint(canvas);
		}
		draw_props(canvas);
		// 暂停标记
		if (XView_Play.view.state == XView_Play.STATE_PLAY && window.isPause) {
			// Subtraction binds before >>, so a 300 px wide mark lands at x 26 + 85 = 111, centred
			// on the 470 x 846 board.
			canvas.drawBitmap(bmp_paused, 26 + (470 - bmp_paused.getWidth() >> 1),
					98 + (846 - bmp_paused.getHeight() >> 1), null);
		}
	}

	/** 分数 及 目标分数 */
	private void draw_score(Canvas canvas, XGameWindow window) {
		drawLabel(canvas, LABEL_SCORE, 100, 10);
		// Each digit character minus '0' picks its cell of the 10-cell strip.
		drawNumScore(canvas, 100, 46, "" + window.score);
		int tempScore = window.levelData.getTargetScore();
		if (tempScore > 0) {
			drawLabel(canvas, LABEL_GOAL, 240, 10);
			// num.png holds 11 cells, so each cell is one eleventh of its width.
			CTools.drawNum(canvas, 240, 50, "" + tempScore, bmp_num,
					bmp_num.getWidth() / 11, bmp_num.getHeight());
		}
	}

	/** 剩余步数 或 剩余时间(秒)，-1 为无限制 */
	private void draw_limit(Canvas canvas, XGameWindow window) {
		int tempStep = window.getStepLeft();
		int tempTime = window.getTimeLeft();
		// A step limit wins over a time limit; with neither, nothing is drawn.
		if (tempStep >= 0) {
			drawLabel(canvas, LABEL_STEP, 370, 10);
			drawNumScore(canvas, 370, 46, "" + tempStep);
		} else if (tempTime >= 0) {
			drawLabel(canvas, LABEL_TIME, 370, 10);
			drawNumScore(canvas, 370, 46, "" + tempTime);
		}
	}

	/** 下一个方块 预览 */
	private void draw_next(Canvas canvas, XGameWindow window) {
		// The label and the preview frame are centred on x 568 by subtracting half their widths.
		drawLabel(canvas, LABEL_NEXT, COLUMN_CX - anmt_labels.getImgW() / 2, 8);
		int tempX = COLUMN_CX - bmp_next.getWidth() / 2;
		int tempY = 40;
		canvas.drawBitmap(bmp_next, tempX, tempY, null);
		if (window.nextShape != null) {
			// 预览区域 94 x 94，居中于框内
			window.nextShape.drawSuspend_WH(canvas,
					tempX + (bmp_next.getWidth() - 94) / 2f,
					tempY + (bmp_next.getHeight() - 94) / 2f, 94, 94, 1);
		}
	}

	/** 目标水果：图标 及 剩余数量 */
	private void draw_target(Canvas canvas, XGameWindow window) {
		int[][] tempTarget = window.levelData.getTargetFruit();
		if (tempTarget != null) {
			drawLabel(canvas, LABEL_TARGET, COLUMN_CX - anmt_labels.getImgW() / 2, 170);
			// Target icons reuse the board's fruit images, indexed by target type.
			Bitmap[] tempFruits = window.anmt_Fruit.getImg();
			int numW = bmp_num.getWidth() / 11;
			for (byte i = 0; i < tempTarget.length; i++) {
				// Rows are 52 px apart from y 202, with icons at x 508 and counts at x 560.
				int tempY = 202 + i * 52;
				canvas.drawBitmap(tempFruits[tempTarget[i][0]], 508, tempY, null);
				// Clamped so a met target shows 0.
				int tempLeft = Math.max(0, tempTarget[i][1] - window.countTargetFruit[i]);
				// An empty left part draws just the times sign and the count, e.g. "×3".
				CTools.drawNum(canvas, 560, tempY + 10, "", "" + tempLeft, bmp_num,
						numW, bmp_num.getHeight());
			}
		}
	}

	/** 道具 及 库存 */
	private void draw_props(Canvas canvas) {
		int numW = bmp_num.getWidth() / 11;
		for (byte i = 0; i < arrayButton_props.length; i++) {
			CButton tempButton = arrayButton_props[i];
			tempButton.paint(canvas, tempButton.getX(), tempButton.getY());
			// Button 0 shows gold apple stock and button 1 bomb stock.
			int tempNum = (i == 0) ? UserInfo.getGoldFruitNum() : UserInfo.getBombNum();
			String tempStr = "" + tempNum;
			// 右下角: "×N"
			int tempX = tempButton.getX() + tempButton.getW() - (tempStr.length() + 1) * numW + 10;
			int tempY = tempButton.getY() + tempButton.getH() - bmp_num.getHeight() + 6;
			CTools.drawNum(canvas, tempX, tempY, "", tempStr, bmp_num, numW, bmp_num.getHeight());
		}
	}

	private void drawLabel(Canvas canvas, int index, int x, int y) {
		// All labels share one animation, so the frame is set before each draw.
		anmt_labels.setFrame(index);
		anmt_labels.paint(canvas, x, y);
	}

	private void drawNumScore(Canvas canvas, int x, int y, String num) {
		CTools.drawNum(canvas, x, y, num, bmp_numScore,
				bmp_numScore.getWidth() / 10, bmp_numScore.getHeight());
	}

	/** 金光，以 (cx, cy) 为中心 */
	public void drawEffect_goldLight(Canvas canvas, float cx, float cy) {
		canvas.drawBitmap(bmp_goldLight, cx - bmp_goldLight.getWidth() / 2f,
				cy - bmp_goldLight.getHeight() / 2f, null);
	}

	/** 炸弹火花，每次绘制前进一帧 */
	public void drawEffect_spark(Canvas canvas, float x, float y, Paint paint) {
		anmt_spark.paint(canvas, x, y, paint);
		// The frame advances after drawing, so each call shows the next frame.
		anmt_spark.refresher();
	}

	/**
	 * 暂停按钮一直可用；缓存区和道具只在未暂停时接收触控。
	 * Called by XView_Play only while playing.
	 */
	public void touchEvent(MotionEvent event) {
		XGameWindow window = XView_Play.view.gameWindow;
		button_pause.touchMonitoring(event);
		if (!window.isPause) {
			for (XCache cache : caches) {
				cache.touchMonitoring(event);
			}
			for (CButton button : arrayButton_props) {
				button.touchMonitoring(event);
			}
		}
		switch (event.getAction()) {
		// A lift that completes the pause tap toggles pause and ignores the props; gold is checked
		// before bomb.
		case MotionEvent.ACTION_UP:
			if (button_pause.isTouchDownUpOnce()) {
				// The toggle works both ways, so the same button resumes.
				window.isPause = !window.isPause;
			} else if (!window.isPause) {
				if (arrayButton_props[0].isTouchDownUpOnce()) {
					useProp(ViewBuyTip.TYPE_GOLD);
				} else if (arrayButton_props[1].isTouchDownUpOnce()) {
					useProp(ViewBuyTip.TYPE_BOMB);
				}
			}
			break;
		}
	}

	/** 使用道具：有库存则下落中的方块变为 金苹果/炸弹，否则弹出购买 */
	private void useProp(byte type) {
		boolean isGold = type == ViewBuyTip.TYPE_GOLD;
		int tempNum = isGold ? UserInfo.getGoldFruitNum() : UserInfo.getBombNum();
		if (tempNum > 0) {
			XShape tempShape = XView_Play.view.gameWindow.getDropShape();
			// changeShape replaces the matrix only while the shape is dropping
			if (tempShape != null && tempShape.state == XShape.STATE_DROP) {
				if (isGold) {
					UserInfo.setGoldFruitNum(tempNum - 1);
				} else {
					UserInfo.setBombNum(tempNum - 1);
				}
				// The type follows isGold, matching the stock that was just decreased.
				tempShape.changeShape(isGold ? XShape.TYPE_GOLD : XShape.TYPE_BOMB);
			}
		} else {
			// 购买成功时 ViewBuyTip 已保存库存
			Common.ShowBuy(type, null);
		}
	}

	private void init() {
		bmp_bg = CTools.initBitmap("play/bg.png");
		bmp_board = CTools.initBitmap("play/board.png");
		bmp_next = CTools.initBitmap("play/next_bg.png");
		bmp_goldLight = CTools.initBitmap("play/goldLight.png");
		bmp_paused = CTools.initBitmap("play/paused.png");
		bmp_num = CTools.initBitmap("play/num.png");
		bmp_numScore = CTools.initBitmap("play/num_score.png");
		anmt_labels = new CAnimation(CTools.initBitmap("play/labels.png"), 1, 6);
		anmt_spark = new CAnimation(CTools.initBitmap("play/effect/spark.png"), 3, 1);

		button_pause = new CButton(CTools.initBitmap("play/button_pause.png"), 14, 13);

		// 缓存区：前 getCacheCount(1) 个开启，其余锁住
		Bitmap tempIcon = CTools.initBitmap("play/cache_icon.png");
		Bitmap tempLock = CTools.initBitmap("play/cache_lock.png");
		// The caches below the count that getCacheCount(1) returns are opened: 0 opens none, 3 or
		// more opens all three.
		int tempOpen = UserInfo.getCacheCount(1);
		caches = new XCache[3];
		for (byte i = 0; i < caches.length; i++) {
			// Caches stack at y 360, 470 and 580, centred on the right column.
			caches[i] = new XCache(tempIcon, tempLock,
					COLUMN_CX - tempIcon.getWidth() / 2, 360 + i * 110);
			if (i < tempOpen) {
				caches[i].open();
			}
		}

		// 道具 props.png 横向2格：金苹果、炸弹
		CAnimation tempAnmt = new CAnimation(CTools.initBitmap("play/props.png"), 2, 1);
		// The props strip is split into one image per prop, and the buttons take the same images
		// as arrayImg_props.
		arrayImg_props = tempAnmt.getImg();
		arrayButton_props = new CButton[arrayImg_props.length];
		for (byte i = 0; i < arrayButton_props.length; i++) {
			// The gold apple sits at y 700 and the bomb at y 820, both centred on the right
			// column.
			arrayButton_props[i] = new CButton(arrayImg_props[i],
					COLUMN_CX - arrayImg_props[i].getWidth() / 2, 700 + i * 120);
		}
	}

	/**
	 * Drops all bitmaps and frees the animations and buttons; the null checks let a second call
	 * pass.
	 */
	public void free() {
		bmp_bg = null;
		bmp_board = null;
		bmp_next = null;
		bmp_goldLight = null;
		bmp_paused = null;
		bmp_num = null;
		bmp_numScore = null;
		if (anmt_labels != null) {
			anmt_labels.free();
			anmt_labels = null;
		}
		if (anmt_spark != null) {
			anmt_spark.free();
			anmt_spark = null;
		}
		if (button_pause != null) {
			button_pause.free();
			button_pause = null;
		}
		if (caches != null) {
			for (byte i = 0; i < caches.length; i++) {
				caches[i].free();
				caches[i] = null;
			}
			caches = null;
		}
		if (arrayButton_props != null) {
			for (byte i = 0; i < arrayButton_props.length; i++) {
				arrayButton_props[i].free();
				arrayButton_props[i] = null;
			}
			arrayButton_props = null;
		}
		if (arrayImg_props != null) {
			for (byte i = 0; i < arrayImg_props.length; i++) {
				arrayImg_props[i] = null;
			}
			arrayImg_props = null;
		}
	}
}
