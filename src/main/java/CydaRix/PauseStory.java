/*
 * Shows a pause screen over another story: the first call to advance freezes every sprite and puts
 * the three centred words CLICK, TO, PLAY on screen, and later calls return null until
 * Env.paused() turns false, when the words are removed, sprites resume and the saved story is
 * returned.
 */
package CydaRix;

import java.util.LinkedList;

/**
 * Pauses the game
 */
public class PauseStory extends Story {
    public PauseStory(Story oldStory) {
	mOldStory = oldStory;
	mPauseText = null;
    }
    
    @Override
    public Story advance(LinkedList<StoryEvent> storyEvents,
	    SpriteManager spriteManager) {
	// A null array marks the first call since construction or since the last resume, so the words
	// are built and added only once per pause.
	if (mPauseText == null) {
	    spriteManager.disableAdvanceForAll();
	    mPauseText = new ChunkyText[3];
	    mPauseText[0] = new ChunkyText(kTextScreenLayer, Env.screenWidth()/2, Env.screenHeight()/2 - kTextDelta, new StringBuffer("CLICK"), kTextScale);
	    mPauseText[1] = new ChunkyText(kTextScreenLayer, Env.screenWidth()/2, Env.screenHeight()/2, new StringBuffer("TO"), kTextScale);
	    mPauseText[2] = new ChunkyText(kTextScreenLayer, Env.screenWidth()/2, Env.screenHeight()/2 + kTextDelta, new StringBuffer("PLAY"), kTextScale);
	    for (ChunkyText t : mPauseText) {
		spriteManager.addSprite(t);
	    }
	}

	// Clearing the array here lets the same object set up the text again if it is reused.
	if (! Env.paused()) {
	    for (ChunkyText t : mPauseText) {
		spriteManager.removeSprite(t);
	    }
	    mPauseText = null;
	    spriteManager.enableAdvanceForAll();
	    return mOldStory;
	}

	return null;
    }
    
    private Story mOldStory;
    private ChunkyText mPauseText[];
    private static final int kTextScreenLayer = 50;
    private static final int kTextDelta = 40;
    private static final float kTextScale = 2.0f;
}
