/*
 * Pairs an Area with its bounding rectangle, computed once at construction; mutating the Area
 * afterwards leaves the stored bounds stale.
 */
package CydaRix;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

// AreaWithBounds -- an Area with its bounding box

public class AreaWithBounds {

  public AreaWithBounds (Area area) {
    assert area != null;
    mArea = area;
    mBounds = area.getBounds2D ();
  }

  public Area area () {
    return mArea;
  }

  public Rectangle2D bounds () {
    return mBounds;
  }


  private Area mArea = null;
  private Rectangle2D mBounds = null;
}
