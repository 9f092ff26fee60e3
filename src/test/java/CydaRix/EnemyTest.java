/*
 * Tests enemy kills and debris by calling sprite methods directly, without a GameManager. frame()
 * imitates the manager's three passes. The lists mAdd and mKill collect what sprites emit and are
 * never cleared within a test. mEvents is summed and emptied by points(), so each score is counted
 * once. Env and its sounds are set up again before every test.
 */
package CydaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Kills by blasts with their chain multiplier, and the debris that things break into.
public class EnemyTest {

  /**
   * JUnit creates a new instance for each test method, so these lists start empty in each test.
   */
  LinkedList<Sprite> mAdd = new LinkedList<> (), mKill = new LinkedList<> ();
  LinkedList<StoryEvent> mEvents = new LinkedList<> ();

  @BeforeEach
  void env () {
    Env.initialize (new Canvas ());
    Env.sounds ().initialize ();
  }

  // one frame of the given sprites, as the GameManager runs it
  void frame (Sprite... sprites) {
    // Each pass covers every sprite before the next pass starts, so interact always sees the
    // results of all advances.
    for (Sprite s : sprites) s.advance (mAdd, mKill, mEvents);
    for (Sprite s : sprites) s.interact ();
    for (Sprite s : sprites) s.aftermath (mAdd, mKill, mEvents);
  }

  int points () {
    int sum = 0;
    // The cast expects every event to be an EventBombScore. Any other event type here would throw
    // ClassCastException.
    for (StoryEvent e : mEvents) sum += ((BombBlast.EventBombScore)e).points ();
    mEvents.clear ();
    return sum;
  }

  @Test
  void aBlastKillsEachEnemyOnceWithTheChainMultiplier () {
    // grubs arriving from the right start at the same spot on the floor
    Cave cave = new Cave (null, 0);
    Grub first = new Grub (cave, true, false), second = new Grub (cave, true, false);
    Collider c = first.getCollider (null);
    double x = (c.getMinX () + c.getMaxX ()) / 2.0, y = (c.getMinY () + c.getMaxY ()) / 2.0;
    // The blast is centred on the first grub's collider. Because both grubs share that spot, the
    // blast reaches both of them.
    BombBlast blast = new BombBlast (x, y, null);
    blast.observeArrival (first);
    blast.observeArrival (second);
    blast.interact ();
    blast.aftermath (mAdd, mKill, mEvents);
    // The expected total of 25 is 5 for the first grub plus 4 times 5 for the second grub caught
    // by the same blast.
    assertEquals (5 + 4 * 5, points ());

    // a second blast on the same grubs scores nothing
    BombBlast again = new BombBlast (x, y, null);
    again.observeArrival (first);
    again.observeArrival (second);
    again.interact ();
    again.aftermath (mAdd, mKill, mEvents);
    assertEquals (0, points ());

    // the dead grub is removed and leaves a corpse behind
    first.aftermath (mAdd, mKill, mEvents);
    assertTrue (mKill.contains (first));
    assertTrue (mAdd.getLast () instanceof Debris);
  }

  /**
   * Builds a shrapnel bit at rest at x,y. Only the position and the life argument vary between
   * calls.
   */
  static Debris bit (float x, float y, int life) {
    return new Debris (Env.resources ().getCollage (Resources.kCollages, "shrapnel"), 0, x, y, 0, 0, 0, 0, 0, 0, 1, life, 3, null);
  }

  @Test
  void shatterThrowsBitsAwayFromThePointAndAThumpPushesThemAlong () {
    Debris[] bits = {bit (110, 100, 10), bit (100, 90, 10), bit (85, 100, 10)};
    Debris.shatter (bits, 100, 100, 0, 0, 0, 0, 1, 2, 0, 0, 0, 0);
    for (Debris d : bits) {
      // A positive dot product of the offset from (100,100) and the velocity means the bit moves
      // away from that point. For example, the bit at (110,100) has rx = 10, so its xVel must be
      // positive.
      float rx = d.getX () - 100, ry = d.getY () - 100;
      assertTrue (rx * d.getXVel () + ry * d.getYVel () > 0, "outwards");
    }
    Debris[] near = {bit (101, 100, 10)}, far = {bit (120, 100, 10)};
    // The near bit sits 1 px from the point and the far bit 20 px away. Both should gain downward
    // y speed, the near one more, and the near bit should gain no x speed.
    Debris.shatter (near, 100, 100, 0, 5, 2, 0, 0, 0, 0, 0, 0, 0);
    Debris.shatter (far, 100, 100, 0, 5, 2, 0, 0, 0, 0, 0, 0, 0);
    assertTrue (near[0].getYVel () > far[0].getYVel () && far[0].getYVel () > 0, "along the thump, more when near");
    assertEquals (0, near[0].getXVel (), 1e-6);
  }

  /**
   * Counts pixels with nonzero alpha on a transparent 200x200 image. Anything drawn outside that
   * square is not counted.
   */
  static int inked (Sprite s) {
    BufferedImage image = new BufferedImage (200, 200, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = image.createGraphics ();
    s.draw (g2);
    g2.dispose ();
    int n = 0;
    for (int y = 0; y < 200; ++y) for (int x = 0; x < 200; ++x) if ((image.getRGB (x, y) >>> 24) != 0) ++n;
    return n;
  }

  @Test
  void debrisShrinksAwayAtTheEndOfItsLifeOrDiesOffScreen () {
    Debris d = new Debris (Env.resources ().getCollage (Resources.kCollages, "ship debris 1"), 0, 100, 100, 0, 0, 0, 0, 0, 0, 3, 6, 3, null);
    int full = inked (d);
    // Four frames into a life of 6, the bit must be smaller but still drawn and not yet killed.
    // Two more frames must kill it.
    frame (d); frame (d); frame (d); frame (d);
    assertTrue (inked (d) < full && inked (d) > 0, "shrinking");
    assertFalse (mKill.contains (d));
    frame (d); frame (d);
    assertTrue (mKill.contains (d));

    Debris corpse = new Debris (Env.resources ().getCollage (Resources.kCollages, "grub corpse").makeSpriteFrame (true), 0, 100, 470, 0, 0, 0, 1, -1, null);
    frame (corpse);
    assertFalse (mKill.contains (corpse));
    // The corpse starts low, at y 470, and gets up to 21 frames in total to fall past screenHeight
    // and be killed.
    for (int k = 0; k < 20 && !mKill.contains (corpse); ++k) frame (corpse);
    assertTrue (mKill.contains (corpse));
    assertTrue (corpse.getY () > Env.screenHeight ());
  }

  @Test
  void aShipMeetsOnlyWhatSharesItsWindow () {
    // during a wipe the old round's cave is in the left window and the new ship in the right one
    Cave oldCave = new Cave (null, 0);
    SpriteWindow right = new SpriteWindow (100, 0, 540, 480);
    // The two ships differ only in their window: newShip gets the right-hand SpriteWindow, and
    // sameShip gets null.
    Ship newShip = new Ship (0, false, false, right), sameShip = new Ship (0, false, false, null);
    for (Ship ship : new Ship[] {newShip, sameShip}) {
      ship.mXPos = 120;
      // Each ship is placed at the floor's height at x 120, so it overlaps the cave.
      // prepareCollider runs before interact so the collider is at that new position.
      ship.mYPos = oldCave.getYFloor (120);
      ship.prepareCollider ();
      ship.observeArrival (oldCave);
      ship.interact ();
    }
    assertFalse (newShip.mMortalWound);
    assertTrue (sameShip.mMortalWound);
  }
}
