package CydaRix;

import java.awt.Graphics2D;
import java.util.LinkedList;

//Text announcing that the round is complete; the wipe to the next round removes it.
public class EndText extends WSprite
{
	// How the element appears on the screen.
	private static int kScreenLayer = 100;

	// Element size (big), one line above the other.
	private static int kTextX = Env.screenWidth() / 2;
	private static int kTextY = Env.screenHeight() / 2 - 40;
	private static int kLineGap = 40;
	private static final float kTextScale = 2f;
	private static final String kTextString1 = "ROUND";
	private static final String kTextString2 = "COMPLETE!";

	//Initialize for subsequent use.
	public static void initialize()
	{
		ChunkyText.initialize();
	}

	public EndText(SpriteWindow window)
	{
		super(kScreenLayer, window);
	}

	//Stays until the wipe takes it away.
	public void advance(LinkedList<Sprite> addTheseSprites,
			                LinkedList<Sprite> killTheseSprites,
			                LinkedList<StoryEvent> newStoryEvents)
	{ }

	public void draw(Graphics2D g2)
	{
		ChunkyText.drawString(g2, kTextX, kTextY, kTextString1, kTextScale);
		ChunkyText.drawString(g2, kTextX, kTextY + kLineGap, kTextString2, kTextScale);
	}
}
