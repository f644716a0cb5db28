package com.special.select;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.other.Common;
import com.special.c.CSViewBase;
import com.special.menu.XView_MenuMain;
import com.special.tetris_health_chdsg.UserInfo;
import com.special.tetris_health_chdsg.YActivity;

/**
 * Level-select screen: the scrolling map (XGround) under the top bar (XUI), and the level popup
 * (XLevelInfo) drawn over a screenshot of the map.
 */
public class XView_Select extends CSViewBase {
	public static XView_Select view;

	public XUI ui;
	public XGround ground;
	public XLevelInfo levelInfo;
	/** 0 地图, 2 关卡信息弹窗 (XLevelInfo 切换) */
	public byte state;

	public XView_Select(Context context) {
		super(context);
	}

	@Override
	protected void paint(Canvas canvas) {
		if (!YActivity.isPause) {
			Draw(canvas, YActivity.screenW_ratio, YActivity.screenH_ratio);
			// Here and not in Draw, so a screenshot does not count the frame time twice.
			XRecoverLife.updateLifeCD();
		}
	}

	@Override
	public void Draw(Canvas canvas, float scaleX, float scaleY) {
		canvas.setDrawFilter(Common.pfdf);
		// Everything is laid out in the 640x960 design space.
		canvas.scale(scaleX, scaleY);
		switch (state) {
		case 0:
			ground.paint(canvas);
			ui.paint(canvas);
			break;
		case 2:
			levelInfo.paint(canvas);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (state) {
		case 0:
			ground.touchEvent(event);
			ui.touchEvent(event);
			break;
		case 2:
			levelInfo.touchEvent(event);
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 弹窗打开时先关闭弹窗，否则返回主菜单
			if (state == 2) {
				levelInfo.closed();
			} else {
				YActivity.Activity.changeView(new XView_MenuMain(getContext()));
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void Init() {
		// Set first: XGround and XLevelInfo reach the other parts through view while drawing.
		view = this;
		ui = new XUI();
		ground = new XGround();
		levelInfo = new XLevelInfo();

		XRecoverLife.initLifeCD();

		// 每日签到：当天第一次进入选关时弹出
		String tempToday = Common.time.getFormat2445().substring(0, 8);
		if (!tempToday.equals(UserInfo.getSignInDate(""))) {
			UserInfo.setSignInDate(tempToday);
			// Posted, so it runs after changeView has made this view the current one.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Common.ShowSignIn();
				}
			});
		}
	}

	@Override
	public void Free() {
		if (ui != null) {
			ui.free();
			ui = null;
		}
		if (ground != null) {
			ground.free();
			ground = null;
		}
		if (levelInfo != null) {
			levelInfo.free();
			levelInfo = null;
		}
		super.ScreenBmp = null;
		if (view == this) {
			view = null;
		}
	}
}
