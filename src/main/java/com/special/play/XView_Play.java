/*
 * Runs one level's play screen in the 640x960 design space. The constructor builds the game
 * window, map and touch control from the level data, then queues the ready-go effect with the
 * window paused. Each frame, Draw runs control logic only while playing and unpaused, paints the
 * layers and then the overlay for the current state. Other code ends a round through gameLost or
 * gameWin, and both act only in the play state. A loss waits some frames and then offers a
 * resurgence purchase: success resumes play, while fail or cancel breaks a heart and moves to the
 * lost panel, which returns to level select on release.
 */
package com.special.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.other.Common;
import com.other.Data;
import com.other.ViewBuyTip;
import com.special.c.CAnimation;
import com.special.c.CSViewBase;
import com.special.c.CTools;
import com.special.select.XRecoverLife;
import com.special.select.XView_Select;
import com.special.tetris_health_chdsg.UserInfo;
import com.special.tetris_health_chdsg.YActivity;

import java.util.ArrayList;

/**
 * 游戏界面：地图(背景, HUD)、游戏窗口、特效、触控、胜负。
 * Init() runs inside super(context), before the constructor body, so it loads only the result
 * images; the level-dependent parts are built in the constructor.
 */
public class XView_Play extends CSViewBase {
	/** 状态 - 准备(ready go) */
	public static final byte STATE_READY = 0;
	/** 状态 - 游戏中 */
	public static final byte STATE_PLAY = 2;
	/** 状态 - 提供复活 */
	public static final byte STATE_RESURGENCE = 4;
	/** 状态 - 胜利 */
	public static final byte STATE_WIN = 6;
	/** 状态 - 失败 */
	public static final byte STATE_LOST = 8;

	/**
	 * Static handle to the play screen, set in the constructor and reset to null in Free.
	 */
	public static XView_Play view;
	/**
	 * Shared effect list painted every frame by drawEffects; it is static so addEffect needs no
	 * view reference. It is recreated for each play screen and set to null in Free, so addEffect
	 * after Free would throw.
	 */
	public static ArrayList<XEffect> effects;

	public XGameWindow gameWindow;
	public XMap map;
	/**
	 * Holds one of the STATE_ constants, and Draw, onTouchEvent and onKeyDown branch on it. The
	 * flow is READY to PLAY when ready-go ends, PLAY to RESURGENCE and then back to PLAY or on to
	 * LOST, or PLAY to WIN.
	 */
	public byte state;

	private XControl control;
	private XLevelData levelData;
	/** 当前关卡 (从1开始) */
	private int level;

	/** 复活类型 及 弹出前的延迟帧数（-1 已弹出） */
	private byte lostType;
	private int lostDelayFrame;
	/** 失败时的爱心破碎特效 */
	private XEffect effect_heart;
	/** 胜利获得的星数 */
	private int star;

	/**
	 * bmp_num holds ten equal-width digit cells side by side, so one cell is its width / 10.
	 */
	private Bitmap bmp_resultBg, bmp_resultTap, bmp_num;
	/** 结果标题 2格: [0] 胜利 [1] 失败；星星 2格: [0] 空 [1] 满 */
	private CAnimation anmt_resultTitle, anmt_resultStar;

	public XView_Play(Context context, XLevelData levelData, int level) {
		super(context);
		view = this;
		// XEffect reads the list when it is created, so it comes first.
		effects = new ArrayList<XEffect>();
		this.levelData = levelData;
		this.level = level;
		gameWindow = new XGameWindow(levelData);
		map = new XMap();
		control = new XControl(26, 98, 470, 846);
		// ready go! 结束时设置 state 2，取消暂停，播放音乐
		addEffect(new XEffect(XEffect.TYPE_15));
		// Paused so the game window does not advance before ready-go ends; Draw also skips control
		// logic until state is PLAY.
		gameWindow.isPause = true;
		state = STATE_READY;
	}

	public static void addEffect(XEffect effect) {
		effects.add(effect);
	}

	public static void addEffect(byte type, float x, float y) {
		addEffect(new XEffect(type, x, y));
	}

	@Override
	protected void paint(Canvas canvas) {
		// gameWindow is null once Free() has run.
		if (!YActivity.isPause && gameWindow != null) {
			Draw(canvas, YActivity.screenW_ratio, YActivity.screenH_ratio);
		}
	}

	@Override
	public void Draw(Canvas canvas, float screenRateX, float screenRateY) {
		canvas.setDrawFilter(Common.pfdf);
		// Saved before scaling so the restore at the end returns the canvas to device pixels;
		// everything between uses design coordinates.
		canvas.save();
		canvas.scale(screenRateX, screenRateY);

		// Control logic is skipped whenever the game window is paused, which covers ready-go,
		// resurgence, the result states and the map's pause.
		if (state == STATE_PLAY && !gameWindow.isPause) {
			control.logic();
		}
		// The call order is the layer order: background, game window, effects, then the map's HUD
		// on top, then the state overlay.
		map.drawBg(canvas);
		gameWindow.paint(canvas);
		drawEffects(canvas);
		map.paint(canvas);

		switch (state) {
		case STATE_RESURGENCE:
			// 延迟 delayFrame 帧后弹出复活购买
			if (lostDelayFrame >= 0 && lostDelayFrame-- == 0) {
				showResurgence();
			}
			break;
		case STATE_WIN:
			drawResult(canvas, true);
			break;
		case STATE_LOST:
			// The lost panel appears only after the heart-break effect has finished and been
			// flagged for deletion.
			if (effect_heart.isDelete) {
				drawResult(canvas, false);
			}
			break;
		}
		canvas.restore();
	}

	private void drawEffects(Canvas canvas) {
		// Index loop: an effect may add another while painting.
		for (int i = 0; i < effects.size(); i++) {
			XEffect effect = effects.get(i);
			effect.paint(canvas);
			if (effect.isDelete) {
				// i-- keeps the index on the element that shifted into the removed slot; the
				// effect is freed only after it leaves the list.
				effects.remove(i--);
				effect.free();
			}
		}
	}

	/** 结果面板：胜利显示星星和分数，失败显示 lost */
	private void drawResult(Canvas canvas, boolean isWin) {
		// Dims the whole screen with semi-transparent black before drawing the panel.
		canvas.drawColor(0xAA000000);
		int tempW = bmp_resultBg.getWidth();
		int tempH = bmp_resultBg.getHeight();
		// Centres the panel: a 540-wide background gives x = (640 - 540) >> 1 = 50.
		int tempX = (640 - tempW) >> 1;
		int tempY = (960 - tempH) >> 1;
		int tempCX = 320;
		canvas.drawBitmap(bmp_resultBg, tempX, tempY, null);
		anmt_resultTitle.setFrame(isWin ? 0 : 1);
		anmt_resultTitle.paint(canvas, tempCX - anmt_resultTitle.getImgW() / 2, tempY + 30);
		if (isWin) {
			int starW = anmt_resultStar.getImgW();
			// Three stars with 10-pixel gaps span 3 * starW + 20, and starX centres that row on x
			// 320; e.g. starW 80 gives a 260-wide row starting at 190.
			int starX = tempCX - (starW * 3 + 20) / 2;
			for (byte i = 0; i < 3; i++) {
				// The first star stars use frame 1 (full), and the rest use frame 0 (empty).
				anmt_resultStar.setFrame(i < star ? 1 : 0);
				anmt_resultStar.paint(canvas, starX + i * (starW + 10), tempY + 120);
			}
			String tempScore = "" + gameWindow.score;
			int numW = bmp_num.getWidth() / 10;
			// Centres the score by its digit count: score 1234 with 30-wide cells is 120 wide, so
			// it starts at 320 - 60 = 260.
			CTools.drawNum(canvas, tempCX - tempScore.length() * numW / 2, tempY + 230,
					tempScore, bmp_num, numW, bmp_num.getHeight());
		}
		// The tap hint sits 30 pixels above the panel's bottom edge.
		canvas.drawBitmap(bmp_resultTap, tempCX - bmp_resultTap.getWidth() / 2,
				tempY + tempH - bmp_resultTap.getHeight() - 30, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true in every state so the view keeps getting the gesture; READY and RESURGENCE
		// ignore touches.
		switch (state) {
		case STATE_PLAY:
			// 地图先(缓存区, 道具, 暂停按钮)，然后是游戏窗口的控制
			map.touchEvent(event);
			if (!gameWindow.isPause) {
				control.onTouchEvent(event);
			}
			break;
		case STATE_WIN:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				backToSelect();
			}
			break;
		case STATE_LOST:
			// Releases count only after the heart effect ends, the same moment Draw starts showing
			// the lost panel.
			if (event.getAction() == MotionEvent.ACTION_UP && effect_heart.isDelete) {
				backToSelect();
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While resurgence is offered the popup takes the back key.
			if (state != STATE_RESURGENCE) {
				backToSelect();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void backToSelect() {
		// changeView shows the select screen and then calls this view's Free.
		YActivity.Activity.changeView(new XView_Select(getContext()));
	}

	/**
	 * 游戏失败：只在游戏中有效。暂停游戏窗口，delayFrame 帧后提供复活 (type: ViewBuyTip.TYPE_RESURGENCE_0/1/2)。
	 */
	public void gameLost(byte type, int delayFrame) {
		// The guard makes calls during ready, resurgence or after a result do nothing.
		if (state == STATE_PLAY) {
			state = STATE_RESURGENCE;
			gameWindow.isPause = true;
			lostType = type;
			lostDelayFrame = delayFrame;
		}
	}

	private void showResurgence() {
		// Copied to a final local so the anonymous listener applies the type that opened this
		// popup.
		final byte tempType = lostType;
		Common.ShowBuy(tempType, new ViewBuyTip.BuyListener() {
			@Override
			public void success(int price, int count) {
				// On success, the game window applies the resurgence for this type and count
				// before play and unpause resume.
				gameWindow.resurgence(tempType, count);
				state = STATE_PLAY;
				gameWindow.isPause = false;
			}

			@Override
			public void fail() {
				lost();
			}

			@Override
			public void confirm() {
			}

			@Override
			public void cancel() {
				lost();
			}
		});
	}

	/** 放弃复活：失败音效，爱心破碎，扣一条生命 */
	private void lost() {
		CTools.soundPoolPlay(Common.SOUNDID_LOST, 0, 1);
		// Kept in effect_heart so Draw and onTouchEvent can wait for its isDelete; 320,480 is the
		// centre of the design screen.
		effect_heart = new XEffect(XEffect.TYPE_14, 320, 480);
		addEffect(effect_heart);
		XRecoverLife.subOne();
		state = STATE_LOST;
	}

	/** 游戏胜利：只在游戏中有效。保存星数和分数，开启下一关 */
	public void gameWin() {
		if (state == STATE_PLAY) {
			state = STATE_WIN;
			gameWindow.isPause = true;
			CTools.soundPoolPlay(Common.SOUNDID_WIN, 0, 1);
			// Gives one star for each of the three thresholds the score reaches, each checked on
			// its own; thresholds 100, 200, 300 and score 250 give 2.
			star = 0;
			for (byte i = 0; i < 3; i++) {
				if (gameWindow.score >= levelData.getLevelStarScore(i)) {
					star++;
				}
			}
			// setLevelStar keeps the best stored score and stars, so a weaker replay lowers
			// neither.
			UserInfo.setLevelStar(level, gameWindow.score, star);
			// Opens the next level without lowering a higher saved value, capped at
			// Data.PosSel.length; with length 20, winning level 20 gives max(open, 21) = 21,
			// capped to 20.
			UserInfo.setOpenLevel(Math.min(Data.PosSel.length,
					Math.max(UserInfo.getOpenLevel(), level + 1)));
		}
	}

	@Override
	public void Init() {
		bmp_resultBg = CTools.initBitmap("play/result/bg.png");
		bmp_resultTap = CTools.initBitmap("play/result/tap.png");
		bmp_num = CTools.initBitmap("play/num_score.png");
		anmt_resultTitle = new CAnimation(CTools.initBitmap("play/result/title.png"), 2, 1);
		anmt_resultStar = new CAnimation(CTools.initBitmap("play/result/star.png"), 2, 1);
	}

	@Override
	public void Free() {
		// Each part is freed and then nulled behind a null check, so a second call skips
		// everything.
		if (effects != null) {
			for (XEffect effect : effects) {
				effect.free();
			}
			effects.clear();
			effects = null;
		}
		// effect_heart is in effects, or was already freed by drawEffects when removed, so here it
		// is only dropped.
		effect_heart = null;
		if (gameWindow != null) {
			gameWindow.free();
			gameWindow = null;
		}
		if (map != null) {
			map.free();
			map = null;
		}
		if (control != null) {
			control.free();
			control = null;
		}
		if (levelData != null) {
			levelData.free();
			levelData = null;
		}
		bmp_resultBg = null;
		bmp_resultTap = null;
		bmp_num = null;
		if (anmt_resultTitle != null) {
			anmt_resultTitle.free();
			anmt_resultTitle = null;
		}
		if (anmt_resultStar != null) {
			anmt_resultStar.free();
			anmt_resultStar = null;
		}
		view = null;
		super.ScreenBmp = null;
	}
}
