package com.special.logo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.special.c.CSViewBase;
import com.special.c.CTools;
import com.special.menu.XView_MenuMain;
import com.special.tetris_health_chdsg.YActivity;

public class XView_Logo extends CSViewBase{
	private Bitmap logo;
	private short count;
	public XView_Logo(Context context) {
		super(context); 
	}

	/**
	 * Coordinates are in a 640x960 layout scaled onto the screen.
	 */
	@Override
	public void Draw(Canvas c, float scaleX, float scaleY) {
		c.save();
		c.scale(scaleX, scaleY);
		// Subtraction binds tighter than >>, so this is (640 - w) / 2. For example, a 200 px wide
		// logo gives 220.
		int tempx = 640 - logo.getWidth() >> 1;
		int tempy = 960 - logo.getHeight() >> 1;
		c.drawBitmap(logo, tempx, tempy, null);
		
		// after a short delay switch to the main menu
		if (count++ == 41) {
			// The view change is posted to the UI thread instead of being run inside Draw, once.
			final YActivity activity = YActivity.Activity; 
			activity.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					activity.changeView(new XView_MenuMain(activity));
				}
			});
		}
	}

	@Override
	public void Init() {
		logo = CTools.initBitmap("logo/notice.png");
	}

	@Override
	public void Free() {
		logo = null;
	}

	@Override
	protected void paint(Canvas canvas) {
		if (!YActivity.isPause) { Draw(canvas, YActivity.screenW_ratio, YActivity.screenH_ratio); }
	}
}
