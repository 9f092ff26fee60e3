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

  static Object field (Object owner, String name) throws Exception {
    Field f = owner.getClass ().getDeclaredField (name);
    f.setAccessible (true);
    return f.get (owner);
  }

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

    Thread.sleep (300);
    assertTrue (Env.paused ());
    assertTrue (waitFor (() -> { try {
      for (Sprite s : sprites.list ())
        if (s instanceof ChunkyText && "CLICK TO PLAY".equals (((ChunkyText)s).message ().toString ())) return true;
      return false; } catch (Exception e) { return false; } }));

    canvas.dispatchEvent (new MouseEvent (canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
    assertTrue (waitFor (() -> !Env.paused ()));
    canvas.dispatchEvent (new KeyEvent (canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
    canvas.dispatchEvent (new KeyEvent (canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
    assertTrue (waitFor (() -> sprites.findSpriteOfType (Ship.class) != null));

    canvas.dispatchEvent (new FocusEvent (canvas, FocusEvent.FOCUS_LOST));
    assertTrue (waitFor (() -> { try { return field (game, "mStory") instanceof PauseStory; } catch (Exception e) { return false; } }));

    host.close ();
    assertNull (field (applet, "mMainLoop"), "the loop has stopped");
  }
}
