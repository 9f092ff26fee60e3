package CydaRix;

//===============================================================================================
// Keeps the game loop at a fixed frame rate. When the loop falls behind, the next draw is skipped
// (the game still advances), so the game keeps its speed on a slow machine.
public class TimingControl
{
    private static final int kFramesPerSecond = 30;
    private static final long kFrameNanos = 1000000000L / kFramesPerSecond;
    /**
     * Further behind than this, the schedule starts afresh rather than racing to catch up.
     */
    private static final long kMaxLagNanos = 5*kFrameNanos;

    public TimingControl() {
        reset();
    }


    // Start timing from now, with the statistics cleared.
    public void reset() {
        mFrameStart = System.nanoTime();
        mNextFrame = mFrameStart + kFrameNanos;
        mRunningSlow = false;
        mFrames = mSkippedDraws = mLateFrames = 0;
        mAdvanceNanos = mDrawNanos = 0;
    }

    public boolean gameRunningSlow() { return mRunningSlow; }


    // Note the frame's times, then wait for the start of the next frame.
    public void tick( long nanosAfterAdvance, long nanosAfterDraw, boolean skipDraw ) {
        ++mFrames;
        mAdvanceNanos += nanosAfterAdvance - mFrameStart;
        if ( skipDraw )
            ++mSkippedDraws;
        else
            mDrawNanos += nanosAfterDraw - nanosAfterAdvance;

        long wait = mNextFrame - System.nanoTime();
        if ( wait > 0 ) {
            try {
                Thread.sleep( wait / 1000000L, (int)(wait % 1000000L) );
            }
            catch ( InterruptedException ex ) {
                // The loop is being stopped; it checks for that itself.
            }
        }
        else {
            ++mLateFrames;
        }

        // A late frame skips the next draw, but never two draws running.
        mRunningSlow = !skipDraw && wait < 0;
        long now = System.nanoTime();
        if ( now - mNextFrame > kMaxLagNanos )
            mNextFrame = now;
        mNextFrame += kFrameNanos;
        mFrameStart = now;
    }


    // Print the timing statistics (debug mode only).
    public void report() {
        if ( !Env.debugMode() || mFrames == 0 )
            return;
        long drawn = mFrames - mSkippedDraws;
        System.out.println( "Timing report: " + mFrames + " frames at " + kFramesPerSecond + " per second" );
        System.out.println( "  advance: " + (mAdvanceNanos / mFrames / 1000) + " us per frame" );
        System.out.println( "  draw: " + (drawn > 0 ? mDrawNanos / drawn / 1000 : 0) + " us per drawn frame" );
        System.out.println( "  draws skipped: " + mSkippedDraws + ", late frames: " + mLateFrames );
    }


    private long mFrameStart;
    private long mNextFrame;
    private boolean mRunningSlow;
    private long mFrames;
    private long mSkippedDraws;
    private long mLateFrames;
    private long mAdvanceNanos;
    private long mDrawNanos;
}
