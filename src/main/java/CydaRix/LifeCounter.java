package CydaRix;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

//A counter that displays remaining lives as a sequence of small ships.
public class LifeCounter extends Sprite
{
	// Positioning of the life-counter on the screen.
	private static int kScreenLayer = 60;

	// Graphics constants.
	private static Collage kCounterCollage = null;
	private static SpriteFrame kPredrawnCounter = null;
	private static float kCounterScale = 0.6f;
	private static int kMarginX = 15;
	private static int kMarginY = 13;
	private static int kStepX = 22;
	
	// Status and parameters.
	private int mNumber;

	//
	//	Static methods.
	//

	//Initialize for subsequent use.
	public static void initialize()
	{
		loadResources();
		predrawFrames();
	}

	//Clean up.
	public static void dispose()
	{
		// Only the frame is cleared. The scaled collage is kept, so the next initialize() skips
		// loading and just redraws the frame.
		kPredrawnCounter = null;
	}

	//Gather external resources.
	protected static void loadResources()
	{
		if (kCounterCollage != null) return;

		AffineTransform at = AffineTransform.getScaleInstance(kCounterScale, kCounterScale);
		Collage col = Env.resources().getCollage(Resources.kCollages, "ship");
		kCounterCollage = col.makeTransformedCollage(at);
	}

	//Prepare drawn frames for later.
	public static void predrawFrames()
	{
		if (kPredrawnCounter != null) return;
	
		// Needs loadResources() to have run first, since it reads kCounterCollage.
		kPredrawnCounter = kCounterCollage.makeSpriteFrame(true);
	}

	//
	//	Instance methods.
	//

	//Constructor.
	public LifeCounter()
	{
		super(kScreenLayer);
		
		// Safe to repeat for every counter, because both steps return early once their static is
		// set.
		initialize();

		mNumber = 0;
	}
	
	public void set(int n)
	{
		mNumber = n;
	}
	
	public int get()
	{
		return mNumber;
	}
	
	public void increment()
	{
		mNumber++;
	}
	
	public void decrement()
	{
		mNumber--;
	}
	
	public boolean noneLeft()
	{
		// Only an exact zero counts as none left. decrement() has no floor, so the count can go
		// below zero.
		if (mNumber == 0) return true;
		else return false;
	}
	
	//Do nothing.
	public void advance(LinkedList<Sprite> addTheseSprites,
											LinkedList<Sprite> killTheseSprites,
											LinkedList<StoryEvent> newStoryEvents)
	{ }

	//Draw the life-counter.
	public void draw(Graphics2D g2)
	{
		assert(mNumber >= 0);
		
		// Ships run left to right at x = 15 + 22k, y = 13. For example, the third ship (k = 2) is
		// at x = 59.
		for (int k = 0; k < mNumber; k++)
			kPredrawnCounter.display(g2, kMarginX + k * kStepX, kMarginY);
	}

}
