package CydaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

// The cave as the story drives it: Cave's own methods, one advance per frame.
public class CaveTest {

	static final LinkedList<Sprite> kAdd = new LinkedList<>(), kKill = new LinkedList<>();
	static final LinkedList<StoryEvent> kEvents = new LinkedList<>();

	// one frame as CydaRixStory and GameManager run it
	static void frames(Cave cave, int n) {
		for (int k=0; k<n; ++k) {
			int dy = cave.amountToShiftY();
			if (dy != 0) cave.shiftY(dy);
			cave.advance(kAdd, kKill, kEvents);
		}
	}

	static Collider box(int x, int y, int w, int h) {
		return new Collider(new AreaWithBounds(new Area(new Rectangle2D.Double(0, 0, w, h))), x, y);
	}

	static int minGapOnScreen(Cave cave) {
		int gap = Integer.MAX_VALUE;
		for (int x=0; x<Env.screenWidth(); ++x) gap = Math.min(gap, cave.getYFloor(x) - cave.getYCeiling(x));
		return gap;
	}

	static int maxGapOnScreen(Cave cave) {
		int gap = 0;
		for (int x=0; x<Env.screenWidth(); ++x) gap = Math.max(gap, cave.getYFloor(x) - cave.getYCeiling(x));
		return gap;
	}

	@Test
	void floorHeightIsWhereTheStripsHit() {
		Cave cave = new Cave(null, 1);
		frames(cave, 50);
		// a pixel a little under the floor's edge is in the wall, one a little above is not
		for (int x=0; x<Env.screenWidth(); x+=5) {
			int y = cave.getYFloor(x);
			assertTrue(cave.hits(box(x, y+3, 1, 1)), "under the floor at x " + x);
			assertFalse(cave.hits(box(x, y-3, 1, 1)), "over the floor at x " + x);
		}
		// a ship-sized box sunk 6 pixels into the floor hits, the hit region inside the box and the wall
		int x = 300;
		int y = cave.getYFloor(x) - 18;
		Collider ship = box(x-18, y, 36, 24);
		assertTrue(cave.hits(ship));
		Rectangle2D r = ship.getHitRegion();
		assertTrue(r.getMinX() >= x-18 && r.getMaxX() <= x+18 && r.getMaxY() <= y+24);
		int yTop = Integer.MAX_VALUE;
		for (int xx=x-18; xx<x+18; ++xx) yTop = Math.min(yTop, cave.getYFloor(xx));
		assertTrue(r.getMinY() >= yTop-1, "hit region from y " + r.getMinY() + ", floor from " + yTop);
		// 60 pixels higher, well above the floor with the ceiling off, nothing is hit
		assertFalse(cave.hits(box(x-18, y-60, 36, 24)));
	}

	@Test
	void timelineChangesScrollInFromTheRight() {
		// low in the screen, so the whole ceiling shows once it is on
		Cave cave = new Cave(null, 1);
		cave.fixTrackLevelLow();
		frames(cave, 200);
		assertFalse(cave.ceilingIsVisible());

		cave.startCeiling();
		frames(cave, 20);
		assertTrue(cave.getYCeiling(0) < 0, "the ceiling has not reached the left yet");
		frames(cave, 200);
		assertTrue(cave.ceilingIsVisible());
		for (int x=0; x<Env.screenWidth(); ++x) assertTrue(cave.getYCeiling(x) > 0);

		// open the cave is more than twice 130 wide; collapsed, less
		assertTrue(minGapOnScreen(cave) >= 260);
		cave.startCollapse();
		frames(cave, 30);
		assertTrue(cave.getYFloor(0) - cave.getYCeiling(0) >= 260);
		frames(cave, 200);
		assertTrue(maxGapOnScreen(cave) < 260, "collapsed gap " + maxGapOnScreen(cave));

		// the descent shoves the cave up while its slope passes the ship's side of the screen
		cave.startDescent();
		boolean shifted = false;
		for (int k=0; k<300; ++k) {
			shifted |= cave.amountToShiftY() != 0;
			frames(cave, 1);
		}
		assertTrue(shifted);
		cave.stopDescent();
		frames(cave, 250);

		// the floor falls below the screen in the pit and comes back after it
		cave.startPit();
		frames(cave, 220);
		for (int x=0; x<Env.screenWidth(); ++x) assertTrue(cave.getYFloor(x) > Env.screenHeight());
		cave.midPit();
		frames(cave, 220);
		assertFalse(cave.ceilingIsVisible());
		cave.stopPit();
		frames(cave, 220);
		assertTrue(cave.ceilingIsVisible());
		for (int x=0; x<Env.screenWidth(); ++x) assertTrue(cave.getYFloor(x) < Env.screenHeight());
	}

	@Test
	void flyingBugsAlwaysHaveRoomAfterRandomChanges() {
		// FlyingBug samples the floor and ceiling over +-28 pixels and keeps 30 from each.
		for (int stage=0; stage<=4; ++stage) {
			Cave cave = new Cave(null, stage);
			for (int t=1; t<=4000; ++t) {
				if (t % 1000 == 100) cave.startDescent();
				if (t % 1000 == 400) cave.stopDescent();
				if (Env.randomInt(60) == 0) {
					switch (Env.randomInt(10)) {
					case 0: cave.startCeiling(); break;
					case 1: cave.stopCeiling(); break;
					case 2: cave.startCollapse(); break;
					case 3: cave.stopCollapse(); break;
					case 4: cave.fixTrackLevelHigh(); break;
					case 5: cave.fixTrackLevelLow(); break;
					case 6: cave.unfixTrackLevel(); break;
					case 7: cave.startPit(); break;
					case 8: cave.midPit(); break;
					default: cave.stopPit(); break;
					}
				}
				frames(cave, 1);
				for (int x=cave.getXMin()+28; x<=cave.getXMax()-28; x+=4) {
					int floor = Integer.MAX_VALUE, ceiling = Integer.MIN_VALUE;
					for (int dx=-28; dx<=28; dx+=7) {
						floor = Math.min(floor, cave.getYFloor(x+dx));
						ceiling = Math.max(ceiling, cave.getYCeiling(x+dx));
					}
					assertTrue(floor-30 > ceiling+30, "stage " + stage + " frame " + t + " x " + x);
				}
			}
		}
	}
}
