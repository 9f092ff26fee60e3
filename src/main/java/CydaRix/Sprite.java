package CydaRix;

import java.awt.Graphics2D;
import java.util.LinkedList;

//===============================================================================================
// Anything that lives in the game: it advances once a frame, looks at the sprites it watches,
// and draws itself on its screen layer (low layers first).
public abstract class Sprite
{
    public Sprite( int screenLayer ) {
        mScreenLayer = screenLayer;
    }


    /**
     * Called for every sprite that joins the game, and for every sprite already there when this
     * one joins. A sprite that cares about another adds it to mSpritesToWatch.
     */
    public void observeArrival( Sprite newSprite ) { }

    abstract public void advance( LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites, LinkedList<StoryEvent> newStoryEvents );

    // Runs after every sprite has advanced, to detect collisions with the watched sprites.
    public void interact() { }

    // Runs after every sprite has interacted, to act on what was detected.
    public void aftermath( LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites, LinkedList<StoryEvent> newStoryEvents ) { }

    abstract public void draw( Graphics2D g2 );

    // A sprite that can be hit returns its collider.
    public Collider getCollider( Class whoWantsToKnow ) { return null; }


    protected int mScreenLayer;
    /**
     * A sprite that leaves the game is taken off every watch list by the SpriteManager.
     */
    protected LinkedList<Sprite> mSpritesToWatch = new LinkedList<Sprite>();
}
