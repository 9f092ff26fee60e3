package CydaRix;

import java.awt.Graphics2D;
import java.util.LinkedList;

//Animated text signalling the start of a new level.
public class LevelText extends WSprite
{
	// How the element appears on the screen.
	private static int kScreenLayer = 100;

	// Element size (big).
	private static int kTextX = Env.screenWidth() / 2;
	private static int kTextY = Env.screenHeight() / 2 - 20;
	private static final float kTextScale = 2f;
	private static final String kTextString = "ROUND ";
	private static final int kLifeTime = 80;
		
	// Element data.
	private String mString;
	private int mLife;
	
	public LevelText(int levelNum, SpriteWindow window)
	{
		super(kScreenLayer, window);

		// For example, level 3 gives "ROUND 3".
		mString = new StringBuilder(kTextString).append(levelNum).toString();

		mLife = kLifeTime;
	}

	public void advance(LinkedList<Sprite> addTheseSprites,
			                LinkedList<Sprite> killTheseSprites,
			                LinkedList<StoryEvent> newStoryEvents)
	{
		// Counts down from kLifeTime, so the text is removed on the 80th advance. The test is for
		// exact equality, so a starting life of zero or less would never expire.
		if (--mLife == 0) killTheseSprites.add(this);
	}

	public void draw(Graphics2D g2)
	{
		ChunkyText.drawString(g2, kTextX, kTextY, mString, kTextScale);
	}
}
