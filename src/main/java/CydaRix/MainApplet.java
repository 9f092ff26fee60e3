package CydaRix;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferStrategy;

//An 'applet' that forms the top-level of the game.
public class MainApplet extends Applet implements Runnable, FocusListener, MouseListener
{
	private static final long serialVersionUID = 1L;

	// Objects that support various aspects of the game.
	private Toolkit mToolkit = null;
	private Thread mMainLoop = null;
	private Canvas mGameCanvas = null;
	private BufferStrategy mBufferStrategy = null;
	private GameManager mGameManager = null;
	private TimingControl mTimingControl = null;
	/**
	 * These flags are written by the applet life-cycle and event threads and read by the loop
	 * thread, so they are volatile to make changes visible there.
	 */
	private volatile boolean mRunning;
	private volatile boolean mGotFocus;
	
  //Construct the applet.
  public MainApplet()
  {	
		Env.setVerbose();
  	setLayout(new BorderLayout());
  }

  //Applet life cycle -- main entry point.
  public void init()
  {
		if (Env.debugMode())
		{
			System.out.println("Bug Bomb (v1.1, 27th September 2010)");
			System.out.println("Contact: someone@mail.example");
			System.out.println("");
		}

		if (Env.debugMode())
		{
    	System.out.println("Applet.init()");
    	System.out.println("Screen size: " + getWidth() + " x " + getHeight());
    }
    
    //Create the game window.
  	mGameCanvas = new Canvas();
  	mGameCanvas.setFocusable(true);
  	// Painting is done actively from the loop thread through the buffer strategy, so system
  	// repaint requests are ignored.
  	mGameCanvas.setIgnoreRepaint(true);
    mGameCanvas.addFocusListener(this);
    mGameCanvas.addMouseListener(this);
    mGameCanvas.setSize(Env.screenWidth(), Env.screenHeight());
  	add(mGameCanvas, BorderLayout.CENTER);
    setSize(Env.screenWidth(), Env.screenHeight());

		//Initialize support objects.
    Env.initialize(mGameCanvas);
    Storage.initializeCookies(this);
    mToolkit = Toolkit.getDefaultToolkit();
    mGameManager = new GameManager(new CydaRixStory());
    mGameManager.advance();
    mTimingControl = new TimingControl();
    mRunning = true;
    mGotFocus = false;
    Env.sounds().initialize();

		//Start the main execution loop.
		mMainLoop = new Thread(this);
    mMainLoop.start();
  }

  //Applet life cycle.
  public void start()
  {
  	if (Env.debugMode()) System.out.println("Applet.start()");
    mRunning = true;
  }

  //Applet life cycle.
  public void stop()
  {
  	if (Env.debugMode()) System.out.println("Applet.stop()");
		mRunning = false;
  }

  //Applet life cycle.
  public void destroy()
  {
  	if (Env.debugMode()) System.out.println("Applet.destroy()");
  	
  	super.destroy();
    Thread thread = mMainLoop;
    // Clearing mMainLoop ends every loop in run(), runMain() and runInactive(), because each one
    // tests it. join() then waits for the loop thread to finish. If the join is interrupted,
    // destroy returns without waiting further.
    mMainLoop = null;      
    mRunning = false;
    if (thread != null)
    {
	    try 
	    {
	      thread.join();
	    } 
	    catch (InterruptedException e)
	    {
	    }
	  }
  }

  //Respond to the component gaining keyboard focus.
  public void focusGained(FocusEvent event)
  {
		if (Env.debugMode()) System.out.println("Applet.focusGained()");
  }

  //Respond to the component losing keyboard focus.
  public void focusLost(FocusEvent event)
  {
		if (Env.debugMode()) System.out.println("Applet.focusLost()");
  	mGotFocus = false;
  }

  //Respond to mouse events.
  public void mouseClicked(MouseEvent e)
  {
		if (Env.debugMode()) System.out.println("Applet.mouseClicked()");
  	// mGotFocus only becomes true through a click, and losing focus clears it. focusGained does
  	// not set it, so the game stays paused until the canvas is clicked.
  	mGotFocus = true;
  	mGameCanvas.requestFocusInWindow();
  }
  
  //Respond to mouse events.
  public void mouseEntered(MouseEvent e)
  { }
  
  //Respond to mouse events.
  public void mouseExited(MouseEvent e)
  { }

  //Respond to mouse events.
  public void mousePressed(MouseEvent e)
  { }

  //Respond to mouse events.
  public void mouseReleased(MouseEvent e)
  { }

	//Control the iterating game engine.
	public void run()
	{
		while (mMainLoop != null)
		{
			if (mRunning) runMain();
			else runInactive();
		}
	}
	
	//Run the main game loop, mainly advancing the game engine and rendering
	// to screen.  Also supports timing control.
  private void runMain()
  {
  	if (Env.debugMode()) System.out.println("Running");
    // Keys and timing are reset each time the loop resumes from the stopped state.
    Env.keys().reset();
    mTimingControl.reset();
  	while (mMainLoop != null && mRunning)
		{
  		//Advance the game engine, and draw the new game state to screen.
  		//[Note that the draw may be skipped if the game is running slow, but
  		//the game is still advanced regardless.]
			Env.setPaused(!mGotFocus);
			mGameManager.advance();
			long nanosAfterAdvance = System.nanoTime();
			// A slow frame skips only the draw; the game is advanced on every pass. tick()
			// receives both timestamps, and the flag says whether a draw happened.
			boolean skipDraw = mTimingControl.gameRunningSlow();
			if (!skipDraw) drawGameScreen();
			long nanosAfterDraw = System.nanoTime();
  		mTimingControl.tick(nanosAfterAdvance, nanosAfterDraw, skipDraw);
		}
		mTimingControl.report();
  }
	
	//Do nothing (used when the game is stopped).
	private void runInactive()
	{
  	if (Env.debugMode()) System.out.println("Stopped");
		while (mMainLoop != null && !mRunning)
			try
			{
				// Polls every 250 ms for a restart or shutdown. An interrupt returns to run(),
				// which checks the flags again.
				Thread.sleep(250);
				Thread.yield();
			}
			catch (InterruptedException ex)
			{
				return;
			}
	}

  //Draw the current state of the game to the screen.
	private void drawGameScreen()
	{
		//Lazy creation of the buffer strategy.
		if (mBufferStrategy == null)
		{
			// Created on first draw rather than in init(). By then the canvas has been added and
			// is displayable, which AWT requires before a buffer strategy can be created.
			mGameCanvas.createBufferStrategy(2);
			mBufferStrategy = mGameCanvas.getBufferStrategy();
		}

		//Obtain the drawing graphics context.
		Graphics g = mBufferStrategy.getDrawGraphics();
		assert(g instanceof Graphics2D);
		g.setClip(0, 0, Env.screenWidth(), Env.screenHeight());
		
		//Do the drawing.
		mGameManager.draw((Graphics2D)g);
		
		//End the drawing.
		g.dispose();
		mToolkit.sync();
		// A frame whose buffer contents were lost is not shown. The next pass draws a fresh one.
		if (!mBufferStrategy.contentsLost()) mBufferStrategy.show();
	}

}
