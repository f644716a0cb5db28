/*
 * Builds four animated fruit sprites for the menu background and paints them each frame. init
 * loads one strip per sprite, picks a random position in a range set per sprite, and wraps it in
 * an XSprite. paint and free walk the list in order, and after free the list is null, so paint
 * must not be called again.
 */
package com.special.menu;

import android.graphics.Canvas;

import com.special.c.CAnimation;
import com.special.c.CTools;
import com.special.tetris_health_chdsg.YActivity;

import java.util.ArrayList;

public class XFruitAnimation {
    private ArrayList<XSprite> fruitsAnmt;

    public XFruitAnimation(){
	init();
    }

    public void paint(Canvas c){
	for(byte i = 0; i < fruitsAnmt.size(); ++i){
	    fruitsAnmt.get(i).paint(c);
        }
    }
    
    private void init(){
	fruitsAnmt = new ArrayList<XFruitAnimation.XSprite>();
	
	for(byte i = 0; i < 4; ++i){
	    CAnimation anmt =  new CAnimation(CTools.initBitmap("menu/fruitAnmt_" + i + ".png"), 
							   3, 1);
	    
	    // tempy is later divided by the width ratio and multiplied by the height ratio, because
	    // the canvas is scaled by the width ratio on both axes; with ratios 0.5 and 0.6, a y of
	    // 760 becomes 1520 and then 912.
	    int tempx = 0,
	    	tempy = 0;

	    // Cases 0 to 2 pick from fixed ranges in the 640x960 layout; case 3 sits against the right
	    // edge and up to 40 units above the bottom.
	    switch(i){
	    case 0 : tempx = CTools.random(10, 100); tempy = CTools.random(730, 800); break;
	    case 1 : tempx = CTools.random(400, 500); tempy = CTools.random(720, 760); break;
	    case 2 : tempx = CTools.random(200, 300); tempy = CTools.random(750, 800); break;
	    case 3 : tempx = 640 - anmt.getImgW(); tempy = 960 - anmt.getImgH();
		     tempy = CTools.random(tempy - 40, tempy); break;
		     default: break;
	    }
	    
	    // adjust y for the differing horizontal and vertical screen ratios
	    tempy = (int)(((int)(tempy / YActivity.screenW_ratio)) * YActivity.screenH_ratio);
	    anmt.isPingPong = CTools.random(50);
	    fruitsAnmt.add(new XSprite(anmt, tempx, tempy));
	}
    }
    
    public void free(){
	if( fruitsAnmt != null ){
	    for(byte i = 0; i < fruitsAnmt.size(); ++i){
		fruitsAnmt.get(i).free();
	    }
	    fruitsAnmt.clear(); fruitsAnmt = null;
	}
    }
    
    public class XSprite {
	public float x, y;
	private CAnimation anmt;
	private byte playRate;	/** frames between animation steps */
	private int count;

	public XSprite(CAnimation anmt, float x, float y){
	    this.x = x; this.y = y;
	    this.anmt = anmt;
	    // paint takes count modulo playRate, so a larger value advances this sprite's animation
	    // less often.
	    this.playRate = (byte) CTools.random(1, 4);
	}

	public void paint(Canvas c){
	    anmt.paint(c, x, y);
	    if(count % playRate == 0){ anmt.refresher(); } 
	    // Math.max puts count back to 0 if the increment overflows past Integer.MAX_VALUE.
	    ++count; count = Math.max(0, count);
	}
	
	public void free(){
	    if( anmt != null ){ anmt.free(); anmt = null; }
	}
    }
}
