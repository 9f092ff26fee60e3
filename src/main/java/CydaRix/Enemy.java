package CydaRix;

//===============================================================================================
// Something the ship must avoid and the bombs can kill: grubs and bugs.
public abstract class Enemy extends WSprite
{
    public Enemy( int screenLayer, SpriteWindow window ) {
        super( screenLayer, window );
        mMortalWound = false;
    }


    /**
     * Marks the enemy as killed by damage at (x, y). Only the first call answers true, so a kill
     * scores once however many blasts reach it.
     */
    public boolean damage( double x, double y ) {
        if ( mMortalWound )
            return false;
        mMortalWound = true;
        mDamageXPos = x;
        mDamageYPos = y;
        return true;
    }

    // Velocity on screen, in pixels per frame.
    abstract public double getXVel();
    abstract public double getYVel();

    // Points for a kill.
    abstract public int score();

    // Move with the cave when the view follows it up or down.
    abstract public void shiftY( int delta );


    protected boolean mMortalWound;  // killed this frame; acted on in aftermath
    protected double mDamageXPos, mDamageYPos;  // where the damage came from
}
