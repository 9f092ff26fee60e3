package CydaRix;

import java.awt.Graphics2D;
import java.util.LinkedList;

/**
 * Class that creates the character of a bug that flies out of the tunnel.
 */
public class FlyingBug extends Bug {   

    private static final double kMaxSpeedEasy  = 2.0;     // Maximum X-speed on easy.
    private static final double kMaxSpeedHard  = 2.6;     // Maximum X-speed on hardest.
    private static final int kMinPeriod = 60;           // Minimum wobble period.
    private static final int kMaxPeriod = 90;           // Maximum wobble period.
    private static final int kWallMargin = 30;          // Separation from walls.
    private static final int kStateSitting = 0;         // State: bug is sitting on wall.
    private static final int kStateLaunching = 1;       // State: bug is launching off wall.
    private static final int kStateFlying = 2;          // State: bug is cruising along.
    private static final int kLaunchMinDelay = 1;       // Minimum launch delay.
    private static final int kLaunchMaxDelay = 120;     // Maximum launch delay.
    private static final double kLaunchSpeed = 2.0;     // Flying bug Y-speed when launching.
    private static final int kLaunchXStart = 15;        // Distance away from tunnel when launching.
    private static final boolean kShowTrack = false;    // Show the bug track for debugging.

    private Cave mCave;         // The cave.
    private int mState;         // The current state.
    private double mMaxSpeed;   // Maximum absolute speed to the left.
    private double mXSpeed;     // Current speed to the left.
    private double mYStart;     // Y we spawned at.
    private int mTime;          // Time until launch.
    private int mLaunchTime;    // Flight time being launched.
    private WobbleTrack mTrack; // The track along which we wobble.
    private double mTrackXPos;  // Our X-position on the track.

    /**
     * Create a flying bug.
     *
     * @param  cave      The cave.
     * @param  sitting   Whether we spawn sitting on the wall.
     * @param  nastiness How nasty bugs should be [0,1].
     */
    public FlyingBug(Cave cave, boolean sitting, double nastiness) {

        super(cave.getWindow());   // Inherit from Bug.

        assert(cave != null);
        mCave = cave;

        // Calculate the stats based on nastiness.
        assert(nastiness >= 0.0 && nastiness <= 1.0);
        // Blends linearly between easy and hard speeds, e.g. nastiness 0.5 gives 0.5 * 2.0 + 0.5 *
        // 2.6 = 2.3 per frame.
        mMaxSpeed = (1.0 - nastiness) * kMaxSpeedEasy + nastiness * kMaxSpeedHard;

        // Initial X position is as far to the right as possible.
        mXPos = Math.min(Env.screenWidth() + kWallMargin, mCave.getXMax());

        // Create the character.
        double yPos;
        // A sitting bug keeps mYPos on its seat and only uses yPos as the start height of the
        // track it will launch onto.
        if (sitting) {

            // Sitting on the wall.
            mState = kStateSitting;
            // The seat is the smallest floor Y within 12 pixels either side (4 steps of 3), plus
            // 6.
            mYPos = mYStart = getCaveSeat((int)Math.round(mXPos));
            int yMin = getCaveCeiling((int)Math.round(mXPos));
            int yMax = getCaveFloor((int)Math.round(mXPos));
            // The track starts in the half of the flyable band nearer the floor, so the launch
            // climb is short.
            yPos = Env.randomInt((yMin + yMax) / 2, yMax);
            // Zero X-speed while sitting means mTrackXPos stays fixed until launch.
            mXSpeed = 0.0;

            // Pick a random launch time.
            mTime = Env.randomInt(kLaunchMinDelay, kLaunchMaxDelay);

        } else {

            // Already flying.
            mState = kStateFlying;
            mYPos = yPos = Env.randomInt(getCaveCeiling((int)Math.round(mXPos)), getCaveFloor((int)Math.round(mXPos)));
            mXSpeed = mMaxSpeed;
            mTime = 0;
        }
        
        // Create the track to follow.
        mTrack = new WobbleTrack(cave, (int)Math.round(mXPos), (int)Math.round(yPos), Env.randomInt(kMinPeriod, kMaxPeriod), kWallMargin);
        // The track position moves only by the bug's own speed, not by the cave scroll, so it
        // tracks progress along the wobble separately from the screen position.
        mTrackXPos = mXPos;

        // Animation.
        mLaunchTime = 0;
        // Frames 1 and 2 alternate every advance to flutter the wings.
        mImageIndex = 1;

        // Set the collider.
        prepareCollider();
    }

    /**
     * Return our X-velocity.
     */
    @Override
    public double getXVel() {
        // Negative because the bug moves left by the cave scroll plus its own speed, matching the
        // step taken in advance.
        return -(Cave.speed() + mXSpeed);
    }

    /**
     * Return our Y-velocity.
     */
    @Override
    public double getYVel() {
        return 0.0;
    }

    /**
     * Return the lowest cave ceiling near an x position, plus the wall margin.
     */
    private int getCaveCeiling(int x) {
        // Samples 9 points 7 pixels apart (x - 28 to x + 28) so the margin holds over the bug's
        // width, not just at its centre.
        final int n = 4;
        final int dx = 7;
        int y = 0;
        for (int k = -n; k <= n; ++k) {
            int xx = x + k * dx;
            // Samples outside the cave's X range are skipped; if all are skipped the result is
            // just the margin.
            if (xx >= mCave.getXMin() && xx <= mCave.getXMax()) {
                y = Math.max(y, mCave.getYCeiling(xx));
            }
        }
        return y + kWallMargin;
    }

    /**
     * Return the highest cave floor near an x position, minus the wall margin.
     */
    private int getCaveFloor(int x) {
        // Starts at the screen height, so with no sample in range the result is the screen height
        // minus the margin.
        final int n = 4;
        final int dx = 7;
        int y = Env.screenHeight();
        for (int k = -n; k <= n; ++k) {
            int xx = x + k * dx;
            if (xx >= mCave.getXMin() && xx <= mCave.getXMax()) {
                y = Math.min(y, mCave.getYFloor(xx));
            }
        }
        return y - kWallMargin;
    }

    /**
     * Return the point on the floor we could sit on.
     */
    private int getCaveSeat(int x) {
        // A narrower window (plus or minus 12 pixels) than the flying bounds, so the seat follows
        // the local floor shape.
        final int n = 4;
        final int dx = 3;
        int y = Env.screenHeight();
        for (int k = -n; k <= n; ++k) {
            int xx = x + k * dx;
            if (xx >= mCave.getXMin() && xx <= mCave.getXMax()) {
                y = Math.min(y, mCave.getYFloor(xx));
            }
        }
        return y + 6;
    }

    /**
     * Advance the bug.
     *
     * @param  addTheseSprites  Add new sprites for the game to handle, or null.
     * @param  killTheseSprites Sprites for the game to kill, or null.
     * @param  newStoryEvents   Any new story events, or null.
     */
    @Override
    public void advance(LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites, LinkedList<StoryEvent> newStoryEvents) {

        mXPos -= Cave.speed() + mXSpeed;
        // Removal waits until the bug is 15 pixels past the left edge so it leaves the screen
        // fully before it is dropped.
        if (mXPos < -kLaunchXStart) {
            
            // Whooshed off left of screen - kill ourself.
            killTheseSprites.add(this);
            return;
        }
        mTrackXPos -= mXSpeed;

        switch (mState) {

            // Sitting on the wall.
            case kStateSitting:
                // mTime starts at 1 or more, so the decrement reaches zero exactly once.
                if (--mTime == 0) {

                    // Time to launch. Get the time to fly.
                    mState = kStateLaunching;
                    // Launch duration is the climb distance at 2 pixels per frame, e.g. a 100
                    // pixel climb takes 50 frames.
                    double dy = mYStart - mTrack.getY((int)Math.round(mTrackXPos));
                    mLaunchTime = (int)Math.round(dy / kLaunchSpeed);
                    mTime = mLaunchTime;
                }
                break;

            // Tearing away from the wall.
            case kStateLaunching:
                // h runs from 0 on the first launch frame towards 1; smooth-step (3h^2 - 2h^3)
                // eases out of the seat and into the track, e.g. h = 0.5 gives f = 0.5.
                double h = (double)(mLaunchTime - mTime) / mLaunchTime;
                double f = h * h * (3.0 - 2.0 * h);    // Smooth-step.
                // The target is re-read from the track every frame because mTrackXPos moves once
                // X-speed builds up.
                mYPos = (1.0 - f) * mYStart + f * mTrack.getY((int)Math.round(mTrackXPos));

                // Speed.
                if (mTime < kLaunchXStart) {
                    // Guards the division below against a zero frame count.
                    assert(mTime > 0);
                    double ds = Math.max(0, mMaxSpeed - mXSpeed);
                    mXSpeed += ds / mTime;
                }
                if (--mTime == 0) {

                    // Finished launching, now flying.
                    mState = kStateFlying;
                    // Pins the speed exactly, removing any rounding left by the ramp.
                    mXSpeed = mMaxSpeed;
                }
                break;

            // Flying.
            case kStateFlying:
                mYPos = mTrack.getY((int)Math.round(mTrackXPos));
                break;

            default:
                assert(false);
                break;
        }

        // Flutter wings.
        if (mImageIndex == 1) {
            mImageIndex = 2;
        } else if (mImageIndex == 2) {
            mImageIndex = 1;
        }

        // The collider is rebuilt after the move so collisions use this frame's position.
        prepareCollider();
    }

    /**
     * Draw ourself to the graphics device.
     *
     * @param  g2 The graphics device.
     */
    @Override
    public void draw(Graphics2D g2) {

        // Draw bug.
        super.draw(g2);
    }
}
