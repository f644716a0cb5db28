/*
 * Builds and draws the scrolling level-select map: a column of background tiles, level buttons
 * with star ratings, static plants and animated sprites, all placed relative to the CSlide scroll
 * offset. paint runs once per frame, updating the scroll first so every layer uses the same
 * offset, then drawing back to front. touchEvent feeds the slider and every level button, while
 * clicks on unlocked buttons are acted on during paint, which opens XLevelInfo. Per-level stars
 * and unlock-effect flags are loaded from UserInfo in init, and free releases everything.
 */
package com.special.select;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.other.Common;
import com.other.Data;
import com.special.c.CAnimation;
import com.special.c.CButton;
import com.special.c.CSlide;
import com.special.c.CTools;
import com.special.tetris_health_chdsg.UserInfo;

import java.util.ArrayList;

public class XGround {

	/**
	 * Static so each new XAnmtSprite can find an already loaded sheet of its type; it is null
	 * before init and after free.
	 */
	public static ArrayList<XAnmtSprite> anmts_sprite;

	private Bitmap[] bg_slid_body;//地图
	private Bitmap bg_slid_last;
	private Bitmap bg_blue;
	private Bitmap button_none;
	private Bitmap[] bmps_plants;//花草树木

	private CButton[] buttons_select;//关卡
	public CSlide slid;

	private boolean[] isPlayedOpenLevelStar;
	private CAnimation anmt_stars;
	private int[][] levelStar;
	/**
	 * One width per star, summed in drawStar to size the clip that reveals earned stars.
	 */
	private final short[] starsW = { 74, 93, 74 };

	private final short BODYH = 1041;
	private final short LASTH = 1180;
	private final short[][] Offset_BlueBG = {{355,265},{0,520}};//背景蓝格子图位置

	public XGround() {
		init();
	}

	public void paint(Canvas canvas) {

		slid.update();

		float tempX = slid.getX();
		float tempY = slid.getY();

		drawback_bg(canvas, tempX, tempY);
		draw_bg(canvas, tempX, tempY);
		draw_btnSel(canvas, tempX, tempY); // 关卡

		draw_plants(canvas,tempX,tempY);
		
		plantsanmt(canvas, tempX, tempY);//花草树木动画

	}

	public void touchEvent(MotionEvent event) {

		slid.touchMonitoring(event);
		for (short i = 0; i < buttons_select.length; i++) {
			CButton tempBtn = buttons_select[i];
			tempBtn.touchMonitoring(event);
		}

	}

	private void drawback_bg(Canvas canvas, float x, float y) { // 背景蓝色格子

		float tempX = x;
		float tempY = y;
		for (byte j = 0; j < bg_slid_body.length; j++) {
			
			for (byte i = 0; i < 2; i++) {
				float tempOffsetX = tempX + Offset_BlueBG[i][0];
				float tempOffsetY = tempY + Offset_BlueBG[i][1];
				drawBitmap(canvas, bg_blue, tempOffsetX, tempOffsetY);
			}
			
			tempY += BODYH;
		}
	}

	private void draw_bg(Canvas canvas, float x, float y) { // 背景

		float tempX = x;
		float tempY = y;
		for (byte i = 0; i < bg_slid_body.length; i++) {
			drawBitmap(canvas, bg_slid_body[i], tempX, tempY);
			tempY += BODYH;

		}
		// After the loop, tempY is y + 3 × 1041 = y + 3123; adding 1180 − 1041 = 139 puts the last
		// tile at y + 3262.
		tempY += LASTH - BODYH;
		drawBitmap(canvas, bg_slid_last, tempX, tempY);
	}

	private void draw_plants(Canvas canvas,float dx,float dy) {
		
		// Each row holds a bmps_plants index (0–13) followed by the map x and y.
		short[][]  PosPlants = Data.PosPlants;
		for (short i = 0; i < PosPlants.length; i++) {
			short[] data = PosPlants[i];
			Bitmap bmp = bmps_plants[data[0]];
			float tempX = dx + data[1];
			float tempY = dy + data[2];
			drawBitmap(canvas, bmp, tempX, tempY);
		}
		
	}
	
	private void plantsanmt(Canvas canvas,float x,float y) {

		for (short i = 0; i < anmts_sprite.size(); i++) {

			XAnmtSprite sprite = anmts_sprite.get(i);
			// Stepping i back keeps the sprite that shifts into slot i from being skipped.
			if (sprite.isDelete) {
				i--;

				sprite.free();
				anmts_sprite.remove(sprite);
				
			} else {
				sprite.paint(canvas,x,y);
			}
		}

	}



	private void draw_btnSel(Canvas canvas, float x, float y) {

		short[][] data = Data.PosSel;

		for (short i = 0; i < buttons_select.length; i++) {

			int tempX = (int) x + data[i][0];
			int tempY = (int) y + data[i][1];
			CButton tempBtn = buttons_select[i];

			if (!IsOutScreen(tempX, tempY, tempBtn.getW(), tempBtn.getH())) {

				// Button i is level i + 1; levels above ui.num_level get the locked image, no
				// stars and no click handling.
				int tempPlayerLevel = XView_Select.view.ui.num_level;
				int tempLevel = (i + 1);
				if (tempLevel > tempPlayerLevel) {

					canvas.drawBitmap(button_none, tempX, tempY, null);
					

				} else {

					tempBtn.paint(canvas, tempX, tempY);
					setAnmtOpenLevel(canvas,tempX+51,tempY+30,i);//开启关卡光效
					
					drawStar(canvas, tempX + tempBtn.getW() / 2, tempY, tempLevel,
							0.5f, 0.5f);

					// The click is read here, so only a visible, unlocked button opens the level
					// panel.
					if (tempBtn.isTouchDownUpOnce()) {
						XView_Select.view.levelInfo.show(tempLevel);
					}

				}
				//输出关卡数字
				Bitmap tempBmp = XView_Select.view.ui.nums_bmp[0];
				CTools.drawNum(canvas, tempX+52, tempY+8, tempLevel + "",
						tempBmp, tempBmp.getWidth() / 10, tempBmp.getHeight());

			}

		}

	}

	public void drawStar(Canvas canvas, int x, int y, int level, float scaleX,
			float scaleY) { 

		// save and restore undo both the scale and the later clip.
		canvas.save();
		canvas.scale(scaleX, scaleY, x, y);

		int tempX = x - anmt_stars.getImgW() / 2;
		int tempY = y - anmt_stars.getImgH();
		anmt_stars.setFrame(0);
		anmt_stars.paint(canvas, tempX, tempY);

		int lv = levelStar[level - 1][1]; 
		// levelStar is indexed by level − 1. For lv = 2 the clip is 74 + 93 = 167 wide, so frame 1
		// shows only over that span; an lv outside 1–3 leaves frame 0 alone.
		if (lv > 0 && lv < 4) {

			int tempClipW = 0;
			for (byte i = 0; i < lv; i++) {
				tempClipW += starsW[i];
			}

			canvas.clipRect(tempX, tempY, tempX + tempClipW, tempY
					+ anmt_stars.getImgH());
			anmt_stars.setFrame(1);
			anmt_stars.paint(canvas, tempX, tempY);
		}
		canvas.restore();
	}

	private void setAnmtOpenLevel(Canvas canvas, int x, int y, int indexLevel) {
		// The flag is saved through UserInfo and reloaded in init, so each level's unlock effect
		// and sound play once, the first time its unlocked button is on screen.
		if (!isPlayedOpenLevelStar[indexLevel]) {
			anmts_sprite.add(new XAnmtSprite(XAnmtSprite.TYPE_OPENLEVEL,x,y));
			isPlayedOpenLevelStar[indexLevel] = true;
			UserInfo.setPlayedOpenLevelEffect(indexLevel, true);
			
			CTools.soundPoolPlay(Common.SOUNDID_LEVELOPEN, 0, 1.0f);
		
		}
		
	}
	
	private void drawBitmap(Canvas canvas, Bitmap img, float tempX, float tempY) {
		if (!XGround.IsOutScreen(tempX, tempY, img.getWidth(),
				img.getHeight())) {
			canvas.drawBitmap(img, tempX, tempY, null);
		}
	}

	public static boolean IsOutScreen(float x, float y, float w, float h) {

		// Fixed 640 by 960 screen; a rectangle counts as outside only when it lies wholly past an
		// edge, e.g. x = -100 and w = 80 give x + w = -20, so it is skipped.
		float tempSW = 640;
		float tempSH = 960;
		boolean b = (x > tempSW || y > tempSH || (x + w < 0) || (y + h < 0));
		return b;
	}

	private void init_bgSlid() {
		Bitmap tempBody = CTools.initBitmap("select/bg_0.png");
		bg_slid_body = new Bitmap[3];
		for (byte i = 0; i < bg_slid_body.length; i++) {
			bg_slid_body[i] = tempBody;
		}
		bg_slid_last = CTools.initBitmap("select/bg_1.png");

	}
	
	private void init() {	
		
		levelStar = UserInfo.getLevelStar(Data.PosSel.length);
		isPlayedOpenLevelStar = UserInfo.getPlayedOpenLevelEffect(Data.PosSel.length);
		
		bg_blue = CTools.initBitmap("select/bg_blue.png");
		
		init_bgSlid();

		float tempW = bg_slid_body[0].getWidth();

		float tempH1 = bg_slid_body.length * BODYH
				+ (bg_slid_body[0].getHeight() - BODYH);
		float tempH2 = bg_slid_last.getHeight()
				- (bg_slid_body[0].getHeight() - LASTH);

		float tempH = tempH1 + tempH2;

		slid = new CSlide(tempW, tempH, 640, 960);
		// Restores the scroll position that XLevelInfo saves before starting a level.
		slid.setY(UserInfo.getSelectGroundY((int) -tempH));

		// ****************************初始化按钮*****************************************//
		Bitmap tempButtonUp = CTools.initBitmap("select/button_select_up.png");
		Bitmap tempButtonDown = CTools.initBitmap("select/button_select_down.png");

		buttons_select = new CButton[Data.PosSel.length];
		
		short i = 0;
		
		for (i = 0; i < buttons_select.length; i++) {
			buttons_select[i] = new CButton(tempButtonUp,tempButtonDown);
		}
		anmt_stars = new CAnimation(
				CTools.initBitmap("select/levelinfo/stars.png"), 1, 2);

		button_none = CTools.initBitmap("select/button_select_none.png");

		// Slots 11–13 are filled below from slots 0, 2 and 9, so the array is larger than the 11
		// loaded files.
		bmps_plants = new Bitmap[14];
		for (byte j = 0; j < 11; j++ ) {
			bmps_plants[j] = CTools.initBitmap("select/plants/plant_"+j+".png");
		}
		
		Bitmap tempBmp = bmps_plants[0];
		bmps_plants[11] = Bitmap.createScaledBitmap(tempBmp, -tempBmp.getWidth(), tempBmp.getHeight(), false); //plant_0翻转
		
		tempBmp = bmps_plants[2];
		bmps_plants[12] = Bitmap.createScaledBitmap(tempBmp, -tempBmp.getWidth(), tempBmp.getHeight(), false);//plant_2翻转
		
		tempBmp = bmps_plants[9];
		bmps_plants[13] = Bitmap.createScaledBitmap(tempBmp, -tempBmp.getWidth(), tempBmp.getHeight(), false);//plant_9翻转
		
		//花草树木动画
		anmts_sprite = new ArrayList<XAnmtSprite>();
		short[][] data = Data.PlantsAnmt;
		
		for (i = 0; i < data.length; i++) {
			short[] tempData = data[i];
			XAnmtSprite as = new XAnmtSprite((byte)tempData[0],tempData[1],tempData[2]);
			anmts_sprite.add(as);
		}
	}

	public void free() {

		if (levelStar != null) {
			for (int i = 0; i < levelStar.length; i++) {
				levelStar[i] = null;
			}
			levelStar = null;
		}
		isPlayedOpenLevelStar = null;
		
		if (bg_blue != null) {
			bg_blue = null;
		}
		if (bg_slid_body != null) {
			for (byte i = 0; i < bg_slid_body.length; i++) {
				bg_slid_body[i] = null;
			}
			bg_slid_body = null;
		}

		if (buttons_select != null) {
			for (short i = 0; i < buttons_select.length; i++) {
				buttons_select[i].free();
				buttons_select[i] = null;
			}
			buttons_select = null;
		}
		
		if (anmt_stars != null) {
			anmt_stars.free();
			anmt_stars = null;
		}
		
		button_none = null;
		
		if (bmps_plants != null) {  //花草树木
			for (byte i = 0; i < bmps_plants.length; i++) {
				bmps_plants[i] = null;
			}
			bmps_plants = null;
		}
		
		if (anmts_sprite != null) {
			
			// Afterwards the static list is null, so no XAnmtSprite can be built until a new
			// XGround runs init.
			for (XAnmtSprite sprite : anmts_sprite) { 
				sprite.free();
			}
			anmts_sprite.clear();
			anmts_sprite = null;
		}
	}
}
