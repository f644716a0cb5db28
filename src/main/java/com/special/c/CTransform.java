package com.special.c;

/**
 * Moves a point from (fromX, fromY) to (toX, toY) in equal per-frame steps after delayFrame frames
 * of waiting. update() is meant to be called once per frame.
 */
public class CTransform {
	public static enum Mode{
		once,
		loop,
		pingpong,
	}
	
	//==========================================================================
	private float fromX,
				   fromY,
				   toX,
				   toY,
				   currentX,
				   currentY,
				   vx,			/* per-frame step */
				   vy;			/* per-frame step */
	
	private boolean isPositive,		/* true while moving from "from" towards "to" */
					isArrive;
	private int		delayFrame,		/* frames to wait before moving */
					timeFrame,		/* frames the move takes */
					currentFrame;
	/**
	 * Extra frames added to the move before arrival is declared; the arrival snap absorbs any
	 * overshoot.
	 */
	public byte jitter;
	
	public Mode mode;
	private int playCount,
				playCountMax;
	//==========================================================================
	public CTransform(){}
	
	/**
	 * @param fromX			start x
	 * @param fromY			start y
	 * @param toX			target x
	 * @param toY			target y
	 * @param delayFrame	frames to wait before moving
	 * @param timeFrame		frames the move takes
	 * @param mode			play mode
	 */
	public CTransform(float fromX,float fromY,
					  float toX,float toY,
					  int delayFrame,int timeFrame,Mode mode){
		this.setAll(fromX, fromY, toX, toY, delayFrame, timeFrame, mode);
	}
	
	public void setAll(float fromX,float fromY,
					   float toX,float toY,
					   int delayFrame,int timeFrame,Mode mode){
		this.fromX 	  = fromX;
		this.fromY 	  = fromY;
		this.toX 	  = toX;
		this.toY 	  = toY;
		this.delayFrame = delayFrame;
		this.timeFrame 	= timeFrame;
		this.mode 	    = mode;
		
		playCount 	 = 0;
		playCountMax = 0;
		
		reset();
	}
	
	public void update(){
		if ( isPlayOver() ) {
			return;
		}
		
		if ( isArrive() ) {
			// In Mode.once nothing happens after arrival; the transform stays put until reset() or
			// setAll().
			if ( mode == Mode.loop ) {
				reset();
				// Setting the frame to delayFrame rather than 0 means later rounds skip the delay
				// and start moving on the next update.
				currentFrame = delayFrame;
				// Math.max keeps the count at 0 instead of a negative value if it ever overflows.
				playCount = Math.max( 0, playCount + 1 );

			} else if (mode == Mode.pingpong) {
				isArrive 	 = false;
				currentFrame = delayFrame;
				// reverse direction
				isPositive 	 = !isPositive;
				
				// setV must follow the direction flip so the steps point the new way.
				setV( isPositive );
				setFromPos( isPositive );
				
				playCount 	 = Math.max( 0, playCount + 1 );
			}

		} else {
			// Guards against int overflow wrapping the frame counter to a negative value.
			currentFrame = Math.max( 0, ++currentFrame);
			if ( isStartMove() ) {
				// With delay 3, time 4 and jitter 0, steps are taken at frames 4 to 6, and frame 7
				// declares arrival. The step count need not equal timeFrame because of the snap
				// below.
				if ( (currentFrame - delayFrame) >= timeFrame + jitter ) {
					isArrive = true;
					// Snaps exactly onto the endpoint being moved towards ("to" when positive,
					// "from" when reversed).
					setFromPos( !isPositive );

				} else {
					currentX += vx;
					currentY += vy;
				}
			}
		}
	}
	
	private void setV ( boolean isPositive ) {
		if ( isPositive ) {
			// timeFrame must be positive. A zero gives infinite or NaN steps, because float
			// division does not throw.
			vx = (toX - fromX) / timeFrame;
			vy = (toY - fromY) / timeFrame;

		} else {
			vx = (fromX - toX) / timeFrame;
			vy = (fromY - toY) / timeFrame;
		}
	}
	
	/**
	 * @param isPositive	true puts the current position at the start point, false at the target
	 */
	private void setFromPos ( boolean isPositive ) {
		currentX = (isPositive)?(fromX):(toX);
		currentY = (isPositive)?(fromY):(toY);
	}
	
	/**
	 * @param count	maximum number of plays; 0 or less means unlimited
	 */
	public void setMaxPlayCount ( int count ) {
		this.playCountMax = count;
	}
	
	/**
	 * Restores forward direction and the start position but keeps playCount; only setAll() clears
	 * it.
	 */
	public void reset(){ 
		setV(true);
		setFromPos(true);
		this.isPositive = true;
		isArrive 	 = false;
		currentFrame = 0;
	}

	public boolean isArrive() {	return isArrive;	}
	
	/** true once the delay frames have passed */
	public boolean isStartMove() { return currentFrame > delayFrame; }
	
	/**
	 * A maximum of 0 or less never ends play.
	 */
	public boolean isPlayOver () { 
		return (playCountMax > 0)
			&& playCount >= playCountMax;
	}
	
	public float getX() { return currentX; }
	public float getY() { return currentY; }
	
	public float getFromX() { return fromX; }
	public float getFromY() { return fromY; }    
	public float getToX() { return toX; }
	public float getToY() { return toY; }
	
	public int getDelayFrame() { return delayFrame; }
	public int getTimeFrame() { return timeFrame; }
}
