package CydaRix;

import java.util.LinkedList;
import java.util.ListIterator;

//===============================================================================================
// The sprites in the game, kept in screen layer order (low first, arrivals after their layer).
public class SpriteManager
{
    public SpriteManager() {
        mSprites = new LinkedList<Sprite>();
        mAdvanceEnabled = true;
    }


    public void addSprite( Sprite newSprite ) {
        // Arrival is noticed both ways: the sprites already there see the new one, and the new
        // one sees each of them.
        for ( Sprite s : mSprites ) {
            s.observeArrival( newSprite );
            newSprite.observeArrival( s );
        }

        ListIterator<Sprite> it = mSprites.listIterator( mSprites.size() );
        while ( it.hasPrevious() ) {
            if ( it.previous().mScreenLayer <= newSprite.mScreenLayer ) {
                it.next();
                break;
            }
        }
        it.add( newSprite );
    }

    public void removeSprite( Sprite oldSprite ) {
        if ( !mSprites.remove( oldSprite ) )
            return;
        for ( Sprite s : mSprites )
            s.mSpritesToWatch.remove( oldSprite );
    }

    public void removeSprites( LinkedList<Sprite> oldSprites ) {
        for ( Sprite s : oldSprites )
            removeSprite( s );
    }

    public LinkedList<Sprite> list() { return mSprites; }

    public Sprite findSpriteOfType( Class type ) {
        for ( Sprite s : mSprites ) {
            if ( type.isInstance( s ) )
                return s;
        }
        return null;
    }

    // While disabled, no sprite advances, interacts or has an aftermath; all are still drawn.
    public void disableAdvanceForAll() { mAdvanceEnabled = false; }

    public void enableAdvanceForAll() { mAdvanceEnabled = true; }

    public boolean advanceEnabled() { return mAdvanceEnabled; }


    private LinkedList<Sprite> mSprites;
    private boolean mAdvanceEnabled;
}
