/*
 * Runs the whole game frame by frame without a window. Each test gets a fresh Env on one shared
 * canvas, unpaused, and a GameManager on a CydaRixStory. Keys go straight to the Env.keys()
 * listener. The helpers reach the private sprite manager by reflection, look for sprite types or
 * ChunkyText messages in it, and advance until a condition holds. The tests cover the title
 * screen, text drawing, starting and steering, losing every life to GAME OVER, and the saved score
 * table.
 */
package CydaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The game as MainWindow joins it: a GameManager on a CydaRixStory, keys fed to Env.keys().
public class GameTest {

  /**
   * One static canvas serves every test, both as the event source and for Env.
   */
  static final Canvas kCanvas = new Canvas ();
  GameManager mGame;

  @BeforeEach
  void start () {
    Env.initialize (kCanvas);
    // The paused flag is global Env state, so it is cleared in case an earlier test left it set.
    Env.setPaused (false);
    mGame = new GameManager (new CydaRixStory ());
  }

  static void key (int code, boolean down) {
    // The events carry only a key code, with no character.
    KeyEvent e = new KeyEvent (kCanvas, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
                               0, 0, code, KeyEvent.CHAR_UNDEFINED);
    if (down) Env.keys ().keyPressed (e); else Env.keys ().keyReleased (e);
  }

  // advance until the condition holds; false if it never does within the frames
  static boolean runUntil (GameManager game, int frames, BooleanSupplier done) {
    // The condition is checked before each advance. If it already holds, no frame is run. The
    // method returns false only after all the given frames have run.
    for (int k = 0; k < frames; ++k) {
      if (done.getAsBoolean ()) return true;
      game.advance ();
    }
    return done.getAsBoolean ();
  }

  static SpriteManager sprites (GameManager game) {
    try {
      java.lang.reflect.Field f = GameManager.class.getDeclaredField ("mSpriteManager");
      f.setAccessible (true);
      return (SpriteManager)f.get (game);
    } catch (ReflectiveOperationException ex) { throw new RuntimeException (ex); }
  }

  static boolean has (GameManager game, Class type) {
    return sprites (game).findSpriteOfType (type) != null;
  }

  static boolean showsText (GameManager game, String text) {
    for (Sprite s : sprites (game).list ()) {
      // message() is compared as an exact string, so case and the whole text must match.
      if (s instanceof ChunkyText && ((ChunkyText)s).message ().toString ().equals (text)) return true;
    }
    return false;
  }

  // start a game from the title screen with a key press
  void startGame () {
    assertTrue (runUntil (mGame, 200, () -> showsText (mGame, "PRESS ANY KEY TO PLAY")));
    key (KeyEvent.VK_SPACE, true);
    key (KeyEvent.VK_SPACE, false);
    assertTrue (runUntil (mGame, 40, () -> has (mGame, Ship.class)));
  }

  @Test
  void titleScreenShowsBackgroundCaveGrubsTitleThenPressAnyKey () throws Exception {
    mGame.advance ();
    assertTrue (has (mGame, Background.class) && has (mGame, Cave.class) && has (mGame, Grub.class));
    assertTrue (showsText (mGame, "Bug") && showsText (mGame, "Bomb"));
    assertFalse (showsText (mGame, "PRESS ANY KEY TO PLAY"));
    assertTrue (runUntil (mGame, 200, () -> showsText (mGame, "PRESS ANY KEY TO PLAY")));

    BufferedImage image = new BufferedImage (640, 480, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = image.createGraphics ();
    mGame.draw (g2);
    g2.dispose ();
    int lit = 0;
    // Samples every fourth pixel in both directions, giving 160 x 120 = 19,200 samples. More than
    // 1000 of them must be non-black.
    for (int y = 0; y < 480; y += 4)
      for (int x = 0; x < 640; x += 4)
        if (image.getRGB (x, y) != 0xFF000000) ++lit;
    assertTrue (lit > 1000, "the background and the cave are drawn");
  }

  @Test
  void textWithPunctuationDrawsItsLettersAtAnyScale () {
    mGame.advance ();
    ChunkyText title = null;
    for (Sprite s : sprites (mGame).list ())
      if (s instanceof ChunkyText) title = (ChunkyText)s;
    // The colon and the full stop test punctuation inside the big title glyphs.
    title.setMessage (new StringBuffer ("Bug: 1."));
    BufferedImage image = new BufferedImage (640, 480, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = image.createGraphics ();
    title.draw (g2);
    // and at the key guide's scale, below the big glyphs
    ChunkyText.drawString (g2, 320, 400, "UP: 1.", 0.8f);
    g2.dispose ();
    int[] drawn = new int[2];
    for (int y = 0; y < 480; ++y)
      for (int x = 0; x < 640; ++x)
        if (image.getRGB (x, y) != 0) ++drawn[y / 360];
    assertTrue (drawn[0] > 0 && drawn[1] > 0);
  }

  @Test
  void aKeyStartsAGameWithShipScoreAndThreeLives () throws Exception {
    startGame ();
    assertFalse (showsText (mGame, "Bug"));
    LifeCounter lives = (LifeCounter)sprites (mGame).findSpriteOfType (LifeCounter.class);
    Score score = (Score)sprites (mGame).findSpriteOfType (Score.class);
    assertEquals (3, lives.get ());
    assertEquals ("000000", score.message ().toString ());

    // the ship enters under autopilot, then the player steers it
    Ship ship = (Ship)sprites (mGame).findSpriteOfType (Ship.class);
    // The ship enters from the left edge. The 30 frames with a condition that never holds just let
    // the entry finish before steering.
    assertTrue (ship.getXPos () < 15);
    runUntil (mGame, 30, () -> false);
    double y = ship.getYPos ();
    key (KeyEvent.VK_UP, true);
    runUntil (mGame, 5, () -> false);
    key (KeyEvent.VK_UP, false);
    // A smaller y means the ship has moved up the screen.
    assertTrue (ship.getYPos () < y);
  }

  @Test
  void losingEveryShipEndsInGameOverAndTheScoresAreKept () throws Exception {
    java.nio.file.Path file = java.nio.file.Path.of (System.getProperty ("user.home"), ".CydaRix", "StarBugs_scores");
    // The old score file is deleted first, so only this game's save can satisfy the search below.
    java.nio.file.Files.deleteIfExists (file);
    startGame ();
    LifeCounter lives = (LifeCounter)sprites (mGame).findSpriteOfType (LifeCounter.class);
    Score score = (Score)sprites (mGame).findSpriteOfType (Score.class);
    // dive into the floor, dropping bombs on the way
    key (KeyEvent.VK_DOWN, true);
    // a crash breaks the ship into debris and costs a life
    assertTrue (runUntil (mGame, 600, () -> !has (mGame, Ship.class)));
    assertTrue (has (mGame, Debris.class));
    mGame.advance ();
    assertEquals (2, lives.get ());
    int[] frame = {0};
    assertTrue (runUntil (mGame, 3000, () -> {
      // Toggles control every three frames. (++frame / 3) % 2 is 0 for frames 1 and 2, 1 for
      // frames 3 to 5 and 0 for frames 6 to 8, so the key is pressed, released, pressed, and so
      // on.
      key (KeyEvent.VK_CONTROL, (++frame[0] / 3) % 2 == 0);
      return has (mGame, GameOver.class);
    }));
    key (KeyEvent.VK_DOWN, false);
    key (KeyEvent.VK_CONTROL, false);
    assertEquals (0, lives.get ());
    // A zero score is raised to 123, so the search below still has a nonzero value to find in the
    // file.
    if (score.getValue () == 0) score.setValue (123);  // a score for the table either way
    int points = score.getValue ();

    // the table takes the score and is saved as GAME OVER shows, so a window closed now
    // writes it out
    Storage.flushCache ();
    byte[] saved = java.nio.file.Files.readAllBytes (file);
    boolean found = false;
    // Tries only the offsets 2, 6, 10 and so on, reading a little-endian 4-byte int at each. It
    // passes if the score is stored at one of those positions.
    for (int k = 2; k + 3 < saved.length; k += 4)
      found |= java.nio.ByteBuffer.wrap (saved, k, 4).order (java.nio.ByteOrder.LITTLE_ENDIAN).getInt () == points;
    assertTrue (found);
    // the table shows, then a key starts the next game
    assertTrue (runUntil (mGame, 200, () -> has (mGame, HiScores.class)));
    assertTrue (runUntil (mGame, 100, () -> showsText (mGame, "PRESS ANY KEY TO PLAY")));
    key (KeyEvent.VK_SPACE, true);
    key (KeyEvent.VK_SPACE, false);
    assertTrue (runUntil (mGame, 60, () -> has (mGame, Ship.class)));
  }
}
