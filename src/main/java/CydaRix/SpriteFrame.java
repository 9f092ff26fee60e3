package CydaRix;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

//---------------------------------------------------------------------------------------
// Representation of an image and its reference point.
//---------------------------------------------------------------------------------------

public class SpriteFrame {
  public BufferedImage mImage;  // the image
  /**
   * Sub-rectangle of mImage that this frame shows, in mImage pixels.
   */
  public int mXStart, mYStart, mXSize, mYSize;  // coordinates of sub-image frame
  /**
   * Reference point in mImage pixels, not relative to mXStart. display() places it at the given x,
   * y.
   */
  public int mXRef, mYRef;  // coordinates of drawing reference point

  //-----------------------------------------------------------------------------------
  // Constructor.
  //-----------------------------------------------------------------------------------
  public SpriteFrame(BufferedImage spriteImage,
                     int xRef, int yRef) {
    mImage = spriteImage;
    mXRef = xRef;
    mYRef = yRef;
    mXStart = 0;
    mYStart = 0;
    mXSize = mImage.getWidth();
    mYSize = mImage.getHeight();
  }

  //-----------------------------------------------------------------------------------
  public SpriteFrame(
      BufferedImage imageContainingSprite,
      int xRef, int yRef,
      int xStart, int yStart, int xSize, int ySize) {
    mImage = imageContainingSprite;
    mXRef = xRef;
    mYRef = yRef;
    mXStart = xStart;
    mYStart = yStart;
    mXSize = xSize;
    mYSize = ySize;
  }

  //-----------------------------------------------------------------------------------
  // Makes a new sprite frame from a subset of this one.
  //-----------------------------------------------------------------------------------

  public SpriteFrame makeSubset(int x, int y, int width, int height) {
    // x and y are relative to the reference point; adding mXRef turns them into mImage pixels.
    // Example: mXRef 10, x -4 and width 8 give x0 6 and x1 13.
    int x0 = x + mXRef;
    int y0 = y + mYRef;
    int x1 = x0 + width - 1;
    int y1 = y0 + height - 1;

    // Clamp the requested area to this frame.

    x0 = Math.max(x0, mXStart);
    y0 = Math.max(y0, mYStart);
    x1 = Math.min(x1, mXStart + mXSize - 1);
    y1 = Math.min(y1, mYStart + mYSize - 1);
    
    // The clamped area must span at least two pixels in each direction. This is checked only when
    // assertions are enabled.
    assert(x0 < x1);
    assert(y0 < y1);

    // getSubimage shares pixel data with mImage rather than copying it.
    BufferedImage image = mImage.getSubimage(x0, y0, x1 - x0 + 1, y1 - y0 + 1);

    // We're being passed a frame size, but the image may have been smaller.

    return new SpriteFrame(image, mXRef - x0, mYRef - y0);
  }

  //-----------------------------------------------------------------------------------
  // Displays this frame.
  //-----------------------------------------------------------------------------------
  public void display(Graphics2D g2, int x, int y) {
    // Offsets the frame so that mImage pixel (mXRef, mYRef) lands on (x, y). Source and
    // destination rectangles have the same size, so nothing is scaled.
    int dx0 = x + (mXStart - mXRef);
    int dy0 = y + (mYStart - mYRef);
    
    g2.drawImage(mImage,
        dx0, dy0,
        dx0 + mXSize, dy0 + mYSize,
        mXStart, mYStart,
        mXStart + mXSize, mYStart + mYSize,
        null);
  }

  //-----------------------------------------------------------------------------------
  // Displays this frame, wrapping to the other side if necessary when outside the
  // boundary defined by (wrapXMin, wrapYMin) to (wrapXMax, wrapYMax).
  //-----------------------------------------------------------------------------------
  public void displayWithWrapAround(Graphics2D g2, int x, int y,
      int wrapXMin, int wrapYMin, int wrapXMax, int wrapYMax) {
    // Screen edges of the drawn rectangle, compared against the wrap bounds below.
    int xMin = x + (mXStart - mXRef);
    int yMin = y + (mYStart - mYRef);
    int xMax = xMin + mXSize;
    int yMax = yMin + mYSize;

    int wrapXSize = wrapXMax - wrapXMin;
    int wrapYSize = wrapYMax - wrapYMin;

    // draw once in place

    display(g2, x, y);

    // possibly draw it twice if it straddles the top and bottom

    if (yMin < wrapYMin)
      display(g2, x, y + wrapYSize);
    if (yMax > wrapYMax)
      display(g2, x, y - wrapYSize);

    // and then 2x, 3x or 4x if it straddles the corners

    if (xMin < wrapXMin) {
      // Example: with a wrap range of 0 to 640 and xMin -10, the copy at x + 640 shows the left
      // overhang at the right edge.
      display(g2, x + wrapXSize, y);

      if (yMin < wrapYMin)
        display(g2, x + wrapXSize, y + wrapYSize);
      if (yMax > wrapYMax)
        display(g2, x + wrapXSize, y - wrapYSize);
    }

    // A frame wider than the wrap area crosses both sides and is drawn on each.
    if (xMax > wrapXMax) {
      display(g2, x - wrapXSize, y);

      if (yMin < wrapYMin)
        display(g2, x - wrapXSize, y + wrapYSize);
      if (yMax > wrapYMax)
        display(g2, x - wrapXSize, y - wrapYSize);
    }
  }

  //-----------------------------------------------------------------------------------
}
