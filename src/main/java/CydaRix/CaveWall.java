package CydaRix;

import java.awt.Graphics2D;

/**
 * One wall of the cave, the floor or the ceiling: columns every 16 pixels with a CaveStrip
 * between each pair of neighbours. The wall scrolls left and new columns are added at the right.
 * Only new columns take up changes (ceiling on or off, collapse, pit), so each change scrolls in
 * from the right.
 */
public class CaveWall {
	private static final int kXDelta = 16;
	private static final int kXMin = -2*kXDelta;
	private static final int kXMax = kXMin + 46*kXDelta;  //704
	/**
	 * The columns span kXMin to kXMax at every scroll position, plus one more at the right that
	 * gives the last strip its right-hand gradient. There is a strip for each column but the last
	 * two.
	 */
	private static final int kNumColumns = (kXMax-kXMin)/kXDelta + 3;
	private static final int kHalfGap = 130;
	private static final int kHalfGapCollapsed = 85;
	private static final double kHalfGapStep = 3;  //per column
	private static final double kRoughness = 24;  //the wall sits 0 to 24 pixels further out
	private static final int kRoughnessLevels = 4;
	private static final double kRoughnessDecay = 0.5;
	// Terrain's values lie within +-(1 + 1/2 + 1/4 + 1/8) for 4 levels at decay 0.5.
	private static final double kRoughnessRange = 1.875;
	private static final int kYCeilingAway = -40;
	private static final int kYFloorAway = Env.screenHeight()+60;
	private static final double kAwayStep = 0.1;  //per column, so 10 columns to go or come back

	private boolean mIsFloor;
	private CaveTrack mTrack;
	private Terrain mRoughness;
	private boolean mOn;
	private double mHalfGap, mHalfGapTarget;
	private double mPitAway;  //0 normal, 0.5 half way off the screen, 1 off the screen
	private double mAway;  //eased towards the target away fraction
	private int mXFirst;  //x of column 0
	private int[] mY;
	private CaveStrip[] mStrips;

	public CaveWall(boolean isFloor, boolean on, boolean collapsed, CaveTrack track) {
		mIsFloor = isFloor;
		mTrack = track;
		mRoughness = new Terrain(kRoughnessLevels, kRoughnessDecay);
		mOn = on;
		mHalfGap = mHalfGapTarget = (collapsed ? kHalfGapCollapsed : kHalfGap);
		mPitAway = 0;
		mAway = (on ? 0 : 1);
		mXFirst = kXMin;
		mY = new int[kNumColumns];
		for (int k=0; k<kNumColumns; ++k) {
			mY[k] = newColumnY(mXFirst + k*kXDelta);
		}
		mStrips = new CaveStrip[kNumColumns-2];
		for (int k=0; k<mStrips.length; ++k) {
			makeStrip(k);
		}
	} //CaveWall constructor

	public int getXMin() { return kXMin; }
	public int getXMax() { return kXMax; }
	public int getXDelta() { return kXDelta; }

	public void turnOn() { mOn = true; }
	public void turnOff() { mOn = false; }

	public void startCollapse() { mHalfGapTarget = kHalfGapCollapsed; }
	public void stopCollapse() { mHalfGapTarget = kHalfGap; }

	public void startPit() { mPitAway = (mIsFloor ? 1 : 0.5); }
	public void midPit() { mPitAway = 1; }
	public void stopPit() { mPitAway = 0; }

	//Return the y of the wall's edge at x, linear between columns.
	public int getY(int x) {
		int k = Math.max(0, Math.min(mStrips.length-1, Math.floorDiv(x-mXFirst, kXDelta)));
		double h = (double)(x - (mXFirst + k*kXDelta))/kXDelta;
		return (int)Math.round(mY[k] + h*(mY[k+1]-mY[k]));
	}

	public boolean isVisible() {
		// Only the columns of strips that reach the screen count.
		for (int k=0; k<kNumColumns; ++k) {
			int x = mXFirst + k*kXDelta;
			if (x <= -kXDelta || x >= Env.screenWidth()+kXDelta) continue;
			if (mIsFloor ? mY[k] < Env.screenHeight() : mY[k] > 0) return true;
		}
		return false;
	} //isVisible

	public boolean hits(Collider collider) {
		// Only the strips under the collider are tested. The collider records the hit region.
		int kMin = Math.max(0, Math.floorDiv(collider.getMinX()-mXFirst, kXDelta));
		int kMax = Math.min(mStrips.length-1, Math.floorDiv(collider.getMaxX()-mXFirst, kXDelta));
		for (int k=kMin; k<=kMax; ++k) {
			if (collider.hits(mStrips[k].getCollider(mXFirst + k*kXDelta))) return true;
		}
		return false;
	} //hits

	public void shiftY(int delta) {
		//used when shoving cave up/down
		for (int k=0; k<kNumColumns; ++k) mY[k] += delta;
		for (CaveStrip strip : mStrips) strip.shiftY(delta);
	}

	//Return the y of a new column at x, taking up any change by a step.
	private int newColumnY(int x) {
		mHalfGap += Math.max(-kHalfGapStep, Math.min(kHalfGapStep, mHalfGapTarget-mHalfGap));
		double away = (mOn ? mPitAway : 1);
		mAway += Math.max(-kAwayStep, Math.min(kAwayStep, away-mAway));
		// Roughness only ever widens the cave, so the gap is at least twice the half gap.
		double rough = kRoughness*(mRoughness.nextValue()/kRoughnessRange + 1)/2;
		double y = mTrack.getY(x) + (mIsFloor ? 1 : -1)*(mHalfGap + rough);
		// A smooth step from the wall's place to off the screen. Going away only ever moves the
		// wall outwards, so the cave never narrows (the descent can put the floor below the pit).
		double f = mAway*mAway*(3 - 2*mAway);
		double yAway = (mIsFloor ? Math.max(kYFloorAway, y) : Math.min(kYCeilingAway, y));
		return (int)Math.round(y + f*(yAway - y));
	} //newColumnY

	private void makeStrip(int k) {
		// The first strip of a new wall has no left neighbour and uses its own gradient.
		double gradL = (k > 0 ? mY[k]-mY[k-1] : mY[k+1]-mY[k])/(double)kXDelta;
		double gradR = (mY[k+2]-mY[k+1])/(double)kXDelta;
		mStrips[k] = new CaveStrip(kXDelta, mY[k], mY[k+1], gradL, gradR, mIsFloor);
	}

	public void advance(int speed) {
		mXFirst -= speed;
		while (mXFirst+kXDelta <= kXMin) {
			mXFirst += kXDelta;
			System.arraycopy(mY, 1, mY, 0, kNumColumns-1);
			System.arraycopy(mStrips, 1, mStrips, 0, mStrips.length-1);
			mY[kNumColumns-1] = newColumnY(mXFirst + (kNumColumns-1)*kXDelta);
			makeStrip(mStrips.length-1);
		}
	} //advance

	public void display(Graphics2D g2, SpriteWindow window) {
		// The caller has set the clip; this only skips the strips outside the window.
		int xL = (window == null ? 0 : window.getMinX());
		int xR = (window == null ? Env.screenWidth()-1 : window.getMaxX());
		for (int k=0; k<mStrips.length; ++k) {
			int x = mXFirst + k*kXDelta;
			if (x+kXDelta > xL && x <= xR) mStrips[k].display(g2, x);
		}
	} //display

} //class CaveWall
