/*
 * A bomb sprite that drifts forward, falls under gravity and bursts into a BombBlast on contact.
 * Rotated frames and collision masks are built once by initialize and shared by every bomb. Each
 * step, advance moves the bomb and refreshes its collider, interact tests that collider against
 * the caves, enemies, bosses and boss tails gathered by observeArrival, setting an explosion flag
 * and hit point, and aftermath turns a set flag into removal, a blast sprite, a score event and a
 * sound.
 */
package CydaRix;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

// Bomb -- a bomb

public class Bomb extends WSprite {

  public Bomb (double xPos, double yPos,
               double xVelScale, double yVelScale,
               SpriteWindow window) {
    super (kScreenLayer, window);
    initialize ();

    mXPos = xPos;
    mYPos = yPos;
    assert Math.abs (xVelScale) <= 1 && Math.abs (yVelScale) <= 1;
    // Each scale lies in [-1, 1], so x velocity spans 0 to 6 before the floor of 1 and y velocity
    // spans -0.5 to 3.5; for example xVelScale -1 gives 3 - 3 = 0, raised to 1.
    mXVel = Math.max (kMinXVel, kStartXVel + xVelScale * kExtraXVel);
    mYVel = Math.max (kMinYVel, kStartYVel + yVelScale * kExtraYVel);
    // Starting the tilt limit at zero makes the first frame level; imageIndex lets the bomb turn
    // no faster than this limit grows.
    mMaxAngle = 0;
    mExplosion = false;
    mPointsToAdd = 0;

    prepareCollider ();
  }

  public static void initialize () {
    // kCollage doubles as the done flag: once set, later calls return at once.
    if (kCollage != null) {
      return;
    }
    kCollage = Env.resources ().getCollage (Resources.kCollages, "bomb"); 

    kPredrawnImages = new SpriteFrame [kNumImages];
    kMasks = new AreaWithBounds [kNumImages];

    for (int k = 0; k < kNumImages; ++k) {
      // Angles run from 0 to a quarter turn in 15 equal steps of π/30, about 6 degrees; k = 15
      // gives exactly π/2.
      double theta = 0.5 * Math.PI * k / (kNumImages - 1);
      AffineTransform at = AffineTransform.getRotateInstance (theta);
      Collage col = kCollage.makeTransformedCollage (at);
      kPredrawnImages [k] = col.makeSpriteFrame (true);
      // Each mask comes from the same rotated collage as its frame, so collisions follow the drawn
      // shape.
      kMasks [k] = col.makeMaskArea (0);
    }
  }

  // observeArrival -- watch caves and targets
  public void observeArrival (Sprite newSprite) {
    if (newSprite instanceof Cave || newSprite instanceof Enemy ||
        newSprite instanceof Boss || newSprite instanceof BossTail) {
      mSpritesToWatch.add (newSprite);
    }
  }

  // advance -- move according to current position and velocity
  public void advance (LinkedList<Sprite> addTheseSprites,
                       LinkedList<Sprite> killTheseSprites,
                       LinkedList<StoryEvent> newStoryEvents) {
    // Drag takes 0.01 off x velocity down to 1 and gravity adds 0.25 to y velocity up to 6; a bomb
    // starting at 1.5 reaches the cap after 18 steps.
    mXVel = Math.max (kMinXVel, mXVel - kXDecel);
    mYVel = Math.min (kMaxYVel, mYVel + kYAccel);
    mXPos += mXVel;
    mYPos += mYVel;
    if (mXPos < -kXMargin || mXPos > Env.screenWidth () + kXMargin ||
        mYPos < -kYMargin || mYPos > Env.screenHeight () + kYMargin) {
      killTheseSprites.add (this);
    }

    // The limit grows without bound; it only matters until it exceeds the velocity angle.
    mMaxAngle += kMaxAngleIncrement;

    prepareCollider ();
  }

  // imageIndex -- image index, one image per angle step over a quarter turn
  private int imageIndex () {
    // With xVel at least 1, atan2 stays within ±π/2; rising motion gives a negative angle, clamped
    // to index 0. After 10 steps the limit 0.5 caps the index at round(0.5 / 0.1047) = 5.
    double theta = Math.min (mMaxAngle, Math.atan2 (mYVel, mXVel));
    int index = (int)Math.round (theta / (0.5 * Math.PI / (kNumImages - 1)));
    index = Math.max (0, Math.min (kNumImages - 1, index));
    return index;
  }

  // prepareCollider -- collision area
  private void prepareCollider () {
    if (mCollider == null) {
      mCollider = new Collider ();
    }
    // Uses the same index as draw, so the mask matches the frame on screen.
    mCollider.set (kMasks [imageIndex ()],
                   (float)mXPos + 0.5f, (float)mYPos + 0.5f);
  }

  // getCollider
  public Collider getCollider (Class whoWantsToKnow) {
    return mCollider;
  }


  // interact -- detect explosions on cave and enemies
  public void interact () {
    for (Sprite other : mSpritesToWatch) {
      if (other instanceof Cave) {
        Cave threat = (Cave)other;
        // For caves and bosses the target tests the bomb's collider; for enemies and tails the
        // bomb tests the target's collider.
        if (threat.hits (mCollider)) {
          mExplosion = true;
          mExplosionX = mCollider.getHitRegion ().getCenterX ();
          mExplosionY = mCollider.getHitRegion ().getCenterY ();
        }
      }

      if (other instanceof Enemy) {
        Enemy target = (Enemy)other;
        Collider col = target.getCollider (Bomb.class);
        if (mCollider.hits (col)) {
          mExplosion = true;
          mExplosionX = mCollider.getHitRegion ().getCenterX ();
          mExplosionY = mCollider.getHitRegion ().getCenterY ();
        }
      }

      if (other instanceof Boss) {
        Boss target = (Boss)other;
        if (target.hits (mCollider)) {
          mExplosion = true;
          mExplosionX = mCollider.getHitRegion ().getCenterX ();
          mExplosionY = mCollider.getHitRegion ().getCenterY ();
        }
      }

      if (other instanceof BossTail) {
        BossTail target = (BossTail)other;
        Collider col = target.getCollider (Bomb.class);
        if (col != null && mCollider.hits (col)) {
          mExplosion = true;
          mExplosionX = mCollider.getHitRegion ().getCenterX ();
          mExplosionY = mCollider.getHitRegion ().getCenterY ();
          // Only a boss tail is damaged directly, at the rounded hit centre and with the bomb's
          // velocity, and only it earns 100 points; other hits leave the score at 0.
          target.damage ((int)Math.round (mExplosionX),
                         (int)Math.round (mExplosionY),
                         mXVel, mYVel);
          mPointsToAdd = 100;
        }
      }
    }
  }

  // aftermath -- snuff out bomb, turn into bomb blast
  public void aftermath (LinkedList<Sprite> addTheseSprites,
                         LinkedList<Sprite> killTheseSprites,
                         LinkedList<StoryEvent> newStoryEvents) {
    if (mExplosion) {
      // The score event is posted even when it carries 0 points.
      killTheseSprites.add (this);

      // add bomb explosion
      addTheseSprites.add (
        new BombBlast (mExplosionX, mExplosionY, getWindow ()));

      // add points
      newStoryEvents.add (new BombBlast.EventBombScore (mPointsToAdd));

      // make sound
      Env.sounds ().playBombBlastSound ();
    }
  }

  // draw
  public void draw (Graphics2D g2) {
    SpriteFrame image = kPredrawnImages [imageIndex ()];
    image.display (g2, (int)Math.round (mXPos), (int)Math.round (mYPos));
  }


  // screen layer
  private static final int kScreenLayer = 28;

  // off-screen margins and motion parameters
  private static final int kXMargin = 5;
  private static final int kYMargin = 80;
  private static final double kStartXVel = 3;
  private static final double kStartYVel = 1.5;
  private static final double kExtraXVel = 3;
  private static final double kExtraYVel = 2;
  private static final double kMinXVel = 1;
  private static final double kMinYVel = -0.5;
  private static final double kMaxYVel = 6;
  private static final double kYAccel = 0.25;
  private static final double kXDecel = 0.01;
  private static final double kMaxAngleIncrement = 0.05;

  // number of images
  private static final int kNumImages = 16;

  // rotated images
  private static SpriteFrame[] kPredrawnImages = null;

  // corresponding masks
  private static AreaWithBounds[] kMasks = null;

  // base collage
  private static Collage kCollage = null;

  // position and velocity
  private double mXPos;
  private double mYPos;
  private double mXVel;
  private double mYVel;

  // maximum image angle 
  private double mMaxAngle;

  // an explosion event
  private boolean mExplosion;
  private double mExplosionX;
  private double mExplosionY;

  // points to award for this bomb's blasts
  private int mPointsToAdd;

  // collider
  private Collider mCollider;
}
