/*
 * Drives a MainApplet inside an AppletHost by sending synthetic mouse, key and focus events to its
 * canvas, and reads private fields by reflection to see the results. The applet runs its own
 * thread, so each check polls through waitFor instead of asserting once. The steps depend on
 * order: the click unpauses, the space press then starts a game, and the focus loss needs that
 * running game before the story turns into a PauseStory. Closing the host comes last, so the test
 * can see mMainLoop cleared.
 */
package CydaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

// The applet in the stand-in host: paused until clicked, a key starts a game, losing focus pauses.
public class AppletTest {

  /**
   * getDeclaredField searches only the owner's own class, not its superclasses. A reflection
   * failure is rethrown unchecked, so this helper can be called inside lambdas.
   */
  static Object field (Object owner, String name) {
    try {
      Field f = owner.getClass ().getDeclaredField (name);
      f.setAccessible (true);
      return f.get (owner);
    } catch (ReflectiveOperationException ex) { throw new RuntimeException (ex); }
  }

  /**
   * Polls up to 150 times, 20 ms apart, which is about three seconds, and stops early once the
   * condition holds. The final call decides the result, so a condition that turns true during the
   * last sleep still passes.
   */
  static boolean waitFor (BooleanSupplier done) throws Exception {
    for (int k = 0; k < 150 && !done.getAsBoolean (); ++k) Thread.sleep (20);
    return done.getAsBoolean ();
  }

  @Test
  void theAppletWaitsForAClickPlaysAndPausesWhenItLosesFocus () throws Exception {
    AppletHost host = new AppletHost (new URL ("http://localhost/cydarix/"));
    MainApplet applet = host.applet ();
    Canvas canvas = (Canvas)field (applet, "mGameCanvas");
    GameManager game = (GameManager)field (applet, "mGameManager");
    SpriteManager sprites = (SpriteManager)field (game, "mSpriteManager");

    // The fixed wait gives the applet's own thread time to run before the paused state is checked.
    Thread.sleep (300);
    assertTrue (Env.paused ());
    // the applet's own thread changes the sprite list meanwhile; a look that meets a change looks again
    assertTrue (waitFor (() -> { try { return GameTest.showsText (game, "CLICK TO PLAY"); }
                                 catch (java.util.ConcurrentModificationException e) { return false; } }));

    canvas.dispatchEvent (new MouseEvent (canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
    assertTrue (waitFor (() -> !Env.paused ()));
    canvas.dispatchEvent (new KeyEvent (canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
    // The release follows the press so the space key is not left held in Env's key state.
    canvas.dispatchEvent (new KeyEvent (canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
    assertTrue (waitFor (() -> sprites.findSpriteOfType (Ship.class) != null));

    canvas.dispatchEvent (new FocusEvent (canvas, FocusEvent.FOCUS_LOST));
    assertTrue (waitFor (() -> field (game, "mStory") instanceof PauseStory));

    host.close ();
    // mMainLoop is read after close, so a nonzero loop reference here means close did not stop the
    // loop.
    assertNull (field (applet, "mMainLoop"), "the loop has stopped");
  }
}
