/*
 * Shows the main menu. Init loads the background, the title, the start and more-game buttons, the
 * fruit animation and the options menu, and paint draws them each frame unless the activity is
 * paused. Touches go to the options menu first and then to both buttons, and a start tap on
 * release opens XView_Select. The back key needs two presses close together to exit, and Draw
 * counts frames so that a lone press is forgotten.
 */
package com.special.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.other.Common;
import com.special.c.CAnimation;
import com.special.c.CButton;
import com.special.c.CSViewBase;
import com.special.c.CTools;
import com.special.select.XView_Select;
import com.special.tetris_health_chdsg.YActivity;

public class XView_MenuMain extends CSViewBase {
	private Bitmap bg_screen, gameName;
			
	private CButton button_start, button_moreGame;
	private byte	ClickBackCount;		// number of back presses
	/**
	 * exitcount counts frames after the first back press. Draw clears both counters once
	 * exitcount++ sees a value above 20, which happens on the 22nd frame.
	 */
	private byte	exitcount;
	
	private XFruitAnimation 	fruitAnmt;
	private XOptionsMenu		menuOption;
	
	// **** Override ******************************************************************************* //
	public XView_MenuMain(Context context) {
		super(context);  
	}

	@Override
	protected void paint(Canvas c) {
		if (!YActivity.isPause) { Draw(c, YActivity.screenW_ratio, YActivity.screenH_ratio); }
	}
	
	@Override
	public void Draw(Canvas c, float scaleX, float scaleY) {
		c.setDrawFilter(Common.pfdf);
		
		c.save();
		c.scale(scaleX, scaleY);
		// The background is drawn with separate x and y scales to fill the screen. restore then
		// drops that scale, so the rest is drawn with the width ratio on both axes.
		drawBG(c);
		c.restore();
		
		
		final float tempratio = YActivity.screenW_ratio;
		c.scale(tempratio, tempratio);
		fruitAnmt.paint(c);
		drawButton_Start(c);
		drawButton_MoreGame(c);
		menuOption.paint(c);
		
		// forget a single back press after a while
		if (ClickBackCount != 0) { if(exitcount++ > 20){ exitcount = 0; ClickBackCount = 0; }}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		menuOption.touchEvent(event);
		
		float tempratio = YActivity.screenW_ratio;
		button_start.touchMonitoring(event, tempratio, tempratio);
		button_moreGame.touchMonitoring(event, tempratio, tempratio);
		
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
		    // The start button is checked only on ACTION_UP, so the view changes once the finger
		    // lifts.
		    if( button_start.isTouchDownUpOnce() ){ YActivity.Activity.changeView(new XView_Select(getContext())); }
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isContain = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // press back twice to exit
				ClickBackCount += 1;
				// A second press before Draw clears the count exits; the first press only shows a
				// toast.
				if (ClickBackCount >= 2) { YActivity.Activity.exit();}
				else { Toast.makeText(getContext(), "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u6e38\u620f", Toast.LENGTH_SHORT).show(); }
				break;
			default:
				isContain = super.onKeyDown(keyCode, event); break;
		}
		return isContain;
	}

	// **** private ******************************************************************************** //
	private void drawBG(Canvas c) {
		c.drawBitmap(bg_screen, 0, 0, null);
		// Shift binds more loosely than minus, so this is (640 - width) / 2; a title 200 wide goes
		// at x 220.
		c.drawBitmap(gameName, (640 - gameName.getWidth() >> 1), 0, null);
	}
	
	private void drawButton_Start(Canvas c) { 
		int tempx = 640 - button_start.getW()>> 1, 
			tempy = 480;
		button_start.paint(c, tempx, tempy); 
	}
	
	private void drawButton_MoreGame(Canvas c) {
		// Places the button 10 units in from the right and bottom edges, with y corrected for the
		// height ratio as for the fruit sprites.
		int tempx = 640 - button_moreGame.getW() - 10, 
			tempy = 960 - button_moreGame.getH() - 10;
		tempy = (int) ((int)(tempy / YActivity.screenW_ratio) * YActivity.screenH_ratio); 
	} 
	
	//====================================================================
	
	@Override
	public void Init() {
		bg_screen = CTools.initBitmap("menu/bg_screen.png");
		gameName = CTools.initBitmap("menu/gameName.png");
		
		CAnimation tempanmt;
		tempanmt = new CAnimation(CTools.initBitmap("menu/button_start.png"), 
								  2, 1);
		
		// Both images from button_start.png go to the start button.
		button_start = new CButton(tempanmt.getImg()[0], tempanmt.getImg()[1]);
		tempanmt.free();
		
		button_moreGame = new CButton(CTools.initBitmap("menu/moreGame.png"));
		
		fruitAnmt = new XFruitAnimation();
		menuOption = new XOptionsMenu();
	}

	@Override
	public void Free() {
		bg_screen = null;
		gameName = null;
		
		if (button_start != null) {
			button_start.free();
			button_start = null;
		}
		
		if (button_moreGame != null) {
			button_moreGame.free();
			button_moreGame = null;
		}
		
		if (fruitAnmt != null) {
			fruitAnmt.free();
			fruitAnmt = null;
		}
		
		if (menuOption != null) {
			menuOption.free();
			menuOption = null;
		}
		// Also clears the base class's ScreenBmp reference.
		super.ScreenBmp = null;
	}
}
