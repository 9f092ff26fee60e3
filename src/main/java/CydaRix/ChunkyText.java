/*
 * Draws text in block glyphs: digits, the letters A to Z (lower case is drawn as the matching
 * capital) and '!', all built from collages fetched through Env.resources(). loadResources fills
 * the plain and 1.6x collage tables, and predrawFrames then turns the plain collages into sprite
 * frames at 1x and 2x, so it must run after loadResources, which initialize ensures. drawCharacter
 * chooses a predrawn frame, a big collage or a plain collage from the scale and angle. Instances
 * keep a position, a message buffer and a blink timer that advance steps and draw reads; draw and
 * drawString lay characters out centred on the x position.
 */
package CydaRix;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

/**
 * Sprite that shows one line of glyph text centred on mXPos, and can blink once setFlash is
 * called.
 */
public class ChunkyText extends Sprite {

	
	// Constants --------------------------------------------------
  
	// number, capital letter and symbol collages  
  protected final static int kNumNumbers = 10 ;
  protected final static int kNumLetters = 26 ;
  /**
   * Only '!' is a symbol, so each symbol table holds a single entry.
   */
  protected final static int kNumSymbols = 1 ;
  
  // utility collages
  protected static Collage[] kNumberCollages = null ;
  protected static Collage[] kLetterCollages = null ;
  protected static Collage[] kSymbolCollages = null ;
  
  // scaled collages
  protected static Collage[] kNumberBigCollages = null ;
  protected static Collage[] kLetterBigCollages = null ;
  protected static Collage[] kSymbolBigCollages = null ;
  
  // predrawn frames
  protected static SpriteFrame[] kPredrawnNumbers = null ;
  protected static SpriteFrame[] kPredrawnLetters = null ;
  protected static SpriteFrame[] kPredrawnSymbols = null ;
  /**
   * Big predrawn frames are made at kPredrawnBig, not at kBigCharacterScale.
   */
  protected static SpriteFrame[] kPredrawnBigNumbers = null ;
  protected static SpriteFrame[] kPredrawnBigLetters = null ;
  protected static SpriteFrame[] kPredrawnBigSymbols = null ;

  public final static int kCharacterWidth = 14 ;
  public final static int kCharacterHeight = 16 ;
    
  private final static float kBigCharacterScale = 1.6f ;
  /**
   * Apart from 1.0, this is the only scale that drawCharacter serves from predrawn frames.
   */
  private final static float kPredrawnBig = 2.0f ;
  
  // flashing duration
  private final static int kFlashDuration = 40 ;
  
  // Data members -----------------------------------------------
  
  protected int mXPos ;  
  protected int mYPos ;
  
  /**
   * Held by reference, so the caller's later edits to the buffer appear on the next draw.
   */
  protected StringBuffer mMessage = null ;
  protected float mScale ;              // relative scale, with 1 being "standard" scale
  private boolean mFlashOn ;
  private int mFlashTimer ;
  
  // Static methods ---------------------------------------------
  
  /// Initialize static data: load collages and predraw frames.
  public static void initialize() {
  	loadResources() ;
  	predrawFrames() ;
  }
  
  /**
   * Once kPredrawnNumbers is null, drawCharacter falls back to collage drawing, and the next
   * initialize rebuilds every predrawn frame from the collages, which stay loaded.
   */
  public static void dispose() {
  	kPredrawnLetters = null ;
  	kPredrawnNumbers = null ;
  }
    
  /// Load data
  protected static void loadResources() {
    // test for done
    if (kNumberCollages != null)
      return ;

    // load collages
    AffineTransform at = AffineTransform.getScaleInstance(kBigCharacterScale, kBigCharacterScale) ;
    // The null check above turns repeat calls into no-ops, so the tables are filled only once.
    kNumberCollages = new Collage[kNumNumbers] ;
    kNumberBigCollages = new Collage[kNumNumbers] ;
    // One-character buffer reused for every lookup; the resource name is the glyph itself, e.g. k
    // = 3 gives "3".
    char[] name = new char[1] ;
    for (int k = 0; k < kNumNumbers; ++k) {
      name[0] = (char)('0' + k) ;
      kNumberCollages[k] = Env.resources().getCollage(Resources.kSymbolsCollages, new String(name)) ;
      kNumberBigCollages[k] = kNumberCollages[k].makeTransformedCollage(at) ;
    }
    kLetterCollages = new Collage[kNumLetters] ;
    kLetterBigCollages = new Collage[kNumLetters] ;
    for (int k = 0; k < kNumLetters; ++k) {
      name[0] = (char)('A' + k) ;
      kLetterCollages[k] = Env.resources().getCollage(Resources.kSymbolsCollages, new String(name)) ;
      kLetterBigCollages[k] = kLetterCollages[k].makeTransformedCollage(at) ;
    }
    kSymbolCollages = new Collage[kNumSymbols] ;
    kSymbolBigCollages = new Collage[kNumSymbols] ;
    for (int k = 0; k < kNumSymbols; ++k) {
      // With one symbol, k is only 0, so the single name looked up is "!".
      name[0] = (char)('!' + k) ;
      kSymbolCollages[k] = Env.resources().getCollage(Resources.kSymbolsCollages, new String(name)) ;
      kSymbolBigCollages[k] = kSymbolCollages[k].makeTransformedCollage(at) ;
    }
  }
  
  /// Predraw letters
  public static void predrawFrames() {
  	
  	// test for done
  	if( kPredrawnNumbers != null )
  		return ;
  	
  	// Needs the collage tables from loadResources. The 2x frames are scaled from the plain
  	// collages.
  	AffineTransform at = AffineTransform.getScaleInstance(kPredrawnBig, kPredrawnBig) ;
    kPredrawnNumbers = new SpriteFrame[kNumNumbers] ;
    kPredrawnBigNumbers = new SpriteFrame[kNumNumbers] ;
    for (int k = 0; k < kNumNumbers; ++k) {
      kPredrawnNumbers[k] = kNumberCollages[k].makeSpriteFrame( true ) ;
      kPredrawnBigNumbers[k] = kNumberCollages[k].makeTransformedCollage(at).makeSpriteFrame( true ) ;
    }
    kPredrawnLetters = new SpriteFrame[kNumLetters] ;
    kPredrawnBigLetters = new SpriteFrame[kNumLetters] ;
    for (int k = 0; k < kNumLetters; ++k) {
      kPredrawnLetters[k] = kLetterCollages[k].makeSpriteFrame( true ) ;
      kPredrawnBigLetters[k] = kLetterCollages[k].makeTransformedCollage(at).makeSpriteFrame( true ) ;
    }
    kPredrawnSymbols = new SpriteFrame[kNumSymbols] ;
    kPredrawnBigSymbols = new SpriteFrame[kNumSymbols] ;
    for (int k = 0; k < kNumSymbols; ++k) {
      kPredrawnSymbols[k] = kSymbolCollages[k].makeSpriteFrame( true ) ;
      kPredrawnBigSymbols[k] = kSymbolCollages[k].makeTransformedCollage(at).makeSpriteFrame( true ) ;
    }
  }

  /**
   * Loads on first use. For 'c' the index is 'c' - 'a' = 2, the same collage as 'C'; any other
   * character returns null.
   */
  public static Collage getCollage( char ch ) {
  	
  	// init if necessary
  	if( kNumberCollages == null || kLetterCollages == null )
  		initialize() ;
  	
    Collage col = null ;
    if (ch >= '0' && ch <= '9') {
      col = kNumberCollages[ch - '0'] ;
    } else if (ch >= 'A' && ch <= 'Z') {
      col = kLetterCollages[ch - 'A'] ;
    } else if (ch >= 'a' && ch <= 'z') {
      col = kLetterCollages[ch - 'a'] ;
    } else if( ch == '!' ) {
    	col = kSymbolCollages[0] ;
    }
    return col ;
  }
  
  /**
   * Same mapping as getCollage but reads the 1.6x tables, and loads if any of the three is
   * missing.
   */
  public static Collage getBigCollage( char ch ) {
  	
  	// init if necessary
  	if( kNumberBigCollages == null || kLetterBigCollages == null || kSymbolBigCollages == null )
  		initialize() ;

  	Collage col = null ;
    if (ch >= '0' && ch <= '9') {
      col = kNumberBigCollages[ch - '0'] ;
    } else if (ch >= 'A' && ch <= 'Z') {
      col = kLetterBigCollages[ch - 'A'] ;
    } else if (ch >= 'a' && ch <= 'z') {
      col = kLetterBigCollages[ch - 'a'] ;
    } else if( ch == '!' ) {
    	col = kSymbolBigCollages[0] ;
    }
    return col ;    
  }
  
  /**
   * Does not load anything and returns null before loading; drawCharacter reaches it only after
   * checking kPredrawnNumbers.
   */
  public static SpriteFrame getPredrawnChar( char ch ) {
  	
  	// check for initialization 
  	if( kNumberCollages == null || kLetterCollages == null )
  		return null ;
  	
  	SpriteFrame sf = null ;
    if (ch >= '0' && ch <= '9') {
      sf = kPredrawnNumbers[ch - '0'] ;
    } else if (ch >= 'A' && ch <= 'Z') {
      sf = kPredrawnLetters[ch - 'A'] ;
    } else if (ch >= 'a' && ch <= 'z') {
      sf = kPredrawnLetters[ch - 'a'] ;
    } else if( ch == '!' ) {
    	sf = kPredrawnSymbols[0] ;
    }
    return sf ;
  }
  
  public static SpriteFrame getPredrawnBigChar( char ch ) {

  	// check for initialization
  	if( kNumberCollages == null || kLetterCollages == null )
  		return null ;
  	
  	SpriteFrame sf = null ;
    if (ch >= '0' && ch <= '9') {
      sf = kPredrawnBigNumbers[ch - '0'] ;
    } else if (ch >= 'A' && ch <= 'Z') {
      sf = kPredrawnBigLetters[ch - 'A'] ;
    } else if (ch >= 'a' && ch <= 'z') {
      sf = kPredrawnBigLetters[ch - 'a'] ;
    } else if( ch == '!' ) {
    	sf = kPredrawnBigSymbols[0] ;
    }
    return sf ;
  }
  
  // Constructors -----------------------------------------------
  
  public ChunkyText( int screenLayer, int xPos, int yPos, StringBuffer message ) {
  	super( screenLayer ) ;
  	
  	// Called on every construction; after the first time the guards make it cheap.
  	initialize() ;
  	
  	mXPos = xPos ;
  	mYPos = yPos ;
  	mMessage = message ;
  	// Scale 1 sends every character down the predrawn path in drawCharacter.
  	mScale = 1.0f ;
  	mFlashOn = false ;
  }
  
  public ChunkyText( int screenLayer, int xPos, int yPos, StringBuffer message, float scale ) {
  	super( screenLayer ) ;

  	initialize() ;
  	
  	mXPos = xPos ;
  	mYPos = yPos ;
  	mMessage = message ;
  	mScale = scale ;
  	mFlashOn = false ;
  }
  
  // Methods ----------------------------------------------------
  
  public int getXPos() {
  	return mXPos ;
  }

  public int getYPos() {
  	return mYPos ;
  }
  
  public void setXPos( int x ) {
  	mXPos = x ;
  }
  
  public void setYPos( int y ) {
  	mYPos = y ;
  }
  
  public StringBuffer message() {
  	return mMessage ;
  }
  
  public void setMessage( StringBuffer message ) {
  	mMessage = message ;
  }
  
  public float getScale() {
  	return mScale ;
  }
  
  public void setScale( float scale ) {
  	mScale = scale ;
  }
    
  /**
   * Restarts the blink cycle at its visible half; no method here switches blinking off again.
   */
  public void setFlash() {
  	mFlashOn = true ;
  	mFlashTimer = kFlashDuration ;
  }
  
  // Sprite methods ---------------------------------------------
  
  @Override
  public void advance( LinkedList<Sprite> addTheseSprites, LinkedList<Sprite> killTheseSprites, LinkedList<StoryEvent> newStoryEvents ) {
    // advance flash
    if( mFlashOn ) {
    	// The timer counts 39 down to 1, then wraps from 0 back to 40, so draw sees the values 40
    	// to 1.
    	--mFlashTimer ;
    	if( mFlashTimer <= 0 )
    		mFlashTimer = kFlashDuration ;
    }
  }
  
  /**
   * While blinking, the text is skipped when the timer is below 20, that is for 19 of every 40
   * ticks.
   */
  @Override
  public void draw( Graphics2D g2 ) {
  	// default is to draw horizontally centered
  	// at a single level
  	if( mFlashOn && mFlashTimer < kFlashDuration/2 )
  		return ;
  	// Step between characters. At scale 1.5 it is round(21.0) = 21 pixels.
  	int dx = Math.round( mScale * (float)kCharacterWidth ) ;
  	// Starts at the right-hand character so the row is centred on mXPos. With 5 characters at
  	// scale 1: x = mXPos + 14*4/2 = mXPos + 28, giving +28, +14, 0, -14, -28. An empty message
  	// runs no loop.
  	int x = mXPos + dx*(mMessage.length()-1)/2 ;
  	for( int k = mMessage.length()-1 ; k >= 0; --k ) {
  		drawCharacter( g2, x, mYPos, mMessage.charAt(k), mScale, 0.0f ) ;
  		x -= dx ;
  	}
  }
  
  // static draw
  public static void drawCharacter( Graphics2D g2, int x, int y, char ch, float scale, float angle ) {
  	// skip spaces
  	if( ch == ' ' )
  		return ;
  	// init if necessary
  	if( kNumberCollages == null )
  		initialize() ;
  	// Exact float compare, so only unrotated text at exactly 1.0 or 2.0 uses the predrawn frames.
  	if( kPredrawnNumbers != null && angle == 0.0f && (scale == 1.0f || scale == kPredrawnBig ) ) {
  		SpriteFrame sf = scale == 1.0f ? getPredrawnChar( ch ) : getPredrawnBigChar( ch ) ;
  		// Characters with no glyph give null and are skipped without drawing.
  		if( sf != null )
  			sf.display( g2, x, y ) ;
  	}
  	else if( scale >= kBigCharacterScale ) {
  		// Used for scales from 1.6 up. An unmapped character is skipped here too.
  		Collage col = getBigCollage( ch ) ;
  		if( col != null )
  			col.draw( g2, x, y, true, angle, scale/kBigCharacterScale ) ;
  	} else {
  		// Scales below 1.6 (and 1.0 or 2.0 when rotated or before predrawing) stretch the plain
  		// glyph directly.
  		Collage col = getCollage( ch ) ;
  		if( col != null )
  			col.draw( g2, x, y, true, angle, scale ) ;
  	}
  }
 
  // static string draw
  public static void drawString( Graphics2D g2, int xPos, int yPos, String message, float scale ) {
  	// Same right-to-left centring as draw, but without blinking and with the scale given per call.
  	int dx = Math.round( scale * (float)kCharacterWidth ) ;
  	int x = xPos + dx*(message.length()-1)/2 ;
  	for( int k = message.length()-1 ; k >= 0; --k ) {
  		drawCharacter( g2, x, yPos, message.charAt(k), scale, 0.0f ) ;
  		x -= dx ;
  	}
  	
  }
  
}
