package CydaRix;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

// The Grub class is a type of enemy used in the caves.  A grub either hangs
// from the cave ceiling until it drops, or hops about on the cave floor.
public class Grub extends Enemy {
  // Screen layer for grubs.
  private static final int kScreenLayer = 24;

  // Timing and movement constants for hopping Grub.
  private static final int kMinHopDelay = 40;
  private static final int kMaxHopDelay = 120;
  private static final double kHopMinYVel = 2.0;
  private static final double kHopMaxYVel = 4.0;
  private static final double kHopXVel = 1.5;
  private static final int kMinDropDelay = 15;
  private static final int kMaxDropDelay = 120;
  private static final double kDropYAccel = 1.0;
  private static final double kDropMaxYVel = 15.0;  // terminal velocity
  private static final double kReboundFactor = 1.2;
  private static final int kWobbleTime = 15;
  private static final int kWobblePeriod = 1;
  private static final int kWobbleSize = 2;
  private static final int kFlipMinDelay = 15;
  private static final int kFlipMaxDelay = 80;

  // Explosion constants.
  private static final double kDebrisMaxVel = 10.0;
  private static final double kDebrisMinVel = 6.0;
  private static final double kDebrisMaxXVel = 5.0;
  private static final double kDebrisMaxRadius = 40.0;
  private static final double kDebrisGravity = 1.0;

  // These are shared by all instances of Grub.
  private static SpriteFrame kPredrawnLeft = null;
  private static SpriteFrame kPredrawnRight = null;
  private static SpriteFrame kPredrawnHanging = null;
  private static SpriteFrame kPredrawnCorpse = null;
  private static SpriteFrame kPredrawnBlank = null;
  private static AreaWithBounds kMask = null;
  private static Collage kCollageLeft = null;
  private static Collage kCollageRight = null;
  private static Collage kCollageHanging = null;
  private static Collage kCollageCorpse = null;
  private static Collage kCollageBlank = null;

  // Nominal size of a grub.
  private static final int kHeight = 10;
  private static final int kWidth = 10;

  // The cave the grub lives in.
  private Cave mCave = null;

  // Details of state for this instance.
  private double mXPos, mYPos;
  private double mXVel, mYVel;
  private int mDirection;  // 1 right, 0 none, -1 left
  private int mActionDelay;  // countdown to the next drop or hop
  private int mFlipDelay;
  private boolean mHanging;
  private boolean mWasHanging;  // did it start hanging
  private int mWobble;  // x adjustment for wiggling
  private SpriteFrame mPredrawnImage = null;  // set by advance(), used by draw()
  private Collider mCollider;

  ////////////////////////////////////////////////////////////////////////////////

  // Load the shared resources.  This does nothing after the first call.
  public static void initialize() {
    // Make sure we have't already loaded the class.
    if ( kCollageLeft != null ) return;

    // Load the base resources.
    kCollageLeft = Env.resources().getCollage(Resources.kCollages, "grub left");
    kCollageHanging = Env.resources().getCollage(Resources.kCollages, "grub hanging");
    kCollageBlank = Env.resources().getCollage(Resources.kCollages, "grub blank");
    AffineTransform at =
      AffineTransform.getScaleInstance( -1.0, 1.0 );
    // Mirroring about the vertical axis turns the left-facing art into the right-facing frame.
    kCollageRight = kCollageLeft.makeTransformedCollage(at);
    at = AffineTransform.getScaleInstance( 0.8f, 0.8f );
    kCollageCorpse = Env.resources().getCollage(Resources.kCollages, "grub corpse");
    // The corpse is shrunk to 80% of its stored size before it is predrawn.
    kCollageCorpse = kCollageCorpse.makeTransformedCollage(at);

    // Predraw the sprite frames.
    kPredrawnLeft = kCollageLeft.makeSpriteFrame(true);
    kPredrawnRight = kCollageRight.makeSpriteFrame(true);
    kPredrawnHanging = kCollageHanging.makeSpriteFrame(true);
    kPredrawnBlank = kCollageBlank.makeSpriteFrame(true);
    kPredrawnCorpse = kCollageCorpse.makeSpriteFrame(true);

    // The mask used for collisions.
    kMask = kCollageBlank.makeMaskArea(0);
  } // initialize

  ////////////////////////////////////////////////////////////////////////////////

  public Grub(Cave cave, boolean offScreen, boolean hanging) {
    // Initialize the superclass.
    super( kScreenLayer, cave.getWindow() );

    // Make sure our class is initialized
    initialize();

    // A Grub cannot go if it has no cave to cruise.
    assert (cave != null);
    mCave = cave;

    // Work out our initial position.
    mHanging = hanging;
    mWasHanging = mHanging;
    mWobble = 0;
    // An off-screen grub starts one width past the right edge, but never beyond the cave's last
    // column.
    mXPos =
      offScreen ?
      Math.min( (double)(Env.screenWidth() + kWidth), mCave.getXMax() ) :
      (double) Env.randomInt(Env.screenWidth());
    mYPos = mHanging ? getCaveCeiling(mXPos) : getCaveFloor(mXPos);
    mXVel = 0.0;
    mYVel = 0.0;
    // A floor grub's first hop may come at once. If this yields 0, it goes straight to the falling
    // branch and draws a fresh delay once it lands.
    mActionDelay = mHanging ? Env.randomInt(kMinDropDelay,kMaxDropDelay) : Env.randomInt(kMaxHopDelay);
    mFlipDelay = Env.randomInt(kFlipMinDelay,kFlipMaxDelay);
    if ( mHanging ) {
      mDirection = 0;
      mPredrawnImage = kPredrawnBlank;
    } else {
      mDirection = (Env.randomBoolean() ? 1 : -1);
      mPredrawnImage = (mDirection > 0 ? kPredrawnRight : kPredrawnLeft);
    }

    // Get a collider
    mCollider = new Collider();
    prepareCollider();
  } // Grub()

  ////////////////////////////////////////////////////////////////////////////////

  // Return components of our current velocity on screen, allowing for the
  // speed of the cave.
  public double getXVel() {
    // mXVel is relative to the cave, so subtracting the scroll speed gives screen velocity,
    // matching how advance() moves mXPos.
    return mXVel - Cave.speed();
  } // getXVel

  public double getYVel() {
    return mYVel;
  }

  ////////////////////////////////////////////////////////////////////////////////

  // Return the floor of the cave close to x.  We sample to either side of the
  // point and take the highest part of the floor.
  private double getCaveFloor(double x) {
    double dx = 2.0;
    // Y grows downwards, so this start value means "no floor". If no sample lies inside the cave's
    // x range, the result is 2 * screenHeight - 1.
    double y = 2 * Env.screenHeight();
    for (int k = -1; k <= 1; ++k) {
      double xx = x + k * dx;
      if (xx < mCave.getXMin()) continue;
      if (xx > mCave.getXMax()) continue;
      // The minimum is the highest of the floor samples at x - 2, x and x + 2.
      y = Math.min(y, mCave.getYFloor( (int) Math.round(xx) ));
    } // for *
    // By convention, the floor is considered to pass one pel above the Y pos
    return (y - 1.0);
  } // getCaveFloor

  ////////////////////////////////////////////////////////////////////////////////

  // Return the gradient of the floor at xPos.  I'll define the gradient as dY/dX
  // in screen coordinates, bearing in mind Y increases as you go down the screen.
  private double getCaveFloorGradient(double x) {
    // As in getCaveFloor, we use a local sample to combat pixel jitter
    double dx = 2.0;
    // Near the cave ends the samples are clamped inward, but the divisor below stays 4 even though
    // the span is then shorter.
    double xL = Math.max(mCave.getXMin(), x - dx);
    double xR = Math.min(mCave.getXMax(), x + dx);
    double yL = mCave.getYFloor( (int)Math.round(xL) );
    double yR = mCave.getYFloor( (int)Math.round(xR) );
    // Note that the Y value was reported so Y increases as you go down the screen.
    return( (yR-yL) / (2.0 * dx) );
  } // getCaveFloorGradient

  ////////////////////////////////////////////////////////////////////////////////

  // Return the ceiling of the cave close to x, taking its lowest part.
  private double getCaveCeiling(double x) {
    double dx = 2.0;
    // Here max() picks the lowest ceiling sample. With no sample in range the result is
    // -screenHeight + 1.
    double y = -Env.screenHeight();
    for (int k = -1; k <= 1; ++k) {
      double xx = x + k * dx;
      if (xx < mCave.getXMin()) continue;
      if (xx > mCave.getXMax()) continue;
      y = Math.max(y, mCave.getYCeiling( (int) Math.round(xx) ));
    } // for *
    // By convention, the ceiling is considered to pass one pel beneath the Y pos
    return (y + 1.0);
  } // getCaveCeiling

  ////////////////////////////////////////////////////////////////////////////////

  // Grubs that started out hanging are worth more.
  public int score() {
    return (mWasHanging ? 100 : 5);
  } // score

  ////////////////////////////////////////////////////////////////////////////////

  // Shift the grub vertically by delta.
  public void shiftY(int delta) {
    mYPos += (double) delta;
  } // shiftY

  ////////////////////////////////////////////////////////////////////////////////

  // Update the parameters of the grub.
  public void advance(
    LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites,
    LinkedList<StoryEvent> newStoryEvents
    ) {
    // Update our position.
    mXPos += mXVel - Cave.speed();

    // Let's have the grub die if it's about to cruise outside the screen.
    // Note: we ignore Cave bounds - if the sprite remains after the cave has
    // gone then it probably deserves to be a kill.
    if ( mXPos < (double) -kWidth/2 ) {  // exited left
      killTheseSprites.add(this);
      return;
    }

    // If we're hanging, then optionally wiggle.
    if ( mHanging ) {
      // wobbleA covers the last 18 frames of the countdown and wobbleB the last 15, so the blank
      // frame shows for 3 frames before the wiggle starts.
      boolean wobbleA = (mActionDelay <= kWobbleTime + 3);
      boolean wobbleB = (mActionDelay <= kWobbleTime);
      // Only shiftY moves a hanging grub vertically. Until that brings it to y >= 0, the countdown
      // pauses, unless it is already inside its last 18 frames.
      boolean holdWobble = (!wobbleA && (mYPos < 0.0));  // hold the countdown while above the screen
      if ( !holdWobble ) {
        --mActionDelay;
        // The image and wobble for this frame are still set below. The falling branch runs from
        // the next frame, with mActionDelay at 0.
        if ( mActionDelay == 0 ) {
          // And when we're ready we can go!
          mHanging = false;
          mDirection = 0;
          Env.sounds().playGrubDropSound();
        }
      } // if !holdWobble
      mPredrawnImage = (wobbleA ? kPredrawnBlank : kPredrawnHanging);
      // Optionally wiggle.
      if ( wobbleB ) {  // wiggle is synced with mActionDelay so it stops smoothly
        // As the delay counts down from 15 the offset runs +2, 0, -2, 0 and repeats. It ends at 0
        // when the delay hits 0, so the falling grub draws at its true x.
        int t = (mActionDelay / kWobblePeriod) % 4;
        if ( t == 0 ) {
          mWobble = 0;
        } else if ( t == 1 ) {
          mWobble = -kWobbleSize;
        } else if ( t == 2 ) {
          mWobble = 0;
        } else {  // 3
          mWobble = kWobbleSize;
        }
      } // if (wobbleB)
    } else {  // bouncing along
      // A positive mActionDelay means resting on the floor; 0 means airborne.
      if ( mActionDelay > 0 ) {
        // Finish resting if our time is up, otherwise continue stepping along.
        --mActionDelay;
        if ( mActionDelay == 0 ) {
          // Time to get moving.
          mXVel = (double) mDirection * Env.randomDouble(0.0,kHopXVel);
          mYVel = -Env.randomDouble(kHopMinYVel,kHopMaxYVel);
        }
        // Ready to flip left/right?
        else if ( --mFlipDelay <= 0 ) {
          mDirection = -mDirection;
          mFlipDelay = Env.randomInt(kFlipMinDelay,kFlipMaxDelay);
        }
      } else {  // moving
        // Update our position.
        mYPos += mYVel;
        // Account for gravity.
        mYVel = Math.min(kDropMaxYVel, mYVel + kDropYAccel);
        // Have we dipped below the floor of the cave?
        double yMax = getCaveFloor(mXPos);
        if ( mYPos >= yMax ) {
          mYPos = yMax;
          // Exact comparison works because min() returns kDropMaxYVel itself once capped. From
          // rest that takes about 15 frames of falling, so only long drops bounce.
          if ( mYVel == kDropMaxYVel ) {
            // Let's have a little boing on landing.  If we were falling fast enough
            // we bounce up, pushed along by the slope of the floor.
            mYVel = -kHopMaxYVel;
            double yGrad = getCaveFloorGradient(mXPos);
            // Example: a gradient of -1 (floor rising to the right) adds -1.2, pushing the grub
            // left, down the slope. mDirection stays 0 until the next landing.
            mXVel += (kReboundFactor * yGrad);
            mXVel = Math.max(-kHopXVel,Math.min(kHopXVel,mXVel));  // cap rebound at same speed
          } else {
            // Landed, now it's time to pause and take stock.
            if ( mDirection == 0 ) {
              // Depending on how our rebound worked out we may have picked a direction.
              mDirection = (mXVel > 0.0) ? 1 : -1;
            }
            mYVel = 0.0;
            mXVel = 0.0;
            mActionDelay = Env.randomInt(kMinHopDelay,kMaxHopDelay);
            mFlipDelay = Env.randomInt(kFlipMinDelay,kFlipMaxDelay);
          }
        }
      } // if (mActionDelay > 0)
      // Pick the image for our direction.
      if ( mDirection > 0 ) {
        mPredrawnImage = kPredrawnRight;
      } else if ( mDirection < 0 ) {
        mPredrawnImage = kPredrawnLeft;
      } else {  // 0 - no direction yet
        // A dropped grub shows the blank frame until its first non-bouncing landing gives it a
        // direction.
        mPredrawnImage = kPredrawnBlank;
      }
    } // if (hanging)

    // Update our collider for this frame.
    prepareCollider();
  } // advance

  ////////////////////////////////////////////////////////////////////////////////

  // Whenever we need a new collider we'll try and reuse the existing one (saves
  // some object creation, plus garbage collection).
  private void prepareCollider() {
    if ( mCollider == null ) {
      mCollider = new Collider();
    }
    // The collider follows mXPos and mYPos only, so the wiggle offset added in draw() never moves
    // the hit area.
    mCollider.set(kMask, (float) mXPos + 0.5f, (float) mYPos + 0.5f);
  } // prepareCollider

  ////////////////////////////////////////////////////////////////////////////////

  // Interface to retrieve the grub's pixel collider.
  public Collider getCollider(Class whoWantsToKnow) {
    // The argument is ignored. Every caller gets the same object, which advance() updates in
    // place.
    return mCollider;
  } // getCollider

  ////////////////////////////////////////////////////////////////////////////////

  // Kill.
  public void aftermath(
    LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites,
    LinkedList<StoryEvent> newStoryEvents
    ) {
    // Have we been killed this frame?
    if ( mMortalWound ) {
      // When hit, a corpse replaces the working image.
      double dx = mXPos - mDamageXPos;
      double dy = mYPos - mDamageYPos;
      double d = Math.sqrt(dx * dx + dy * dy);
      // Debris speed falls linearly from 10 at the damage point to 6 at 40 pixels or more. For
      // example, d = 20 gives 8.
      double v = kDebrisMinVel + (kDebrisMaxVel - kDebrisMinVel) * Math.max(0.0, 1.0 - d / kDebrisMaxRadius);
      // Dividing by at least 1 avoids a zero divide. A hit exactly on the grub's position gives no
      // push, leaving only the grub's own velocity.
      double xv = v * dx / Math.max(1.0, d);
      double yv = v * dy / Math.max(1.0, d);
      // Reflect the component of velocity perpendicular to the cave floor if
      // we're sitting on it - if we're still hanging then leave all the velocity intact.
      double grad = getCaveFloorGradient(mXPos);
      // Since y grows downwards, (-grad, 1) is a normal pointing into the floor.
      double nx = -grad;
      double ny = 1.0;  // Y is positive going down
      // Only a grub resting on the floor, not hanging and with zero velocity, is reflected.
      if ( !mHanging && (mXVel == 0.0) && (mYVel == 0.0) ) {
        // Reflect only if heading into the floor.
        if ( (nx*xv + ny*yv) > 0.0 ) {
          // This is a mirror reflection, v - 2(v.n)/|n|^2 n. On a flat floor, yv = 5 becomes -5
          // and xv is unchanged.
          double alpha = -2.0 * (nx*xv + ny*yv) / (nx * nx + ny * ny);
          xv += alpha * nx;
          yv += alpha * ny;
        }
      }
      // Constrain the maximum bounce velocity for game feel.
      xv = Math.max(-kDebrisMaxXVel, Math.min(kDebrisMaxXVel,xv));
      // The corpse sprite flies off.
      addTheseSprites.add(
        new Debris(
          kPredrawnCorpse, kScreenLayer,
          (float) mXPos, (float) mYPos,
          (float) (xv + mXVel - Cave.speed()), (float) (yv + mYVel),
          0.0f, 1.0f, -1, getWindow()
        )
      );
      // Remove ourselves too.
      killTheseSprites.add(this);
      Env.sounds().playGrubSound();
    } // if (killed)
  } // aftermath

  ////////////////////////////////////////////////////////////////////////////////

  // Draw the grub.
  public void draw(Graphics2D g2) {
    // mWobble shifts the image only, and is zero outside the hanging wiggle.
    mPredrawnImage.display(g2, (int) Math.round(mXPos + mWobble), (int) Math.round(mYPos));
  } // draw

} // Grub
