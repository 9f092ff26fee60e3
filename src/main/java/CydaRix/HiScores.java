package CydaRix;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

// This class manages and draws the high score table.
public class HiScores extends Sprite {
  // Screen layer for the score table.
  private static final int kScreenLayer = 25;

  // Arrows move in and out on either side of the table to point out the
  // newest score.
  private static Collage kLeftCollage = null;
  private static Collage kRightCollage = null;
  private static SpriteFrame kPredrawnLeft = null;
  private static SpriteFrame kPredrawnRight = null;
  private static final int kNumScores = 5;
  /**
   * draw() shows only the lowest six digits of each score, with leading zeros.
   */
  private static final int kNumberOfDigits = 6;  // scores can be up to 999999

  ////////////////////////////////////////////////////////////////////////////////

  // Score table heading.
  private static final String kTitle = "High Scores";

  // Gap between characters in a score.
  private static final int kXGap = (7 * 2);

  // Gap between score lines.
  private static final int kYGap = (15 + 18);

  // Symbols are drawn at this size.
  private static final float kSymbolScale = (1.0f);

  // Limits for arrow travel at that end of the score table.
  private static final int kXPositionMin = (26 + 30);
  private static final int kXPositionMax = (28 + 32);

  // The arrow moves at this speed.
  private static final float kXSpeed = (1.0f);

  ////////////////////////////////////////////////////////////////////////////////

  // This collection stores the high scores.
  private Vector<Integer> mScores = null;

  // Score at this index is drawn with pointing arrows.
  private int mNewestScoreIndex;

  // Position and direction of animation.
  private float mSymbolX, mSymbolVelX;

  ////////////////////////////////////////////////////////////////////////////////

  // This needs to be called before the class is used.
  public static void initialize() {
    // Make sure the ChunkyText glyphs are loaded - it makes our life simpler.
    ChunkyText.initialize();

    // Call our local code to load all the resources required by this class.
    loadResources();

    // Prepare our predrawn frames.
    predrawFrames();
  } // initialize

  ////////////////////////////////////////////////////////////////////////////////

  // If any resources need to be unloaded, put the code here.
  public static void dispose() {
    // Let them disappear.
    kPredrawnRight = null;
    // Only the predrawn frames are dropped. The collages stay, so a later initialize() predraws
    // again without reloading the images.
    kPredrawnLeft = null;
  } // dispose

  ////////////////////////////////////////////////////////////////////////////////

  // Fetch and transform the images we need for this object.
  protected static void loadResources() {
    // Only import resources the first time the function is called.
    if ( kLeftCollage != null ) return;

    // Input arrow points right.
    AffineTransform at = AffineTransform.getScaleInstance( kSymbolScale, kSymbolScale );
    Collage col = Env.resources().getCollage(Resources.kSymbolsCollages,"right arrow");
    // The unrotated arrow points right; it sits left of the table, pointing at the score.
    kLeftCollage = col.makeTransformedCollage(at);

    // Rotate the arrow for the right-hand side.
    at.rotate( -Math.PI );
    // rotate() composes with the scale, giving a same-size arrow turned half a circle to point
    // left from the right side.
    kRightCollage = col.makeTransformedCollage(at);
  } // loadResources

  ////////////////////////////////////////////////////////////////////////////////

  // Predraw the images.
  public static void predrawFrames() {
    // Only predraw images the first time the function is called.
    if ( kPredrawnLeft != null ) return;

    // Predraw the images.
    kPredrawnLeft = kLeftCollage.makeSpriteFrame(true);
    kPredrawnRight = kRightCollage.makeSpriteFrame(true);
  } // predrawFrames

  ////////////////////////////////////////////////////////////////////////////////

  // Construct a new empty score table.
  public HiScores() {
    // All instances of the class will be drawn at the same screen layer for speed.
    super(kScreenLayer);

    // Make sure we're initialized - this will do nothing if it's been done already.
    initialize();

    // Set up a new scores vector.
    mScores = new Vector<Integer>();
    // A newest index of -1 means no arrows are drawn.
    mNewestScoreIndex = -1;

    // Start the animation at the inner end of the arrow travel.
    mSymbolX = (float) kXPositionMin;
    mSymbolVelX = kXSpeed;
  } // HiScores()

  ////////////////////////////////////////////////////////////////////////////////

  // Returns the number of scores in this high score table.
  public int size() {
    return mScores.size();
  } // size

  ////////////////////////////////////////////////////////////////////////////////

  // If the new score is high enough, insert it into the table.
  public void update(int newScore) {
    // Newest score marker is turned off initially.
    mNewestScoreIndex = -1;

    // Ignore trivial scores.
    if ( newScore <= 0 ) return;

    // Scan down looking for the insertion point.
    for (int k = 0; k < mScores.size(); ++k) {
      // The table is kept in descending order. Strict > puts a new score after any equal one, so a
      // tie with the last entry of a full table is not inserted.
      if ( newScore > mScores.get(k) ) {
        // Insert the score at this index.
        mScores.add(k, Integer.valueOf(newScore));
        mNewestScoreIndex = k;
        // Ensure the table remains a fixed size.
        if ( mScores.size() > kNumScores ) mScores.remove(mScores.size()-1);
        return;
      } // if (score beats current)
    } // for *

    // If we have only had to run to the end of the table, then append
    // if it there is space.
    if ( mScores.size() < kNumScores ) {
      // A score below every entry only enters when fewer than five are held. Otherwise the marker
      // stays -1 from the start of this call.
      mScores.add( Integer.valueOf(newScore) );
      mNewestScoreIndex = mScores.size() - 1;
    }
  } // update

  ////////////////////////////////////////////////////////////////////////////////

  // Reset the list to empty.  
  public void reset() {
    mScores.clear();
    mNewestScoreIndex = -1;
  } // reset

  ////////////////////////////////////////////////////////////////////////////////

  // Serialize the object to a byte array:
  //   [0] version = 0
  //   [1] number of scores
  //   X sets of 32-bit integers
  public byte[] serialize() {
    // The number of scores must fit in a signed byte.
    assert ( mScores.size() < 128 );

    // Allocate the array.
    byte[] data = new byte[2+4*mScores.size()];

    // Store the [latest] object version and the number of scores.
    data[0] = (byte)0;
    // The count is stored in one byte, hence the limit of 128 asserted above.
    data[1] = (byte)mScores.size();

    // Add integer scores.
    int index = 2;
    for ( int k = 0; k < mScores.size(); ++k ) {
      int val = mScores.get(k);
      // deserialize() rejects negative values, so a negative score would make the whole saved
      // table unloadable.
      assert( val >= 0 );  // being paranoid!
      for (int n = 0; n < 4; ++n) {
        // Little-endian: 1234 (0x04D2) is stored as 210, 4, 0, 0.
        data[index++] = (byte) (val & 0xFF);
        val >>= 8;
      } // for *
    } // for *

    // Debug, return value.
    if ( Env.debugMode() ) {
      String str = "HiScores.serialize: ";
      for (int k = 0; k < data.length; ++k)
        str += (""+(data[k]&0xFF) + " ");
      System.out.println(str);
    }

    // Return the array.
    return data;
  } // serialize

  ////////////////////////////////////////////////////////////////////////////////

  // Set the object contents from a pile of bytes.
  public boolean deserialize(byte[] data) {
    // If no data is provided, then fail.
    if ( data == null ) {
      // Every failure returns before mScores is touched, so bad data leaves the current table in
      // place.
      return false;  // doesn't reset list
    }

    // Debug, show data.
    if ( Env.debugMode() ) {
      String str = "HiScores.deserialize: ";
      for (int k = 0; k < data.length; ++k)
        str += (""+(data[k]&0xFF) + " ");
      System.out.println(str);
    }

    // Too short to hold the header?
    if ( data.length < 2 ) {
      return false;  // doesn't reset list
    }

    // Check version number.
    if ( data[0] != 0 ) {  // only one version so far
      return false;  // doesn't reset list
    }

    // Wrong size?
    int len = data[1];
    if ( len > kNumScores ) {  // shorter lists are ok, e.g. new table
      return false;  // doesn't reset list
    }
    // Three scores need 14 bytes. data[1] is signed, and a negative count always fails here,
    // because 4*len+2 is then below 2.
    if ( (4*len+2) != data.length ) {
      return false;  // doesn't reset list
    }

    // Add the integer fields, checking on the way.
    Vector<Integer> newScores = new Vector<Integer>();
    int index = 2;
    for ( int k = 0; k < len; ++k ) {
      int val = 0;
      for (int n = 0; n < 4; ++n) {
        int v = (data[index++]&0xFF);
        // A top byte of 0x80 or more lands in the sign bit and makes val negative, which is
        // rejected below.
        if ( n > 0 ) v <<= (8*n);
        val += v;
      } // for *
      if ( val < 0 ) {
        return false;  // doesn't reset list
      } else {
        newScores.add(Integer.valueOf(val));
      }
    } // for *

    // Copy over good values.
    mScores = newScores;
    // A loaded table has no newest score marked.
    mNewestScoreIndex = -1;
    return true;
  } // deserialize

  ////////////////////////////////////////////////////////////////////////////////

  // Update the parameters of the emblem.
  public void advance(
    LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites,
    LinkedList<StoryEvent> newStoryEvents
    ) {
    // Update the symbol's position.
    mSymbolX += mSymbolVelX;

    // Bounce at the end-points.
    if ( mSymbolX > (float) kXPositionMax ) {
      mSymbolX = (float) kXPositionMax;
      // The arrow offset bounces between 56 and 60 pixels at one pixel per frame.
      mSymbolVelX = -kXSpeed;
    } else if ( mSymbolX < (float) kXPositionMin ) {
      mSymbolX = (float) kXPositionMin;
      mSymbolVelX = kXSpeed;
    } // if *
  } // advance

  ////////////////////////////////////////////////////////////////////////////////

  // Draw the high score table - scores are centred on the screen.

  public void draw(Graphics2D g2) {
    // Do nothing if there are no scores to list.
    if ( mScores.size() == 0 ) return;

    // Work out the drawing start position, centred on the screen.
    int xRef = Env.screenWidth() / 2;
    // The title line is followed by one line per score, 33 pixels apart. The start sits half of
    // size() * 33 above centre.
    int yRef = (Env.screenHeight() / 2) - (size() * kYGap / 2);

    // Draw the table heading.
    ChunkyText.drawString(g2, xRef, yRef, kTitle, 1.0f);
    yRef += kYGap;

    // OK, now go ahead and list the table.
    Iterator itr = mScores.iterator();
    while ( itr.hasNext() ) {
      int val = ( (Integer) itr.next() ).intValue();

      // 6-digit number, drawn from the right.  Any digits beyond six are
      // not shown.
      int x = xRef + (kNumberOfDigits - 1) * kXGap / 2;
      for (int k = 0; k < kNumberOfDigits; ++k) {
        ChunkyText.drawCharacter(g2, x, yRef, (char) ( (int) '0' + (val % 10) ), 1.0f, 0.0f);
        val /= 10;
        x -= kXGap;
      } // for k

      // Advance to the next line.
      yRef += kYGap;
    } // while hasNext

    // Is this score to be highlighted with arrows?
    if ( mNewestScoreIndex >= 0 ) {
      int xL = xRef - Math.round(mSymbolX);
      int xR = xRef + Math.round(mSymbolX);
      // This matches yRef's starting value; the + 1 skips the title line.
      int y = ((Env.screenHeight() / 2) - (size() * kYGap / 2)) +
      kYGap * (mNewestScoreIndex + 1);
      kPredrawnLeft.display(g2, xL, y);
      kPredrawnRight.display(g2, xR, y);
    }
  } // draw

} // HiScores
