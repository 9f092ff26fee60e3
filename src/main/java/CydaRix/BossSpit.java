package CydaRix;

import java.awt.Graphics2D;
import java.util.LinkedList;

/**
 * A ball of spit from the boss. It flies where it was thrown, falling a little, and goes once it
 * leaves the screen.
 */
public class BossSpit extends TwoDSprite {
	private static final int kScreenLayer = 26;

	static final float kGravity = 0.05f;

	private static Collage kCollage = null;
	private static SpriteFrame kPredrawnImage = null;
	private static AreaWithBounds kMask = null;

	public static void initialize() {
		if (kCollage != null) return;

		kCollage = Env.resources().getCollage(Resources.kCollages, "boss spit");
		kPredrawnImage = kCollage.makeSpriteFrame(true);
		kMask = kCollage.makeMaskArea(0);
	} //initialize

	private Collider mCollider;

	public BossSpit(float x, float y, float xVel, float yVel, SpriteWindow window) {
		super(kScreenLayer, window);
		initialize();
		setPosition(x, y);
		setVelocity(xVel, yVel);
		mCollider = new Collider(kMask, mXPos+0.5f, mYPos+0.5f);
	} //BossSpit constructor

	public Collider getCollider(Class whoWantsToKnow) {
		return mCollider;
	}

	public void advance(LinkedList<Sprite> addTheseSprites, 
			LinkedList<Sprite> killTheseSprites, 
			LinkedList<StoryEvent> newStoryEvents)
	{
		mYVel += kGravity;
		super.advance(addTheseSprites, killTheseSprites, newStoryEvents);
		mCollider.set(kMask, mXPos+0.5f, mYPos+0.5f);
		if (!onScreen()) killTheseSprites.add(this);
	} //advance

	public void draw(Graphics2D g2) {
		kPredrawnImage.display(g2, Math.round(mXPos), Math.round(mYPos));
	} //draw

} //class BossSpit
