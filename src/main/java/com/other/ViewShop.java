/*
 * Sells seed packs for money, with one button per row of Packs. A completed tap on a pack hands
 * its product name and price to PaymentService, and only a paid result adds the pack's seeds to
 * XUI.num_seed, saves the total through UserInfo, plays the purchase sound and closes. A failed
 * payment shows a short toast and leaves the panel open. Touch events feed every button, while
 * paint draws the buttons and then acts on taps through logicButton.
 */
package com.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.Toast;

import com.payment.PaymentService;
import com.special.c.CButton;
import com.special.c.CTipViewBase;
import com.special.c.CTools;
import com.special.select.XUI;
import com.special.tetris_health_chdsg.UserInfo;
import com.special.tetris_health_chdsg.YActivity;

/**
 * 商店：用钱购买种子包。支付交给外部支付服务，成功才增加种子。
 */
public class ViewShop extends CTipViewBase {
	// 种子包 { 种子数, 价格(分) }，顺序与 common/shop/pack_0..2.png 一致
	private static final short[][] Packs = { { 10, 200 }, { 30, 500 },
			{ 80, 1000 } };
	private Bitmap bg;
	private CButton btn_exit;// 退出按钮
	private CButton[] btn_packs;// 种子包按钮

	public ViewShop(Context context) {
		super(context);
	}

	@Override
	protected void paint(Canvas canvas) {
		canvas.scale(YActivity.screenW_ratio, YActivity.screenH_ratio);// 图片缩放
		canvas.setDrawFilter(Common.pfdf);
		canvas.drawColor(0xAA << 24);// 半透明黑色

		// Laid out in the 640x960 design space.
		int tempBgX = (640 - bg.getWidth()) >> 1;
		int tempBgY = (960 - bg.getHeight()) >> 1;
		canvas.drawBitmap(bg, tempBgX, tempBgY, null);

		int tempX = tempBgX + bg.getWidth() - btn_exit.getW();
		int tempY = tempBgY - 10;
		btn_exit.paint(canvas, Common.matrix, tempX, tempY);

		// Packs stacked under the title band of the panel.
		tempY = tempBgY + 140;
		// Each pack is centred on the panel; the first starts 140 px below the panel top and each
		// next one 40 px below the one before.
		for (byte i = 0; i < btn_packs.length; i++) {
			CButton tempBtn = btn_packs[i];
			tempX = tempBgX + ((bg.getWidth() - tempBtn.getW()) >> 1);
			tempBtn.paint(canvas, Common.matrix, tempX, tempY);
			tempY += tempBtn.getH() + 40;
		}

		logicButton();// 按钮相应逻辑
	}

	private void logicButton() {
		// Exit is checked first and returns, so a frame never both closes and buys.
		if (btn_exit.isTouchDownUpOnce()) {
			Closed();
			return;
		}
		for (byte i = 0; i < btn_packs.length; i++) {
			if (btn_packs[i].isTouchDownUpOnce()) {
				buy(i);
				// 每帧最多处理一次购买
				break;
			}
		}
	}

	/**
	 * 购买第 index 个种子包
	 */
	private void buy(int index) {
		// Final so the callback can read it; pack 1 gives tempSeeds 30, product name "seed_30" and
		// price 500.
		final short tempSeeds = Packs[index][0];
		PaymentService.pay(getContext(), "seed_" + tempSeeds, Packs[index][1],
				new PaymentService.PayCallback() {
					@Override
					public void onResult(boolean paid) {
						if (paid) {
							// 增加种子
							XUI.num_seed += tempSeeds;
							UserInfo.setSeedNum(XUI.num_seed);
							// 播放购买成功音效
							CTools.soundPoolPlay(Common.SOUNDID_BUY, 0, 1);
							Closed();
						} else {
							// 支付失败提示，不增加种子
							YActivity.Activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(YActivity.Activity, "支付失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		btn_exit.touchMonitoring(event);
		for (byte i = 0; i < btn_packs.length; i++) {
			btn_packs[i].touchMonitoring(event);
		}
		return true;
	}

	@Override
	public void Init() {
		super.Init();
		bg = CTools.initBitmap("common/shop/bg.png");
		btn_exit = new CButton(CTools.initBitmap("common/buytip/button_exit.png"));
		// 与 Packs 顺序一致
		btn_packs = new CButton[] {
				new CButton(CTools.initBitmap("common/shop/pack_0.png")),
				new CButton(CTools.initBitmap("common/shop/pack_1.png")),
				new CButton(CTools.initBitmap("common/shop/pack_2.png")) };
	}

	@Override
	public void Free() {
		super.Free();
		bg = null;
		if (btn_exit != null) {
			btn_exit.free();
			btn_exit = null;
		}
		// The null checks make a second Free skip the buttons.
		if (btn_packs != null) {
			for (byte i = 0; i < btn_packs.length; i++) {
				btn_packs[i].free();
				btn_packs[i] = null;
			}
			btn_packs = null;
		}
	}
}
