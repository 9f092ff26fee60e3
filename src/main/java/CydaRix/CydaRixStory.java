package CydaRix;

import java.util.Iterator;
import java.util.LinkedList;

public class CydaRixStory extends Story {

    // advance plot
    private static final int kTimeSittingBugsStart	= 0;
    /**
     * These are not in time order and are matched with ==, so each cue fires only on the tick the
     * timer equals it. Several share a tick: 2160 stops the descent and fixes the track level
     * high, and 2430 brings the boss and its roar.
     */
    private static final int kTimeEnterCave         = 840;
    private static final int kTimeSittingBugsEnd	= 780;
    private static final int kTimeFlyingBugsStart	= 990;
    private static final int kTimeStartCollapse     = 1740;
    private static final int kTimeFlyingBugsEnd		= 1710;
    private static final int kTimeStartDescent      = 1770;
    private static final int kTimeHangingGrubsStart	= 1860;
    private static final int kTimeStopDescent       = 2160;
    private static final int kTimeHangingGrubsStop	= 2220;
    private static final int kTimeFixLevelA         = 2160;
    private static final int kTimeStartPit          = 2400;
    private static final int kTimeMeetBoss          = 2430;
    private static final int kTimeBossNoise         = 2430;
    private static final int kTimeFixLevelB         = 2490;
    private static final int kTimeMidPit            = 2600;
    private static final int kTimeStopPit           = 2665;
    private static final int kTimeAutoPilotOn       = 2830;
    private static final int kTimeEndText           = 2875;
    private static final int kTimeAlmostEndText     = 2845;

    // respawn
    private static final int kRespawnWipeTime   = 30;
    private static final int kRespawnTime       = 80;
    private static final int kShipStartYPos1    = 80;
    private static final int kShipStartYPos2    = kShipStartYPos1 + 60;
    
    // flying bug production
    private static final int kMinFlyingBugTime          = 20;
    private static final int kMaxFlyingBugTimeEasy      = 80;
    private static final int kMaxFlyingBugTimeHard      = 40;
    private static final int kMinFlyingBugInterval      = 3;
    private static final int kMaxFlyingBugInterval      = 5;
    private static final int[] kFlyingBugDifficulty     = {50, 110, 160, 200, 240};
    
    // grub production
    private static final int kMinGrubTime               = 15;
    private static final int kMaxGrubTime               = 30;
    private static final int kMinGrubInterval           = 2;
    private static final int kMaxGrubInterval           = 8;
    private static final int kMinGrubPopulation         = 2;
    private static final int kMaxGrubPopulation         = 5;
    
    private static final int kMinSittingBugTime         = 5;
    private static final int kMaxSittingBugTimeEasy     = 20;
    private static final int kMaxSittingBugTimeHard     = 8;
    private static final int kSittingBugMargin          = 6;
    
    private static final int kMinHangingGrubTimeEasy    = 15;
    private static final int kMinHangingGrubTimeHard    = 5;
    private static final int kMaxHangingGrubTimeEasy    = 50;
    private static final int kMaxHangingGrubTimeHard    = 20;
    
    // difficulty
    private static final double kDifficultyScreenFraction       = 0.5;
    private static final int kDifficultyNumStrips               = 7;
    private static final int kDifficultyPrevTooSoon             = 40;
    private static final int kDifficultyPrevPenalty             = 100;
    
    // scrolling
    private static final double kBackgroundParallax     = 0.75;
    
    // end of level bonus
    private static final int kEndOfLevelScore           = 1000;
    
    private static final int kHardestLevel = 4;
    
    private Background mBackground;
    private Cave mCave;
    private Score mScore;
    private LifeCounter mLifeCounter;
    private int mFlyingBugDelay;
    private int mFlyingBugNumber;
    private int mFlyingBugPreviousTime;
    private int mFlyingBugPreviousNumber;
    private int mSittingBugDelay;
    private int mGrubDelay;
    private int mGrubNumber;
    private int mHangingGrubDelay;
    private int mGameTimer;
    private int mRespawnDelay;
    private int mScoreToBeAdded;
    private int mStage; // 0 intro, 1 sitting bugs, 2 flying bugs, 3 hanging grubs, 4 boss, 5 end of level
    private int mLevel;
    private double mNastiness; // 0 = easy level, 1 = hardest level

    /**
     * 1 clears the last game, 2 is the title, 3 is the title with the press key message, 4 is a
     * short pause before play, 5 is play, 6 is game over, 7 removes game over, 8 shows the hi
     * scores, 9 is the hi scores with the press key message, and 10 removes score and lives.
     */
    protected int mFrontEndState;  //what's going on in the game
    protected int mFrontEndTimer;  //timer for state transitions
    
    // ///////////////////////////////////////////////////////////////////////
    // TEXT MESSAGES
    // ///////////////////////////////////////////////////////////////////////
    
    protected static final int kTextScreenLayer = 40;
    
    protected static final StringBuffer kAnyKeyString1 =
        new StringBuffer("PRESS ANY KEY TO PLAY");
    protected static final StringBuffer kAnyKeyString2 =
        new StringBuffer("CLICK TO PLAY");
    
    protected GameOver mGameOver = null;
    protected HiScores mHiScores = null;
    
    protected ChunkyText mTitleText1 = null;
    protected ChunkyText mTitleText2 = null;
    protected ChunkyText mPressKeyText = null;

    // ///////////////////////////////////////////////////////////////////////
    // HIGH SCORE PERSISTENCE
    // ///////////////////////////////////////////////////////////////////////
    
    protected static final String kSaveFileName = "StarBugs_scores";
    
    // ///////////////////////////////////////////////////////////////////////
    // PAUSE BEHAVIOUR
    // ///////////////////////////////////////////////////////////////////////
    
    protected boolean mPaused;   // true when paused

    // do we need to show key guide?
    protected boolean mNeedKeyGuide;
    
    // should the player's ship make a sound?
    protected boolean mShipSound;
    
    // ///////////////////////////////////////////////////////////////////////
    // //////  public static void initialize() ///////////////////////////////
    // ///////////////////////////////////////////////////////////////////////
    
    public static void initialize() {
        Bomb.initialize();
        BombBlast.initialize();
        Boss.initialize();
        BossSpit.initialize();
        BossTail.initialize();
        Bug.initialize();
        ChunkyText.initialize();
        EndText.initialize();
        Grub.initialize();
        HiScores.initialize();
        KeyGuide.initialize();
        LifeCounter.initialize();
        Ship.initialize();
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // //////  public CydaRixStory() //////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////
    
    public CydaRixStory() {
        // initialize sprite classes
        initialize();
        
        // load the hiscores
        mHiScores = new HiScores();
        mHiScores.deserialize(Storage.load(kSaveFileName));

        // make sure game over will drop down as soon as started
        mFrontEndState = 1;
        mFrontEndTimer = 0;
        // Starting paused makes the first press key message read CLICK TO PLAY.
        mPaused = true;
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // //////  public Story advance(LinkedList storyEvents, SpriteManager sprites) 
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public Story advance(LinkedList<StoryEvent> storyEvents, SpriteManager spriteManager) {
        // State 5 is the game itself. Every other value is a front-end screen.
        if (mFrontEndState == 5) 
            return advanceGame(storyEvents, spriteManager);
        else
            return advanceFrontEnd(storyEvents, spriteManager);
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // //////  public Story advanceGame(LinkedList storyEvents, SpriteManager sprites)
    // ///////////////////////////////////////////////////////////////////////

    public Story advanceGame(LinkedList<StoryEvent> storyEvents, SpriteManager spriteManager) {
        // en masse pause
        mPaused = Env.paused();
        if(mPaused)
            return new PauseStory(this);
        
        // pay attention to events that affect current gameplay
        for(Iterator<StoryEvent> it = storyEvents.iterator(); it.hasNext();) {   
            StoryEvent event = it.next();
            
            // should be no game begins event at this point
            if(event instanceof Story.EventGameBegins) {
                // With assertions off, the event is just dropped.
                assert (false);
                it.remove();
            }
            
            // ship lost, decrement lives
            if(event instanceof Ship.EventShipDestroyed) {
                // check for player's death before the end of the level
                if (mStage < 5) {
                    mLifeCounter.decrement();
                    // Lives are only lost before the end of the level.
                    if (mLifeCounter.noneLeft()) {
                        // stop the cave progressing
                        mCave.stopCeiling();
                        mCave.stopDescent();
                        mCave.stopCollapse();
                        mCave.unfixTrackLevel();
                        mCave.stopPit();

                        // game over appears
                        mFrontEndState = 6;
                    }
                    else {
                        mRespawnDelay = kRespawnTime;
                        // play the ship sound again
                        mShipSound = true;
                    }
                }
                else {
                    // After the end of the level, losing the ship costs no life. It only starts
                    // the respawn that moves on to the next level.
                    mRespawnDelay = kRespawnTime;
                    // no ship sound at end-of-level
                    mShipSound = false;
                }
                
                it.remove();
            }
         
            // bomb score
            if(event instanceof BombBlast.EventBombScore) {
                // add the points
                int points = ((BombBlast.EventBombScore)event).points();
                mScore.add(points);
                
                it.remove();
            }
        }
        
        // scroll cave
        int dy = mCave.amountToShiftY();
        // slow down when appropriate
        if(dy != 0 && mRespawnDelay > 0) {
            // start going slower if the screen is about to stop
            double t0 = kRespawnTime - kRespawnWipeTime;
            double t1 = kRespawnTime;
            // f falls from 1 to 0 as mRespawnDelay falls from 80 to 50, so the scroll cap is 2 at
            // first, 1 from 65, and 0 from 50 on. At 65, f = 0.5 and ceil(1.0) gives 1. The
            // cave stands still from the tick the wipe is created until the new ship arrives.
            double f = Math.min(1.0, Math.max(0.0, (mRespawnDelay - t0) / (t1 - t0))); // 1 to 0
            int maxDy = (int) Math.ceil(2.0 * f);
            // deal with negatives!
            if(dy > maxDy) dy = maxDy;
            if(dy < -maxDy) dy = -maxDy;
        }

        if(dy != 0)
            for (Sprite s : spriteManager.list()) {
                // Only the cave, enemies and bomb blasts move with the cave. The ship, background
                // and text sprites are not shifted.
                if(s instanceof Cave)
                    ((Cave) s).shiftY(dy);
                else if(s instanceof Enemy)
                    ((Enemy) s).shiftY(dy);
                else if(s instanceof BombBlast)
                    ((BombBlast) s).shiftY(dy);
            }
        
        // The background moves at 0.75 of the cave's speed, with the vertical shift reversed in
        // sign, to give parallax.
        mBackground.setScrollSpeed(kBackgroundParallax * Cave.speed(), -kBackgroundParallax * dy);
        
        // deal with respawning ship
        if(mRespawnDelay == kRespawnTime - kRespawnWipeTime) {
            // new wiper
            Wipe wipe = new Wipe();
            spriteManager.addSprite(wipe);
            
            // adjust game level
            boolean addLevelText = false;
            // Stage 5 is only left here: the ship is destroyed after the end text, and the respawn
            // that follows starts the next level at stage 1.
            if(mStage == 5) {
                mStage = 1;
                mLevel++;
                // Nastiness is (level - 1) / 3, clamped to [0, 1]. Level 1 gives 0, level 2 gives
                // about 0.333 and level 4 gives 1. Level 5 and later stay at 1.
                mNastiness = Math.max(0.0, Math.min(1.0, (double)(mLevel - 1) / (double)(kHardestLevel - 1)));
                addLevelText = true;
                if(Env.debugMode())
                    System.out.println("level " + mLevel);
            }
            
            // hack up a new cave
            prepareNewCave(spriteManager, wipe.getRightWindow());
            
            // level number
            if(addLevelText)
                spriteManager.addSprite(new LevelText(mLevel, wipe.getRightWindow()));
        }

        // The short-circuit stops the delay at zero when no respawn is pending. The ship is added
        // only on the tick it reaches zero.
        if(mRespawnDelay > 0 && --mRespawnDelay == 0) {
            // player's ship
            int y = ((mStage == 3) ? kShipStartYPos2 : kShipStartYPos1);
            boolean keyGuide = mNeedKeyGuide && (mStage == 0);
            spriteManager.addSprite(new Ship(y, keyGuide, mShipSound, mCave.getWindow()));
        }

        // check for premature end of game
        boolean gameOn = (spriteManager.findSpriteOfType(Ship.class) != null);
        
        // advance game timer if ship being played with
        if(mStage > 0 && gameOn) mGameTimer++;
        
        // ///////////////////////////////////////////////////////////////
        // advance level
        // ///////////////////////////////////////////////////////////////
        
        if(mGameTimer == kTimeEnterCave && gameOn) {
            mCave.startCeiling();
        }
        if(mGameTimer == kTimeStartCollapse && gameOn) {
            mCave.startCollapse();
        }
        if(mGameTimer == kTimeStartDescent && gameOn) {
            mCave.startDescent();
        }
        if(mGameTimer == kTimeStopDescent && gameOn) {
            mCave.stopDescent();
        }
        if(mGameTimer == kTimeFixLevelA && gameOn) {
            mCave.fixTrackLevelHigh();
        }
        if(mGameTimer == kTimeStartPit && gameOn) {
            mCave.startPit();
        }
        if(mGameTimer == kTimeFixLevelB && gameOn) {
            mCave.fixTrackLevelLow();
        }
        if(mGameTimer == kTimeMidPit && gameOn) {
            mCave.midPit();
        }
        if(mGameTimer == kTimeStopPit && gameOn) {
            mCave.stopPit();
        }

        // The autopilot takes over 45 ticks before the end text appears.
        if(mGameTimer == kTimeAutoPilotOn && gameOn) {
            Ship player = (Ship)spriteManager.findSpriteOfType(Ship.class);
            if(player != null)
                player.setAutoPilot(new AutoPilotExit());
        }

        if(mGameTimer == kTimeAlmostEndText && gameOn) {
            Env.sounds().playAlmostCompleteSound();
        }

        if(mGameTimer == kTimeEndText && gameOn) {
            spriteManager.addSprite(new EndText(mCave.getWindow()));

            // hack: sound effect
            Env.sounds().playMissionCompleteSound();
            
            // add end of level score
            mScoreToBeAdded = kEndOfLevelScore;
            
            // add a life
            if (mLevel <= kHardestLevel) {
                mLifeCounter.increment();
            }
        }

        // The bonus is paid 8 points per tick, so 1000 points take 125 ticks.
        if(mScoreToBeAdded > 0) {
            // add score little by little
            int dScore = Math.min(8, mScoreToBeAdded);
            mScore.add(dScore);
            mScoreToBeAdded -= dScore;
        }

        // advance stage
        if(mStage < 1 && 
           spriteManager.findSpriteOfType(BombBlast.class) != null &&
           spriteManager.findSpriteOfType(Ship.class) != null)
        {
            mStage = 1;
            if(Env.debugMode()) System.out.println("stage 1");
        }
        if(mStage < 2 && mGameTimer >= kTimeFlyingBugsStart) {
            mStage = 2;
            if(Env.debugMode()) System.out.println("stage 2");
        }
        if(mStage < 3 && mGameTimer >= kTimeHangingGrubsStart) {
            mStage = 3;
            if(Env.debugMode()) System.out.println("stage 3");
        }
        if(mStage < 4 && mGameTimer >= kTimeMeetBoss) {
            mStage = 4;
            if(Env.debugMode()) System.out.println("stage 4");
        }
        // Stage 5 needs the timer to be exactly 2875, the same tick the end text and bonus are
        // added.
        if(mStage < 5 && mGameTimer == kTimeEndText) {
            mStage = 5;
            if(Env.debugMode()) System.out.println("stage 5");
        }
        
        // ///////////////////////////////////////////////////////////////
        // regular opponents
        // ///////////////////////////////////////////////////////////////
        
        if(mStage == 0 || mGameTimer < kTimeStartCollapse) addNewGrubs(spriteManager);
        if(mStage > 0 && mGameTimer > kTimeSittingBugsStart &&
           mGameTimer < kTimeSittingBugsEnd) addNewSittingBugs(spriteManager);
        if(mStage > 0 && mGameTimer >= kTimeFlyingBugsStart && 
           mGameTimer < kTimeFlyingBugsEnd) addNewFlyingBugs(spriteManager);
        if(mStage > 0 && mGameTimer > kTimeHangingGrubsStart &&
           mGameTimer < kTimeHangingGrubsStop) addNewHangingGrubs(spriteManager);

        // ///////////////////////////////////////////////////////////////
        // boss monster
        // ///////////////////////////////////////////////////////////////
        
        if(mGameTimer == kTimeMeetBoss && gameOn) spriteManager.addSprite(new Boss(mNastiness, null));
        if(mGameTimer == kTimeBossNoise && gameOn) Env.sounds().playBossRoarSound();
    
        // return null means stay here
        return null;
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // //////  public Story advanceFrontEnd(LinkedList storyEvents, SpriteManager sprites)
    // ///////////////////////////////////////////////////////////////////////

    public Story advanceFrontEnd(LinkedList<StoryEvent> storyEvents, SpriteManager spriteManager) {
        // //////////////////////////////////////////////////////////////////
        // deal with events
        // //////////////////////////////////////////////////////////////////

        // pay attention to events that affect front end
        for (Iterator<StoryEvent> it = storyEvents.iterator(); it.hasNext();) {
            StoryEvent event = it.next();
            
            // game begins event
            if (event instanceof Story.EventGameBegins) {
                // mCave and mBackground are created only by prepareNewStory, which is called here.
                mFrontEndState = 2;
                mFrontEndTimer = 0;
                prepareNewStory(spriteManager);
                
                // hack, force sound system to start now
                Env.sounds().initialize();
                
                // forget mouse/key press should we see one later
                Env.keys().reset();
            
                // remove from list
                it.remove();
            }
            
            // remove irrelevant events
            if ((event instanceof Ship.EventShipDestroyed) || (event instanceof BombBlast.EventBombScore))
                it.remove();
        }
        
        // watch for pause over and no key/mouse event
        boolean newPaused = Env.paused();
        if(newPaused != mPaused) {
            // check for end-of-pause
            if(mPaused && !newPaused) Env.keys().forceKeyPress();
            // advance paused state
            mPaused = newPaused;
            
            // alter press any key message...
            if(mPressKeyText != null)
                mPressKeyText.setMessage(mPaused ? kAnyKeyString2 : kAnyKeyString1);
        }
        
        // ///////////////////////////////////////////////////////////////////
        // front end operation
        // ///////////////////////////////////////////////////////////////////

        assert (mFrontEndState >= 1 && mFrontEndState <= 10);
        assert (mFrontEndTimer >= 0);

        // ///////////////////////////////////////////////////////////////////
        // front_end_state 1, remove leftovers of the previous game
        // ///////////////////////////////////////////////////////////////////
        
        if (mFrontEndState == 1) {
            // remove game over, score and lives, then go to the title
            if (mFrontEndTimer == 0) {
                if (mGameOver != null) spriteManager.removeSprite(mGameOver);
                if (mScore != null) spriteManager.removeSprite(mScore);
                if (mLifeCounter != null) spriteManager.removeSprite(mLifeCounter);
                mGameOver = null;
                mScore = null;
                mLifeCounter = null;
                mFrontEndTimer = 15;
            } 
            else if (--mFrontEndTimer == 0) {
                mFrontEndState = 2;
                mFrontEndTimer = 0;
            }
        }
        
        // ///////////////////////////////////////////////////////////////////
        // front_end_state 2, title text
        // ///////////////////////////////////////////////////////////////////
        
        if (mFrontEndState == 2) {
            // initialize front end
            if (mFrontEndTimer == 0) {
                if(mTitleText1 == null) makeNewTitleText();
                spriteManager.addSprite(mTitleText1);
                spriteManager.addSprite(mTitleText2);
                
                Env.keys().reset();
                mFrontEndTimer = 40;
            } 
            else if (!mCave.ceilingIsVisible() && --mFrontEndTimer == 0) {
                mFrontEndState = 3;
                mFrontEndTimer = 0;
            }
            
            // take note of mouse click shutting down this phase
            if (!mCave.ceilingIsVisible() && Env.keys().anySinceReset() && !mPaused) {
                mFrontEndState = 4;
                mFrontEndTimer = 0;
                spriteManager.removeSprite(mTitleText1);
                spriteManager.removeSprite(mTitleText2);
                mTitleText2 = null;
                mTitleText1 = null;
            }
        }
    
        // ///////////////////////////////////////////////////////////////////
        // front_end_state 3, title text with press key message
        // ///////////////////////////////////////////////////////////////////
    
        if (mFrontEndState == 3) {
            // show press key message
            if (mFrontEndTimer == 0) {
                if(mPressKeyText == null) makePressKeyText();
                spriteManager.addSprite(mPressKeyText);
                
                Env.keys().reset();
                mFrontEndTimer = 1;
            }

            // start game on key press
            if (Env.keys().anySinceReset() && !mPaused) {
                mFrontEndState = 4;
                mFrontEndTimer = 0;
                spriteManager.removeSprite(mTitleText1);
                spriteManager.removeSprite(mTitleText2);
                spriteManager.removeSprite(mPressKeyText);
                mTitleText2 = null;
                mTitleText1 = null;
            }
        }

        // ///////////////////////////////////////////////////////////////////
        // front_end_state 4, short pause, then start a new game
        // ///////////////////////////////////////////////////////////////////

        if (mFrontEndState == 4) {
            // start the pause
            if (mFrontEndTimer == 0) {
                mFrontEndTimer = 15;
            } 
            
            else if (--mFrontEndTimer == 0) {
                // jump into game mode
                mFrontEndState = 5;
                mFrontEndTimer = 0;
                prepareNewGame(spriteManager);

                // forget mouse/key press should we see one later
                Env.keys().reset();
            }
        }
        
        // ///////////////////////////////////////////////////////////////////
        // front end 6, game over and high scores
        // ///////////////////////////////////////////////////////////////////

        if (mFrontEndState == 6) {
            // display game over
            if (mFrontEndTimer == 0) {
                // add score, and save it now so that a game closed during GAME OVER keeps it
                mHiScores.update(mScore.getValue());
                Storage.save(kSaveFileName, mHiScores.serialize());

                if(mGameOver == null)
                    mGameOver = new GameOver(1);

                spriteManager.addSprite(mGameOver);

                // no key guide once the player has scored enough
                if(mScore.getValue() > kEndOfLevelScore) 
                    mNeedKeyGuide = false;

                mFrontEndTimer = 100;
            } else if (--mFrontEndTimer == 0) {
                // The hi score screens are skipped when the table is empty. State 1 then clears
                // game over, score and lives and goes back to the title.
                mFrontEndState = (mHiScores.size() > 0 ? 7 : 1);
                mFrontEndTimer = 0;
            }
        }

        // ///////////////////////////////////////////////////////////////////
        // front_end_state 7, remove game over
        // ///////////////////////////////////////////////////////////////////

        if (mFrontEndState == 7) {
            if (mFrontEndTimer == 0) {
                spriteManager.removeSprite(mGameOver);
                mGameOver = null;
                mFrontEndTimer = 15;
            } 
            else if (--mFrontEndTimer == 0) {
                mFrontEndState = 8;
                mFrontEndTimer = 0;
            }
        }
        
        // ///////////////////////////////////////////////////////////////////
        // front_end_state 8, displaying hi scores
        // ///////////////////////////////////////////////////////////////////

        if (mFrontEndState == 8) {
            if (mFrontEndTimer == 0) {
                spriteManager.addSprite(mHiScores);
                
                // save hiscores
                Storage.save(kSaveFileName, mHiScores.serialize());
                
                Env.keys().reset();
                mFrontEndTimer = 20;
            } 
            else if (!mCave.ceilingIsVisible() && --mFrontEndTimer == 0) {
                mFrontEndState = 9;
                mFrontEndTimer = 0;
            }
        }
    
        // ///////////////////////////////////////////////////////////////////
        // front_end_state 9, message for hi scores
        // ///////////////////////////////////////////////////////////////////
    
        if (mFrontEndState == 9) {
            if (mFrontEndTimer == 0) {
                // message for continue
                makePressKeyText();
                spriteManager.addSprite(mPressKeyText);

                // forget mouse/key press should we see one later
                Env.keys().reset();
                mFrontEndTimer = 1;
            }

            // move to game on mouse click
            if (Env.keys().anySinceReset() && !mPaused) {
                mFrontEndState = 10;
                mFrontEndTimer = 0;
                spriteManager.removeSprite(mPressKeyText);
                spriteManager.removeSprite(mHiScores);
                
                // might have a game over up
                if(mGameOver != null) {
                    spriteManager.removeSprite(mGameOver);
                    mGameOver = null;
                }
            }
        }

        // ///////////////////////////////////////////////////////////////////
        // front_end_state 10, remove score and lives
        // ///////////////////////////////////////////////////////////////////

        if (mFrontEndState == 10) {
            if (mFrontEndTimer == 0) {
                spriteManager.removeSprite(mScore);
                spriteManager.removeSprite(mLifeCounter);
                mFrontEndTimer = 15;
            } 

            // then start a new game
            else if (--mFrontEndTimer == 0) {
                // After the hi scores, play restarts through the pause without showing the title
                // again.
                mFrontEndState = 4;
                mFrontEndTimer = 0;
            }
        }

        // ///////////////////////////////////////////////////////////////////
        // end front end operation
        // ///////////////////////////////////////////////////////////////////
        
        // scroll the cave
        int dy = mCave.amountToShiftY();
        if(dy != 0)
            for (Sprite s : spriteManager.list()) {
                if(s instanceof Cave)
                    ((Cave) s).shiftY(dy);
                else if(s instanceof Enemy)
                    ((Enemy) s).shiftY(dy);
                else if(s instanceof BombBlast)
                    ((BombBlast) s).shiftY(dy);
            }
        
        mBackground.setScrollSpeed(kBackgroundParallax * Cave.speed(), -kBackgroundParallax * dy);
        
        // /////////////////////////////////////////////////////////////////////////
        // sprite generation
        // /////////////////////////////////////////////////////////////////////////
    
        // grubs on the ground
        if (mStage <= 2 || mFrontEndState != 6) addNewGrubs(spriteManager);

        // return null means stay
        return null;
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // //////  private void prepareNewStory(SpriteManager sprites)
    // ///////////////////////////////////////////////////////////////////////

    private void prepareNewStory(SpriteManager spriteManager) {
        mLevel = 1;
        mNastiness = 0.0;
        mStage = 0;

        // The key guide is shown until a game scores above the level bonus.
        mNeedKeyGuide = true;

        // background
        mBackground = new Background();
        mBackground.setScrollSpeed(kBackgroundParallax * Cave.speed(), 0.0);
        spriteManager.addSprite(mBackground);
        
        // cave
        prepareNewCave(spriteManager, null);
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // //////  private void prepareNewGame(SpriteManager sprites)
    // ///////////////////////////////////////////////////////////////////////

    private void prepareNewGame(SpriteManager spriteManager) { 
        mLevel = 1;
        mNastiness = 0.0;
        mStage = 0;
        mGameTimer = 0;
        
        // ships
        spriteManager.addSprite(new Ship(kShipStartYPos1, mNeedKeyGuide, true, null));
    
        // score
        if(mScore == null) mScore = new Score();
        // Score and lives must already be off the sprite list, removed in state 1 or 10. The same
        // objects are then reused, after being reset.
        assert (spriteManager.findSpriteOfType(Score.class) == null);
        spriteManager.addSprite(mScore);
        mScore.reset();
        mScoreToBeAdded = 0;
    
        // lives
        if(mLifeCounter == null) mLifeCounter = new LifeCounter();
        assert (spriteManager.findSpriteOfType(LifeCounter.class) == null);
        spriteManager.addSprite(mLifeCounter);
        // Every game starts with 3 lives.
        mLifeCounter.set(3);
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // //////  private void prepareNewCave(SpriteManager sprites)
    // ///////////////////////////////////////////////////////////////////////

    private void prepareNewCave(SpriteManager spriteManager, SpriteWindow window) { 
        // create the cave
        mCave = new Cave(window, mStage);
        spriteManager.addSprite(mCave);

        // add a few grubs so ship does not start alone
        boolean addSomeGrubs = false;
        
        // set timer
        switch(mStage) {
            case 0:
            case 1:
                // For stages 0 and 1 the clock restarts 50 ticks before zero. The other stages
                // resume one tick before their cue, or 60 ticks before it for the pit. The timer
                // only counts once the ship is back, so the next increment gives 840
                // (startCeiling) or 1740 (startCollapse), and the pit reruns from 2340.
                mGameTimer = -50;
                addSomeGrubs = true;
                break;
            case 2:
                mGameTimer = kTimeEnterCave - 1;
                addSomeGrubs = true;
                break;
            case 3:
                mGameTimer = kTimeStartCollapse - 1;
                addSomeGrubs = true;
                break;
            case 4:
                mGameTimer = kTimeStartPit - 60;
                break;
            default:
                assert(false);
        }

        // add some grubs
        if(addSomeGrubs)
            for(int k = 0; k < 8; k++) {
                spriteManager.addSprite(new Grub(mCave, false, false));
            }

        // reset production controls
        mFlyingBugNumber = 0;
        mFlyingBugDelay = 0;
        mFlyingBugPreviousNumber = 0;
        mFlyingBugPreviousTime = 0;
        mSittingBugDelay = 0;
        mGrubNumber = 0;
        mGrubDelay = 0;
        mHangingGrubDelay = 0;
    }

    // /////////////////////////////////////////////////////////////////////////
    // /////////// added new fighters if necessary  ////////////////////////////
    // /////////////////////////////////////////////////////////////////////////

    protected void addNewFlyingBugs(SpriteManager spriteManager) {
        assert (mFlyingBugDelay >= 0);
        assert (mFlyingBugNumber >= 0);
        assert (mFlyingBugPreviousTime >= 0);
        assert (mFlyingBugPreviousNumber >= 0);
        
        // record flying bug history
        mFlyingBugPreviousTime++;
        
        // delay before a new batch of flying bugs
        if(mFlyingBugDelay > 0) {
            mFlyingBugDelay--;
            return;
        }
        
        // need a batch of flying bugs
        if(mFlyingBugNumber == 0) {
            // difficulty rating decides number of bugs
            int difficulty = difficultyRating();
        
            // easier than easiest case?
            if(difficulty < kFlyingBugDifficulty[0]) {
                mFlyingBugDelay = kMinFlyingBugTime;
                return;
            }
                
            // number of bugs
            mFlyingBugNumber = 0;
            // The bug count is the number of thresholds the rating reaches. A rating of 170 passes
            // 50, 110 and 160, so the batch has 3 bugs. Below 50, no batch is made and the check
            // is repeated after 20 ticks.
            for(int k = 0; k < kFlyingBugDifficulty.length; k++)
                if(difficulty >= kFlyingBugDifficulty[k])
                    mFlyingBugNumber++;
            assert(mFlyingBugNumber > 0);

            // previous bugs
            mFlyingBugPreviousNumber = mFlyingBugNumber;
        }
            
        // add a bug
        spriteManager.addSprite(new FlyingBug(mCave, false, mNastiness));
        Env.sounds().playBugAttackSound();
        mFlyingBugPreviousTime = 0;
                
        // reduce number to go this time
        if(--mFlyingBugNumber == 0) {
            // last bug, have to wait before next sequence
            int maxFlyingBugTime = (int) Math.round((1.0 - mNastiness) * kMaxFlyingBugTimeEasy + mNastiness * kMaxFlyingBugTimeHard);
            mFlyingBugDelay = Env.randomInt(kMinFlyingBugTime, maxFlyingBugTime);
        }
        else {
            // another bug coming
            mFlyingBugDelay = Env.randomInt(kMinFlyingBugInterval, kMaxFlyingBugInterval);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // /////////// added new sitting bugs if necessary /////////////////////////
    // /////////////////////////////////////////////////////////////////////////

    protected void addNewSittingBugs(SpriteManager spriteManager) {
        assert (mSittingBugDelay >= 0);

        // grubs still on the way, do not add a sitting bug yet
        if(mGrubDelay < kSittingBugMargin) return;

        // can add another sitting bug
        if(--mSittingBugDelay <= 0) {
            // The upper bound on the gap between sitting bugs is 20 ticks at nastiness 0, 14 at
            // 0.5 and 8 at 1.
            int maxSittingBugTime = (int) Math.round((1.0 - mNastiness) * kMaxSittingBugTimeEasy + mNastiness * kMaxSittingBugTimeHard);
            spriteManager.addSprite(new SittingBug(mCave, mNastiness));
            mSittingBugDelay = Env.randomInt(kMinSittingBugTime, maxSittingBugTime);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // /////////// added new grubs if necessary ////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////

    protected void addNewGrubs(SpriteManager spriteManager) {
        assert (mGrubDelay >= 0);
        assert (mGrubNumber >= 0);

        // still waiting for the next grub
        if(mGrubDelay > 0) {
            mGrubDelay--;
            return;
        }

        // adding grubs, first time around this grub round      
        if(mGrubNumber == 0)
            mGrubNumber = Env.randomInt(kMinGrubPopulation, kMaxGrubPopulation);
        
        // add a grub
        spriteManager.addSprite(new Grub(mCave, true, false));
            
        // reduce number to go this time
        if(--mGrubNumber == 0) {
            // last grub, have to wait before next sequence
            mGrubDelay = Env.randomInt(kMinGrubTime, kMaxGrubTime);
            // no sitting bugs until after all grubs arrive
            mSittingBugDelay = Math.max(mSittingBugDelay, kSittingBugMargin);
        }
        else {
            // another grub coming soon
            mGrubDelay = Env.randomInt(kMinGrubInterval, kMaxGrubInterval);
            // no sitting bugs until at least after this grub arrives
            mSittingBugDelay = Math.max(mSittingBugDelay, mGrubDelay);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // /////////// added new hanging grubs if necessary ////////////////////////
    // /////////////////////////////////////////////////////////////////////////

    // time between hanging grubs depends on level of nastiness

    protected void addNewHangingGrubs(SpriteManager spriteManager) {
        // mHangingGrubDelay is zeroed by prepareNewCave, so the first hanging grub appears on the
        // first call of a run.
        if(--mHangingGrubDelay <= 0) {
            // reset timers
            double f0 = mNastiness;
            double f1 = 1.0 - mNastiness;
            // At nastiness 1/3, the bounds are round(10 + 1.667) = 12 and round(33.33 + 6.67) = 40
            // ticks.
            int minHangingGrubTime = (int) Math.round(f1 * kMinHangingGrubTimeEasy + f0 * kMinHangingGrubTimeHard);
            int maxHangingGrubTime = (int) Math.round(f1 * kMaxHangingGrubTimeEasy + f0 * kMaxHangingGrubTimeHard);
            // add a hanging grub
            spriteManager.addSprite(new Grub(mCave, true, true));
            mHangingGrubDelay = Env.randomInt(minHangingGrubTime, maxHangingGrubTime);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////
    // /////////// difficulty rating ///////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////
    
    // how much vertical free space is there in the cave to the right of the
    // centre of the screen?
    
    protected int difficultyRating() {
        // scan windows of seven strips from the middle of the screen to the
        // right end of the cave
        int xStart = (int) Math.round(kDifficultyScreenFraction * Env.screenWidth());
        int stripStart = (xStart - mCave.getXMin()) / mCave.getXDelta();
        int stripEnd = (mCave.getXMax() - mCave.getXMin()) / mCave.getXDelta();
        
        // lowest difficulty found
        int dyMin = Env.screenHeight();
        
        // cycle to the right
        for (int k = stripStart; k <= stripEnd - kDifficultyNumStrips + 1; k++) {
            // left edge of this window
            int x0 = mCave.getXMin() + k * mCave.getXDelta();
            int yFloor = Env.screenHeight();
            int yCeiling = 0;
            // search for min floor and max ceiling
            for(int n = 0; n < kDifficultyNumStrips; n++) {
                int x = x0 + n * mCave.getXDelta();
                yFloor = Math.min(yFloor, mCave.getYFloor(x));
                yCeiling = Math.max(yCeiling, mCave.getYCeiling(x));
            }
            // difficulty rating is free space to move vertically
            int dy = Math.max(0, yFloor - yCeiling);
            
            // check against min
            if(dyMin > dy) dyMin = dy;
        }

        // effect on dyMin of recent bug attack
        int prevPenalty = 0;
        if(mFlyingBugPreviousTime < kDifficultyPrevTooSoon) {
            int dt = kDifficultyPrevTooSoon - mFlyingBugPreviousTime;
            // The penalty shrinks linearly as the last flying bug recedes. With 10 ticks since a
            // bug in a batch of 3, dt = 30 and the penalty is 30 * 3 * 100 / 40 = 225. The
            // multiplications come before the division so integer rounding loses little.
            prevPenalty = dt * mFlyingBugPreviousNumber * kDifficultyPrevPenalty / kDifficultyPrevTooSoon;
        }

        // return difficulty rating
        return Math.max(0, dyMin - prevPenalty);
    }

    // ///////////////////////////////////////////////////////////////////////
    // //////  private void makeNewTitleText()
    // ///////////////////////////////////////////////////////////////////////

    private void makeNewTitleText() {
        // The title sprites are created only once and are kept until a key press clears them.
        if(mTitleText1 != null) return;
        
        // scale of the title letters
        float scale = 3.0f;

        // The two words sit 55 pixels above and 5 pixels below the screen's centre, drawn at three
        // times normal size.
        mTitleText1 = new ChunkyText(kTextScreenLayer, Env.screenWidth()/2, Env.screenHeight()/2 - 55, new StringBuffer("Bug"), scale);
        mTitleText2 = new ChunkyText(kTextScreenLayer, Env.screenWidth()/2, Env.screenHeight()/2 + 5, new StringBuffer("Bomb"), scale);
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // //////  private void makePressKeyText()
    // ///////////////////////////////////////////////////////////////////////

    private void makePressKeyText() {
        // message text
        StringBuffer string = (mPaused ? kAnyKeyString2 : kAnyKeyString1);

        // drop it in place, set flash
        if (mPressKeyText == null) {
            // The message is placed 16 pixels above the bottom of the screen and centred. An
            // existing sprite is reused, only its text is changed, and it is set flashing again.
            mPressKeyText = new ChunkyText(kTextScreenLayer, 
                    Env.screenWidth() / 2, Env.screenHeight() - 16, string);
        }
        else {
            mPressKeyText.setMessage(string);
        }
        mPressKeyText.setFlash();
    }

    // ///////////////////////////////////////////////////////////////////////
    // /////  protected void tidySpriteList(SpriteManager sprites) ///////////
    // ///////////////////////////////////////////////////////////////////////
    
    protected void tidySpriteList(SpriteManager spriteManager) {
        // sprites to remove
        LinkedList<Sprite> deadSprites = new LinkedList<>();
        
        // every sprite goes on the list
        for (Sprite s : spriteManager.list()) {
            // Every sprite is collected here and removed after the loop, rather than while
            // iterating list().
            deadSprites.add(s);
        }

        // remove them
        if (deadSprites.size() > 0)
            spriteManager.removeSprites(deadSprites);
    }
}
