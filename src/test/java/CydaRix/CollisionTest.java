package CydaRix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Pixel collisions: through the game's bomb, blast and grub, then the rules of Collider
public class CollisionTest {

  @BeforeAll
  static void setUp() {
    Env.initialize(new Canvas());
  }

  private static AreaWithBounds box(double w, double h) {
    return new AreaWithBounds(new Area(new Rectangle2D.Double(0, 0, w, h)));
  }

  // an L, 10x10 with arms 2 px thick, in the top and left edges
  private static AreaWithBounds ell() {
    Area area = new Area(new Rectangle2D.Double(0, 0, 10, 2));
    area.add(new Area(new Rectangle2D.Double(0, 0, 2, 10)));
    return new AreaWithBounds(area);
  }

  @Test
  void bombOnGrubBurstsAndTheBlastScores() {
    Grub grub = new Grub(new Cave(null, 0), false, false);
    Collider target = grub.getCollider(Bomb.class);
    Bomb bomb = new Bomb((target.getMinX() + target.getMaxX()) / 2.0,
                         (target.getMinY() + target.getMaxY()) / 2.0, 0, 0, null);
    bomb.observeArrival(grub);
    LinkedList<Sprite> add = new LinkedList<>();
    LinkedList<Sprite> kill = new LinkedList<>();
    LinkedList<StoryEvent> events = new LinkedList<>();
    bomb.interact();
    bomb.aftermath(add, kill, events);
    assertTrue(kill.contains(bomb));
    assertEquals(1, add.size());
    assertTrue(add.getFirst() instanceof BombBlast);

    BombBlast blast = (BombBlast)add.getFirst();
    blast.observeArrival(grub);
    events.clear();
    blast.interact();
    blast.aftermath(add, kill, events);
    assertEquals(1, events.size());
    assertEquals(5, ((BombBlast.EventBombScore)events.getFirst()).points());
  }

  @Test
  void missByOnePixelIsNoHit() {
    Collider el = new Collider(ell(), 0, 0);
    AreaWithBounds square = box(3, 3);
    // just right of the L's bounds, then inside its bounds one pixel off both arms
    assertFalse(el.hits(new Collider(square, 10.5f, 0.5f)));
    assertFalse(el.hits(new Collider(square, 2.5f, 2.5f)));
    assertTrue(el.hits(new Collider(square, 9.5f, 0.5f)));
    // placed at the pixel holding x,y: 1.9 is pixel 1, on the upright arm
    assertTrue(el.hits(new Collider(square, 1.9f, 2.5f)));
  }

  @Test
  void hitRegionIsWhereTheMasksOverlap() {
    Collider el = new Collider(ell(), 0, 0);
    Collider square = new Collider(box(4, 4), 5.2f, -0.7f);
    assertTrue(square.hits(el));
    // pixels 5..8 of the top arm's rows 0..1, not the bounds' overlap (rows 0..2)
    assertEquals(new Rectangle2D.Double(5, 0, 4, 2), el.getHitRegion());
    assertEquals(el.getHitRegion(), square.getHitRegion());
  }

  @Test
  void transformedCollageMaskMovesWithIt() {
    Collage bomb = Env.resources().getCollage(Resources.kCollages, "bomb");
    AffineTransform at = AffineTransform.getTranslateInstance(20, -7);
    Rectangle2D before = bomb.makeMaskArea(0).bounds();
    Rectangle2D after = bomb.makeTransformedCollage(at).makeMaskArea(0).bounds();
    assertEquals(before.getX() + 20, after.getX(), 1e-6);
    assertEquals(before.getY() - 7, after.getY(), 1e-6);
    assertEquals(before.getWidth(), after.getWidth(), 1e-6);
    assertEquals(before.getHeight(), after.getHeight(), 1e-6);
  }
}
