package CydaRix;

import java.awt.Graphics2D;
import java.util.LinkedList;

// special little bug that sits dormant for a bit right on the ground
// before flying off along a parabola
public class SittingBug extends Bug {
	
	// distance and speed constraints
	private static final double kMaxSpeedEasy= 5;
	private static final double kMaxSpeedHard= 10;
	private static final double kAccelEasy= 0.2;		// acceleration after launch
	private static final double kAccelHard= 0.3;		//  blended linearly between the two
	
	// launch properties
	private static final int kChanceAlreadyLaunched= 4;	// a 1 in this chance launch, others sitter
	
	// launch constants
	private static final double kMinParabCoeff= 0.0;	// if we fly, it will be straight
	private static final double kMaxParabCoeff= 0.01;	// if we fly, we curve-n-drop at most
	private static final int kWallMargin= 30;			// start at most this far off the right of the screen
	
	// launch delay timing
	private static final int kLaunchMinDelay= 1;		// for first launch, delay random between these
	private static final int kLaunchMaxDelay= 100;
	private static final int kLaunchStartup= 15;		// grow wings this many frames before launching
	
	private static final boolean kShowTrack= false;		// debug track of bug parabola
	
	// instance data
	private Cave mCave= null;	// around for the duration
	
	// physics drive
	private double mMaxSpeed;
	private double mAccel;
	private double mSpeed;
	private double mXVel;
	private double mYVel;
	private double mXStart;		// where we are/want to be at parab end
	private double mYStart;
	private double mParabCoeff;	// parabola end flows down this steep
	private int mLaunchTime;	// countdown until we launch, 0 = launched
	private boolean mSoundPlayed;
	private Collider mCollider;
	
	// set up a single bug
	public SittingBug(Cave cave, double nastiness) {
		super(cave.getWindow());

		assert cave != null;
		mCave= cave;

		// blend speed and acceleration by nastiness
		assert nastiness >= 0 && nastiness <= 1;
		// Linear blend. Example: nastiness 0.5 gives max speed 7.5 and acceleration 0.25.
		mMaxSpeed= (1-nastiness)*kMaxSpeedEasy + nastiness*kMaxSpeedHard;
		mAccel= (1-nastiness)*kAccelEasy + nastiness*kAccelHard;
		
		// start just off right side as given by cave
		mXStart= mXPos= Math.min(Env.screenWidth()+kWallMargin, mCave.getXMax());
		// Sits 5 pixels above the highest floor found at x-3, x and x+3. If none of these lie
		// inside the cave, it uses the screen height minus 5.
		mYStart= mYPos= getCaveSeat((int) Math.round(mXPos));
		
		// determine if this is a sitting or launched thing
		if (Env.randomInt(kChanceAlreadyLaunched) == 0) {
			// already flying around, pick parabola from existing position
			// up over our current position, and down behind us, too far up
			// will cause a lot of early flailing
			mYPos= Env.randomDouble(25, mYStart-50);
			double dy= mYStart-mYPos;
			mParabCoeff= Env.randomDouble(0.002, kMaxParabCoeff); // no straight lines
			
			// Tries at most eight times, halving the curve each time, to find a path whose hidden
			// end behind the bug still clears the cave floor.
			for (int k=0; k<8; k++) {
				mXStart= mXPos + mParabCoeff*dy*dy;			// looks right, is behind our possible center
				double coeff= maximumParabolaCoefficient(mCave, mXStart, mYStart);
				if (coeff >= mParabCoeff) break;
				else mParabCoeff/=2; // means fly a bit nearer to the center bump
			}
			
			mSpeed= 0.25*mMaxSpeed;	// start closer to initial speed
			mLaunchTime= 0;
			mImageIndex= 1;						// with wings
		} else {							
			// ok, normal sitting around launchable thing, just test at current spot
			// to determine vertex-down curve and not elsewhere
			double maxParabCoeff= maximumParabolaCoefficient(mCave, mXPos, mYPos);
			// A coefficient of 0 means the bug flies straight up.
			mParabCoeff= Env.randomDouble(kMinParabCoeff, maxParabCoeff);
			mSpeed= 0;							// only have launched this quickly at launch time
			mLaunchTime= Env.randomInt(kLaunchMinDelay, kLaunchMaxDelay);
			mImageIndex= 0;				// start life without wings
		}
		
		mYVel= 0;
		mXVel= 0;
		mSoundPlayed= false;		// no sound for this bug yet
		
		prepareCollider();
	}
	
	// velocity enquiries
	@Override
	public double getXVel() {
		// Removes the cave scroll, so a sitting bug reports the scroll speed to the left.
		return mXVel - Cave.speed();
	}
	@Override
	public double getYVel() {
		return mYVel;
	}
	
	// ====== check routines ========
	
	// sit on the highest floor point near x
	private int getCaveSeat(int x) {
		// testing some x values around x
		final int n= 1;
		final int dx= 3;
		
		int y= Env.screenHeight();
		for (int k= -n; k<=n; k++) {
			int xx= x+k*dx;
			
			if (xx >= mCave.getXMin() && xx <= mCave.getXMax())
				y= Math.min(y, mCave.getYFloor(xx));
		}
		
		return y-5;		// our feet dangle a little below
	}
	
	// check flight path (parabola) for ability to launch from this x and y
	private double maximumParabolaCoefficient(Cave cave, double xPos, double yPos) {
		double maxCoeff= kMaxParabCoeff;
	
		// launch near bug's feet/bottom
		xPos-= 15; yPos+= 12;
		
		for (int x= cave.getXMin(); x < xPos && x <= cave.getXMax(); x+= cave.getXDelta()) {
			int y= cave.getYFloor(x);

			// we need yPos to be upside down vertex of parabola
			double dx= xPos-x;
			double dy= yPos-y;
			
			if (dy <= 0) continue; 			// we won't fly over here in any case
			double coeff= (dx)/(dy*dy);		// dx = coeff*dy^2
			
			maxCoeff= Math.min(maxCoeff, coeff);
		}
		
		return Math.max(0, maxCoeff);	// be sure we've got a positive number, could be zero
	}
	
	// ==== live ====
	
	@Override
	public void advance(LinkedList<Sprite> addTheseSprites, 
			LinkedList<Sprite> killTheseSprites, 
			LinkedList<StoryEvent> newStoryEvents) {
		
		// cave scrolls along
		mXStart-= Cave.speed();
		
		// see if we're still waiting to launch or not
		if (mLaunchTime == 0) {
			// flying away along the parabola
			mSpeed= Math.min(mSpeed+mAccel, mMaxSpeed);	// just keep getting faster
			
			// f is the vertical share of the speed, so each step covers roughly mSpeed along the
			// curve. With a slope of 0, f is 1 and the bug moves straight up.
			double grad= 2*mParabCoeff*(mYStart-mYPos);	// slope dx/dy of the parabola
			double f= 1/Math.sqrt(1+grad*grad);			// vertical share of the speed along the curve
			
			mYPos-= mSpeed*f;
			// x is computed from the parabola rather than integrated, so it cannot drift off the
			// curve.
			mXPos= mXStart-mParabCoeff*(mYStart-mYPos)*(mYStart-mYPos);
			
			// pick some reasonable velocities
			mYVel= - mSpeed*f;
			mXVel= - mSpeed*Math.sqrt(1-f*f);
			
			// put up the sound bite
			if (!mSoundPlayed) {
				Env.sounds().playBugAttackSound();
				mSoundPlayed= true;
			}
		} else {
			mLaunchTime--;
			
			// just sit on the seat
			mXPos=mXStart;
			mYPos=mYStart;
		}
		
		// flap wings
		if (mImageIndex == 1) mImageIndex=2;
		else if (mImageIndex == 2) mImageIndex=1;
		
		// grow wings shortly before launch
		if (mImageIndex == 0 && mLaunchTime < kLaunchStartup)
			mImageIndex= 1;
		
		// clean up bugs no longer needed
		if (mXPos < -15 || mYPos < -12)
			killTheseSprites.add(this);
		else
			prepareCollider();
	}
	
	@Override
	public void draw(Graphics2D g2) {
		super.draw(g2);
	}
}
