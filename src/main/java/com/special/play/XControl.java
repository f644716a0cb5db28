/*
 * Turns touches inside a fixed rectangle into moves and rotations of the falling shape.
 * onTouchEvent scales screen coordinates by the activity's ratios, records the press point and
 * sorts each movement. Tiny steps are ignored, slow steady steps switch on continuous sliding, and
 * larger travel fires one slide. A release with little travel is a tap that requests rotation.
 * logic(), run each frame, repeats the continuous slide and applies the pending rotation, so a tap
 * rotates the shape on the next frame.
 */
package com.special.play;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.other.Common;
import com.special.c.CButton;
import com.special.c.CTools;
import com.special.tetris_health_chdsg.YActivity;

public class XControl
{
	private RectF window;
	
	private float touchDown_X;
	private float touchDown_Y;
	
	private float touchSaveX;
	private float touchSaveY;
	
	private float slidSpaceX;
	private float slidSpaceY;
	
	/**
	 * These are thresholds in scaled coordinates. A step under SPACE_RUN on both axes is jitter,
	 * and under SPACE_HOVER it is a slow drag. Total travel over SPACE_CLICK on either axis stops
	 * a release from counting as a tap.
	 */
	private final byte SPACE_RUN=2;
	private final byte SPACE_HOVER=5;
	private final byte SPACE_CLICK=20;
	
	private boolean isSlidCont;
	private float AngleSliding;
	private byte countSlidCont;
	
	private final byte KEY_UP	 =0;
	private final byte KEY_DOWN	 =2;
	private final byte KEY_LEFT	 =4;
	private final byte KEY_RIGHT=6;
	private final byte KEY_FIRE	 =8;
	
	/**
	 * Arms one slide, which OnSlid uses up. A press re-arms it through reset(), and each frame of
	 * continuous sliding re-arms it, so a fast drag moves the shape once per gesture but a held
	 * slow drag moves it every frame.
	 */
	private boolean isRunSlidLogic;
	
	private boolean isRotate;
	
	public XControl(int x,int y,int w,int h)
	{
		init(x, y, w, h);
	}
	
	public void logic()
	{
		shapeContMove();
		shapeRotate();
	}
	
	private void shapeContMove()
	{
		if(isSlidCont)
		{
			isRunSlidLogic=true;
			// Down is left out, so continuous sliding repeats every direction except down.
			if(getKeyCode(AngleSliding)!=KEY_DOWN)
			{
				OnSlid(AngleSliding);
			}
		}
	}
	
	private void shapeRotate()
	{
		if(isRotate)
		{
			XShape shape=XView_Play.view.gameWindow.getDropShape();
			// The rotate request stays pending until a falling shape exists.
			if(shape!=null)
			{
				shape.rotate();
				isRotate=false;
			}
		}
	}
	
	public void onTouchEvent(MotionEvent event)
	{
		
		float tempX=event.getX()/YActivity.screenW_ratio;
		float tempY=event.getY()/YActivity.screenH_ratio;
		
		// Touches outside the window or on the pause, cache or prop buttons are dropped, UP
		// included, so a gesture that ends there never counts as a tap; any UP still ends
		// continuous sliding.
		if(event.getAction()==MotionEvent.ACTION_UP)isSlidCont = false;
		if(
				CTools.isPointInRect(tempX, tempY, window)&&
				isRun(tempX,tempY)
				)
		{
		
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				touchDown_X=tempX;
				touchDown_Y=tempY;
				
				touchSaveX=tempX;
				touchSaveY=tempY;
				
				reset();
				
				break;
			case MotionEvent.ACTION_MOVE:
	
				float tempFrameOffsetX=tempX-touchSaveX;
				float tempFrameOffsetY=tempY-touchSaveY;
				
				touchSaveX=tempX;
				touchSaveY=tempY;
				
				float absFrameOffsetX=Math.abs(tempFrameOffsetX);
				float absFrameOffsetY=Math.abs(tempFrameOffsetY);
	
				if(absFrameOffsetX<SPACE_RUN&&absFrameOffsetY<SPACE_RUN)break;
				
				float tempOffsetX=tempX-touchDown_X;
				float tempOffsetY=tempY-touchDown_Y;
				
				slidSpaceX = Math.abs(tempOffsetX);
				slidSpaceY = Math.abs(tempOffsetY);
				
				// The angle comes from this event's step, not from the travel since the press, so
				// the direction follows the latest movement.
				AngleSliding=
					CTools.getAngle_Touch(
							tempFrameOffsetX,tempFrameOffsetY);
				
				// A step between 2 and 5 on both axes, e.g. 3, counts as slow. The second such
				// step turns on continuous sliding, and that event fires no slide itself.
				if(absFrameOffsetX<SPACE_HOVER&&absFrameOffsetY<SPACE_HOVER)
				{
					countSlidCont++;
					if(countSlidCont>1)isSlidCont=true;
					break;
				}
				
				// Faster steps slide only once the drag has travelled more than 20 from the press
				// on either axis.
				if(slidSpaceX>SPACE_CLICK||slidSpaceY>SPACE_CLICK)
				{
					OnSlid(AngleSliding);
				}
				
				break;
			case MotionEvent.ACTION_UP:
				// A tap needs total travel under 20 on both axes; a press with no qualifying move
				// keeps the travel of 0 set by reset() and counts as a tap.
				if(slidSpaceX<SPACE_CLICK&&slidSpaceY<SPACE_CLICK)OnClick();
				isSlidCont = false;
				break;
			}
		
		}
		
	}
	
	private boolean isRun(float touchX,float touchY)
	{
		// Excludes the pause button, every slot rectangle and every prop button, so those controls
		// handle their own touches.
		XMap map=XView_Play.view.map;
		
		CButton tempBtn=map.button_pause;
		if(
				CTools.isPointInRect(
						touchX,touchY,
						tempBtn.getCollideX(),
						tempBtn.getCollideY(),
						tempBtn.getCollideW(),
						tempBtn.getCollideH()))
		{
			return false;
		}
		
		
		for(XCache ca:map.caches)
		{
			if(
					CTools.isPointInRect(touchX, touchY,
							ca.x,ca.y,ca.w,ca.h))
			{
				return false;
			}
		}
		
		for(CButton btn:map.arrayButton_props)
		{
			if(
					CTools.isPointInRect(
							touchX, touchY, 
							btn.getCollideX(), 
							btn.getCollideY(), 
							btn.getCollideW(), 
							btn.getCollideH()))
			{
				return false;
			}
		}
		
		return true;
	}
	
	private void OnSlid(float angle)
	{
		if(isRunSlidLogic)
		{
			isRunSlidLogic=false;
			
			byte tempKeyCode=getKeyCode(angle);
			controlDropShape(tempKeyCode);
			
		}
	
	}
	
	private void OnClick()
	{
		
		controlDropShape(KEY_FIRE);
		
	}
	
	
	//游戏逻辑控制
	private void controlDropShape(int keyCode)
	{
		XShape tempShape=
				XView_Play.view.gameWindow.getDropShape();
		
		if(tempShape!=null)
		{
			switch(keyCode)
			{
			case KEY_UP:
				System.out.println("上");
				break;
			case KEY_DOWN:
				// Down always plays the move sound, while left and right play it only when the
				// move returns true. Fire plays it at once although the rotation waits for
				// logic().
				tempShape.move_down();
				CTools.soundPoolPlay(Common.SOUNDID_MOVE, 0, 1.0f);
				break;
			case KEY_LEFT:
				if(tempShape.move_left())
				{
					CTools.soundPoolPlay(Common.SOUNDID_MOVE, 0, 1.0f);
				}
				break;
			case KEY_RIGHT:
				if(tempShape.move_right())
				{
					CTools.soundPoolPlay(Common.SOUNDID_MOVE, 0, 1.0f);
				}
				break;
			case KEY_FIRE:
				
				isRotate=true;
				CTools.soundPoolPlay(Common.SOUNDID_MOVE, 0, 1.0f);
				
				break;


			}
		}
	
	}
	
	private byte getKeyCode(float angle)
	{
		byte keyCode=0;
		
		// Right is below 45 or above 315, down is strictly between 45 and 135, and left is
		// strictly between 135 and 225. Everything else, including exactly 45, 135 or 225 and the
		// 225–315 band, is KEY_UP, which only prints.
		if(angle<45||angle>315)
		{
			keyCode=KEY_RIGHT;
		}
		else if(angle<135&&angle>45)
		{
			keyCode=KEY_DOWN;
		}
		else if(angle<225&&angle>135)
		{
			keyCode=KEY_LEFT;
		}
		else
		{
			keyCode=KEY_UP;
		}
		
		return keyCode;
	}
	
	public void reset()
	{
		// Called on each press: clears the travel, the slow-step count and continuous sliding, and
		// re-arms one slide.
		slidSpaceX = 0;
		slidSpaceY = 0;
		
		countSlidCont=0;
		isSlidCont=false;
		
		isRunSlidLogic=true;
	}
	
	private void init(int x,int y,int w,int h)
	{
		window=new RectF(x, y, x+w, y+h);
	}
	
	public void free()
	{
		window=null;
	}
	
}
