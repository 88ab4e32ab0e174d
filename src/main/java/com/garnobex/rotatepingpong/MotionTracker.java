/*
 * Holds per-frame touch and motion state that the caller fills in (rawX, rawY, nextState, the
 * sample fields and the back and menu flags), while update(dt) advances it once per frame. update
 * promotes nextState into state, keeps a four-deep position history, computes the frame's delta,
 * drops tracking when the position jumps by 150 or more, runs a period timer and turns the samples
 * into three direction angles. State 2 starts a touch and moves on to 3, and state 1 falls back to
 * 0. reset, which the constructor calls, zeroes almost all of it.
 */
package com.garnobex.rotatepingpong;

public class MotionTracker {

	public int state;
	public int prevState;
	public int nextState;
	public float accY;
	public float deltaX;
	public float deltaY;
	public boolean startedTracking;
	public boolean tracking;
	public boolean trackingX;
	public boolean trackingY;
	public boolean valid;
	public boolean justReset;
	public boolean periodElapsed;

	public float rawX;
	public float rawY;

	public float prevPosX;
	public float prevPosY;
	public float posX;
	public float posY;

	public float prevDeltaX;
	public float prevDeltaY;

	public float moveX;
	public float moveY;
	public float accX;

	public float prevRawX;
	public float prevRawY;

	public float elapsed;

	public boolean backPressed;
	public boolean menuPressed;
	public boolean prevBackPressed;
	public boolean prevMenuPressed;

	public float histPosX1;
	public float histPosX2;
	public float histPosX3;
	public float histPosX4;

	public float histPosY1;
	public float histPosY2;
	public float histPosY3;
	public float histPosY4;

	public double sampleX;
	public double prevSampleX;
	public double prevSampleX2;
	public double sampleX3;
	public double sampleX4;
	public double sampleY;
	public double prevSampleY;
	public double prevSampleY2;
	public double sampleY3;
	public double sampleY4;

	public double angle;
	public double smoothedAngle;
	public double smoothedAngle2;

	public double sumX;
	public double sumY;
	public double sumZ;

	// ============================================================================
	// --- MotionTracker        - defines: MotionTracker()
	// ============================================================================

	public MotionTracker(){
		reset();
	}

	// ============================================================================
	// --- angleOf              - defines: MotionTracker.angleOf(double prevAngle, double smoothX, double smoothY)
	// ============================================================================

	public double angleOf(double prevAngle, double smoothX, double smoothY)
	{
		// atan2 gets x first, so the angle is measured from the y axis: (1,0) gives π/2 and (0,1)
		// gives 0. A zero vector keeps prevAngle instead.
		double a = ((smoothX != 0) || (smoothY != 0)) ? Math.atan2(smoothX, smoothY) : prevAngle;

		return a;
	}

	// ============================================================================
	// --- reset                - defines: MotionTracker.reset()
	// ============================================================================

	public void reset()
	{
		// Leaves prevPosX, prevPosY and startedTracking untouched; the next update sets all three.
		justReset = false;
		valid = true;

		state = 0;
		prevState = 0;
		nextState = 0;

		posX = 0;
		posY = 0;

		prevDeltaX = 0;
		prevDeltaY = 0;

		deltaX = 0;
		deltaY = 0;

		rawX = 0;
		rawY = 0;  

		moveX = 0;
		moveY = 0;

		accX = 0;
		accY = 0;

		prevRawX = 0;
		prevRawY = 0;

		tracking = false;
		trackingX = false;
		trackingY = false;
		periodElapsed = false;

		prevBackPressed = false;
		prevMenuPressed = false;

		backPressed = false;
		menuPressed = false;

		sampleX = 0;
		prevSampleX = 0;
		prevSampleX2 = 0;
		sampleX3 = 0;
		sampleX4 = 0;
		sampleY = 0;
		prevSampleY = 0;
		prevSampleY2 = 0;
		sampleY3 = 0;
		sampleY4 = 0;

		angle = 0;
		smoothedAngle = 0;
		smoothedAngle2 = 0;

		sumX = 0;
		sumY = 0;
		sumZ = 0;

		histPosX1 = 0;
		histPosX2 = 0;
		histPosX3 = 0;
		histPosX4 = 0;

		histPosY1 = 0;
		histPosY2 = 0;
		histPosY3 = 0;
		histPosY4 = 0;

		elapsed = 0;
	} 

	// ============================================================================
	// --- update               - defines: MotionTracker.update(double dt)
	// ============================================================================

	public void update(double dt)
	{
		// prevPosX comes from prevRawX, which update itself never changes; prevDeltaX takes moveX,
		// which is zeroed at 714, so it holds only what the caller wrote since the last update.
		prevPosX = prevRawX;  
		prevPosY = prevRawY;
		prevDeltaX = moveX;
		prevDeltaY = moveY;
		prevState = state;
		state =  nextState;

		if 
		(state == 2)
		{
			// State 2 starts a touch: all three tracking flags turn on and every history slot gets
			// the current position, so no old positions carry over.
			tracking = true;
			trackingX = true;
			trackingY = true;

			posX = rawX;  
			posY = rawY;  

			histPosX4 = posX;
			histPosX3 = posX;
			histPosX2 = posX;
			histPosX1 = posX;

			histPosY4 = posY;
			histPosY3 = posY;
			histPosY2 = posY;
			histPosY1 = posY;

			justReset = true;
		}
		else
		{
			// Other states shift the history one step, dropping the oldest slot, before pos takes
			// the new raw value.
			histPosX4 = histPosX3;
			histPosX3 = histPosX2;
			histPosX2 = histPosX1;
			histPosX1 = posX;

			histPosY4 = histPosY3;
			histPosY3 = histPosY2;
			histPosY2 = histPosY1;
			histPosY1 = posY;

			posX = rawX;  
			posY = rawY;  
		}

		// Any other state leaves nextState unchanged, so state 3 stays until the caller sets
		// something else.
		if (state == 1) nextState =  0; else
			if (state == 2) nextState =  3;

		// moving too far from the previous position stops tracking
		if (tracking)
			if ((Math.abs(posX - prevPosX) >= 150) || (Math.abs(posY - prevPosY) >= 150))
				tracking = false;

		if (trackingX) 
			if (Math.abs(posX - prevPosX) >= 150)
				trackingX = false;

		if (trackingY) 
			if (Math.abs(posY - prevPosY) >= 150)
				trackingY = false;

		startedTracking = (tracking) && (state == 1);

		if (tracking)
		{
			deltaX = posX - prevPosX;
			deltaY = posY - prevPosY;
		}
		else
		{
			// When not tracking, the delta repeats the caller's previous moveX and moveY.
			deltaX = prevDeltaX;
			deltaY = prevDeltaY;
		}

		moveX = 0;
		moveY = 0;

		valid =  true;

		// The timer runs only in state 2 or above; with dt 4 per frame it reads 4, 8, then 12,
		// which sets periodElapsed for that single frame and restarts the count from 0.
		if 
		(state >= 2) 
			elapsed += dt;  
		else
			elapsed = 0;

		periodElapsed = false;

		if (elapsed >= 10)
		{
			elapsed = 0; 
			periodElapsed = true;
		}

		// Presses set since the last update are visible in prevBackPressed and prevMenuPressed for
		// one frame, then cleared.
		prevBackPressed = backPressed;
		prevMenuPressed = menuPressed;
		backPressed = false;
		menuPressed = false;

		// direction from the latest sample and from two smoothed estimates
		angle = angleOf(angle, sampleX, sampleY);
		// update reads the sample fields but never shifts them. Each smoothed axis is a mean plus
		// half of the newest-minus-oldest slope; X samples 3, 2 and 1 give 2 + 1 = 3.
		smoothedAngle = angleOf(angle, (sampleX + prevSampleX + prevSampleX2) / 3 + (sampleX - prevSampleX2) / 2, (sampleY + prevSampleY + prevSampleY2) / 3 + (sampleY - prevSampleY2) / 2);
		smoothedAngle2 = angleOf(angle, (sampleX + prevSampleX + prevSampleX2) / 3 + (sampleX - prevSampleX2) / 2, (sampleY + prevSampleY + prevSampleY2 + sampleY3 + sampleY4) / 5 + (sampleY - sampleY4) / 4);
	} 
}
