/*
 * Runs the corner options menu as a three-state machine driven from paint. In STATE_NONE a tap on
 * the small menu button starts STATE_PLAY, which steps an orange slide and four staggered button
 * transforms each frame until all have arrived. STATE_OVER then handles option taps, and a second
 * menu-button tap resets every transform and returns to STATE_NONE. Option buttons are drawn at
 * offsets from the orange's start point, and touchEvent uses the same width ratio that the canvas
 * is scaled by.
 */
package com.special.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.other.Common;
import com.special.c.CAnimation;
import com.special.c.CButton;
import com.special.c.CTools;
import com.special.c.CTransform;
import com.special.tetris_health_chdsg.YActivity;

public class XOptionsMenu {
	public static final byte STATE_NONE 	= 0;
	public static final byte STATE_PLAY		= 2;
	public static final byte STATE_OVER		= 4;
	
	public byte state;
	
	private CButton button_menusmall;
	private Bitmap bmp_orange, bmp_fork;
	private CTransform[] trans_Options;
	private CTransform trans_orangedown;
	private CButton[] buttons_option;

	public XOptionsMenu () {
		init();
	}
	
	public void paint (Canvas c) {
		final float tempx = trans_orangedown.getFromX();
		final float tempy = trans_orangedown.getFromY(); 
		c.drawBitmap(bmp_orange, trans_orangedown.getX(), 
								 tempy, null);
		
		// Options stay hidden until the orange has arrived, and each one appears only once its own
		// delay has passed, which gives the staggered fan-out.
		if ( trans_orangedown.isArrive() ) {
			for ( byte i = 0; i < buttons_option.length; ++i ) {
				CTransform tr = trans_Options[i];
				if ( tr.isStartMove() ) {
					final float ox = tempx + tr.getX(), 
								oy = tempy + tr.getY();
					buttons_option[i].paint(c, ox, oy);
					switch ( i ) {
					case 1: {
						// mark the sound button when music is off
						if (!Common.isMediaPlayer) {
							c.drawBitmap(bmp_fork, ox + 65, oy + 17, null);
						}
						break;
					}
				} }
			}
		}
		
		button_menusmall.paint(c, tempx, tempy);
		
		// State logic runs after drawing, so the transforms advance once per painted frame.
		switch ( state ) {
		case STATE_NONE:	logic_none	(c); break;
		case STATE_PLAY:	logic_play	(c); break;
		case STATE_OVER:	logic_over	(c); break;
		}
	}
	
	public void touchEvent(MotionEvent event) {
		final float tempratio = YActivity.screenW_ratio; 
		button_menusmall.touchMonitoring(event, tempratio, tempratio);
		for (byte i = 0; i < buttons_option.length; ++i) {
			buttons_option[i].touchMonitoring(event, tempratio, tempratio);
		}
	}

	// **** private ******************************************************************************** //
	private void logic_none(Canvas c){
		if ( button_menusmall.isTouchDownUpOnce() ) {
			state = STATE_PLAY;
	}	}
	
	private void logic_play (Canvas c) {
		trans_orangedown.update();
		
		// Starts true and is cleared by any transform that is still moving; every transform is
		// still updated this frame, not only the ones before the first moving one.
		boolean isArrive = true;
		for (byte i = 0; i < trans_Options.length; ++i) {
			CTransform temp = trans_Options[i];
			temp.update(); 
			if (!temp.isArrive()) {
				isArrive = false;
		}	}
		
		// Option 3 has the longest delay: with delay 6, time 4 and jitter 2 it arrives when its
		// frame count reaches 12, so PLAY lasts 12 frames.
		if (isArrive) {
			state = STATE_OVER;
	}	}
	
	private void logic_over (Canvas c) {
		if ( button_menusmall.isTouchDownUpOnce() ) {
			state = STATE_NONE;
			trans_orangedown.reset();
			for (byte i = 0; i < trans_Options.length; ++i) {
				trans_Options[i].reset();
		}	}
		// The break after the switch means that only the first tapped option, in index order, is
		// acted on per frame.
		for (byte i = 0; i < buttons_option.length; ++i) {
			if ( !buttons_option[i].isTouchDownUpOnce() ) { continue; }
			switch ( i ) {
			case 0:		Common.ShowHelpAbout(false);	break;
			case 1:		{Common.OpenClosedMusicSound();	break;}
			case 2:		Common.ShowHelpAbout(true);		break;
			case 3:		YActivity.Activity.exit();		break;
			}
			break;
		}
	}
	// **** private ******************************************************************************** //
	private void init () {
		CAnimation tempanmt = new CAnimation(CTools.initBitmap("menu/orange.png"), 
									 		 2, 1);
		// orange.png holds two images: the first becomes the menu button and the second the
		// sliding orange. Both are taken before the animation is freed.
		button_menusmall = new CButton(tempanmt.getImg()[0]);
		bmp_orange = tempanmt.getImg()[1];
		tempanmt.free();
		
		tempanmt = new CAnimation(CTools.initBitmap("menu/options.png"), 
				 				  4, 1);
		buttons_option = new CButton[4];
		byte i;
		for (i = 0; i < buttons_option.length; ++i) {
			buttons_option[i] = new CButton(tempanmt.getImg()[i]);
		}
		tempanmt.free();
		
		bmp_fork = CTools.initBitmap("menu/fork.png");
		
		final float fromX = 30;
		final float fromY = -20;
		// option buttons fan out one after another
		trans_Options = new CTransform[4];
		// Each option moves from the same point (30, -20) to its own offset over 4 frames, with
		// delays of 3 to 6 frames, one frame apart.
		trans_Options[0] = new CTransform(fromX, fromY, 0  , -250, 
										  3, 4, CTransform.Mode.once);
		trans_Options[1] = new CTransform(fromX, fromY, 110, -200, 
				  						  4, 4, CTransform.Mode.once);
		trans_Options[2] = new CTransform(fromX, fromY, 200, -110, 
										  5, 4, CTransform.Mode.once);
		trans_Options[3] = new CTransform(fromX, fromY, 250, 0   , 
				  						  6, 4, CTransform.Mode.once);
		for (i = 0; i < trans_Options.length; ++i) {
			// jitter adds 2 frames to each move before arrival sets the position to its target.
			trans_Options[i].jitter = 2;
		}
		
		int tempx = 10,	tempy = 960 - bmp_orange.getHeight();
		// This is the same height correction as the fruit sprites: y is divided by the width ratio
		// the canvas uses and multiplied by the height ratio.
		tempy = (int) ((int)(tempy / YActivity.screenW_ratio) * YActivity.screenH_ratio);
		// The orange slides right from x 10 to 50 at 10 per frame. With no delay and no jitter, it
		// arrives on the fourth update.
		trans_orangedown = new CTransform(tempx, tempy, 50, tempy, 0, 4, CTransform.Mode.once);
	}
	
	public void free () {
		bmp_orange 			= null;
		if (button_menusmall!= null) {
			button_menusmall.free();
			button_menusmall = null;
		}
		
		byte i;
		if (buttons_option 	!= null) {
			for (i = 0; i < buttons_option.length; ++i) {
				buttons_option[i].free();
				buttons_option[i] = null;
			}
			buttons_option 	= null;
		}
		
		bmp_fork 			= null;
		
		// The transforms hold nothing that needs freeing, so they are only dropped.
		if (trans_Options 	!= null) {
			for (i = 0; i < trans_Options.length; ++i) {
				trans_Options[i] = null;
			}
			trans_Options 	= null;
		}
		trans_orangedown 	= null;
	}
}
