/*
 * Shows a modal level panel over the select screen. show loads the level's data, takes a
 * screenshot and sets the select view to state 2; paint then draws the darkened screenshot, the
 * panel, the star rating, the fruit and score targets and a start button. touchEvent acts on a
 * release, either starting the level or closing the panel, which frees the level data and sets the
 * view back to state 0.
 */
package com.special.select;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.special.c.CAnimation;
import com.special.c.CButton;
import com.special.c.CTools;
import com.special.play.XLevelData;
import com.special.play.XView_Play;
import com.special.tetris_health_chdsg.UserInfo;
import com.special.tetris_health_chdsg.YActivity;

public class XLevelInfo {
	
	private Bitmap bmp_bg;
	private Bitmap bmp_bg_0;
	private XLevelData levelData;
	
	private CAnimation anmt_fruit;
	private CButton button_start;
	private Bitmap bmpScore;
	
	private int level;
	
	public XLevelInfo() {
		init();
	}
	
	public void paint(Canvas canvas) {
		canvas.drawBitmap(XView_Select.view.ScreenBmp, 0, 0, null);
		// Black at alpha 0xaa dims the frozen screenshot behind the panel.
		canvas.drawColor(0xaa000000);
		
		int tempW = bmp_bg.getWidth();
		// Centres the panel on the 640-wide screen.
		int tempX = (640-tempW)>>1;
		int tempY = 150;
		draw_bg(canvas,tempX,tempY);
		
		draw_target(canvas,tempX+(tempW/2),470);
		
		draw_button(canvas,tempX+((tempW-button_start.getW())>>1),700);
		
	}
	
	private void draw_bg(Canvas canvas,int x,int y) {
		
		canvas.drawBitmap(bmp_bg, x, y, null);
		int tempX = x+bmp_bg.getWidth()/2;
		int tempY = y+250;
		draw_star(canvas,tempX,tempY);
	
		tempX = x+((bmp_bg.getWidth()-bmp_bg_0.getWidth())>>1);
		tempY = y-60;
		canvas.drawBitmap(bmp_bg_0, tempX, tempY, null);
		tempX += 420;
		tempY += 5;
		Bitmap tempBmp = XView_Select.view.ui.nums_bmp[3];
		//输出关卡数字
		CTools.drawNum(canvas, tempX, tempY, level+"", tempBmp, tempBmp.getWidth()/10, tempBmp.getHeight());
	}
	
	private void draw_star(Canvas canvas,int x,int y) {
		XView_Select.view.ground.drawStar(canvas, x, y, level,2.0f,2.0f);
		
	}
	/**画关卡要求*/
	private void draw_target(Canvas canvas,int x,int y) {
		
		if (levelData != null) {
			int[][] tempFruit = levelData.getTargetFruit();
			if (tempFruit != null ) {
				
				// Rows are 70 apart and centred on y: three fruits give tempAllH 140, so the icons
				// sit at y − 70, y and y + 70, with their counts at x + 50.
				int tempAllH = (tempFruit.length-1)*70;
				int tempX = x - anmt_fruit.getImgW() - 50;
				int tempY = y - (tempAllH/2);
				for (byte i = 0; i < tempFruit.length; i++) {
					
					int[] data = tempFruit[i];
					anmt_fruit.setFrame(data[0]);
					anmt_fruit.paint(canvas,tempX,tempY);
					//输出数字
					Bitmap bmp = XView_Select.view.ui.nums_bmp[4];
					CTools.drawNum(canvas, x+50, tempY+20, "", data[1]+"",bmp, bmp.getWidth()/11, bmp.getHeight());
					tempY += 70;
				}
				
			}
			
			//画分数
			int tempScore = levelData.getTargetScore();
			// The score row shows only for a positive target.
			if (tempScore > 0) {
				
				int tempX = x - bmpScore.getWidth()-50;
				int tempY = y+160;
				canvas.drawBitmap(bmpScore, tempX, tempY, null);
				//输出数字
				Bitmap bmp = XView_Select.view.ui.nums_bmp[4];
				CTools.drawNum(canvas, x+30, tempY+5, "", tempScore+"",bmp, bmp.getWidth()/11, bmp.getHeight());
				
				
			}
			
		}
		
	}
	
	private void draw_button(Canvas canvas,int x,int y) {
		button_start.paint(canvas, x, y);
	}
	

	public void touchEvent(MotionEvent event) {
		
		button_start.touchMonitoring(event);
		switch (event.getAction()) {
		// Any release that is not a completed start click closes the panel, so tapping elsewhere
		// dismisses it.
		case MotionEvent.ACTION_UP:
			
			if (button_start.isTouchDownUpOnce()) {

				// With no life left, check opens the purchase prompt and returns false, so the
				// panel stays open.
				if (XRecoverLife.check()) {
					
					// Saved so the map reopens at the same scroll position.
					UserInfo.setSelectGroundY((int) XView_Select.view.ground.slid.getY());
					YActivity.Activity.changeView(new XView_Play(YActivity.Activity, levelData, level));
				}
				
			} else {
				closed();
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				break;
			}
		}

	public void show(int level) {
		this.level = level;
		levelData = new XLevelData(level);
		XView_Select.view.Screenshots(640, 960);
		XView_Select.view.state = 2;
	}
	
		

	public void closed() {
		// With levelData null, draw_target draws nothing until show runs again.
		levelData.free();
		levelData = null;
		XView_Select.view.state = 0;
	}
	
	private void init() {	
		Bitmap tempBmp = CTools.initBitmap("select/levelinfo/bg.png");
		
		int tempW = tempBmp.getWidth()<<1;
		int tempH = tempBmp.getHeight()<<1;
		bmp_bg = Bitmap.createScaledBitmap(tempBmp, tempW, tempH, true);
		bmp_bg_0 = CTools.initBitmap("select/levelinfo/bg_0.png");
		button_start = new CButton(
				CTools.initBitmap("select/levelinfo/button_start.png"),
				CTools.initBitmap("select/levelinfo/button_start_0.png"));
		
		bmpScore = CTools.initBitmap("select/levelinfo/score.png");
		
		anmt_fruit = new CAnimation(CTools.initBitmap("play/fruits.png"),11,1);
		// Each of the 11 frames is scaled by 1.4 (50 px becomes 70); init then re-reads the size
		// from frame 0 so getImgW, used to place the icons, matches the new size.
		for (byte i = 0; i < anmt_fruit.getFrameLength(); i++) {
			tempBmp = anmt_fruit.getImg()[i];
			tempW = (int) (tempBmp.getWidth()*1.4f);
			tempH = (int) (tempBmp.getHeight()*1.4f);

			anmt_fruit.getImg()[i] = Bitmap.createScaledBitmap(tempBmp,tempW, tempH, true);
		}
		anmt_fruit.init(anmt_fruit.getImg(),anmt_fruit.getImg()[0].getWidth() ,anmt_fruit.getImg()[0].getHeight());
	}
	
	public void free() {
		bmp_bg = null;
		bmp_bg_0 = null;
		if (button_start != null) {
			button_start.free();
			button_start = null;
		}
		
		bmpScore = null;
		
		if (anmt_fruit != null) {
			anmt_fruit.free();
			anmt_fruit = null;
		}
	}
}
