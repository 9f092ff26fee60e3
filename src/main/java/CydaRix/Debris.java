package CydaRix;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

//----------------------------------------------------------------------------------------------
// A piece of something broken (or a puff of exhaust) that flies off, spins, and shrinks away at
// the end of its life. A life of -1 lasts until the piece leaves the screen.
//----------------------------------------------------------------------------------------------
public class Debris extends TwoDSprite
{
    //------------
    // Lifecycle.
    //------------

    public Debris( Collage collage, int screenLayer, float x, float y, float xVel, float yVel,
                   float xAccel, float yAccel, float angle, float angVel, float scale,
                   int life, int shrinkLife, SpriteWindow window ) {
        super( screenLayer, window );
        mCollage = collage;
        mFrame = null;
        mBox = collage.makeMaskArea( 0 );
        start( x, y, xVel, yVel, xAccel, yAccel, life );
        mAngle = angle;
        mAngVel = angVel;
        mScaleFactor = scale;
        mShrinkLife = shrinkLife;
    }

    public Debris( SpriteFrame frame, int screenLayer, float x, float y, float xVel, float yVel,
                   float xAccel, float yAccel, int life, SpriteWindow window ) {
        super( screenLayer, window );
        mCollage = null;
        mFrame = frame;
        mBox = new AreaWithBounds( new Area( new Rectangle2D.Float(
            frame.mXStart - frame.mXRef, frame.mYStart - frame.mYRef, frame.mXSize, frame.mYSize ) ) );
        start( x, y, xVel, yVel, xAccel, yAccel, life );
        mAngVel = 0;
        mShrinkLife = 0;
    }

    private void start( float x, float y, float xVel, float yVel, float xAccel, float yAccel, int life ) {
        setPosition( x, y );
        setVelocity( xVel, yVel );
        mXAccel = xAccel;
        mYAccel = yAccel;
        mLife = life;
        mCollider = new Collider( mBox, x + 0.5f, y + 0.5f );
    }


    //--------------------------------
    // Breaking up.
    //--------------------------------

    /**
     * Sends the bits flying from a break at (x, y). For a bit at offset r from there, with d =
     * max(1, |r|): it is pushed by linearMass*(xVel, yVel)/d and spun by angVelMass*(r x vel)/d^2,
     * then pushed outwards along r by a random speed in [breakVelMin, breakVelMax], then in a
     * random direction by a speed in [randVelMin, randVelMax], and spun by [randSpinMin,
     * randSpinMax] either way.
     */
    public static void shatter( Debris[] bits, float x, float y, float xVel, float yVel,
                                float linearMass, float angVelMass,
                                float breakVelMin, float breakVelMax,
                                float randVelMin, float randVelMax,
                                float randSpinMin, float randSpinMax ) {
        for ( Debris d : bits ) {
            float rx = d.mXPos - x;
            float ry = d.mYPos - y;
            float dd = Math.max( 1.0f, (float)Math.sqrt( rx*rx + ry*ry ) );

            d.mXVel += linearMass*xVel/dd;
            d.mYVel += linearMass*yVel/dd;
            d.mAngVel += angVelMass*(rx*yVel - ry*xVel)/(dd*dd);

            float push = Env.randomFloat( breakVelMin, breakVelMax );
            d.mXVel += push*rx/dd;
            d.mYVel += push*ry/dd;

            float speed = Env.randomFloat( randVelMin, randVelMax );
            double theta = 2.0*Math.PI*Env.randomFloat();
            d.mXVel += speed*(float)Math.cos( theta );
            d.mYVel += speed*(float)Math.sin( theta );

            float spin = Env.randomFloat( randSpinMin, randSpinMax );
            d.mAngVel += Env.randomBoolean() ? spin : -spin;
        }
    }


    //----------------------
    // Behavior for drawing.
    //----------------------

    public void advance( LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites, LinkedList<StoryEvent> newStoryEvents ) {
        mXVel += mXAccel;
        mYVel += mYAccel;
        super.advance( addTheseSprites, killTheseSprites, newStoryEvents );
        mAngle += mAngVel;
        mCollider.set( mBox, mXPos + 0.5f, mYPos + 0.5f );

        if ( mLife < 0 ) {
            if ( !onScreen() )
                killTheseSprites.add( this );
        }
        else if ( --mLife <= 0 ) {
            killTheseSprites.add( this );
        }
    }

    public Collider getCollider( Class whoWantsToKnow ) {
        return mCollider;
    }

    public void draw( Graphics2D g2 ) {
        int x = Math.round( mXPos );
        int y = Math.round( mYPos );
        if ( mFrame != null ) {
            mFrame.display( g2, x, y );
            return;
        }
        // Over the last mShrinkLife frames the piece shrinks to nothing.
        float scale = mScaleFactor;
        if ( mLife >= 0 && mLife < mShrinkLife )
            scale *= (float)mLife / mShrinkLife;
        mCollage.draw( g2, x, y, true, mAngle, scale );
    }


    //-----------------
    // Member variables.
    //-----------------

    private Collage mCollage;       // drawn turned and scaled, or
    private SpriteFrame mFrame;     // drawn as it is
    private AreaWithBounds mBox;    // rough extent, to tell when it is off the screen
    private Collider mCollider;
    private float mXAccel, mYAccel;
    private float mAngVel;
    private int mLife;              // frames left, or -1 for until off the screen
    private int mShrinkLife;
}
