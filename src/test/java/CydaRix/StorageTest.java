/*
 * Checks that high-score bytes saved through Storage outlast a restart: the window program gets a
 * file under the user's home, written at flushCache, and an applet gets a cookie. Each test clears
 * Storage's private cache and cookie base by reflection, so its loads go back to the file or the
 * cookie jar.
 */
package CydaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.awt.Canvas;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// High scores that last: files for the window program, cookies for the applet.
public class StorageTest {

  static final String kName = "StarBugs_scores";

  @BeforeEach
  void env () throws Exception {
    Env.initialize (new Canvas ());
    forgetCache ();
    Field f = Storage.class.getDeclaredField ("kCookieBase");
    f.setAccessible (true);
    // Nulled so a cookie base set by the applet test does not reach the file tests.
    f.set (null, null);
  }

  // as after a restart: nothing cached
  static void forgetCache () throws Exception {
    Field f = Storage.class.getDeclaredField ("kCache");
    f.setAccessible (true);
    ((Map)f.get (null)).clear ();
  }

  static HiScores tableOf (CydaRixStory story) throws Exception {
    Field f = CydaRixStory.class.getDeclaredField ("mHiScores");
    f.setAccessible (true);
    return (HiScores)f.get (story);
  }

  static Path file () {
    return Path.of (System.getProperty ("user.home"), ".CydaRix", kName);
  }

  @Test
  void aSavedTableIsWrittenOutAtFlushAndANewStoryLoadsIt () throws Exception {
    HiScores table = new HiScores ();
    table.update (300);
    table.update (1200);
    byte[] data = table.serialize ();
    Storage.save (kName, data);
    // The save only filled the cache; deleting the file here shows that the write waits for the
    // flush.
    Files.deleteIfExists (file ());
    assertFalse (Files.exists (file ()), "nothing is written before the flush");
    Storage.flushCache ();
    assertArrayEquals (data, Files.readAllBytes (file ()));

    forgetCache ();
    assertArrayEquals (data, tableOf (new CydaRixStory ()).serialize ());
  }

  @Test
  void aDamagedOrMissingFileGivesAnEmptyTable () throws Exception {
    Files.createDirectories (file ().getParent ());
    Files.write (file (), new byte[] {0, 3, 1, 2});
    assertEquals (0, tableOf (new CydaRixStory ()).size ());
    forgetCache ();
    Files.delete (file ());
    // A missing file loads as null, not as an empty array.
    assertNull (Storage.load (kName));
    assertEquals (0, tableOf (new CydaRixStory ()).size ());
  }

  @Test
  void anAppletKeepsTheBytesInTheBrowsersCookies () throws Exception {
    CookieManager jar = new CookieManager ();
    CookieHandler.setDefault (jar);
    URL page = new URL ("http://localhost/cydarix/game.html");
    Storage.initializeCookies (new Applet () {
      public URL getDocumentBase () { return page; }
    });
    // Holds zeros and 200, which is -56 as a byte, so the cookie must carry bytes that are not
    // text.
    byte[] data = {0, 1, (byte)200, 1, 0, 0};
    Storage.save (kName, data);
    // One cookie, stored for the document base's folder rather than for the page itself.
    assertEquals (1, jar.getCookieStore ().get (new URI ("http://localhost/cydarix/")).size ());

    forgetCache ();
    assertArrayEquals (data, Storage.load (kName));
  }
}
