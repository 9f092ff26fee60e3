package CydaRix;

/**
 * The centre line of the cave. The walls read it for each new column at the right end. Unfixed,
 * the centre wanders smoothly around its level; fixed, it eases to the level and stays there. A
 * slope (the cave's descent) is added on top.
 */
public class CaveTrack {
	private static final int kNumLevels = 4;
	/**
	 * Level k is centred at 145 + 65k, that is 145, 210, 275 and 340. Level 0 keeps a collapsed
	 * ceiling above a ship respawning at y 80, and level 3 keeps a collapsed floor below the ship
	 * flying out at y 390.
	 */
	private static final double kLevelY0 = 145;
	private static final double kLevelYStep = 65;
	private static final double kWander = 25;  //unfixed, the centre strays this far at most
	private static final int kWanderLevels = 8;
	private static final double kWanderDecay = 0.5;
	// Terrain's values lie within +-(1 + 1/2 + ... + 1/128) for 8 levels at decay 0.5.
	private static final double kWanderRange = 2.0 - 1.0/128;
	private static final double kEase = 0.5;  //most the centre moves per pixel scrolled

	private Terrain mWander;
	private int mLevel;
	private boolean mFixed;
	private double mY;  //centre at the right end, without the slope
	private double mSlopeXL, mSlopeYL, mSlopeXR, mSlopeYR;

	public CaveTrack() {
		// Unfixed, at a middle level: at level 0 an open cave's ceiling is at the top of the
		// screen, and at level 3 its floor is at the bottom.
		this(Env.randomInt(1, kNumLevels-2), false);
	}

	public CaveTrack(int level, boolean fixed) {
		mWander = new Terrain(kWanderLevels, kWanderDecay);
		mLevel = level;
		mFixed = fixed;
		mY = targetY();
		mSlopeXL = mSlopeYL = mSlopeXR = mSlopeYR = 0;
	} //CaveTrack constructor

	public void fixLevel(int level) {
		mLevel = level;
		mFixed = true;
	}

	public void unfixLevel() {
		// Unfixed, it wanders at a middle level, so both walls stay on the screen.
		mLevel = Math.max(1, Math.min(mLevel, kNumLevels-2));
		mFixed = false;
	}

	public void setSlope(double xL, double yL, double xR, double yR) {
		mSlopeXL = xL;
		mSlopeYL = yL;
		mSlopeXR = xR;
		mSlopeYR = yR;
	}

	//Return the centre of the cave for a new column at x.
	public double getY(int x) {
		// The slope is flat beyond its ends, and linear between them.
		if (x <= mSlopeXL) return mY + mSlopeYL;
		if (x >= mSlopeXR) return mY + mSlopeYR;
		return mY + mSlopeYL + (mSlopeYR-mSlopeYL)*(x-mSlopeXL)/(mSlopeXR-mSlopeXL);
	}

	private double targetY() {
		double y = kLevelY0 + mLevel*kLevelYStep;
		if (!mFixed) y += kWander*mWander.nextValue()/kWanderRange;
		return y;
	}

	public void advance(int speed) {
		// The centre follows its target at a gradient of 0.5 at most.
		double dy = targetY() - mY;
		double dyMax = kEase*speed;
		mY += Math.max(-dyMax, Math.min(dyMax, dy));
	} //advance

} //class CaveTrack
