package CydaRix;

import java.util.LinkedList;

//----------------------------------------------------------------------------------------------
// TwoDSprite is a Sprite that represents a real (Euclidean geometric) two-dimensional object
// as opposed to a purely character-based object.
//
// Objects of this type have largely the same defined behavior--for example, they may have objects
// placed at arbitrary X and Y locations--but can differ in their specific functionality.
//
// Thus, generic functionality is defined in this file, while specific implementations are realized
// in subclasses.
//----------------------------------------------------------------------------------------------
public abstract class TwoDSprite extends WSprite
{
    //------------
    // Lifecycle.
    //------------

    public TwoDSprite( int screenLayer, SpriteWindow window ) {
        super( screenLayer, window );
    }


    //--------------------------------
    // Setting and seeing of variables.
    //--------------------------------

    public void setPosition( float x, float y ) {
        mXPos = x;
        mYPos = y;
    }

    /**
     * Velocity is added to the position once per advance() call, so it is in units per frame.
     */
    public void setVelocity( float xv, float yv ) {
        mXVel = xv;
        mYVel = yv;
    }

    public void setAngle( float angle ) {
        mAngle = angle;
    }

    public void setScaleFactor( float scale ) {
        mScaleFactor = scale;
    }


    public float getX() { return mXPos; }
    public float getY() { return mYPos; }
    public float getXVel() { return mXVel; }
    public float getYVel() { return mYVel; }
    public float getAngle() { return mAngle; }
    public float getScaleFactor() { return mScaleFactor; }


    //----------------------
    // Behavior for drawing.
    //----------------------

    public void advance( LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites, LinkedList<StoryEvent> newStoryEvents ) {
        // Generic TwoDSprite behavior is linear motion.
        mXPos += mXVel;
        mYPos += mYVel;
    }


    //----------------------
    // Features for derives.
    //----------------------

    public boolean onScreen()
    {
        // A sprite without a collider is always reported off-screen.
        Collider col = getCollider( null );
        if ( col == null )
            return false;

        // The collider's bounding box counts as on-screen if it overlaps the screen widened by 2
        // pixels on every side. Touching that margin is enough.
        int safety = 2;
        if ((col.getMaxX() >= -safety) &&
            (col.getMaxY() >= -safety) &&
            (col.getMinX() <= Env.screenWidth() + safety) &&
            (col.getMinY() <= Env.screenHeight() + safety))
            return true;
        return false;
    }


    //-----------------
    // Member variables.
    //-----------------

    protected float mXPos = 0F, mYPos = 0F; // Position
    /**
     * Subclasses that override advance() must apply velocity themselves if they want this motion.
     */
    protected float mXVel = 0F, mYVel = 0F; // Velocity
    protected float mAngle = 0F;
    /**
     * 1 means unscaled.
     */
    protected float mScaleFactor = 1F;
}
