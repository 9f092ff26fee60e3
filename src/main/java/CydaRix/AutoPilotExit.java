package CydaRix;

// AutoPilotExit -- auto pilot for the final part of a mission

public class AutoPilotExit extends AutoPilot {

  public AutoPilotExit () {
    super ();
    mXAdjust = true;
  }

  /**
   * Every key is recomputed from scratch each step, fire included.
   */
  public void update (double xPos, double yPos, double xVel, double yVel) {

    // turn off all keys, fire included
    mFire = false;
    mRight = false;
    mLeft = false;
    mUp = false;
    mDown = false;

    // vertical motion -- figure out where the ship will stop if no keys
    // is pressed from now on
    double yRest = mShip.predictRestYPos ();

    // at the first time step, decide whether vertical motion should be
    // performed -- if the ship is already at the correct position, skip
    // the adjustment
    if (mTime == 0) {
      // The entry test uses a 12-pixel margin but steering stops within 8, so a started correction
      // keeps going past the entry threshold.
      mYAdjust = Math.abs (kTargetYPos - yRest) > kTargetYMargin;
    }

    if (mYAdjust) {

      // correct course if necessary
      if (yRest < kTargetYPos-kTargetMargin) {
        mDown = true;
      } else if (yRest > kTargetYPos+kTargetMargin) {
        mUp = true;
      }
    }

    // horizontal motion -- wait until the time is sufficiently
    // advanced for the vertical motion to take effect
    if (mTime >= kTimeAdjustX && mTime < kTimeEscape) {

      // figure out where the ship will stop if no horizontal motion keys
      // is pressed from now on
      double xRest = mShip.predictRestXPos ();

      // at the first step of the horizontal phase, decide whether horizontal
      // motion should be performed -- if the ship is already at the correct
      // position, skip the adjustment
      if (mTime == kTimeAdjustX) {
        // Decided once at step 10; horizontal steering then runs for steps 10 to 74.
        mXAdjust = Math.abs (kTargetXPos - xRest) > kTargetXMargin;
      }

      if (mXAdjust) {

        // correct course if necessary
        if (xRest < kTargetXPos-kTargetMargin) {
          mRight = true;
        } else if (xRest > kTargetXPos+kTargetMargin) {
          mLeft = true;
        }
      }
    }

    // time to set off?
    if (mTime >= kTimeEscape) {
      mRight = true;

      // shift into turbo after an appropriate amount of time
      if (mTime == kTimeEscape) {
        // Turbo is switched on only at step 75, not on every later step.
        mShip.setTurbo (true);
      }

      // if the ship is off the right edge of the screen, self-destruct
      if (xPos > Env.screenWidth () + 20) {
        mSelfDestruct = true;
      }
    }

    // All timings count update calls, one per step.
    ++mTime;
  }

  private int mTime = 0;
  private boolean mXAdjust;
  private boolean mYAdjust = true;

  /**
   * Fixed at class load; a 1000-pixel-wide screen gives a target x of 480.
   */
  private final static int kTargetXPos =
    (int)(0.480 * Env.screenWidth ());
  private final static int kTargetYPos =
    Env.screenHeight () - 90;

  // range of deviation for which no motion is necessary
  private final static int kTargetMargin = 8;
  private final static int kTargetXMargin = 20;
  private final static int kTargetYMargin = 12;

  // time at which horizontal steering starts, and time at which
  // the ship flies off the screen
  private final static int kTimeAdjustX = 10;
  private final static int kTimeEscape = 75;

}
