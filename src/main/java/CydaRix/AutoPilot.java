package CydaRix;

// AutoPilot -- computes keystrokes for a ship

abstract public class AutoPilot {

  /**
   * mDown is not reset here; it starts false through its field initializer instead.
   */
  public AutoPilot () {
    mUp = false;
    mRight = false;
    mLeft = false;
    mFire = false;
    mFinished = false;
    mSelfDestruct = false;
  }

  /**
   * AutoPilotExit reads mShip in update, so the ship must be set before the first update.
   */
  public void setShip (Ship s) {
    mShip = s;
  }

  // update -- compute a new keystroke

  abstract public void update (double xPos, double yPos,
                               double xVel, double yVel);

  // accessors

  public boolean up () { return mUp; }
  public boolean down () { return mDown; }
  public boolean left () { return mLeft; }
  public boolean right () { return mRight; }
  public boolean fire () { return mFire; }
  public boolean selfDestruct () { return mSelfDestruct; }
  public boolean finished () { return mFinished; }



  protected Ship mShip = null;

  // fire should be pressed
  protected boolean mFire;

  // the ship should go left, right, up, down
  protected boolean mLeft;
  protected boolean mRight;
  protected boolean mUp;
  protected boolean mDown = false;

  // the ship should commit suicide immediately
  protected boolean mSelfDestruct;

  // the ship is in its target position -- time to fly off the screen
  protected boolean mFinished;

}
