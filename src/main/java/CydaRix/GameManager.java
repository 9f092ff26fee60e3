package CydaRix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

//===============================================================================================
// Runs the story and the sprites, one frame per advance(), and draws them.
public class GameManager
{
    public GameManager( Story story ) {
        mStory = story;
        mSpriteManager = new SpriteManager();
        // Events stay on the list until the story takes them, so a paused story loses none.
        mStoryEvents = new LinkedList<StoryEvent>();
        mStoryEvents.add( new Story.EventGameBegins() );
    }


    public void advance() {
        // The story may hand over to another one (a PauseStory hands the old one back).
        Story nextStory = mStory.advance( mStoryEvents, mSpriteManager );
        if ( nextStory != null )
            mStory = nextStory;

        if ( mSpriteManager.advanceEnabled() ) {
            LinkedList<Sprite> addTheseSprites = new LinkedList<Sprite>();
            LinkedList<Sprite> killTheseSprites = new LinkedList<Sprite>();
            LinkedList<Sprite> sprites = mSpriteManager.list();

            for ( Sprite s : sprites )
                s.advance( addTheseSprites, killTheseSprites, mStoryEvents );
            for ( Sprite s : sprites )
                s.interact();
            for ( Sprite s : sprites )
                s.aftermath( addTheseSprites, killTheseSprites, mStoryEvents );

            mSpriteManager.removeSprites( killTheseSprites );
            for ( Sprite s : addTheseSprites )
                mSpriteManager.addSprite( s );
        }

        Env.sounds().advance();
    }


    public void draw( Graphics2D g2 ) {
        AffineTransform oldTransform = g2.getTransform();
        Shape oldClip = g2.getClip();

        float f = Env.magnifyScreenFactor();
        g2.scale( f, f );
        g2.setClip( 0, 0, Env.screenWidth(), Env.screenHeight() );
        g2.setColor( Color.BLACK );
        g2.fillRect( 0, 0, Env.screenWidth(), Env.screenHeight() );

        // Sprites are kept in layer order; each windowed sprite is clipped to its window.
        for ( Sprite s : mSpriteManager.list() ) {
            SpriteWindow w = (s instanceof WSprite) ? ((WSprite)s).getWindow() : null;
            if ( w != null )
                w.clipToWindow( g2 );
            else
                g2.setClip( 0, 0, Env.screenWidth(), Env.screenHeight() );
            s.draw( g2 );
        }

        g2.setTransform( oldTransform );
        g2.setClip( oldClip );
    }


    private Story mStory;
    private SpriteManager mSpriteManager;
    private LinkedList<StoryEvent> mStoryEvents;
}
