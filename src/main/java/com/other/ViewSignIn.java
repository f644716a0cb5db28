/*
 * Shows a daily sign-in board of twelve rewards laid out three per row, marks the days already
 * claimed, and animates the claim of the current day. Each paint call draws the background, then
 * the grid through drawItem and drawSign, then the reward popup. The claim runs as a sequence over
 * frames: the check-mark animation plays, a light beam spins, saveAward credits the reward and
 * advances countAlready, and the popup shows the claimed item enlarged until the halo fade
 * completes or a touch ends it. Init must run before painting because it loads every bitmap and
 * transform; Free drops them.
 */
package com.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.special.c.CAnimation;
import com.special.c.CButton;
import com.special.c.CTipViewBase;
import com.special.c.CTools;
import com.special.c.CTransform;
import com.special.tetris_health_chdsg.UserInfo;
import com.special.tetris_health_chdsg.YActivity;

//签到界面
public class ViewSignIn extends CTipViewBase {
	private static final byte TYPE_GOLD = 0;// 金果
	private static final byte TYPE_BOMB = 1;// 炸弹
	private static final byte TYPE_LIFE = 2;// 心
	private static final short CELLW = 160;
	private static final short CELLH = 160;
	/**
	 * Each row is {reward type, amount}, and the row index is the sign-in day, so this table sets
	 * both the grid layout (12 cells, 4 rows of 3) and what saveAward credits.
	 */
	private static final short[][] data = { { TYPE_GOLD, 1 },// 金果
			{ TYPE_BOMB, 1 }, { TYPE_LIFE, 1 }, { TYPE_GOLD, 10 },// 10金果
			{ TYPE_GOLD, 1 }, { TYPE_BOMB, 1 }, { TYPE_LIFE, 1 },
			{ TYPE_GOLD, 10 }, { TYPE_GOLD, 1 }, { TYPE_BOMB, 1 },
			{ TYPE_LIFE, 1 }, { TYPE_GOLD, 10 } };
	/**
	 * Per-type pixel offset of the icon inside a cell, indexed by reward type the same way as
	 * icon_bmp.
	 */
	private byte[][] offsetIcon = { { 40, 35 }, { 40, 35 }, { 35, 45 },
			{ 40, 32 } };
	private Bitmap bmp_bg;
	private Bitmap bmp_name;
	private CButton[] btn_bg_small;
	private Bitmap bmp_num;
	private CAnimation anmt_sign;
	private Bitmap signLight;
	private Bitmap[] icon_bmp;
	private CAnimation anmt_spark;
	/**
	 * Index of the day to claim next; cells below it are drawn as already signed, and the cell
	 * equal to it runs the claim animation.
	 */
	private byte countAlready;// 已连续签到的天数
	private boolean isVisible_Sign = true;
	private short lightAngle;
	private short lightAlpha = 255;
	private CTransform tran_PopupBgAlpha;
	private CTransform tran_PopupPos;
	private CTransform tran_PopupScale;// x,y
	private Bitmap quanquanLight;
	private float angle_quanquan;
	private CTransform tran_quanquanAlpha;
	private Bitmap starLight;
	private CTransform tran_starLightAlpha;
	private boolean isShowPopup;

	public ViewSignIn(Context context) {
		super(context);
		// Narrowed to byte; the values stay within 0..11 because saveAward wraps them modulo
		// data.length.
		countAlready = (byte) UserInfo.getSignDay();
	}

	protected void paint(Canvas g) {
		// Drawing uses a 640x960 design space, scaled here to the real screen.
		g.scale(YActivity.screenW_ratio, YActivity.screenH_ratio);
		g.setDrawFilter(Common.pfdf);
		g.drawColor(0XAA000000);
		// Centers the background horizontally and vertically, then pushes it 50 pixels lower.
		int tempX = (640 - bmp_bg.getWidth()) >> 1;
		int tempY = (960 - bmp_bg.getHeight()) >> 1;
		tempY += 50;
		draw_bg(g, tempX, tempY);
		drawAllItem(g, tempX, tempY);
		drawPopupEffect(g);
	}

	/**
	 * The event is always consumed; only a finger lift while the popup is showing has an effect,
	 * so touches during the check animation are ignored.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (isShowPopup) {
				Closed();
			}
			break;
		}
		return true;
	}

	private void draw_bg(Canvas g, int x, int y) {
		g.drawBitmap(bmp_bg, x, y, null);
		int tempX = x - 30;
		int tempY = y - 110;
		g.drawBitmap(bmp_name, tempX, tempY, null);
	}

	private void drawAllItem(Canvas g, int bgx, int bgy) {
		int startX = bgx + 55;
		int startY = bgy + 100;
		for (byte i = 0; i < data.length; i++) {
			// Row-major grid: index 7 gives column 7 % 3 = 1 and row 7 / 3 = 2, i.e. startX + 160,
			// startY + 320.
			int cellX = startX + (i % 3) * CELLW;
			int cellY = startY + (i / 3) * CELLH;
			drawItem(g, i, cellX, cellY, true);
		}
		anmt_spark.refresher();
	}

	private void drawItem(Canvas g, int index, float dx, float dy,
			boolean showSign) {
		int tempType = data[index][0];
		int tempNum = data[index][1];
		int cellX = (int) dx;
		int cellY = (int) dy;
		btn_bg_small[tempType].paint(g, cellX, cellY);
		Bitmap icon = icon_bmp[tempType];
		int iconX = cellX + offsetIcon[tempType][0];
		int iconY = cellY + offsetIcon[tempType][1];
		g.drawBitmap(icon, iconX, iconY, null);
		// The amount is drawn from the digit strip bmp_num, whose width is split into 11 equal
		// glyphs.
		String tempStrNum = "" + tempNum;
		int oneNumW = bmp_num.getWidth() / 11;
		// Width is counted as one glyph more than the digits, so "10" is centered as three glyph
		// widths.
		int numW = (tempStrNum.length() + 1) * oneNumW;
		int numX = cellX + (CELLW - numW) / 2;
		numX += 4;
		int numY = cellY + 110;
		CTools.drawNum(g, numX, numY, "", tempStrNum, bmp_num, oneNumW,
				bmp_num.getHeight());
		switch (tempType) {
		case TYPE_BOMB:
			int bombX = iconX + 18;
			int bombY = iconY - 15;
			anmt_spark.paint(g, bombX, bombY);
			break;
		}
		// The popup redraws the claimed item through this method with showSign false, so that no
		// check mark appears on the enlarged copy.
		if (showSign == false) {
			return;
		}
		if (index <= countAlready) {
			drawSign(g, index, cellX, cellY);
		}
	}

	private void drawSign(Canvas g, int index, int cellX, int cellY) {
		int signX = cellX + 100;
		int signY = cellY - 10;
		// Earlier days show the final check frame; the current day first plays the check
		// animation, then the beam.
		if (index < countAlready) {
			g.drawBitmap(anmt_sign.getImg()[0], signX, signY, null);
		} else if (index == countAlready) {
			if (isVisible_Sign) {
				// The beam starts only once the check animation has reached its last frame.
				if (anmt_sign.getFrame() >= anmt_sign.getFrameLength() - 1) {
					g.drawBitmap(anmt_sign.getImg()[0], signX, signY, null);
					// 画旋转的光束
					int lightX = signX + 15;
					int lightY = signY - 30;
					Matrix m = Common.matrix;
					m.setTranslate(lightX, lightY);
					m.postRotate(lightAngle, signLight.getWidth() / 2 + lightX,
							signLight.getHeight() / 2 + lightY);
					// The shared paint's alpha is saved and restored so that other users of
					// Common.paint keep their opacity.
					Paint paint = Common.paint;
					int tempAlpha = paint.getAlpha();
					paint.setAlpha(lightAlpha);
					g.drawBitmap(signLight, m, paint);
					paint.setAlpha(tempAlpha);
					// The angle grows 36 per frame, so the beam needs 10 frames to reach 360;
					// fading starts at 180 and runs for 5 frames (180, 216, 252, 288, 324),
					// leaving alpha at 255 - 200 = 55 for the last draw.
					if (lightAngle >= 360) {
						// Crediting happens exactly once, because isVisible_Sign becomes false and
						// stops this branch on later frames.
						saveAward();
						isVisible_Sign = false;
						isShowPopup = true;
					    tran_PopupPos.setAll(cellX, cellY, 240, 400, 0, 5, CTransform.Mode.once);
					} else {
						if (lightAngle >= 180) {
							lightAlpha -= 40;
						}
						lightAngle += 36;
					}
				} else {
					anmt_sign.paint(g, signX, signY);
					anmt_sign.refresher();
				}
			}
		}
	}

	private void drawPopupEffect(Canvas g) {
		if (isShowPopup == false) {
			return;
		}
		// The transform's x value becomes the alpha byte of an otherwise black color, dimming
		// everything drawn so far.
		g.drawColor((int) tran_PopupBgAlpha.getX() << 24);
		tran_PopupBgAlpha.update();
		// Halo and stars appear only after the popup has finished moving; the popup closes when
		// the halo alpha transform arrives.
		if (tran_PopupPos.isArrive()) {
			Matrix m = Common.matrix;
			Paint paint = Common.paint;
			int tempSaveAlpha = paint.getAlpha();
			paint.setAlpha((int) tran_quanquanAlpha.getX());
			tran_quanquanAlpha.update();
			// The halo turns 12 degrees per frame around its own center, kept within 0..359.
			angle_quanquan = (angle_quanquan + 12) % 360;
			float tempLightX = tran_PopupPos.getX() - 90;
			float tempLightY = tran_PopupPos.getY() - 90;
			m.setTranslate(tempLightX, tempLightY);
			m.postRotate(angle_quanquan, quanquanLight.getWidth() / 2
					+ tempLightX,
					quanquanLight.getHeight() / 2 + tempLightY);
			g.drawBitmap(quanquanLight, m, paint);
			paint.setAlpha(tempSaveAlpha);
			float starLightX = tran_PopupPos.getX() - 90;
			float starLightY = tran_PopupPos.getY() - 90;
			paint.setAlpha((int) tran_starLightAlpha.getX());
			tran_starLightAlpha.update();
			g.drawBitmap(starLight, starLightX + 28, starLightY + 28, paint);
			g.drawBitmap(starLight, starLightX + 25, starLightY + 150, paint);
			g.drawBitmap(starLight, starLightX + 205, starLightY + 80, paint);
			paint.setAlpha(tempSaveAlpha);
			if (tran_quanquanAlpha.isArrive()) {
				Closed();
				return;
			}
		}
		float tempScaleX = tran_PopupScale.getX();
		float tempScaleY = tran_PopupScale.getY();
		tran_PopupScale.update();
		float tempX = tran_PopupPos.getX();
		float tempY = tran_PopupPos.getY();
		tran_PopupPos.update();
		g.save();
		// The scale pivots on the popup cell's center, since a cell is 160 pixels wide.
		g.scale(tempScaleX, tempScaleY, tempX + 80, tempY + 80);
		// 刚领取的奖励（countAlready 可能已回绕到 0）
		drawItem(g, (countAlready + data.length - 1) % data.length, tempX, tempY, false);
		g.restore();
	}

	private void saveAward() {
		// Reads the reward of the day being claimed before the counter moves past it.
		short awardType = data[countAlready][0];
		short awardNum = data[countAlready][1];
		switch (awardType) {
		case TYPE_GOLD:
			UserInfo.setGoldFruitNum(UserInfo.getGoldFruitNum() + awardNum);
			break;
		case TYPE_BOMB:
			UserInfo.setBombNum(UserInfo.getBombNum() + awardNum);
			break;
		case TYPE_LIFE:
			UserInfo.setLife(UserInfo.getLife() + awardNum);
			break;
		}
		// Wraps to 0 after the twelfth day, so the cycle restarts; the new value is persisted
		// immediately.
		countAlready = (byte) ((countAlready + 1) % data.length);
		UserInfo.setSignDay(countAlready);
	}

	public void Init() {
		super.Init();
		bmp_bg = CTools.initBitmap("common/signIn/bg.png");
		// The background, title and halo bitmaps are doubled in size after loading; the layout
		// offsets in paint and draw_bg assume these doubled sizes.
		bmp_bg = Bitmap.createScaledBitmap(bmp_bg, bmp_bg.getWidth() * 2,
				bmp_bg.getHeight() * 2, true);
		Bitmap tempBmp = CTools.initBitmap("common/signIn/bg_small.png");
		// All cell backgrounds share one bitmap; drawItem picks among them by reward type.
		btn_bg_small = new CButton[data.length];
		for (byte i = 0; i < btn_bg_small.length; i++) {
			btn_bg_small[i] = new CButton(tempBmp);
		}
		bmp_name = CTools.initBitmap("common/signIn/signName.png");
		bmp_name = Bitmap.createScaledBitmap(bmp_name, bmp_name.getWidth() * 2,
				bmp_name.getHeight() * 2, true);
		// The props sheet holds two frames: gold fruit first, then bomb, matching TYPE_GOLD and
		// TYPE_BOMB.
		CAnimation tempAnmt = new CAnimation(CTools.initBitmap("play/props.png"), 2, 1);
		icon_bmp = new Bitmap[4];
		icon_bmp[0] = tempAnmt.getImg()[0];
		icon_bmp[1] = tempAnmt.getImg()[1];
		// Index 2 is the heart, used for TYPE_LIFE rewards.
		icon_bmp[2] = CTools.initBitmap("select/icon_heart.png");
		icon_bmp[3] = CTools.initBitmap("select/icon_seed.png");
		bmp_num = CTools.initBitmap("common/num4.png");
		anmt_spark = new CAnimation(CTools.initBitmap("play/effect/spark.png"), 3, 1);
		// Four-frame check-mark animation; drawSign tests for its last frame to start the beam.
		anmt_sign = new CAnimation(
				CTools.initBitmap("common/signIn/anmt_duihao.png"), 4, 1);
		signLight = CTools.initBitmap("common/signIn/light1.png");
		tran_PopupBgAlpha = new CTransform(0, 0, 200, 0, 0, 10, CTransform.Mode.once);
		// Created empty here; drawSign fills it with setAll once the claim completes.
		tran_PopupPos = new CTransform();
		tran_PopupScale = new CTransform(1, 1, 1.3f, 1.3f, 0, 5, CTransform.Mode.once);
		quanquanLight = CTools.initBitmap("common/signIn/light0.png");
		quanquanLight = Bitmap.createScaledBitmap(quanquanLight, quanquanLight.getWidth() * 2, quanquanLight.getHeight() * 2, true);
		tran_quanquanAlpha = new CTransform(255, 0, 30, 0, 4, 12, CTransform.Mode.once);
		starLight = CTools.initBitmap("common/signIn/light2.png");
		tran_starLightAlpha = new CTransform(255, 0, 0, 0, 4, 12, CTransform.Mode.once);
	}

	public void Free() {
		// References are dropped so the bitmaps can be reclaimed; animations and buttons get their
		// own free calls first.
		super.Free();
		bmp_bg = null;
		bmp_name = null;
		if (btn_bg_small != null) {
			for (byte i = 0; i < btn_bg_small.length; i++) {
				btn_bg_small[i].free();
				btn_bg_small[i] = null;
			}
			btn_bg_small = null;
		}
		bmp_num = null;
		if (anmt_sign != null) {
			anmt_sign.free();
			anmt_sign = null;
		}
		signLight = null;
		if (icon_bmp != null) {
			for (byte i = 0; i < icon_bmp.length; i++) {
				icon_bmp[i] = null;
			}
			icon_bmp = null;
		}
		if (anmt_spark != null) {
			anmt_spark.free();
			anmt_spark = null;
		}
		tran_PopupBgAlpha = null;
		tran_PopupPos = null;
		quanquanLight = null;
		tran_quanquanAlpha = null;
		starLight = null;
		tran_starLightAlpha = null;
	}
}
