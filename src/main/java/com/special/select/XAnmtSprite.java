/*
 * Plays one sprite-sheet animation on the level-select map: either a plant animation drawn at its
 * map position plus the scroll offset, or the level-unlock effect drawn at double size around a
 * fixed point. Sprites of one type share a sheet bitmap found through XGround.anmts_sprite, which
 * must exist before any sprite is built. XGround paints each sprite once per frame and drops it
 * after isDelete is set.
 */
package com.special.select;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.other.Common;
import com.other.Data;
import com.special.c.CAnimation;
import com.special.c.CTools;

public class XAnmtSprite {
	static public final byte TYPE_0 = 0,
			TYPE_1 = 1,
			TYPE_2 = 2,
			TYPE_3 = 3,
			TYPE_4 = 4,
			TYPE_5 = 5,
			TYPE_6 = 6,
			TYPE_7 = 7;
	static public final byte TYPE_OPENLEVEL = 99;

	public byte type;
	public boolean isDelete;
	private int x, y;
	private CAnimation anmt;
	private byte count;
	private byte interval = 1;

	public XAnmtSprite(byte type, int x, int y) {

		this.type = type;

		init();

		this.x = x;
		this.y = y;

		switch (type) {
		case TYPE_OPENLEVEL:
			break;
		default :
			// Data.PlantsAnmt has a row per sprite: the one of this type at this spot. Column 3 must
			// be nonzero, because paint takes count % interval.
			for (short[] row : Data.PlantsAnmt) {
				if (row[0] == type && row[1] == x && row[2] == y) {
					setInterval((byte) row[3]);
				}
			}
			break;
		}
	}
	
	public void paint(Canvas canvas,float dx,float dy) {
		
		switch (type) {
		case TYPE_OPENLEVEL:
			drawOpenLevel(canvas);
			break;
		default :
			drawPlants(canvas,x+dx,y+dy);
			break;	
		}
		
		
		// The frame advances only on every interval-th paint, e.g. on counts 0, 3, 6 for interval
		// 3. After 127 the byte cast yields -128, and the next paint resets count to 0.
		if (count % interval == 0) {
			anmt.refresher();
		}
		count = (byte) Math.max(0, count + 1);
		
		
	}
	
	private void drawPlants(Canvas canvas,float x,float y) {
		
		if (!XGround.IsOutScreen(x, y, anmt.getImgW(), anmt.getImgH())) {
			anmt.paint(canvas, x, y);
		}
	}
	
	private void drawOpenLevel(Canvas canvas){
		Matrix mt = Common.matrix;
		// Translating by half the frame size centres the frame on (x, y); scaling about that same
		// point keeps it centred while doubling it.
		mt.setTranslate(x-anmt.getImgW()/2, y-anmt.getImgH()/2);
		mt.postScale(2, 2, x, y);
		anmt.paint(canvas,mt,null);

		if (anmt.getFrame() >= anmt.getFrameLength() - 1) {
			isDelete = true;
		}
		
	}

	private void setInterval(byte interval) {
		this.interval = interval;
	}

	private void init() {

		// Reuses the image of a sprite of the same type rather than loading the file again,
		// wrapped in a new CAnimation object of its own.
		for (XAnmtSprite sprite : XGround.anmts_sprite) {
			if (sprite.type == this.type) {
				anmt = new CAnimation();
				anmt.init(sprite.anmt.getImg(), sprite.anmt.getImgW(), sprite.anmt.getImgH());
				return;
			}
		}

		Bitmap bmp;
		byte lw;
		byte lh;
		
		switch (type) {
		case TYPE_OPENLEVEL:
			bmp = CTools.initBitmap("select/plantsAnimation/anmt_openLevel.png");
			lw = 9;
			lh = 1;
			break;
		default:
			bmp = CTools.initBitmap("select/plantsAnimation/plantanmt_" + type + ".png");
			// For plant types, the two counts passed to CAnimation come from
			// Data.SelectEffectFrameLength, indexed by type.
			lw = Data.SelectEffectFrameLength[type][0] ;
			lh = Data.SelectEffectFrameLength[type][1];
			break;
		}
		anmt = new CAnimation(bmp, lw, lh);
	}

	public void free() {
		anmt.free();
		anmt = null;
	}

}
