package CydaRix;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.LinkedList;

// Background -- fractal background
//
// The tile image is copied into a local off-screen image,
// which is refreshed only when the tile changes.

public class Background extends Sprite {

  public Background () {
    super (kScreenLayer);
    mTile = new FractalTile ();
    mTile.generateImage ();
    mImage = null;
    mVolatileImage = null;
    // The local copy must exist before the first draw.
    refreshLocalImage ();
    
    mYPos = 0;
    mXPos = 0;
  }

  // setScrollSpeed 
  public void setScrollSpeed (double speedX, double speedY) {
    // Speeds are narrowed to float for the tile.
    mTile.setScrollSpeed ((float)speedX, (float)speedY);
  }

  // advance -- modify the tile
  public void advance (LinkedList addTheseSprites,
                       LinkedList killTheseSprites,
                       LinkedList newStoryEvents) {

    // update the tile
    boolean changed = mTile.advance ();

    // if the tile has changed, refresh the current
    // local image
    if (changed) {
      // Copying only on change keeps the per-frame cost to plain tile blits.
      refreshLocalImage ();
    }
  }

  private void refreshLocalImage () {
    // Only one of the two local images is filled per call; draw prefers the volatile one.
    if (Env.trustVolatileImages ()) {

      // create
      if (mVolatileImage == null) {
        mVolatileImage = Env.createOpaqueVolatile (kTileSize, kTileSize);
      }

      // write into image
      Graphics2D g2 = mVolatileImage.createGraphics ();
      g2.drawImage (mTile.getImage (), 0, 0, null);
      g2.dispose ();

    } else {

      // create
      if (mImage == null) {
        mImage = Env.createOpaqueImage (kTileSize, kTileSize);
      }

      // write into image
      Graphics2D g2 = mImage.createGraphics ();
      g2.drawImage (mTile.getImage (), 0, 0, null);
      g2.dispose ();
    }
  }

  // draw
  public void draw (Graphics2D g2) {

    // restrict the range of tiles to the interval in which
    // they are visible -- if the starting index exceeds final index,
    // no tiles will be drawn

    // starting index of visible tiles
    int iStart = Math.max (0, (int)Math.floor (-mXPos / kTileSize));
    // With the offsets at zero and a 640-pixel width this gives tiles 0 through 9, each 64 pixels.
    int iEnd = Env.screenWidth () / kTileSize - 1 -
               Math.max (0, (int)Math.floor (mXPos / kTileSize));
    int jStart = Math.max (0, (int)Math.floor (-mYPos / kTileSize));
    int jEnd = (Env.screenHeight () + kTileSize - 1) / kTileSize - 1 -
               Math.max (0, (int)Math.floor (mYPos / kTileSize));

    for (int j = jStart; j <= jEnd; ++j) {
      for (int i = iStart; i <= iEnd; ++i) {
        if (mVolatileImage != null) {
          // Volatile contents can vanish at any moment; refill and redraw until a draw completes
          // with the contents intact.
          do {
            if (mVolatileImage.contentsLost ()) {
              refreshLocalImage ();
            }

            // paint
            g2.drawImage (mVolatileImage,
                          mXPos+i*kTileSize,
                          mYPos+j*kTileSize,
                          null);
          } while (mVolatileImage.contentsLost ());

        } else if (mImage != null) {
          g2.drawImage (mImage,
                        mXPos+i*kTileSize,
                        mYPos+j*kTileSize,
                        null);

        } else {
          // Reached only if neither local image exists, drawing straight from the tile.
          g2.drawImage (mTile.getImage (),
                        mXPos+i*kTileSize,
                        mYPos+j*kTileSize,
                        null);
        }
      }
    }
  }


  private static final int kTileSize = FractalTile.kTileSize;

  // screen layer
  private static final int kScreenLayer = 1;

  // the image maker
  private FractalTile mTile = null;

  // the image
  private BufferedImage mImage = null;

  // volatile image
  private VolatileImage mVolatileImage = null;

  // position
  private int mXPos;
  private int mYPos;
}
