package CydaRix;

import java.awt.Graphics2D;
import java.util.LinkedList;

// manage everything about the player's ship
public class Ship extends WSprite {
	
	protected static final int kScreenLayer= 50; // screen layer of the ship
	
	@SuppressWarnings("serial")
	public static class EventShipDestroyed extends StoryEvent {}
	
	// predrawn ship image and mask
	protected static SpriteFrame kPredrawnImage= null;
	protected static AreaWithBounds kMaskShip= null;
		
	// collages of the ship and its exhaust
	protected static Collage kShipCollage= null;
	protected static Collage kExhaustCollage= null;
	
	// debris related approximations
	protected static Collage[] kDebrisCollages= null;		// debris collage objects
	/**
	 * Holds kNumDebrisBits (x,y) pairs, read as [2*i] and [2*i+1], so its length must stay
	 * 2*kNumDebrisBits (10 floats for 5 pieces).
	 */
	protected static final float[] kDebrisOffsets= {		// by hand offsets (x,y) of the broken pieces
		-6.9f, -4.5f, -9.6f, 3.6f, 3.9f, -1.0f, 
		-0.2f, -5.7f, -3.2f, -5.7f  
	};
	protected static final int kNumDebrisBits= 5;	// number of debris bits per breakup
	protected static final float kDebrisBreakVelMin= 0.4f;		// min velocity of broken out pieces
	protected static final float kDebrisBreakVelMax= 1.0f;		// max velocity of broken out pieces
	protected static final float kDebrisLinearMass= 1.0f;
	protected static final float kDebrisAngVelMass= 0.2f;
	protected static final float kDebrisGravity= 0.1f;
	protected static final int kDebrisMinLife= 10;	// min life of any piece of debris
	protected static final int kDebrisMaxLife= 25;	// max life of any piece of debris
	protected static final int kDebrisShrinkLife = 5;	// everything shrinks in this time	
	
	// defining constants
	protected static final double kMaxXVel= 6.0;		// max flying left to right speed
	protected static final double kMaxYVel= 4.5;		// max flying up/down speed
	protected static final double kXAccel= 0.5;			// acceleration from moving left or right
	protected static final double kXDecel= 1.0;			// deceleration from moving left or right
	protected static final double kXDrag= 0.2;			// slowing down when flying left and right
	protected static final double kYAccel= 0.5;			// acceleration from flying up or down
	protected static final double kYDecel= 0.8;			// deceleration from flying up or down
	protected static final double kYDrag= 0.2;			// slowing down when flying up and down
	
	protected static final double kTurboMaxXVel= 15.0;		// turbo flying left to right speed	
	
	protected static final double kExtraBrakeRange= 12;	// force extra ship braking when the cave is this far away vertically
	protected static final double kExtraBrake= 1.5;		// extra braking when very close to the cave

	protected static final double kExhaustTime = 1.0;	// exhaust comes every this long
	protected static final double kExhaustDec= 0.2; 	// mostly how fast to decrement exhaust time
	protected static final double kExhaustDecFast= 0.3; // decrement exhaust time mostly when ship moving right
	protected static final double kExhaustDecSlow= 0.15;// decrement exhaust time mostly when ship moving left
	protected static final float kExhaustOffset= 18.0f; // exhaust appears this far behind the ship (only in x)
	protected static final float kExhaustVel= 4.0f; 	// exhaust comes out with this basic velocity in the minus x direction
												// plus random: rnd * kExhaustRandomVel * {-1,1} in y
	protected static final float kExhaustRandomVel= 0.3f; 
	protected static final float kExhaustAngleMin= 0.1f;	// spin speed random between these two magnitudes and random in
	protected static final float kExhaustAngleMax= 0.4f;	// direction (-1,1)
	protected static final int kExhaustMinLife= 4;
	protected static final int kExhaustMaxLife= 8;
	protected static final int kExhaustShrinkLife= 3;
	
	protected static final int kStartXPos= 60;		// start this far in on left
	protected static final int kStartYPos= 80;		// start this far in on top
	protected static final int kBorderSizeX = 18;	// border around play area
	protected static final int kBorderSizeY = 12;
	protected static final int kBombReloadTime = 15;	// frames to wait after dropping a bomb
	protected static final double kBombXOffset = 5.0;		// bomb always dropped this far from nose (x)
	protected static final double kBombYOffset = 8.0;		// bomb always dropped this far from nose (y)
	protected static final int kInitialSoundDelay= 8;	// wait this long to play opening sound
	
	// instance data
	protected double mXPos;				// position on screen
	protected double mYPos;
	protected double mXVel;				// velocity of ship
	protected double mYVel;
	protected boolean mLoaded;			// true if ready to fire away
	protected boolean mFireAway;		// true if fire away key hit recently
	protected int mReloadDelay;			// insert delay time from key firing and actual bomb gen
	protected boolean mApplyExtraBrakes;	// true if ship may slow down due to the cave close by
	protected double mExhaustDelay;
	protected boolean mMortalWound;		// true if it's death time!
	protected float mThumpX;			// point where it was hit or maybe sort of exploded
	protected float mThumpY;
	protected float mThumpVelX;			// velocity at which it was hit
	protected float mThumpVelY;
	protected Collider mCollider= null;	// the collision detector for the ship itself
	protected AutoPilot mAutoPilot;		// controls what the ship does in auto mode
	protected boolean mTurboOn;			// true if turbo is active
	protected boolean mKeyGuideWanted;	// true if keyguide desired but not yet allowed to start
	protected KeyGuide mKeyGuide= null;	// key guide overlay to show temporarily at start of level
	protected int mSoundCounter;		// used for initial sound queu, 0 to ignore
		
	// load up the images (and thus set up screen system)
	public static void initialize() {
		// Loads the shared images once for all ships. A non-null ship collage marks the work as
		// done, so the constructor can call this every time without reloading anything.
		if (kShipCollage != null) return;	// we've already been here
		
		kShipCollage= Env.resources().getCollage(Resources.kCollages, "ship");
		kExhaustCollage= Env.resources().getCollage(Resources.kCollages, "ship exhaust");
		
		// load up all debris collages we might want
		kDebrisCollages= new Collage[6];
		// Slots 0 to 3 hold the four ship pieces and slot 5 holds the shrapnel. Aftermath reads
		// slots 0 to kNumDebrisBits-1 for the big pieces and slot 5 for the small bits.
		for (int k= 0; k<4; k++) kDebrisCollages[k]= Env.resources().getCollage(Resources.kCollages, "ship debris " + (k+1));
		
		// note: we use the same shards for the broken off bit
		kDebrisCollages[4]= kDebrisCollages[3];
		kDebrisCollages[5]= Env.resources().getCollage(Resources.kCollages, "shrapnel");
		
		kPredrawnImage= kShipCollage.makeSpriteFrame(true);
		kMaskShip= kShipCollage.makeMaskArea(0);
	}

	// setup the player's ship
	public Ship(double startYPos, boolean keyGuideWanted, boolean soundEffectWanted, SpriteWindow window) {
		super(kScreenLayer, window);
		
		Ship.initialize();
		
		// Starts off the left edge and already moving right at full speed. This works because edge
		// clamping is skipped while an autopilot is set.
		mXPos= -18.0;
		mYPos= startYPos;
		mXVel= kMaxXVel;
		mYVel= 0.0;
		
		mLoaded= true;
		mFireAway= false;
		mReloadDelay= 0;
		mApplyExtraBrakes= false;
		mExhaustDelay= kExhaustTime;
		mMortalWound= false;
		mThumpX= 0.0f; 
		mThumpY= 0.0f; 
		mThumpVelX= 0.0f; 
		mThumpVelY= 0.0f;
		mTurboOn= false;
		setAutoPilot(new AutoPilotEnter());
		
		prepareCollider();	// make our hit detection mask in its right place

		mKeyGuideWanted= keyGuideWanted;	// initialize the key guide
		mKeyGuide= null;							

		if (soundEffectWanted)	// is this the sound effect for starting a level (forces queu)
			mSoundCounter= kInitialSoundDelay;
	}
	
	// set a new autopilot for the ship, null is ok (meaning none)	
	public void setAutoPilot(AutoPilot ap) {
		if (ap != null) ap.setShip(this);
		
		mAutoPilot= ap;
	}
	
	// set turbo on or off
	public void setTurbo(boolean turbo) {
		mTurboOn= turbo;
	}
	
	// position enquiries
	public double getXPos() {
		return mXPos;
	}
	public double getYPos() {
		return mYPos;
	}
	
	// just a rough idea of where the ship will come to rest
	public double predictRestXPos() {	
		double xPos= mXPos;
		double xVel= mXVel;
		
		while (xVel != 0) {
			if (xVel>0)
				xVel= Math.max(0, xVel-kXDrag);
			else if (xVel < 0) 
				xVel= Math.min(0, xVel+kXDrag);
			xPos+= (int) Math.round(xVel);
		}
		
		return xPos;
	}
	public double predictRestYPos() {
		
		double yPos= mYPos;
		double yVel= mYVel;
		
		while (yVel != 0) {
			if (yVel>0)
				yVel= Math.max(0, yVel-kYDrag);
			else if (yVel < 0) 
				yVel= Math.min(0, yVel+kYDrag);
			yPos+= (int) Math.round(yVel);
		}
		
		return yPos;
	}
	
	// collect enemies and the (possible) cave for interaction
	@Override
	public void observeArrival(Sprite newSprite) {
		// Only sprites collected here are checked in interact, so a new kind of threat must also
		// be added here.
		if (newSprite instanceof Cave || newSprite instanceof Enemy || newSprite instanceof Boss || 
				newSprite instanceof BossTail || newSprite instanceof BossSpit)
			mSpritesToWatch.add(newSprite);
	}
	
	// controls the movement and checking of the ship
	@Override
	public void advance(LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites,
			LinkedList<StoryEvent> newStoryEvents) {

		// indicate key states
		boolean keyFire= Env.keys().fire();
		boolean keyLeft= Env.keys().left();
		boolean keyRight= Env.keys().right();
		boolean keyUp= Env.keys().up();
		boolean keyDown= Env.keys().down();
		
		// also we may be making the choices if in auto-pilot
		if (mAutoPilot != null) {
			// While an autopilot is set it replaces the keyboard input completely, so it is
			// updated before its choices are read.
			mAutoPilot.update(mXPos, mYPos, mXVel, mYVel);
			keyFire= mAutoPilot.fire();
			keyLeft= mAutoPilot.left();
			keyRight= mAutoPilot.right();
			keyUp= mAutoPilot.up();
			keyDown= mAutoPilot.down();
			
			// autopilot may cause destruction
			if (mAutoPilot.selfDestruct()) {	
				killTheseSprites.add(this);
				newStoryEvents.add(new EventShipDestroyed());
			}
			
			// Dropping the autopilot here turns the edge clamps on in this same frame.
			if (mAutoPilot.finished())		// all done with this autopilot directive
				mAutoPilot= null;
		}
		
		// check for new velocity based on the newly-decided key states (left, right, up, down)
		if (keyLeft && !keyRight) 
			mXVel= Math.max(-kMaxXVel, mXVel-(mXVel>0.0 ? kXDecel : kXAccel));
		else if (keyRight && !keyLeft) 
			mXVel= Math.min(mTurboOn ? kTurboMaxXVel : kMaxXVel, mXVel+(mXVel<0.0 ? kXDecel : kXAccel));
		else if (mXVel > 0.0) mXVel= Math.max(0.0, mXVel-kXDrag);
		else if (mXVel < 0.0) mXVel= Math.min(0.0, mXVel+kXDrag);
	
		// update position using velocity (rounded for display/hit sanity), and then check for edges
		mXPos+= (int) Math.round(mXVel);
		// Clamping applies only under player control, so the autopilot can fly past the edges.
		// Example: with a screen width of 640 the right limit is 621.
		if (mAutoPilot == null) {
			if (mXPos > Env.screenWidth()-1-kBorderSizeX) {
				mXPos= Env.screenWidth()-1-kBorderSizeX;
				mXVel= 0;
			}
			if (mXPos < kBorderSizeX) {
				mXPos= kBorderSizeX;
				mXVel= 0;
			}
		}
		
		if (keyUp && !keyDown)
			mYVel= Math.max(-kMaxYVel, mYVel-(mYVel>0.0 ? kYDecel : kYAccel));
		else if (keyDown && !keyUp)
			mYVel= Math.min(kMaxYVel, mYVel+(mYVel<0.0 ? kYDecel : kYAccel));
		else if (mYVel > 0.0) mYVel= Math.max(0.0,mYVel-kYDrag);
		else if (mYVel < 0.0) mYVel= Math.min(0.0,mYVel+kYDrag);
		
		mYPos+= (int) Math.round(mYVel);
		if (mAutoPilot == null) {
			if (mYPos > Env.screenHeight()-1-kBorderSizeY) {
				mYPos= Env.screenHeight()-1-kBorderSizeY;
				mYVel= 0;
			}
			if (mYPos < kBorderSizeY) {
				mYPos= kBorderSizeY;
				mYVel= 0;
			}
		}
		
		// should we check braking due to terrain?
		mApplyExtraBrakes= !keyUp && !keyDown && mYVel != 0; // only when neither up nor down is keyed
					
		// see if the player has decided to fire a bomb	
		if (keyFire && mLoaded && mReloadDelay < 3)
			mFireAway= true;

		if (mFireAway && mReloadDelay==0) { // we have something and are asked to launch
			// Bomb velocity is passed as a fraction of normal top speed, so under turbo the x
			// share can reach 15/6 = 2.5.
			Bomb bomb= new Bomb(mXPos+kBombXOffset, mYPos+kBombYOffset, mXVel/kMaxXVel, mYVel/kMaxYVel, getWindow());
			addTheseSprites.add(bomb);
			
			Env.sounds().playBombSound(); // we bombed something!
			
			// reset state, launch "reload" action
			mLoaded= false;
			mFireAway= false;
			mReloadDelay= kBombReloadTime;
			
			// if there is a key guide appearing, it knows we dropped a bomb
			if (mKeyGuide != null) 
				mKeyGuide.noLongerNeeded();
		}
		
		// Re-arms only after fire is released. Because this comes after the launch check, holding
		// fire drops a single bomb.
		if (!keyFire) // means you have to hit/release (almost rapid fire, but not)
			mLoaded= true;
		
		if (mReloadDelay > 0) // serves as delay between pressing and launching
			mReloadDelay--;
			
		// does our exhaust flame need to fire
		if (keyRight) mExhaustDelay-= kExhaustDecFast;
		else if (keyLeft) mExhaustDelay-= kExhaustDecSlow;
		else mExhaustDelay-= kExhaustDec;
		if (mExhaustDelay <= 0) {
			mExhaustDelay= kExhaustTime;
			
			// exhaust puffs spin in a random direction
			float angVel= Env.randomFloat(kExhaustAngleMin, kExhaustAngleMax);
			if (Env.randomBoolean()) angVel= -angVel;
			
			// The puff is placed one screen layer below the ship and behind its nose, moving at
			// half the ship's x speed minus kExhaustVel.
			Debris d= new Debris(kExhaustCollage, mScreenLayer-1, (float)mXPos-kExhaustOffset, (float)mYPos, 
					(float) mXVel/2 - kExhaustVel, (float) mYVel + kExhaustRandomVel*Env.randomFloat(-1, 1),
					0, 0, Env.randomFloat(0, (float) Math.PI/2), angVel, 1.0f, 
					Env.randomInt(kExhaustMinLife, kExhaustMaxLife), kExhaustShrinkLife, getWindow());
			addTheseSprites.add(d);
		}
		
		// ok, do we update the collision mask
		prepareCollider();
		
		// key guide stuff
		if (mKeyGuide == null) {	// if there isn't one yet, then should we put one up
			// The key guide appears only after the autopilot hands over, and at most once per
			// ship.
			if (mKeyGuideWanted && mAutoPilot == null) { // not while the autopilot flies
				mKeyGuide= new KeyGuide();
				mKeyGuideWanted= false;	// only once per level
			}
		} else { // is there one, should it go away
			mKeyGuide.advance();
			if (mKeyGuide.readyToDie())
				mKeyGuide= null;
		}
		
		// see if we have a sound queu
		if (mSoundCounter > 0 && --mSoundCounter == 0)
			Env.sounds().playTrumpetSound();
	}
	
	// prepare the collision detector for later check
	protected void prepareCollider() {
		if (mCollider == null) {
			mCollider= new Collider();
		}
		
		// set the collider for appropriate pixel position given the center pixel of the floating point (x,y)
		mCollider.set(kMaskShip, (float) mXPos+0.5f, (float) mYPos+0.5f);
	}
	
	// collider for anyone checking hits against the ship
	@Override
	public Collider getCollider(Class whoWantsToKnow) {
		return mCollider;
	}
	
	// check any enemies or the cave for possible collision interaction
	@Override
	public void interact() {
		for (Sprite other: mSpritesToWatch) {
			// during a wipe, what is left of the old round (in the other window) is out of reach
			if (other instanceof WSprite && ((WSprite) other).getWindow() != getWindow())
				continue;
			
			// the other is the ground, is it touching us
			if (other instanceof Cave) {	// hits cave
				Cave threat= (Cave) other;
				
				// When several threats hit in one frame, the last one in the list sets the impact
				// point and velocity.
				if (threat.hits(mCollider)) {
					mMortalWound=true;
					mThumpX= (float) mCollider.getHitRegion().getCenterX();
					mThumpY= (float) mCollider.getHitRegion().getCenterY();
					mThumpVelX= - Cave.speed()/2;
					mThumpVelY= 0;
				} else {
					// A second collider is tested at the spot the ship will reach next frame,
					// moved kExtraBrakeRange further in the direction of vertical drift. If it
					// touches the cave, vertical speed is reduced toward zero by kExtraBrake,
					// without changing sign.
					if (mApplyExtraBrakes) {
						// check a little ahead of where the ship is drifting vertically
						double x= mXPos + Cave.speed() + mXVel + 0.5;
						double y= mYPos + (mYVel>0 ? 1 : -1) * kExtraBrakeRange + 0.5;
						
						// set up the mask area modified brake detection
						Collider shadow= new Collider(kMaskShip, (float) x, (float) y);
						if (threat.hits(shadow)) {
							if (mYVel > 0) mYVel= Math.max(0, mYVel-kExtraBrake);
							else if (mYVel < 0) mYVel= Math.min(0, mYVel+kExtraBrake);
						}
					}
				}
			}
			
			// an enemy that has moved into us
			if (other instanceof Enemy) {	// hits an enemy
				Enemy threat= (Enemy) other;
				
				Collider col= threat.getCollider(Ship.class);
				if (mCollider.hits(col)) {
					mMortalWound=true;
					mThumpX= (float) mCollider.getHitRegion().getCenterX();
					mThumpY= (float) mCollider.getHitRegion().getCenterY();
					mThumpVelX= (float) threat.getXVel();
					mThumpVelY= (float) threat.getYVel();
				}
			}
			
			// hit by boss
			if (other instanceof Boss) { // hits the boss in a few ways
				Boss threat= (Boss) other;
				
				if (threat.hits(mCollider)) {
					mMortalWound=true;
					mThumpX= (float) mCollider.getHitRegion().getCenterX();
					mThumpY= (float) mCollider.getHitRegion().getCenterY();
					mThumpVelX= - Cave.speed();
					mThumpVelY= 0;
				} else if (threat.hitByDeathRay(mXPos, mYPos)) {
					mMortalWound=true;
					mThumpX= (float) mXPos;
					mThumpY= (float) mYPos;
					mThumpVelX= 0;
					mThumpVelY= 0;
				}
			}
			
			// hit by the boss's tail
			if (other instanceof BossTail) {
				BossTail threat= (BossTail) other;
				Collider col= threat.getCollider(Ship.class);
				
				if (col != null && mCollider.hits(col)) {
					mMortalWound= true;
					mThumpX= (float) mCollider.getHitRegion().getCenterX();
					mThumpY= (float) mCollider.getHitRegion().getCenterY();
					mThumpVelX= - Cave.speed();
					mThumpVelY= 0;
				}
			}
				
			// hit by almighty snot ball
			if (other instanceof BossSpit) { // careful with null possibility
				BossSpit threat= (BossSpit) other;
				
				Collider col= threat.getCollider(Ship.class);
				if (col != null && mCollider.hits(col)) {
					mMortalWound= true;
					mThumpX= (float) mCollider.getHitRegion().getCenterX();
					mThumpY= (float) mCollider.getHitRegion().getCenterY();
					mThumpVelX= threat.getXVel();
					mThumpVelY= threat.getYVel();
				}
			}
		}
	}	
	
	// deal with mortal wounds, should now get removed
	@Override
	public void aftermath(LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites,
			LinkedList<StoryEvent> newStoryEvents) {
		
		if (!mMortalWound) return;	// we ignore this unless it's a need to die
		
		Debris[] debrisBits= new Debris[kNumDebrisBits];
		
		// little explosion bits before big one
		for (int i=0; i<kNumDebrisBits; i++) {
			float offset= 2.0f;		// just near center
			float angle= 2.0f*i*(float) Math.PI/kNumDebrisBits;	// all directions
			float x= offset*(float) Math.cos(angle);
			float y= offset*(float) Math.sin(angle);
			
			debrisBits[i]= new Debris(kDebrisCollages[5], mScreenLayer, (float) (mXPos+x), (float) 
					(mYPos+y), (float) mXVel/2, (float) mYVel/2, 0, kDebrisGravity, angle, 0, 1.3f, 
					Env.randomInt(kDebrisMinLife, kDebrisMaxLife), kDebrisShrinkLife, getWindow());
		}
		Debris.shatter(debrisBits, (float) mXPos, (float) mYPos, 0, 0,
				0, 0, 1.0f, 2.5f, 0, 1.0f, 0, (float) (2.0*Math.PI/10));
		for (Debris d: debrisBits)
			addTheseSprites.add(d);
		
		// we explode as five separate bits, controlled by arrays above
		for (int i=0; i<kNumDebrisBits; i++) {
			float x= kDebrisOffsets[2*i];
			float y= kDebrisOffsets[2*i+1];
			
			debrisBits[i]= new Debris(kDebrisCollages[i], mScreenLayer, (float) (mXPos+x), (float) 
					(mYPos+y), (float) mXVel/2, (float) mYVel/2, 0, kDebrisGravity, 0, 0, 1, 
					Env.randomInt(kDebrisMinLife, kDebrisMaxLife), kDebrisShrinkLife, getWindow());
		}
		// The big pieces break away from the impact point recorded in interact, so the last hit
		// sets their direction.
		Debris.shatter(debrisBits, mThumpX, mThumpY, mThumpVelX, mThumpVelY,
				kDebrisLinearMass, kDebrisAngVelMass, kDebrisBreakVelMin, kDebrisBreakVelMax, 0, 0, 0, 0);
		for (Debris d: debrisBits)
			addTheseSprites.add(d);
		
		// by design we certainly have to dispose of ourself now
		killTheseSprites.add(this);
		
		Env.sounds().playDeathSound();
		
		newStoryEvents.add(new EventShipDestroyed());
		
		return;
	}	
	
	// draw the ship at its current position
	@Override
	public void draw(Graphics2D g2) {
		// Rounded to match the whole-pixel position used by the collider.
		int x= (int) Math.round(mXPos);
		int y= (int) Math.round(mYPos);
		
		kPredrawnImage.display(g2, x, y);
		
		// other things like the key guide should be showing themselves in front
		if (mKeyGuide != null)
			mKeyGuide.draw(g2, x, y);
	}
}
