package CydaRix;

// AutoPilotEnter -- auto pilot for the first part of a mission

public class AutoPilotEnter extends AutoPilot {

  public AutoPilotEnter () {
    super ();
  }

  public void update (double xPos, double yPos, double xVel, double yVel) {
    if (xPos < kTargetXPos) {
      mRight = true;
    } else {
      mRight = false;
      // Past x = 15 it finishes only once horizontal speed drops below 3; mFinished never clears.
      if (Math.abs (xVel) < kTargetXVel) {
        mFinished = true;
      }
    }
  }

  private static final int kTargetXPos = 15;
  private static final double kTargetXVel = 3;

}
