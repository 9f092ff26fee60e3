package CydaRix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.Map;
import java.util.WeakHashMap;

// Collider -- a mask placed at a pixel position, tested pixel by pixel
// against other colliders

public class Collider {

  // Mask -- the pixels an area covers (a pixel counts when its centre is
  // inside), in a grid whose corner pixel is (mX0, mY0)
  private static class Mask {

    Mask (AreaWithBounds area) {
      Rectangle2D bounds = area.bounds ();
      mX0 = (int)Math.floor (bounds.getMinX ());
      mY0 = (int)Math.floor (bounds.getMinY ());
      mWidth = Math.max (0, (int)Math.ceil (bounds.getMaxX ()) - mX0);
      mHeight = Math.max (0, (int)Math.ceil (bounds.getMaxY ()) - mY0);
      mPixels = new boolean [mWidth * mHeight];
      if (mWidth == 0 || mHeight == 0) {
        return;
      }
      BufferedImage image = new BufferedImage (mWidth, mHeight,
                                               BufferedImage.TYPE_BYTE_BINARY);
      Graphics2D g2 = image.createGraphics ();
      g2.setColor (Color.WHITE);
      g2.translate (-mX0, -mY0);
      g2.fill (area.area ());
      g2.dispose ();
      Raster raster = image.getRaster ();
      for (int y = 0; y < mHeight; ++y) {
        for (int x = 0; x < mWidth; ++x) {
          mPixels [y * mWidth + x] = raster.getSample (x, y, 0) != 0;
        }
      }
    }

    int mX0, mY0, mWidth, mHeight;
    boolean[] mPixels;
  }

  public Collider () {
  }

  public Collider (AreaWithBounds mask, float x, float y) {
    set (mask, x, y);
  }

  // set -- place the mask's origin at the pixel holding x,y
  public void set (AreaWithBounds mask, float x, float y) {
    // Most callers set the same area every frame.
    if (mask != mArea) {
      mArea = mask;
      mMask = null;
    }
    if (mask != null && mMask == null) {
      mMask = kMasks.get (mask);
      if (mMask == null) {
        mMask = new Mask (mask);
        kMasks.put (mask, mMask);
      }
    }
    mXPos = (int)Math.floor (x);
    mYPos = (int)Math.floor (y);
  }

  // hits -- true if the placed masks share a pixel; the bounds of the shared
  // pixels become the hit region of both colliders
  public boolean hits (Collider other) {
    if (other == null || mMask == null || other.mMask == null) {
      return false;
    }
    int xMin = Math.max (getMinX (), other.getMinX ());
    int xMax = Math.min (getMaxX (), other.getMaxX ());
    int yMin = Math.max (getMinY (), other.getMinY ());
    int yMax = Math.min (getMaxY (), other.getMaxY ());
    if (xMin > xMax || yMin > yMax) {
      return false;
    }

    // Scan the shared rectangle, growing the region of shared pixels.
    Mask a = mMask;
    Mask b = other.mMask;
    int ax = mXPos + a.mX0, ay = mYPos + a.mY0;
    int bx = other.mXPos + b.mX0, by = other.mYPos + b.mY0;
    int hitXMin = xMax + 1, hitXMax = xMin - 1;
    int hitYMin = yMax + 1, hitYMax = yMin - 1;
    for (int y = yMin; y <= yMax; ++y) {
      int aRow = (y - ay) * a.mWidth - ax;
      int bRow = (y - by) * b.mWidth - bx;
      for (int x = xMin; x <= xMax; ++x) {
        if (a.mPixels [aRow + x] && b.mPixels [bRow + x]) {
          hitXMin = Math.min (hitXMin, x);
          hitXMax = Math.max (hitXMax, x);
          hitYMin = Math.min (hitYMin, y);
          hitYMax = y;
        }
      }
    }
    if (hitXMin > hitXMax) {
      return false;
    }

    mHitRegion = new Rectangle2D.Double (hitXMin, hitYMin,
                                         hitXMax - hitXMin + 1,
                                         hitYMax - hitYMin + 1);
    other.mHitRegion = mHitRegion;
    return true;
  }

  public Rectangle2D getHitRegion () {
    return mHitRegion;
  }

  // placed mask bounds, inclusive pixels
  public int getMinX () { return mXPos + mMask.mX0; }
  public int getMaxX () { return mXPos + mMask.mX0 + mMask.mWidth - 1; }
  public int getMinY () { return mYPos + mMask.mY0; }
  public int getMaxY () { return mYPos + mMask.mY0 + mMask.mHeight - 1; }


  // rasterised masks, one per area (areas are shared and reused every frame)
  private static final Map<AreaWithBounds, Mask> kMasks =
    new WeakHashMap<AreaWithBounds, Mask> ();

  // the area, its mask and its pixel position
  private AreaWithBounds mArea;
  private Mask mMask;
  private int mXPos;
  private int mYPos;

  // bounds of the shared pixels of the last hit
  private Rectangle2D mHitRegion;
}
