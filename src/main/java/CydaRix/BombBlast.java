/*
 * An expanding ring of shrapnel that damages enemies and scores chained hits. Tables of radii and
 * circular masks, one per growth step, are built once by initialize. Each step, advance sets the
 * radius, drifts left with the cave and moves the collider, interact damages overlapping enemies
 * gathered by observeArrival and adds escalating points, and aftermath posts the total as an
 * EventBombScore; after kGrowthTime steps the blast removes itself.
 */
package CydaRix;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.util.LinkedList;

// BombBlast -- an explosion

public class BombBlast extends WSprite {

  /**
   * Score event carrying a point count; Bomb posts one too, possibly with 0 points.
   */
  public static class EventBombScore extends StoryEvent {

    public EventBombScore (int points) {
      mPoints = points;
    }

    public int points () { return mPoints; }

    private int mPoints;
  }

  public BombBlast (double xPos, double yPos, SpriteWindow window) {
    super (kScreenLayer, window);
    initialize ();
    mXPos = xPos;
    mYPos = yPos;
    mTime = 0;
    mRadius = kMinRadius;
    mPointsMultiplier = 1;
    mPointsToAdd = 0;

    prepareCollider ();
  }

  public static void initialize () {
    if (kCollage != null) {
      return;
    }
    kCollage = Env.resources ().getCollage (Resources.kCollages, "shrapnel"); 

    kPredrawnImages = new SpriteFrame [kNumPieces];
    for (int k = 0; k < kNumPieces; ++k) {
      double theta = 2 * Math.PI * k / kNumPieces;
      AffineTransform at = AffineTransform.getRotateInstance (theta);
      kPredrawnImages [k] = kCollage.makeTransformedCollage (at)
                                    .makeSpriteFrame (true);
    }

    kRadii = new double [kGrowthTime];
    kMasks = new AreaWithBounds [kGrowthTime];
    for (int k = 0; k < kGrowthTime; ++k) {
      // Radius grows with the square root of time, fast then slow: k = 0 gives 5, k = 1 gives 5 +
      // 35·√(1/6) ≈ 19.3, k = 6 gives 40.
      double r = kMinRadius +
                 (kMaxRadius - kMinRadius) * Math.sqrt (k / (double)(kGrowthTime - 1));
      kRadii [k] = r;

      // Masks stop at radius 34, so the last two steps (about 37 and 40) hit a smaller disc than
      // the ring drawn.
      double r0 = Math.min (r, kMaxRadius - 6);
      Area area = new Area (new Ellipse2D.Double (-r0, -r0, 2 * r0, 2 * r0));
      kMasks [k] = new AreaWithBounds (area);
    }
  }

  // observeArrival -- watch enemies
  public void observeArrival (Sprite newSprite) {
    if (newSprite instanceof Enemy) {
      mSpritesToWatch.add (newSprite);
    }
  }

  // shiftY -- shift vertical position
  public void shiftY (int delta) {
    mYPos += delta;
  }

  // advance -- expand and eventually terminate
  public void advance (LinkedList<Sprite> addTheseSprites,
                       LinkedList<Sprite> killTheseSprites,
                       LinkedList<StoryEvent> newStoryEvents) {
    // Reads the table before the increment, clamping the index, so step t draws radius kRadii[t].
    mRadius = kRadii [Math.min (mTime, kRadii.length - 1)];
    mXPos -= Cave.speed ();
    ++mTime;
    // The eighth advance removes the blast without moving its collider.
    if (mTime > kGrowthTime) {
      killTheseSprites.add (this);
    } else {
      prepareCollider ();
    }
  }

  // prepareCollider -- get collision area
  private void prepareCollider () {
    if (mCollider == null) {
      mCollider = new Collider ();
    }
    // Called after the increment, so the collider runs one step ahead of the drawn radius: after
    // the first advance the ring is 5 while the mask is about 19.3.
    int index = Math.min (mTime, kRadii.length - 1);
    mCollider.set (kMasks [index], (float)mXPos + 0.5f, (float)mYPos + 0.5f);
  }

  // getCollider
  public Collider getCollider (Class whoWantsToKnow) {
    return mCollider;
  }


  // interact -- detect collisions of the blast with enemies
  public void interact () {
    for (Sprite other : mSpritesToWatch) {
      if (other instanceof Enemy) {
        Enemy target = (Enemy)other;
        Collider col = target.getCollider (Bomb.class);
        // Points are counted only when damage returns true.
        if (col != null && col.hits (mCollider) && target.damage (mXPos, mYPos)) {
          mPointsToAdd += mPointsMultiplier * target.score ();
          // Successive scoring hits use multipliers 1, 4, 8, 16, then stay at 16 since 16 fails
          // the <= 8 test.
          if (mPointsMultiplier == 1) {
            mPointsMultiplier = 4;
          } else {
            if (mPointsMultiplier <= 8) {
              mPointsMultiplier *= 2;
            }
          }
        }
      }
    }
  }

  // aftermath -- announce points scored
  public void aftermath (LinkedList<Sprite> addTheseSprites,
                         LinkedList<Sprite> killTheseSprites,
                         LinkedList<StoryEvent> newStoryEvents) {
    // Points are posted and cleared each step, while the multiplier carries over for the blast's
    // whole life.
    if (mPointsToAdd > 0) {
      newStoryEvents.add (new EventBombScore (mPointsToAdd));
      mPointsToAdd = 0;
    }
  }

  // draw
  public void draw (Graphics2D g2) {
    for (int k = 0; k < kNumPieces; ++k) {
      // Pieces sit 22.5 degrees apart, each using the frame rotated by its own angle.
      double theta = 2 * Math.PI * k / kNumPieces;
      double x = mXPos + mRadius * Math.cos (theta);
      double y = mYPos + mRadius * Math.sin (theta);
      kPredrawnImages [k].display (g2, (int)Math.round (x), (int)Math.round (y));
    }
  }


  // screen layer
  private static final int kScreenLayer = 40;

  // minimum and maximum radii
  private static final double kMinRadius = 5;
  private static final double kMaxRadius = 40;

  // growth time
  private static final int kGrowthTime = 7;

  // table of radii
  private static double[] kRadii;

  // number of particles
  private static final int kNumPieces = 16;

  // rotated images
  private static SpriteFrame[] kPredrawnImages = null;

  // corresponding masks
  private static AreaWithBounds[] kMasks = null;

  // base collage
  private static Collage kCollage = null;

  // center
  private double mXPos;
  private double mYPos;

  // radius
  private double mRadius;

  // time elapsed
  private int mTime;

  // points to score, and multiplier value for consecutive target hits
  private int mPointsMultiplier; 
  private int mPointsToAdd;

  // collider
  private Collider mCollider;
}
