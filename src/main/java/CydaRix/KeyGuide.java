package CydaRix;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

// This class displays arrows and text which guide the player in how to use the
// keyboard to control the game.
public class KeyGuide {
  // We hold static references to all the resources, collages etc required by this
  // class - that way, they are only loaded once.
  private static Collage kArrowCollage = null;
  private static Collage kFireCollage = null;
  private static SpriteFrame kPredrawnLeft = null;
  private static SpriteFrame kPredrawnRight = null;
  private static SpriteFrame kPredrawnUp = null;
  private static SpriteFrame kPredrawnDown = null;
  private static SpriteFrame kPredrawnFire = null;

  // The arrows are placed around a centre point.
  private static final int kArrowCentreX = (0);
  private static final int kArrowCentreY = (-2);
  private static final int kArrowRightX = (16 + 30);
  private static final int kArrowLeftX = (16 + 30);
  private static final int kArrowUpY = (16 + 20);
  private static final int kArrowDownY = (16 + 20);

  // Firing symbol is offset diagonally from the centre.
  private static final int kFireOffsetX = (24 + 24);
  private static final int kFireOffsetY = (18 + 18);

  ////////////////////////////////////////////////////////////////////////////////

  // Arrows are drawn at this scale.
  private static final float kArrowScale = (0.7f + 0.7f);

  // Firing symbol is drawn larger.
  private static final float kFireSymbolScale = (1.0f + 1.0f);

  ////////////////////////////////////////////////////////////////////////////////

  // Key names for each control scheme: arrows and CTRL, WASD and SPACE,
  // and O/P/I/K with M.
  private static final String[][] kKeyText =
    new String[][]
    {
    new String []{ "LEFT", "RIGHT", "UP", "DOWN", "CTRL" },
    new String []{ "A", "D", "W", "S", "SPACE" },
    new String []{ "O", "P", "I", "K", "M" },
    };

  // Text labels drawn at this scale; single letters are drawn larger.
  private static final float kTextScale = (0.4f + 0.4f);
  private static final float kBigTextScale = (0.7f + 0.7f);

  ////////////////////////////////////////////////////////////////////////////////

  // The key names are cycled every kFlashDuration frames.
  private static final int kFlashDuration = (30 + 30);
  /**
   * The arrows complete one pulse every 20 frames.
   */
  private static final int kPeriod = (10 + 10);  // frame period for motion effect

  // Once no longer needed, the guide disappears after this many frames.
  private static final int kCountDownDuration = (6 * 5);

  ////////////////////////////////////////////////////////////////////////////////

  // This counter handles flashing between symbols and text.
  private int mFlashTimer;

  // Frame counter for the animation.
  private int mTime;

  // Simple variable is used to choose between key descriptions.
  private int mKeyVersion;

  // Count down before disappearing altogether, if instructed.
  private int mCountDown;

  ////////////////////////////////////////////////////////////////////////////////

  // This needs to be called once before the class is used.
  public static void initialize() {
    ChunkyText.initialize();
    loadResources();
  } // initialize

  ////////////////////////////////////////////////////////////////////////////////

  // Load and process the required graphics resources.
  protected static void loadResources() {
    // Only import resources the first time the function is called.
    if ( kArrowCollage != null ) return;

    // Prepare our right arrow Collage and SpriteFrame.
    AffineTransform at =
      AffineTransform.getScaleInstance( kArrowScale, kArrowScale );
    Collage col = Env.resources().getCollage(Resources.kSymbolsCollages,"right arrow");
    kArrowCollage = col.makeTransformedCollage(at);
    kPredrawnRight = kArrowCollage.makeSpriteFrame(true);

    // Our up arrow is the right arrow rotated.
    at.rotate( -Math.PI / 2.0 );
    kPredrawnUp = col.makeTransformedCollage(at).makeSpriteFrame(true);

    // Our left arrow is rotated again.
    at.rotate( -Math.PI / 2.0 );
    kPredrawnLeft = col.makeTransformedCollage(at).makeSpriteFrame(true);

    // And our down arrow is rotated once more.
    at.rotate( -Math.PI / 2.0 );
    kPredrawnDown = col.makeTransformedCollage(at).makeSpriteFrame(true);

    // The fire symbol is a bomb, scaled up and tilted.
    col = Env.resources().getCollage(Resources.kCollages,"bomb");
    // setToScale discards the accumulated arrow rotation before the bomb is tilted.
    at.setToScale( kFireSymbolScale, kFireSymbolScale );
    at.rotate( Math.PI / 5.0 );  // 1/10 of a circle
    kFireCollage = col.makeTransformedCollage(at);
    kPredrawnFire = kFireCollage.makeSpriteFrame(true);
  } // loadResources

  ////////////////////////////////////////////////////////////////////////////////

  // Constructor.
  public KeyGuide() {
    // Make sure our class is initialized.
    initialize();

    // Start the flash timer.
    mFlashTimer = kFlashDuration;

    // Set our time to the present.
    mTime = 0;

    // Start with the first set of key names.
    mKeyVersion = 0;

    // We suspend the countdown until instructed otherwise.
    mCountDown = -1;
  } // KeyGuide

  ////////////////////////////////////////////////////////////////////////////////

  // Set to self-destruct shortly.  
  public void noLongerNeeded() {
    // -1 means not started, so a second call doesn't restart a running or finished countdown.
    if ( mCountDown == -1 ) {
      mCountDown = kCountDownDuration;
    }
  } // noLongerNeeded

  ////////////////////////////////////////////////////////////////////////////////

  // Tell us whether the countdown has finished.
  public boolean readyToDie() {
    // This is true only after noLongerNeeded() has been called and advance() has then run 30
    // times.
    if ( mCountDown == 0 ) {
      return true;
    } else {
      return false;
    }
  } // readyToDie

  ////////////////////////////////////////////////////////////////////////////////

  // Advance model
  public void advance() {
    // Decrement the timer.  If it reaches zero, reset it and switch to the
    // next set of key names.
    if ( --mFlashTimer <= 0 ) {
      // Restart the timer
      mFlashTimer = kFlashDuration;
      // Select the key descriptions for the next display period.  Once the
      // countdown has started no text is shown.
      mKeyVersion = ( mCountDown > 0 ? -1 : (mKeyVersion + (1)) % 3 );
    } // if *

    // Update the global counter.
    ++mTime;

    // If we're engaged in a count down then update that too.
    if ( mCountDown > 0 ) {
      --mCountDown;
    }
  } // advance

  ////////////////////////////////////////////////////////////////////////////////

  // Draw the arrows and fire symbol around (xPos, yPos), with the key names
  // flashing over them.
  public void draw(Graphics2D g2, int xPos, int yPos) {
    // The arrows pulse in and out with a period of kPeriod frames.
    double t = (double) mTime / kPeriod;  // time, with each kPeriod time units being one wave period
    // f1 swings between 0.92 and 1.08. The left arrow's nominal 46-pixel offset therefore ranges
    // from 42 to 49 after truncation.
    double f1 = 1.0 + 0.08 * Math.sin(2.0 * Math.PI * t);
    kPredrawnLeft.display(g2, xPos + kArrowCentreX - (int)(f1 * kArrowLeftX), yPos + kArrowCentreY);
    kPredrawnRight.display(g2, xPos + kArrowCentreX + (int)(f1 * kArrowRightX), yPos + kArrowCentreY);
    kPredrawnUp.display(g2, xPos + kArrowCentreX, yPos + kArrowCentreY - (int)(f1 * kArrowUpY));
    kPredrawnDown.display(g2, xPos + kArrowCentreX, yPos + kArrowCentreY + (int)(f1 * kArrowDownY));
    // Bomb symbol moves out from the centre over each period, then jumps back.
    double f2 = Math.min(1.0, 0.5 + (t - Math.floor(t)));
    kPredrawnFire.display(g2, xPos + kArrowCentreX + (int)(f2 * kFireOffsetX),
      yPos + kArrowCentreY + (int) (f2 * kFireOffsetY));

    // Draw the text over the arrows while the mFlashTimer exceeds
    // a quarter of its starting value.
    if ( (mFlashTimer > (kFlashDuration / 4)) && (mKeyVersion >= 0)) {
      // Text shows for 45 of every 60 frames. mKeyVersion becomes -1 when a flash period ends
      // during the countdown, and the >= 0 test keeps it from indexing kKeyText. Columns are left,
      // right, up, down, fire.
      drawText(g2, xPos + kArrowCentreX - kArrowLeftX, yPos + kArrowCentreY, kKeyText[mKeyVersion][0]);
      drawText(g2, xPos + kArrowCentreX + kArrowRightX, yPos + kArrowCentreY, kKeyText[mKeyVersion][1]);
      drawText(g2, xPos + kArrowCentreX, yPos + kArrowCentreY - kArrowUpY, kKeyText[mKeyVersion][2]);
      drawText(g2, xPos + kArrowCentreX, yPos + kArrowCentreY + kArrowDownY, kKeyText[mKeyVersion][3]);
      drawText(g2, xPos + kFireOffsetX, yPos + kFireOffsetY, kKeyText[mKeyVersion][4]);
    }
  } // draw

  ////////////////////////////////////////////////////////////////////////////////

  // Draw a string.
  private void drawText(Graphics2D g2, int x, int y, String text) {
    // Multi-letter names are drawn at 0.8 and single letters at 1.4.
    ChunkyText.drawString(g2, x, y, text, (text.length() > 1 ? kTextScale : kBigTextScale));
  } // drawText

} // KeyGuide
