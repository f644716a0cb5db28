/*
 * Shows the help page or the about page, chosen by the constructor flag, over a half-transparent
 * black backdrop with an exit button at the page's top-right corner. paint both draws the button
 * and polls it, onTouchEvent only feeds it events, and a completed tap closes the view.
 */
package com.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.special.c.CButton;
import com.special.c.CTipViewBase;
import com.special.c.CTools;
import com.special.tetris_health_chdsg.YActivity;

/**
 * 游戏说明 / 关于
 */
public class ViewHelpAbout extends CTipViewBase {
	private boolean isHelp;// true 说明, false 关于
	private Bitmap bmp_page;
	private CButton btn_exit;// 退出按钮

	public ViewHelpAbout(Context context, boolean isHelp) {
		super(context);
		// Init() has already run without isHelp, so the page is loaded here.
		this.isHelp = isHelp;
		if (this.isHelp) {
			bmp_page = CTools.initBitmap("common/help.png");
		} else {
			bmp_page = CTools.initBitmap("common/about.png");
		}
	}

	@Override
	protected void paint(Canvas canvas) {
		canvas.scale(YActivity.screenW_ratio, YActivity.screenH_ratio);// 图片缩放
		canvas.setDrawFilter(Common.pfdf);
		// 0xAA << 24 is 0xAA000000: black at alpha 170 of 255.
		canvas.drawColor(0xAA << 24);// 半透明黑色

		// Laid out in the 640x960 design space.
		int tempX = (640 - bmp_page.getWidth()) >> 1;
		int tempY = (960 - bmp_page.getHeight()) >> 1;
		canvas.drawBitmap(bmp_page, tempX, tempY, null);

		// The button's right edge meets the page's right edge, and the button sits 10 px above the
		// page top.
		tempX += bmp_page.getWidth() - btn_exit.getW();
		tempY -= 10;
		btn_exit.paint(canvas, Common.matrix, tempX, tempY);

		if (btn_exit.isTouchDownUpOnce()) {
			Closed();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		btn_exit.touchMonitoring(event);
		// Returning true consumes every event, so the whole gesture keeps arriving here.
		return true;
	}

	@Override
	public void Init() {
		super.Init();
		btn_exit = new CButton(CTools.initBitmap("common/buytip/button_exit.png"));
	}

	@Override
	public void Free() {
		super.Free();
		bmp_page = null;
		if (btn_exit != null) {
			btn_exit.free();
			btn_exit = null;
		}
	}
}
