package CydaRix;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.Timer;

//An application window that forms the top-level of the game.
public class MainWindow extends JFrame implements Runnable
{
	private static final long serialVersionUID = 1L;

	//Entry point to the application.
	public static void main(String args[])
	{
		//Process command-line arguments.
    int drawMode = 0;
		boolean quit = false;
		// Arguments are case-insensitive. Any unrecognised argument prints the usage and exits,
		// and a later draw-mode option overrides an earlier one.
		for (int k = 0; k < args.length; k++)
		{
			String arg = args[k].toLowerCase();

			if (arg.equals("debug"))
				Env.setVerbose();
			else if (arg.equals("fullscreen"))
				Env.setFullScreenMode();
			else if (arg.equals("use_dd"))
				drawMode = 1;
      else if (arg.equals("use_dd_vol"))
        drawMode = 2;
			else if (arg.equals("use_ogl"))
        drawMode = 3;
      else if (arg.equals("use_ogl_vol"))
        drawMode = 4;
			else
				quit = true;
		}
		if (quit)
		{
			System.out.println("java -jar < file>.jar [game] [options]");
			System.out.println("options: debug, fullscreen, use_dd, use_dd_vol, use_ogl, use_ogl_vol");
			System.exit(0);
		}
  
    //Adjust the Java environment for drawing performance.
    if (drawMode == 1 || drawMode == 2)
    {
      // These Java2D properties are set before any window exists, because they are read when the
      // graphics pipeline starts up.
      System.setProperty("sun.java2d.ddforcevram", "true");
      System.setProperty("sun.java2d.translaccel", "true");
      if (drawMode == 2) Env.setTrustVolatile();
    }
    else if (drawMode == 3 || drawMode == 4)
    {
      System.setProperty("sun.java2d.opengl", "true");
      if (drawMode == 4) Env.setTrustVolatile();
    }
    
    //Launch the window.
		new MainWindow();
	}
	
	// Objects that support various aspects of the game.
	private Toolkit mToolkit = null;
	private Thread mMainLoop = null;
	private Canvas mGameCanvas = null;
	private BufferStrategy mBufferStrategy = null;
	private GameManager mGameManager = null;
	private TimingControl mTimingControl = null;
	
	//Constructor (effective application entry point).
	public MainWindow()
	{
    //Initialize and test environment settings.
  	Env.initialize(this);
    Env.reportAcceleratedMemory();
    Env.validateFullScreenMode();

		//Obtain the default Toolkit
		mToolkit = Toolkit.getDefaultToolkit();
	
		//Prepare the main window for the game.
		if (Env.fullScreenMode())
		{
			//Attach keyboard support to the window.
			Env.keys().monitor(this);

			//Remove window decoration, and fix the size.
			setUndecorated(true);
			setIgnoreRepaint(true);
			setResizable(false);

			//Create a cursor that is invisible and does nothing.
	 	  BufferedImage cursorImg
	 			= new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	 	  // A 1x1 fully transparent image with hotspot (0,0) hides the pointer in full-screen
	 	  // mode.
	 	  Cursor blankCursor = mToolkit.createCustomCursor(
	 	  		cursorImg, new Point(0, 0), "");
	 	  setCursor(blankCursor);
	 	  
			//Put the window on the device, as a full screen window.
			Env.startFullScreenMode();
		}
		else
		{
    	//Prepare the inner window component used for drawing on.
    	mGameCanvas = new Canvas();
	  	// Fixing the minimum, maximum and preferred sizes makes pack() size the frame to exactly
	  	// the game area.
	  	Dimension canvasDim = new Dimension(Env.screenWidth(), Env.screenHeight());
	  	mGameCanvas.setSize(canvasDim);
	  	mGameCanvas.setPreferredSize(canvasDim);
	  	mGameCanvas.setMinimumSize(canvasDim);
	  	mGameCanvas.setMaximumSize(canvasDim);
	  	
	  	//Attach keyboard support to the window.
  		Env.keys().monitor(mGameCanvas);
  		
  		//Fill the frame with the game component.
  		getContentPane().removeAll();
  		getContentPane().setLayout(new BorderLayout());
	  	getContentPane().add(mGameCanvas, BorderLayout.CENTER);
    
    	//Find the location for display.
	  	Dimension screenDim = mToolkit.getScreenSize();
	  	// Centres the window. For example, a 1920-wide screen and a 640-wide game give x = 640.
	  	setLocation(
	  			screenDim.width / 2 - Env.screenWidth() / 2,
	  			screenDim.height / 2 - Env.screenHeight() / 2);
	  	
	  	//Finalize the window.
	    setResizable(Env.magnifyModePossible(screenDim.width, screenDim.height));
	  	setIgnoreRepaint(true);
	  	pack();
	  	
	  	//Attempt to support resizing of the window.
	  	if (isResizable())
	  	{
	  		// One user resize fires componentResized several times (a drag once a step, and
	  		// the window manager after it), so the mode toggles only once the window has
	  		// kept its size for a moment. pack() and the window manager fitting its frame
	  		// leave the inside of the window at the normal or the magnified size, and those
	  		// sizes are ignored, so each user resize toggles the mode exactly once, whichever
	  		// way the window was dragged.
	  		final Timer settled = new Timer(300, new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
	        {
						Insets insets = getInsets();
						int w = getWidth() - insets.left - insets.right;
						int h = getHeight() - insets.top - insets.bottom;
						if ((w == Env.screenWidth() && h == Env.screenHeight())
								|| (w == 2 * Env.screenWidth() && h == 2 * Env.screenHeight()))
							return;

						//Toggle "magnifyScreen" mode.
						if (Env.magnifyScreenMode())
	        		Env.setNormalScreenMode();
						else
							Env.setMagnifyScreenMode();
						
						//Resize the drawing surface accordingly.
						float magFac = Env.magnifyScreenFactor();
	        	// Scaled size, rounded. For example, a factor of 2 on 640x480 gives 1280x960.
	        	Dimension newDim = new Dimension(
	        			Math.round(magFac * Env.screenWidth()),
	        			Math.round(magFac * Env.screenHeight()));
    		  	mGameCanvas.setSize(newDim);
    		  	mGameCanvas.setPreferredSize(newDim);
    		  	mGameCanvas.setMinimumSize(newDim);
    		  	mGameCanvas.setMaximumSize(newDim);
	        	
    		  	//Update the location and size of the window.
	        	// A maximized window is restored first, or the window manager keeps its size.
	        	setExtendedState(NORMAL);
    		  	Dimension screenDim = mToolkit.getScreenSize();
	        	setLocation(
	      	  			screenDim.width / 2 - newDim.width / 2,
	      	  			screenDim.height / 2 - newDim.height / 2);
	        	pack();
	        }		  		
	  		});
	  		settled.setRepeats(false);
	  		addComponentListener(new ComponentAdapter()
				{
					public void componentResized(ComponentEvent e)
	        {
						settled.restart();
	        }
	  		});
	  	}
		}
		
		//Listen for the iconisation, deiconisation, or closing of the window.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				exit();
			}

			public void windowDeiconified(WindowEvent e)
			{
				start();
			}

			public void windowIconified(WindowEvent e)
			{
				stop();
			}
		});

		//Listen for the mouse clicking on the window, and then regrab the
		//keyboard focus.
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				requestFocusInWindow();
			}
		});
		// The canvas fills the content pane and receives the clicks inside the game area, so it
		// needs its own listener. Both listeners request focus for the frame.
		if (mGameCanvas != null)
		{
			mGameCanvas.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					requestFocusInWindow();
				}
			});
		}

		//Prepare to run the game.
		requestFocusInWindow();
		validate();
		setVisible(true);
		mTimingControl = new TimingControl();
		if (Env.fullScreenMode())
		{
			// The buffer strategy is created after setVisible, because the component must be
			// displayable first.
			createBufferStrategy(2);
			mBufferStrategy = this.getBufferStrategy();
		}
		else
		{
	  	mGameCanvas.createBufferStrategy(2);
	  	mBufferStrategy = mGameCanvas.getBufferStrategy();
		}
  	mGameManager = new GameManager(new CydaRixStory());
		setTitle("Bug Bomb (someone@mail.example)");

		//Start the game!
    start();
	}
	
	//Start the game's main execution loop.
	public void start()
	{
		if (mMainLoop == null)
		{
			mMainLoop = new Thread(this);
	    mMainLoop.start();
		}
		requestFocusInWindow();
	}
	
	//Stop the game's main execution loop.
	public void stop()
	{
		// Clearing mMainLoop makes run() exit, since the running thread no longer matches it. A
		// later start() then creates a fresh thread. Iconifying calls stop and deiconifying calls
		// start.
		if (mMainLoop != null) mMainLoop.interrupt();
		mMainLoop = null;
    Env.keys().reset();
		Storage.flushCache();
    mTimingControl.report();
	}
	
	//Exit the application (after cleaning up).
	public void exit()
	{
		// Full-screen mode is left before the loop is stopped and the VM exits.
		if (Env.fullScreenMode()) Env.stopFullScreenMode();
		stop();
		System.exit(0);
	}
	
	//Control the iterating game engine.
	public void run()
	{
		//Run the main game loop, mainly advancing the game engine and rendering
		// to screen.  Also supports timing control.
		requestFocus();
    mTimingControl.reset();
    // Only the thread currently stored in mMainLoop keeps looping. An old thread left over from a
    // stop then start finishes its pass and exits.
    while (mMainLoop == Thread.currentThread())
		{
  		//Advance the game engine, and draw the new game state to screen.
  		//[Note that the draw may be skipped if the game is running slow, but
  		//the game is still advanced regardless.]
			mGameManager.advance();
			long nanosAfterAdvance = System.nanoTime();
			boolean skipDraw = mTimingControl.gameRunningSlow();
			if (!skipDraw) drawGameScreen();
			long nanosAfterDraw = System.nanoTime();
  		mTimingControl.tick(nanosAfterAdvance, nanosAfterDraw, skipDraw);
		}
		mTimingControl.report();
		if (mMainLoop == Thread.currentThread()) mMainLoop = null;
	}
	
  //Draw the current state of the game to the screen.
	private void drawGameScreen()
	{
		//Obtain the drawing graphics context.
		Graphics g = mBufferStrategy.getDrawGraphics();
		assert(g instanceof Graphics2D);
		
		//Do the drawing.
		if (Env.fullScreenMode()) drawScreenBorder((Graphics2D)g);
		mGameManager.draw((Graphics2D)g);
		
		//End the drawing.
		g.dispose();
		mToolkit.sync();
		if (!mBufferStrategy.contentsLost()) mBufferStrategy.show();
	}
	
	//Fill the whole screen with a solid colour, other than the space used by
	//the animation (assuming that the game window is actually bigger than the
	//game animation).
	private void drawScreenBorder(Graphics2D g2)
	{
		assert(Env.fullScreenMode());
		Rectangle fullScreen = this.getBounds();
		// The background and border are drawn only when the window is larger than the game area in
		// at least one dimension.
		if (fullScreen.width <= Env.screenWidth()
				&& fullScreen.height <= Env.screenHeight()) return;
    g2.setColor(Color.BLACK);
    g2.fill(fullScreen);
    
    //Draw a border around the game animation.
		int dx = (fullScreen.width - Env.screenWidth()) / 2;
		int dy = (fullScreen.height - Env.screenHeight()) / 2;
		g2.translate(dx, dy);
		int edge = 2;
		g2.setColor(Color.GRAY);
		// The rectangle sits 2 px outside the game area. drawRect covers width + 1 pixels, hence
		// the -1.
		g2.drawRect(-edge, -edge,
				Env.screenWidth() + 2 * edge - 1, Env.screenHeight() + 2 * edge - 1);
		
		//Clip subsequent drawing operations to the visible screen area.
		g2.setClip(0, 0, Env.screenWidth(), Env.screenHeight());
	}
}
