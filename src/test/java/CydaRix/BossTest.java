package CydaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.LinkedList;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The boss stage, reached through the story's own timeline.
class BossTest {

	private CydaRixStory mStory;
	private SpriteManager mSprites;
	private GameManager mGame;

	@BeforeEach
	void startAtBoss() throws Exception {
		Canvas canvas = new Canvas();
		Env.initialize(canvas);
		mStory = new CydaRixStory();
		// pass the story through, keeping hold of the sprite manager
		mGame = new GameManager(new Story() {
			public Story advance(LinkedList<StoryEvent> events, SpriteManager sprites) {
				mSprites = sprites;
				return mStory.advance(events, sprites);
			}
		});
		mGame.advance();
		KeyEvent key = new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' ');
		Env.keys().keyPressed(key);
		while (find(Ship.class) == null) mGame.advance();
		Env.keys().keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
		// skip the round up to 60 frames before the pit, as a respawn at the boss does
		setTimer(2340);
		while (find(Boss.class) == null) step();
		assertEquals(2430, timer());
	}

	// one frame; spit is cleared away so the ship lives through the fight
	private void advance() {
		mGame.advance();
		for (Sprite s : new LinkedList<>(mSprites.list()))
			if (s instanceof BossSpit) mSprites.removeSprite(s);
	}

	private void step() throws Exception {
		advance();
		assertNotNull(find(Ship.class), "ship lost at frame " + timer());
	}

	private Sprite find(Class type) {
		return mSprites == null ? null : mSprites.findSpriteOfType(type);
	}

	private LinkedList<BossTail> tail() {
		LinkedList<BossTail> tail = new LinkedList<>();
		for (Sprite s : mSprites.list())
			if (s instanceof BossTail) tail.add((BossTail)s);
		return tail;
	}

	private Field timerField() throws Exception {
		Field f = CydaRixStory.class.getDeclaredField("mGameTimer");
		f.setAccessible(true);
		return f;
	}

	private int timer() throws Exception { return timerField().getInt(mStory); }

	private void setTimer(int t) throws Exception { timerField().setInt(mStory, t); }

	private static double cx(Collider c) { return (c.getMinX() + c.getMaxX())/2.0; }

	private static double cy(Collider c) { return (c.getMinY() + c.getMaxY())/2.0; }

	private static double gap(BossTail a, BossTail b) {
		Collider ca = a.getCollider(null), cb = b.getCollider(null);
		return Math.hypot(cx(ca) - cx(cb), cy(ca) - cy(cb));
	}

	@Test
	void bombOnTailScoresAndTailClosesUp() throws Exception {
		// wait for the head to hold still (death ray warning), so only the tail can move
		Boss boss = (Boss)find(Boss.class);
		int lastX, lastY;
		do {
			lastX = boss.getCollider(null).getMinX();
			lastY = boss.getCollider(null).getMinY();
			step();
		} while (boss.getCollider(null).getMinX() != lastX || boss.getCollider(null).getMinY() != lastY);
		step();  // the segments' colliders catch up
		LinkedList<BossTail> tail = tail();
		assertEquals(5, tail.size());
		BossTail a = tail.get(0), hit = tail.get(1), b = tail.get(2);
		double before = gap(a, b);
		Score score = (Score)find(Score.class);
		int points = score.getValue();

		Collider c = hit.getCollider(null);
		mSprites.addSprite(new Bomb(cx(c), cy(c) - 4, 0, 0, null));
		for (int k = 0; k < 3; ++k) step();
		assertTrue(hit.isDestroyed());
		assertEquals(points + 100, score.getValue());

		// the broken segment shrinks and its neighbours close the gap
		for (int k = 0; k < 5; ++k) step();
		assertTrue(mSprites.list().contains(hit));
		assertTrue(gap(a, b) < before - 5, before + " -> " + gap(a, b));
		for (int k = 0; k < 12; ++k) step();
		assertFalse(mSprites.list().contains(hit));
	}

	@Test
	void deathRayKillsOnlyWhileFiringAndInItsBand() throws Exception {
		Boss boss = (Boss)find(Boss.class);
		int lastX = 0, lastY = 0, warned = 0;
		for (int k = 0; k < 230; ++k) {
			// once the head holds still to warn, the ship waits in the line of fire
			Collider c = boss.getCollider(null);
			if (c.getMinX() == lastX && c.getMinY() == lastY) {
				Ship ship = (Ship)find(Ship.class);
				ship.mXPos = 300;
				ship.mYPos = (c.getMinY() + c.getMaxY())/2 + 12;
				++warned;
			}
			lastX = c.getMinX();
			lastY = c.getMinY();
			int shipY = (int)((Ship)find(Ship.class)).mYPos;
			advance();

			int yMin = 1000, yMax = -1;
			for (int y = 0; y < Env.screenHeight(); ++y) {
				if (boss.hitByDeathRay(20, y)) {
					yMin = Math.min(yMin, y);
					yMax = y;
				}
			}
			if (yMax < 0) {
				assertNotNull(find(Ship.class), "killed before the ray fired");
				continue;
			}
			// the ship dies when the beam comes on, in a narrow band left of the mouth only
			assertTrue(warned > 0);
			assertNull(find(Ship.class));
			assertTrue(yMin <= shipY && shipY <= yMax && yMax - yMin <= 40);
			assertFalse(boss.hitByDeathRay(c.getMaxX(), shipY));
			return;
		}
		fail("no death ray");
	}

	@Test
	void bossGoesAndTailIsDetachedBeforeAutopilot() throws Exception {
		int tailSize = tail().size();
		boolean detached = false;
		while (timer() < 2829) {
			// the head is gone from the moment every segment moves with the cave on its own
			LinkedList<BossTail> tail = tail();
			double[] x = new double[tail.size()];
			for (int k = 0; k < x.length; ++k) x[k] = cx(tail.get(k).getCollider(null));
			step();
			if (find(Boss.class) != null || tail.isEmpty()) continue;
			boolean scrolling = true;
			for (int k = 0; k < x.length; ++k)
				if (tail.get(k).getCollider(null) != null)
					scrolling &= cx(tail.get(k).getCollider(null)) == x[k] - Cave.speed();
			detached |= scrolling && tail.size() == tailSize;
		}
		assertNull(find(Boss.class));
		assertTrue(detached);
	}

	@Test
	void aShipLostAsTheBossArrivesBringsOneBoss() throws Exception {
		// go back to the frame before the cue, without the boss
		for (Sprite s : new LinkedList<>(mSprites.list()))
			if (s instanceof Boss || s instanceof BossTail) mSprites.removeSprite(s);
		setTimer(2429);
		// the ship is lost on the frame the boss arrives, and the timer waits for the respawn
		((Ship)find(Ship.class)).setAutoPilot(new AutoPilot() {
			public void update(double xPos, double yPos, double xVel, double yVel) { mSelfDestruct = true; }
		});
		for (int k = 0; k < 20; ++k) advance();
		assertEquals(2430, timer());
		int bosses = 0;
		for (Sprite s : mSprites.list())
			if (s instanceof Boss) ++bosses;
		assertEquals(1, bosses);
	}

	@Test
	void bossLeavesEarlyOnceEveryTailSegmentIsBroken() throws Exception {
		for (int k = 0; k < 80; ++k) step();
		for (BossTail t : tail()) t.damage(0, 0, 0, 0);
		while (find(Boss.class) != null) step();
		assertTrue(timer() < 2430 + 150, "boss stayed until " + timer());
	}

	@Test
	void theRoundEndsWithEndTextBonusAnExtraLifeAndTheNextRound() throws Exception {
		LifeCounter lives = (LifeCounter)find(LifeCounter.class);
		Score score = (Score)find(Score.class);
		int life = lives.get();
		while (timer() < 2874) step();
		int points = score.getValue();
		step();
		assertNotNull(find(EndText.class));
		assertEquals(life + 1, lives.get());

		// the autopilot flies the ship out, and the wipe brings the next round
		for (int k = 0; k < 300 && find(LevelText.class) == null; ++k) advance();
		assertNotNull(find(LevelText.class));
		for (int k = 0; k < 150; ++k) advance();
		assertNull(find(EndText.class));
		assertNotNull(find(Ship.class));
		assertEquals(points + 1000, score.getValue());
		assertEquals(life + 1, lives.get());
	}
}
