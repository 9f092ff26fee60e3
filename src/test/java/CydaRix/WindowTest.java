/*
 * Runs MainWindow as a real AWT window: the usage line comes from a separate JVM given a bad
 * option, and the other tests open a window, read its private mMainLoop thread by reflection and
 * drive it with synthetic events, stopping and disposing it in finally so no loop or frame
 * outlives a failed test.
 */
package CydaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

// The window program: its start, its usage line, iconify stopping and resuming the loop, and a
// resize toggling the magnified view.
public class WindowTest {

  static Object loop (MainWindow window) throws Exception {
    Field f = MainWindow.class.getDeclaredField ("mMainLoop");
    f.setAccessible (true);
    return f.get (window);
  }

  @Test
  void anUnknownOptionPrintsTheUsageAndExits () throws Exception {
    // Uses the same java home and class path as the tests, so the child's exit and output are
    // checked without ending this JVM.
    String java = System.getProperty ("java.home") + File.separator + "bin" + File.separator + "java";
    Process p = new ProcessBuilder (java, "-cp", System.getProperty ("java.class.path"), "CydaRix.MainWindow", "nonsense")
      .redirectErrorStream (true).start ();
    String out = new String (p.getInputStream ().readAllBytes (), StandardCharsets.UTF_8);
    // The usage case exits with status 0.
    assertEquals (0, p.waitFor ());
    assertTrue (out.contains ("options: debug, fullscreen"), out);
  }

  @Test
  void theWindowOpensCentredAndIconifyStopsTheLoop () throws Exception {
    MainWindow window = new MainWindow ();
    try {
      assertEquals (640, window.getContentPane ().getWidth ());
      assertEquals (480, window.getContentPane ().getHeight ());
      java.awt.Dimension screen = Toolkit.getDefaultToolkit ().getScreenSize ();
      // Centred within 2 pixels: on a 1920-wide screen that is (1920 - 640) / 2 = 640.
      assertEquals ((screen.width - 640) / 2, window.getX (), 2);
      assertNotNull (loop (window));

      Thread running = (Thread)loop (window);
      window.dispatchEvent (new WindowEvent (window, WindowEvent.WINDOW_ICONIFIED));
      // Iconify clears the field during dispatch; the old thread must then end within two seconds,
      // and deiconify starts a fresh one.
      assertNull (loop (window));
      running.join (2000);
      assertFalse (running.isAlive ());
      window.dispatchEvent (new WindowEvent (window, WindowEvent.WINDOW_DEICONIFIED));
      assertNotNull (loop (window));
    } finally {
      window.stop ();
      window.dispose ();
    }
  }

  @Test
  void twoResizeEventsAtOneNewSizeToggleTheModeOnce () throws Exception {
    MainWindow window = new MainWindow ();
    try {
      // a window manager answers one resize request with more than one event
      EventQueue.invokeAndWait (() -> {
        for (int k = 0; k < 2; k++) {
          window.setSize (800, 600);
          window.dispatchEvent (new ComponentEvent (window, ComponentEvent.COMPONENT_RESIZED));
        }
      });
      // Gives the mode change 1.5 seconds to show.
      Thread.sleep (1500);
      assertTrue (Env.magnifyScreenMode ());
      // Magnified mode shows at twice 640x480.
      assertEquals (1280, window.getContentPane ().getWidth ());
      assertEquals (960, window.getContentPane ().getHeight ());
    } finally {
      window.stop ();
      window.dispose ();
    }
  }
}
