package CydaRix;

//===============================================================================================
// A sprite that knows its location relative to a window.
public abstract class WSprite extends Sprite
{
    public WSprite( int screenLayer, SpriteWindow window ) {
        super( screenLayer );
        mWindow = window;
    }


    public SpriteWindow getWindow() { return mWindow; }

    public void setWindow( SpriteWindow w ) { mWindow = w; }


    /**
     * A null window means the sprite is not yet assigned. Wipe.observeArrival then gives it the
     * left window.
     */
    protected SpriteWindow mWindow;
}
