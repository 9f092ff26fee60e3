/*
 * Holds the scrolling cave: a shared track plus floor and ceiling walls, all moved 4 pixels per
 * advance. It can schedule a descent, a slope of gradient 0.5 whose start and end points appear
 * just off the right edge and scroll left. The track is given that slope's endpoints. The mean
 * descent near a quarter of the screen width becomes amountToShiftY, which the game can use to
 * shove sprites and the cave back through shiftY. Ceiling, pit and collapse requests are passed on
 * to the walls.
 */
package CydaRix;

import java.awt.Graphics2D;
import java.util.LinkedList;

public class Cave extends WSprite {
	private static final int kScreenLayer = 10;
	private static final int kSpeed = 4;
	/**
	 * Descent start and stop points are placed 80 pixels past the right edge so the change in
	 * slope scrolls in from off-screen.
	 */
	private static final double kDescentXTransition = 
		Env.screenWidth()+80;
	private static final double kDescentGradient = 0.5;
	private static final double kDescentXRef = 0.25*Env.screenWidth();
	private static final double kDescentXSpacing = 30;
	private static final int kDescentXSamples = 2;
	private static final double kShiftYAccel = 0.1;
	private static final boolean kShowTrack = false;

	private CaveTrack mTrack;
	private CaveWall mFloor, mCeiling;
	private boolean mDescending;
	private double mDescentXStart, mDescentYStart, mDescentXEnd;
	private double mShiftYAmount;

	public Cave(SpriteWindow window, int stage) {
		super(kScreenLayer, window);
		switch (stage) {
		// Stages 2, 3 and 4 pick particular track settings; any other stage gets the default
		// track.
		case 2: mTrack = new CaveTrack(0, false); break;
		case 3: mTrack = new CaveTrack(1, false); break;
		case 4: mTrack = new CaveTrack(0, true); break;
		default: mTrack = new CaveTrack(); break;
		}
		mFloor = new CaveWall(true, true, stage == 4, mTrack);
		mCeiling = new CaveWall(false, stage > 2, stage == 4, mTrack);
		mDescending = false;  //default, not schedule descent
		mDescentXEnd = mDescentYStart = mDescentXStart = mShiftYAmount = 0;
	} //Cave constructor

	public boolean hits(Collider collider) {
		if (mFloor.hits(collider) || mCeiling.hits(collider)) {
			return true;
		}
		return false;
	}

	static public int speed() { return kSpeed; }
	public int getXMax() { return mFloor.getXMax(); }
	public int getXMin() { return mFloor.getXMin(); }
	public int getXDelta() { return mFloor.getXDelta(); }
	public int getYFloor(int x) { return mFloor.getY(x); }
	public int getYCeiling(int x) { return mCeiling.getY(x); }

	public void startCeiling() { mCeiling.turnOn(); }
	public void stopCeiling() { mCeiling.turnOff(); }
	public boolean ceilingIsVisible() { 
		return mCeiling.isVisible();
	}

	public void fixTrackLevelHigh() {
		mTrack.fixLevel(0);
	}
	public void fixTrackLevelLow() {
		mTrack.fixLevel(3);
	}
	public void unfixTrackLevel() {
		mTrack.unfixLevel();
	}

	public void startPit() {
		mFloor.startPit();
		mCeiling.startPit();
	}
	public void midPit() {
		mCeiling.midPit();  //floor is already down
	}
	public void stopPit() {
		mFloor.stopPit();
		mCeiling.stopPit();  //may be halfway through
	}

	public void startDescent() {
		assert !mDescending;
		mDescending = true;
		mDescentXStart = kDescentXTransition;
		mDescentYStart = 0;
		// Setting the end one below the start means no end yet; descentFunction then treats the
		// slope as running on indefinitely.
		mDescentXEnd = mDescentXStart-1;
	} //startDescent

	public void stopDescent() {
		//Only honour stop requests that are not too early!
		if (!mDescending) return;  //too early, ignore request
		// An end greater than the start means a stop is already scheduled, so a second stop does
		// not move it.
		if (mDescentXEnd > mDescentXStart) return;
			//already told to stop
		mDescentXEnd = kDescentXTransition;
	} //stopDescent

	public void startCollapse() {
		mFloor.startCollapse();
		mCeiling.startCollapse();
	}

	public void stopCollapse() {
		mFloor.stopCollapse();
		mCeiling.stopCollapse();
	}

	public int amountToShiftY() {
		return (int)Math.round(mShiftYAmount);
	}

	public void shiftY(int delta) {
		//used when shoving cave up/down
		mDescentYStart += delta;
		mFloor.shiftY(delta);
		mCeiling.shiftY(delta);
	}

	//Return amount to descend the cave at the given x.
	private double descentFunction(double x) {
		// Flat left of the start and capped at the end. For example, with start 100 and no end,
		// x=160 gives a drop of 30; with the end at 140, the same x gives 20.
		if (!mDescending || x <= mDescentXStart) return mDescentYStart;
		double xx = mDescentXEnd;
		if (mDescentXEnd <= mDescentXStart || x < mDescentXEnd) xx = x;
		return mDescentYStart + (xx - mDescentXStart)*kDescentGradient;
	} //descentFunction

	public void advance(LinkedList<Sprite> addTheseSprites, 
			LinkedList<Sprite> killTheseSprites, 
			LinkedList<StoryEvent> newStoryEvents)
	{
		//Always an infinite cave.  Move our recording of the cave forward.
		//Handle initial descent
		if (mDescending) {
			mDescentXStart -= kSpeed;
			mDescentXEnd -= kSpeed;
			// Once the end has scrolled past the left edge, the whole slope is off-screen, so its
			// full drop is folded into the base. For example, start -200 and end -4 add 98, and
			// the result is flat from then on.
			if (mDescentXStart < mDescentXEnd && 
				mDescentXEnd < 0) {
				mDescending = false;
				mDescentYStart += kDescentGradient*
					(mDescentXEnd-mDescentXStart);
					//treat end as a sudden shift rather than a gradient
			}
		}
		double xL, xR;
		// By default the track slope spans three screen widths; while descending, its left
		// endpoint is the descent start, and its right endpoint is the end if one is set.
		xL = -Env.screenWidth();
		xR = 2*Env.screenWidth();
		if (mDescending) {
			xL = mDescentXStart;
			if (mDescentXStart < mDescentXEnd) xR = mDescentXEnd;
		}
		mTrack.setSlope(xL, descentFunction(xL),
				xR, descentFunction(xR));
		//work out how much to shift the cave on screen
		double meanDescent = 0.0;
		// Averages five samples at the reference x minus 60, minus 30, 0, plus 30 and plus 60, and
		// negates the mean, so the on-screen shift smooths the slope instead of following one
		// point.
		for (int k=-kDescentXSamples; k<=kDescentXSamples; ++k) {
			meanDescent += 
				descentFunction(kDescentXRef + k*kDescentXSpacing);
		}
		meanDescent /= 2*kDescentXSamples + 1;
		mShiftYAmount = -meanDescent;
		mTrack.advance(kSpeed);
		mFloor.advance(kSpeed);
		mCeiling.advance(kSpeed);
	} //advance

	public void draw(Graphics2D g2) {
		mFloor.display(g2, getWindow());
		mCeiling.display(g2, getWindow());
	} //draw

} //class Cave
