package CydaRix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.LinkedList;

//----------------------------------------------------------------------------------------------
// An object that wipes other Sprites off the screen, transitioning to another level.
//----------------------------------------------------------------------------------------------
public class Wipe extends Sprite
{
    //------------
    // Lifecycle.
    //------------

    public Wipe() {
        super( kScreenLayer );
        // Starting at the right edge makes the left window the full screen and the right window
        // zero wide, so every existing sprite starts out on the left.
        mXPos = Env.screenWidth();
        mLeftWindow = new SpriteWindow( 0, 0, mXPos,            Env.screenHeight() );
        mRightWindow = new SpriteWindow( mXPos, 0, Env.screenWidth()-mXPos, Env.screenHeight() );
    }


    //--------------------------------
    // Accessors.
    //--------------------------------

    public SpriteWindow getLeftWindow() { return mLeftWindow; }

    public SpriteWindow getRightWindow() { return mRightWindow; }


    //--------------------------------
    // Behavior for adding and removing the object.
    //--------------------------------

    public void observeArrival( Sprite newSprite ) {
        // Only WSprites are watched. Any other sprite is neither killed nor reassigned when the
        // wipe ends.
        if (newSprite instanceof WSprite) {
            WSprite s = (WSprite)newSprite;

            // Unspecified windows are assigned to be full screen
            if (s.getWindow() == null)
                s.setWindow( mLeftWindow );
            else
                assert(( s.getWindow() == mLeftWindow ) || (s.getWindow() == mRightWindow) );

            // Add it to the list of sprites to worry about.
            mSpritesToWatch.add( newSprite );
        }
    }


    //--------------------------------
    // Behavior for drawing.
    //--------------------------------

    public void advance( LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites, LinkedList<StoryEvent> newStoryEvents )
    {
        // Adjust the windows assigned to us and the sprites we're watching.  Sprites we're watching
        // will be killed as they touch the left window and they will be re-assigned to the full
        // screen window when the right window ends.

        // Relocate the left and right windows.
        mXPos -= kSpeed;
        // The stripe keeps moving past x=0, but the window split is clamped so the left window's
        // width never goes negative.
        int x = Math.max( 0, mXPos );
        mLeftWindow.set( 0, 0, x, Env.screenHeight() );
        mRightWindow.set( x, 0, Env.screenWidth()-x, Env.screenHeight() );

        // Once the wipe stripe is far enough to the left, kill all the sprites assigned to the left
        // window.  Sprites that are only associated with the right window are re-assigned to the
        // full screen.
        if ( mXPos < -kWidth )
        {
            killTheseSprites.add( this );
            for ( Sprite s : mSpritesToWatch )
            {
                assert( s instanceof WSprite );
                WSprite ws = (WSprite)s;
                // Sprites still in the shrinking left window are removed, and those in the right
                // window become unassigned (null window). Any other window trips the assert.
                if ( ws.getWindow() == mLeftWindow )
                    killTheseSprites.add( s );
                else {
                    if ( ws.getWindow() == mRightWindow )
                        ws.setWindow( null );
                    else
                        assert( false );
                }
            }
            return;
        }
    }


    public void draw( Graphics2D g2 )
    {
        g2.setColor( Color.WHITE );
        // The stripe covers the leftmost kWidth pixels of the right window.
        g2.fillRect( mXPos, 0, kWidth, Env.screenHeight() );
    }


    //--------------------------------
    // Member variables.
    //--------------------------------

    private int mXPos;  // Location of the left edge of the wipe stripe.
    private SpriteWindow mLeftWindow, mRightWindow; // Windows to which other objects are assigned

    //--------------------------------
    // Constants.
    //--------------------------------

    private static final int kSpeed = 10;
    /**
     * The stripe is narrower than kSpeed, so it moves more than its own width each frame.
     */
    private static final int kWidth = 6;
    private static final int kScreenLayer = 100;
}
