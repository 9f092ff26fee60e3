/*
 * Checks the engine's bookkeeping with two test doubles. Probe is a sprite that logs each call
 * into a shared list and can kill itself. ScriptStory records the events it is given, adds its
 * sprites on its first frame and returns mNext once. Tests drive SpriteManager or GameManager
 * directly and compare the log against the expected call order. The last test times TimingControl
 * against the real clock.
 */
package CydaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The rules of the engine: arrivals, removals, layer order, paused advance, story hand-over, pacing.
public class EngineTest {

  // a sprite that watches every arrival and logs what happens to it
  static class Probe extends Sprite {
    Probe (int layer, List<String> log, String name) { super (layer); mLog = log; mName = name; }
    /**
     * Probe watches every sprite that arrives, so the test can see the manager's notifications in
     * both directions.
     */
    public void observeArrival (Sprite s) { mSpritesToWatch.add (s); }
    public void advance (LinkedList<Sprite> add, LinkedList<Sprite> kill, LinkedList<StoryEvent> events) {
      mLog.add (mName + ".advance");
      // The probe only queues itself on the kill list. Removing it, and dropping it from other
      // watch lists, is left to the manager.
      if (mDie) kill.add (this);
    }
    public void interact () { mLog.add (mName + ".interact"); }
    public void draw (Graphics2D g2) { mLog.add (mName + ".draw"); }
    List<String> mLog; String mName; boolean mDie;
  }

  // a story that adds the given sprites on the first frame, then hands over to mNext once
  static class ScriptStory extends Story {
    ScriptStory (Sprite... sprites) { mSprites = sprites; }
    public Story advance (LinkedList<StoryEvent> events, SpriteManager manager) {
      ++mFrames;
      // Events are copied and then cleared, so each event reaches mEvents once, even across
      // frames.
      for (StoryEvent e : events) mEvents.add (e);
      events.clear ();
      if (mFrames == 1) for (Sprite s : mSprites) manager.addSprite (s);
      // mNext is cleared once it has been returned, so a hand-over happens on one frame only.
      // Every other frame returns null.
      Story next = mNext;
      mNext = null;
      return next;
    }
    Sprite[] mSprites; Story mNext; int mFrames; List<StoryEvent> mEvents = new ArrayList<> ();
  }

  List<String> mLog = new ArrayList<> ();

  @BeforeEach
  void env () {
    Env.initialize (new Canvas ());
    Env.sounds ().initialize ();
  }

  @Test
  void arrivalsAreNoticedBothWaysAndARemovedSpriteLeavesEveryWatchList () {
    SpriteManager manager = new SpriteManager ();
    Probe a = new Probe (10, mLog, "a"), b = new Probe (10, mLog, "b");
    manager.addSprite (a);
    manager.addSprite (b);
    // Each probe is told about the other probe but not about itself.
    assertEquals (List.of (b), a.mSpritesToWatch);
    assertEquals (List.of (a), b.mSpritesToWatch);
    manager.removeSprite (a);
    assertTrue (b.mSpritesToWatch.isEmpty ());
    // Background was never added, so the lookup finds nothing and returns null.
    assertNull (manager.findSpriteOfType (Background.class));
    assertSame (b, manager.findSpriteOfType (Probe.class));
  }

  @Test
  void theStoryStartsWithGameBeginsAndSpritesDrawByLayerAndDieWhenKilled () {
    Probe high = new Probe (50, mLog, "high"), low = new Probe (5, mLog, "low"), mid = new Probe (20, mLog, "mid");
    ScriptStory story = new ScriptStory (high, low, mid);
    GameManager game = new GameManager (story);
    game.advance ();
    // The first event the story receives on the first advance is EventGameBegins.
    assertTrue (story.mEvents.get (0) instanceof Story.EventGameBegins);
    // every sprite advances before any interacts
    assertEquals (List.of ("high.advance", "low.advance", "mid.advance", "high.interact", "low.interact", "mid.interact"),
                  sorted3 (mLog));
    mLog.clear ();
    game.draw (new BufferedImage (640, 480, BufferedImage.TYPE_INT_RGB).createGraphics ());
    // Draw order follows layer, 5, 20, 50, not the order in which the sprites were added (50, 5,
    // 20).
    assertEquals (List.of ("low.draw", "mid.draw", "high.draw"), mLog);

    mid.mDie = true;
    // mid kills itself during this advance. The next draw must leave it out, and high must stop
    // watching it.
    game.advance ();
    mLog.clear ();
    game.draw (new BufferedImage (640, 480, BufferedImage.TYPE_INT_RGB).createGraphics ());
    assertEquals (List.of ("low.draw", "high.draw"), mLog);
    assertFalse (high.mSpritesToWatch.contains (mid));
  }

  // order the advance and interact groups by sprite name, keeping the groups in order
  static List<String> sorted3 (List<String> log) {
    // Assumes exactly six log entries: three advances, then three interacts. Order within each
    // group is not fixed, so each group is sorted by name.
    List<String> advance = new ArrayList<> (log.subList (0, 3)), interact = new ArrayList<> (log.subList (3, 6));
    advance.sort (null);
    interact.sort (null);
    advance.addAll (interact);
    return advance;
  }

  @Test
  void aPauseStoryTakesOverFreezesTheSpritesAndHandsBack () {
    Probe p = new Probe (10, mLog, "p");
    ScriptStory story = new ScriptStory (p);
    GameManager game = new GameManager (story);
    game.advance ();
    Env.setPaused (true);
    // The pause is switched on before the hand-over. The PauseStory keeps the story it is given,
    // so it can return that story later.
    story.mNext = new PauseStory (story);
    game.advance ();             // hands over to the pause story
    mLog.clear ();
    int frames = story.mFrames;
    game.advance ();             // paused: the text goes up, nothing advances
    game.advance ();
    assertTrue (mLog.isEmpty ());
    assertEquals (frames, story.mFrames);
    Env.setPaused (false);
    game.advance ();             // the pause story hands the old story back
    game.advance ();
    // Of the two advances after unpausing, the first hands the story back and the second runs it,
    // so the story gains exactly one frame.
    assertEquals (frames + 1, story.mFrames);
    assertTrue (mLog.contains ("p.advance"));
  }

  @Test
  void timingKeepsThirtyFramesASecondAndSkipsADrawWhenLate () throws Exception {
    TimingControl timing = new TimingControl ();
    long start = System.nanoTime ();
    // Fifteen ticks are expected to take about 0.5 s, plus or minus 0.1, which is 30 frames a
    // second. tick must therefore wait out the rest of each frame.
    for (int k = 0; k < 15; ++k) {
      long now = System.nanoTime ();
      timing.tick (now, now, false);
    }
    double seconds = (System.nanoTime () - start) / 1e9;
    assertEquals (0.5, seconds, 0.1);
    assertFalse (timing.gameRunningSlow ());

    // The 100 ms sleep is about three frames at 30 fps, which is 33 ms each.
    Thread.sleep (100);          // a slow frame
    long now = System.nanoTime ();
    timing.tick (now, now, false);
    assertTrue (timing.gameRunningSlow ());
    timing.tick (now, now, true);
    assertFalse (timing.gameRunningSlow (), "never two draws skipped running");
  }
}
