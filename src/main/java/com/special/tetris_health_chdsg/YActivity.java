package com.special.tetris_health_chdsg;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.other.Common;
import com.special.c.CSViewBase;
import com.special.c.CTools;
import com.special.logo.XView_Logo;

/**
 * 入口Activity: full screen, no title bar. The game is laid out in 640x960 and scaled by
 * screenW_ratio / screenH_ratio.
 */
public class YActivity extends Activity {
	/** 当前Activity实例, set first thing in onCreate */
	public static YActivity Activity;
	/** 屏幕与640x960的比例 */
	public static float screenW_ratio, screenH_ratio;
	/** true between onPause and onResume */
	public static boolean isPause;
	/** 当前界面 */
	public CSViewBase currentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity = this;
		// 全屏, 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenW_ratio = dm.widthPixels / 640f;
		screenH_ratio = dm.heightPixels / 960f;
		Common.Init();
		changeView(new XView_Logo(this));
	}

	/**
	 * 切换界面. Must run on the UI thread. The old view is taken off the screen first (its
	 * surface is destroyed, so its render loop stops), then freed once its frame in progress,
	 * drawn under the holder's lock, is done.
	 */
	public void changeView(CSViewBase view) {
		CSViewBase old = currentView;
		setContentView(view);
		currentView = view;
		if (old != null) {
			synchronized (old.getHolder()) {
				old.Free();
			}
		}
		Common.SetMusicSound();
	}

	/** 退出游戏 */
	public void exit() {
		if (currentView != null) {
			// stops its render loop from drawing freed images
			currentView.isPause = true;
			synchronized (currentView.getHolder()) {
				currentView.Free();
			}
		}
		CTools.mediaPlayerClose();
		CTools.soundPoolClose();
		Common.Free();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (currentView != null && currentView.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
	}
}
