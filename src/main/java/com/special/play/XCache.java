/*
 * Manages one on-screen slot that can hold the falling shape and later hand it back. A slot starts
 * locked and is unlocked through the purchase dialog. A tap on an open slot moves it from empty to
 * collecting or from full to releasing. paint, called each frame, advances the transforms and
 * finishes the move once the shape animation arrives. Only one slot in the map's list may be
 * collecting or releasing at a time, and the icon bounce runs separately from the slot state.
 */
package com.special.play;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.other.Common;
import com.other.ViewBuyTip;
import com.special.c.CAnchor;
import com.special.c.CButton;
import com.special.c.CTransform;

public class XCache
{
	
	// 未开启
	public static final byte STATE_LOCK    = 0;
	// 开启：空闲
	public static final byte STATE_EMPTY   = 2;
	// 开启：已占用
	public static final byte STATE_FULL    = 4;
	// 开启：收集中（从底部到缓存区）
	public static final byte STATE_COLLECT = 6;
	// 开启：释放中（从缓存区到底部）
	public static final byte STATE_RELEASE = 8;
	
	// 图标
	private Bitmap icon;
	//锁
	private Bitmap lock;
	//示意形状
	private XShape shape;
	
	public int x;
	public int y;
	public int w;
	public int h;
	
	/**
	 * Starts at STATE_LOCK because a byte field defaults to 0; open() is the only way out of the
	 * locked state, and freeShape keeps a locked slot locked.
	 */
	private byte state;
	
	private CTransform trans_icon;
	private CTransform trans_shape;
	private CTransform tranW_Scale;
	private CTransform tranW_Alpha;
	
	private CButton button;
	
	private boolean isAnmt;
	
	public XCache(Bitmap icon,Bitmap lock,int x,int y)
	{
		this.icon=icon;
		this.lock=lock;
		this.x=x;
		this.y=y;
		
		// The slot rectangle and its touch button both take the icon's size.
		w=icon.getWidth();
		h=icon.getHeight();
		
		button=new CButton(x, y, w, h);
	}
	
	public void paint(Canvas canvas)
	{
		if (isOpen())
		{
			switch (state)
			{
			case STATE_FULL:
				draw_Full(canvas);
				break;
			case STATE_COLLECT:
			case STATE_RELEASE:
				draw_CollectRelease(canvas);
				break;
			}
		}
		else
		{
			// Centres the lock over the icon area, e.g. an 80-pixel icon and a 40-pixel lock give
			// x+20; the icon is still drawn afterwards below.
			int tempX=x+(icon.getWidth()-lock.getWidth())/2;
			int tempY=y+(icon.getHeight()-lock.getHeight())/2;
			canvas.drawBitmap(lock, tempX, tempY, null);
		}
		
		// The bounce scales the icon about its bottom centre, so a squash to 1.1 wide and 0.9 tall
		// keeps its base line in place.
		if (isAnmt)
		{
			trans_icon.update();
			drawPPIcon(canvas,x,y,
					trans_icon.getX(), trans_icon.getY(), 1f, CAnchor.BOTTOM);
			if(trans_icon.isPlayOver())isAnmt=false;
		}
		else
		{
			canvas.drawBitmap(icon, x, y, null);
		}
	}
	
	// 绘制缓存区已占用
	private void draw_Full(Canvas canvas)
	{
		int tempX=x;
		int tempY=y;
		int tempW=w;
		int tempH=h;
		// TYPE_2 is inset 5 pixels on each side, e.g. an 80x80 slot draws it at x+5, y+5 as 70x70;
		// other types fill the slot.
		switch(shape.type)
		{
		// 该形状类型向内缩进绘制
		case XShape.TYPE_2:
			tempX+=5;
			tempY+=5;
			tempW-=10;
			tempH-=10;
			break;
		}
		shape.drawSuspend_WH(canvas, tempX, tempY, tempW, tempH, 1);
	}
	
	// 绘制收集/释放中
	private void draw_CollectRelease(Canvas canvas)
	{
		// Size is read before trans_shape.update() and then centred in the slot: with w=80 and a
		// scale of 0.5 the shape is 40 wide at x+20. Collecting grows it from 0 to 1, releasing
		// shrinks it from 1 to 0.
		float tempW=w*trans_shape.getX();
		float tempH=h*trans_shape.getY();
		float tempX=x+(w-tempW)/2f;
		float tempY=y+(h-tempH)/2f;
		trans_shape.update();
		
		shape.drawSuspend_WH(canvas, tempX, tempY, tempW, tempH, 1);
		
		switch (state)
		{
		case STATE_COLLECT:// 收集中（从底部到缓存区）;
			
			// When the grow finishes, the shape leaves the board's shape list and is held by this
			// slot alone.
			if (trans_shape.isArrive())
			{
				XView_Play.view.gameWindow.listShape.remove(shape);
				state = STATE_FULL;
			}
			else
			{
				// 缩至图标中心点
				tempX = shape.getX() + 26;
				tempY = shape.getY() + 98;
				
				// Meanwhile the board copy shrinks towards 0.4 and fades, and the icon is drawn
				// over it with the same scale and alpha.
				tranW_Scale.update();
				tranW_Alpha.update();
				
				shape.drawSuspend_Scale(
						canvas, tempX, tempY, 
						tranW_Scale.getX(), 
						tranW_Scale.getY(), 
						tranW_Alpha.getX());
				
				// Moves past the empty leading cells of the shape matrix, then by half the size
				// difference to the slot: a shape 120 wide over an 80 slot adds (120-80)>>1 = 20,
				// since minus binds tighter than the shift.
				tempX+=shape.infoMatrix.lengthEmpty_Left*shape.fruitW;
				tempY+=shape.infoMatrix.lengthEmpty_Top*shape.fruitH;
				
				tempX+=shape.getW()-w>>1;
				tempY+=shape.getH()-h>>1;
				
				// Shifts by half the imbalance of empty right and left cells, e.g. one empty left
				// column, none on the right and 30-pixel cells give (0-1)*30/2 = -15.
				tempX+=(shape.infoMatrix.lengthEmpty_Right-shape.infoMatrix.lengthEmpty_Left)*shape.fruitW/2;
				tempY+=(shape.infoMatrix.lengthEmpty_Bottom-shape.infoMatrix.lengthEmpty_Top)*shape.fruitH/2;
				
				// Takes the larger of the width and height ratios times 1.2, never below 1: a
				// 120x90 shape over an 80x80 slot gives 1.8, a 40x40 one gives 0.6 and then 1.
				float tempRate=Math.max(shape.getW()/(float)w, shape.getH()/(float)h)*1.2f;
				tempRate=Math.max(1.0f, tempRate);
				
				float tempScaleX=tranW_Scale.getX()*tempRate;
				float tempScaleY=tranW_Scale.getY()*tempRate;
				
				drawPPIcon(canvas, tempX, tempY, tempScaleX, tempScaleY, 
						tranW_Alpha.getX(), CAnchor.CENTRE);
				
			}
			
			break;
		case STATE_RELEASE:// 释放中（从缓存区到底部）;
			if (trans_shape.isArrive())
			{
				// A fresh copy of the cell matrix goes to the falling shape before shape.free()
				// runs, so the falling shape never holds this shape's own arrays.
				byte[][] tempMatrix = 
						new byte[shape.matrixShape.length][];
				for (byte i = 0; i < tempMatrix.length; i++)
				{
					tempMatrix[i] = new byte[shape.matrixShape[i].length];
					for (byte j = 0; j < tempMatrix[i].length; j++)
					{
						tempMatrix[i][j] = shape.matrixShape[i][j];
					}
				}
				
				XView_Play.view.gameWindow.getDropShape().changeShape(shape.type, tempMatrix);
				
				shape.free();
				shape = null;
				
				state=STATE_EMPTY;
				
				XView_Play.view.gameWindow.addStepLogic();
				
			}
			break;
		}
	}
	
	/**
	 * Translates to (x,y) and scales about an anchor: CENTRE pivots at the icon's middle, BOTTOM
	 * at its bottom centre, any other anchor at the top-left. w/2 is integer division, so an
	 * 81-wide icon pivots 40 pixels in.
	 */
	private void drawPPIcon(
			Canvas canvas,float x,float y,
			float scaleX,float scaleY,
			float alpha,CAnchor anchor)
	{
		float px=x;
		float py=y;
		
		if(anchor==CAnchor.CENTRE)
		{
			px=x+w/2;
			py=y+h/2;
		}
		else if(anchor==CAnchor.BOTTOM)
		{
			px=x+w/2;
			py=y+h;
		}
		
		Paint paint=Common.paint;
		Matrix matrix=Common.matrix;
		
		matrix.setTranslate(x, y);
		matrix.postScale(scaleX, scaleY, px, py);
		
		// Common.paint is shared, so its alpha is saved and restored around the draw; an alpha of
		// 0.5 sets 127.
		int tempSaveAlpha=paint.getAlpha();
		paint.setAlpha((int)(255f*alpha));
		
		canvas.drawBitmap(icon, matrix, paint);
		
		paint.setAlpha(tempSaveAlpha);
	}
	
	public void touchMonitoring(MotionEvent event)
	{
		// The button sees the event first so that isTouchDownUpOnce can take this release into
		// account.
		button.touchMonitoring(event);
		switch (event.getAction())
		{
		case MotionEvent.ACTION_UP:
			if(button.isTouchDownUpOnce())
			{
				setAnmt_PP(1f, 1f, 1.1f, 0.9f, 0, 3);
				
				if(isOpen())
				{
					disposeShape();
				}
				else
				{
					// A locked slot opens only through the success callback; fail, confirm and
					// cancel leave it locked.
					Common.ShowBuy(ViewBuyTip.TYPE_CACHE, new ViewBuyTip.BuyListener()
					{
						
						@Override
						public void success( int typeProp,int index)
						{
							XCache.this.open();
						}
						
						@Override
						public void fail()
						{
						}
						
						
						@Override
						public void confirm()
						{
						}
						
						@Override
						public void cancel()
						{
						}
					});
				}
				
				for(CButton button:XView_Play.view.map.arrayButton_props)
				{
					button.touchDownX=-1;
					button.touchDownY=-1;
				}
				
			}
			break;
		
		}
	}
	
	private void disposeShape()
	{
		// Refuses to start while any other slot is collecting or releasing. A tap on this slot
		// while it is already in either state falls through the switch and does nothing.
		for(XCache cache:XView_Play.view.map.caches)
		{
			if(cache!=this)
			{
				if(cache.state==STATE_COLLECT||cache.state==STATE_RELEASE)
				{
					return;
				}
			}
		}
		
		
		switch (state)
		{
		case STATE_EMPTY:
			
			// The falling shape is set to STATE_NONE. The slot grows it from scale 0 after a
			// 4-frame delay over 4 frames, while the board copy shrinks to 0.4 over 5 frames and
			// fades over 4.
			shape=XView_Play.view.gameWindow.getDropShape();
			shape.state=XShape.STATE_NONE;
			
			setAnmt_shape(0f, 0f, 1f, 1f, 
					4, 4);
			
			setAnmt_WScale(1, 1, 0.4f, 0.4f, 
					0, 5);
			
			setAnmt_WAlpha(1f, 0f, 0, 4);
			
			state=STATE_COLLECT;
			break;
		case STATE_FULL:
			
			// Release only shrinks the slot drawing over 2 frames; the falling shape is replaced
			// once that finishes.
			setAnmt_shape(1f, 1f, 0f, 0f, 
					0, 2);
			
			state=STATE_RELEASE;
			
			break;
		}
	}
	
	public void setAnmt_PP(float fromX,float fromY,float toX,float toY
			,int delayFrame,int timeFrame)
	{
		isAnmt=true;
		// Each setter creates its transform on first use and reuses it afterwards. The icon bounce
		// loops and is capped at 2 plays, while the other transforms run once.
		if(trans_icon==null)trans_icon=new CTransform();
		trans_icon.setAll(fromX, fromY, toX, toY, delayFrame, timeFrame, 
				CTransform.Mode.loop);
		trans_icon.setMaxPlayCount(2);
	}
	
	public void setAnmt_shape(float fromX,float fromY,
			float toX,float toY,
			int delayFrame,int timeFrame)
	{
		if(trans_shape==null)trans_shape=new CTransform();
		trans_shape.setAll(fromX, fromY, toX, toY, delayFrame, timeFrame, 
				CTransform.Mode.once);
	}
	
	public void setAnmt_WScale(float fromX,float fromY,
			float toX,float toY,
			int delayFrame,int timeFrame)
	{
		if(tranW_Scale==null)tranW_Scale=new CTransform();
		tranW_Scale.setAll(fromX, fromY, toX, toY, delayFrame, timeFrame,
				CTransform.Mode.once);
	}
	
	public void setAnmt_WAlpha(float from,float to,
			int delayFrame,int timeFrame)
	{
		// Alpha uses only the X channel; Y is held at 0.
		if(tranW_Alpha==null)tranW_Alpha=new CTransform();
		tranW_Alpha.setAll(from, 0, to, 0, delayFrame, timeFrame,
				CTransform.Mode.once);
	}
	
	public boolean isOpen()
	{
		return state!=STATE_LOCK;
	}
	
	public void open()
	{
		state=STATE_EMPTY;
	}
	
	/**
	 * Drops the held shape without animation: a locked slot stays locked and an open one becomes
	 * empty.
	 */
	public void freeShape()
	{
		shape=null;
		if(state!=STATE_LOCK)state=STATE_EMPTY;
	}
	
	public void free()
	{
		// Releases every reference, so paint and touch handling must not run on this object
		// afterwards.
		icon=null;
		lock=null;
		trans_icon=null;
		trans_shape=null;
		tranW_Scale=null;
		tranW_Alpha=null;
		
		if(button!=null)
		{
			button.free();
			button=null;
		}
		
		shape=null;
	}
	
}
