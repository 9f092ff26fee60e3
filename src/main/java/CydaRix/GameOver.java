package CydaRix;

import java.awt.Graphics2D;
import java.util.LinkedList;

/**
 * Class that creates the elements for the game over display.
 */
public class GameOver extends Sprite {

    private static final int kScreenLayer = 60;                         // The layer that the text draws to.
    /**
     * The gap between GAME and OVER comes after index 3.
     */
    private static final char[] kLetters = {'G', 'A', 'M', 'E', 'O', 'V', 'E', 'R'};
    private static final int kNumLetters = kLetters.length;              // The number of letters drawn.
    private static final float kLetterScale = 2.0f;                     // The scale to draw the letters.
    private static final int kLetterWidth = Math.round(ChunkyText.kCharacterWidth * kLetterScale);
    private static final int kLetterHeight = Math.round(ChunkyText.kCharacterHeight * kLetterScale);
    private static final int kSpaceWidth = Math.round(kLetterWidth * 0.8f);
    private static final int kMaxTime = 20;                             // Time it takes for the letters to fly into place.
    private static final int kInitialDelay = 30;                        // Time until the letters start moving.
    private static final double kMaxMagnify = 3.0;                      // Spread of the letters when off screen.

    private double[] mXPosFinal;
    private double[] mYPosFinal;
    private double[] mXPos;
    private double[] mYPos;
    private int mTime;

    /**
     * Create.
     */
    public GameOver(int mode) {
        
        // Layer 60 decides where the text draws among the other sprites.
        super(kScreenLayer);    // Inherit from Sprite, setting layer.

        // Get the chunky text ready for use.
        ChunkyText.initialize();

        // Where letters start.
        mXPosFinal = new double[kNumLetters];
        mYPosFinal = new double[kNumLetters];
        mXPos = new double[kNumLetters];
        mYPos = new double[kNumLetters];
        // Centres the span from the first letter's origin to the last letter's origin: 7 * 28 + 22
        // = 218 pixels at scale 2.
        float x = (Env.screenWidth() - kLetterWidth * (kNumLetters - 1) - kSpaceWidth) / 2;
        float y = Env.screenHeight() / 2 - 20;
        for (int k = 0; k < kNumLetters; ++k) {
            mXPosFinal[k] = mXPos[k] = x;
            mYPosFinal[k] = mYPos[k] = y;
            // The extra space width is added only after the fourth letter.
            x += kLetterWidth + (k == 3 ? kSpaceWidth : 0);
        }
        // 50 frames: 30 of delay, then 20 of flight.
        mTime = kMaxTime + kInitialDelay;
    }

    /**
     * Advance in time.
     *
     * @param  addTheseSprites  Add new sprites for the game to handle, or null.
     * @param  killTheseSprites Sprites for the game to kill, or null.
     * @param  newStoryEvents   Any new story events, or null.
     */
    @Override
    public void advance(LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites, LinkedList<StoryEvent> newStoryEvents) {
        // f runs from 2.5 down to 0; while above 1 the letters sit beyond their start points off
        // screen, which makes the delay.
        double f = mTime / (double)kMaxTime;
        for (int k = 0; k < kNumLetters; ++k) {
            double x0 = mXPosFinal[k];
            // The start point is past the right edge, with spacing magnified 3 times about the
            // first letter, so the letters close up as they arrive.
            double x1 = Env.screenWidth() + kLetterWidth + (kMaxMagnify * (x0 - mXPosFinal[0]));
            mXPos[k] = (1.0 - f) * x0 + f * x1;
        }
        // The countdown stops at zero, so f stays 0 afterwards and the sound plays only once, when
        // the letters land.
        if (mTime > 0 && --mTime == 0) {
            Env.sounds().playGameOverSound();
        }
    }

    /**
     * Draw the elements to the graphics device.
     *
     * @param  g2 The graphics device.
     */
    @Override
    public void draw(Graphics2D g2) {

        // Draw letters.
        for (int k = kNumLetters - 1; k >= 0; --k) {
            // Letters draw from last to first, so on overlap earlier letters are drawn over later
            // ones.
            ChunkyText.drawCharacter(g2, (int)Math.round(mXPos[k]), (int)Math.round(mYPos[k]), kLetters[k], kLetterScale, 0.0f);
        }
    }
}
