/*
 * Keeps the game's shared settings and services in static fields, so every caller sees one screen
 * size, one random source, one set of resources and sounds, and one set of mode flags.
 * initialize() must run first: keys() returns null until then, and startFullScreenMode() casts the
 * component given there to Window. The startup code sets the mode flags, and the game reads them
 * later. The image helpers and full screen calls all use the default screen device and its default
 * configuration, looked up again on each call.
 */
package CydaRix;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.Random;

//===============================================================================================
// The game's environment: screen size and modes, keys, resources, sounds and random numbers.
public class Env
{
    // The game area is fixed; static fields elsewhere read it at class load.
    private static final int kScreenWidth = 640;
    private static final int kScreenHeight = 480;
    /**
     * Magnified mode scales the 640x480 game area by this factor, so it needs a screen of at least
     * 1280x960.
     */
    private static final int kMagnifyFactor = 2;

    /**
     * One generator serves every random helper below, so all draws come from a single sequence.
     */
    private static final Random kRandom = new Random();
    private static final Resources kResources = new Resources();
    private static final Sounds kSounds = new Sounds();
    /**
     * Null until initialize() runs.
     */
    private static KeyMonitor kKeys = null;
    private static Component kComponent = null;

    private static boolean kVerbose = false;
    /**
     * Volatile so that a change made on one thread is seen by a thread reading paused().
     */
    private static volatile boolean kPaused = false;
    private static boolean kFullScreen = false;
    private static boolean kMagnify = false;
    private static boolean kTrustVolatile = false;


    // Attach the environment to the component that takes the keys (the window or applet canvas).
    public static void initialize( Component component ) {
        kComponent = component;
        kKeys = new KeyMonitor( component );
    }

    public static KeyMonitor keys() { return kKeys; }

    public static Resources resources() { return kResources; }

    public static Sounds sounds() { return kSounds; }

    public static int screenWidth() { return kScreenWidth; }

    public static int screenHeight() { return kScreenHeight; }


    //--------------------------------
    // Random numbers.
    //--------------------------------

    // In [0, n).
    public static int randomInt( int n ) { return kRandom.nextInt( n ); }

    // In [min, max], both ends included.
    public static int randomInt( int min, int max ) { return min + kRandom.nextInt( max - min + 1 ); }

    // In [0, 1).
    public static float randomFloat() { return kRandom.nextFloat(); }

    /**
     * Stretches a draw in [0, 1) onto [min, max): min 2, max 6 and a draw of 0.5 give 4.
     */
    public static float randomFloat( float min, float max ) { return min + (max - min)*kRandom.nextFloat(); }

    public static double randomDouble( double min, double max ) { return min + (max - min)*kRandom.nextDouble(); }

    public static boolean randomBoolean() { return kRandom.nextBoolean(); }


    // Wrap x into [0, n).
    public static int fold( int x, int n ) {
        // Java's % keeps the sign of x, so adding n and taking % again brings negatives into
        // range: x = -3, n = 5 gives -3 % 5 = -3, then 2 % 5 = 2. n must be positive; n = 0 throws
        // ArithmeticException.
        return ((x % n) + n) % n;
    }

    public static float fold( float x, int n ) {
        // Floor rounds negative quotients down, so whole multiples of n come off in the right
        // direction: x = -1.5, n = 4 gives floor(-0.375) = -1 and y = -1.5 + 4 = 2.5.
        float y = x - n*(float)Math.floor( x/n );
        // Rounding can land a tiny negative x on n itself.
        return (y >= n) ? 0.0f : y;
    }


    //--------------------------------
    // Modes.
    //--------------------------------

    public static boolean debugMode() { return kVerbose; }

    public static void setVerbose() { kVerbose = true; }

    public static boolean paused() { return kPaused; }

    public static void setPaused( boolean paused ) { kPaused = paused; }

    public static void setFullScreenMode() { kFullScreen = true; }

    // Drop a full screen request that the screen device cannot honour.
    public static void validateFullScreenMode() {
        if ( kFullScreen && !device().isFullScreenSupported() ) {
            if ( debugMode() ) System.out.println( "Full screen mode not supported" );
            kFullScreen = false;
        }
    }

    public static boolean fullScreenMode() { return kFullScreen; }

    /**
     * The cast throws ClassCastException unless initialize() was given a Window.
     */
    public static void startFullScreenMode() { device().setFullScreenWindow( (Window)kComponent ); }

    /**
     * Passing null to setFullScreenWindow leaves full screen mode.
     */
    public static void stopFullScreenMode() { device().setFullScreenWindow( null ); }

    // Magnified mode needs a screen that holds twice the game area.
    public static boolean magnifyModePossible( int width, int height ) {
        // With the factor of 2, a 1280x960 screen qualifies and 1279x960 does not.
        return width >= kMagnifyFactor*kScreenWidth && height >= kMagnifyFactor*kScreenHeight;
    }

    public static boolean magnifyScreenMode() { return kMagnify; }

    public static void setMagnifyScreenMode() { kMagnify = true; }

    public static void setNormalScreenMode() { kMagnify = false; }

    /**
     * GameManager.draw scales the graphics by this value, so game coordinates stay 640x480 in both
     * modes.
     */
    public static float magnifyScreenFactor() { return kMagnify ? kMagnifyFactor : 1; }

    public static void setTrustVolatile() { kTrustVolatile = true; }

    public static boolean trustVolatileImages() { return kTrustVolatile; }

    public static void reportAcceleratedMemory() {
        if ( debugMode() )
            System.out.println( "Accelerated memory: " + device().getAvailableAcceleratedMemory() + " bytes" );
    }


    //--------------------------------
    // Images compatible with the screen.
    //--------------------------------

    public static BufferedImage createOpaqueImage( int width, int height ) {
        // Images made to match the screen's configuration can be drawn to it without a format
        // conversion.
        return configuration().createCompatibleImage( width, height, Transparency.OPAQUE );
    }

    public static BufferedImage createTranslucentImage( int width, int height ) {
        return configuration().createCompatibleImage( width, height, Transparency.TRANSLUCENT );
    }

    public static VolatileImage createOpaqueVolatile( int width, int height ) {
        // The contents of a volatile image can be lost at any time, so the code that uses one must
        // check it and redraw it.
        return configuration().createCompatibleVolatileImage( width, height, Transparency.OPAQUE );
    }

    private static GraphicsDevice device() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }

    private static GraphicsConfiguration configuration() {
        return device().getDefaultConfiguration();
    }
}
