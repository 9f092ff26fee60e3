/*
 * Models the boss's tail segment, which draws one prebuilt image at an integer position until it
 * is destroyed. The owner moves it with setPosition while attached. After detach it scrolls left
 * with the cave and sinks on its own. A hit goes through damage(), which only records where and
 * how fast it was hit. The next aftermath() turns that record into destruction and spawns flipped,
 * shattered debris sprites, and later advance() calls shrink the reported width and drop the
 * collider. Images, debris images and the mask are static and shared, and are loaded once by
 * initialize().
 */
package CydaRix;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

public class BossTail extends WSprite {
	private static final int kScreenLayer = 23;

	private static final double kWidth = 48.0;
	/**
	 * After destruction each advance takes 3 off the width, so the starting 48 reaches 0 after 16
	 * advances and stays clamped there.
	 */
	private static final double kShrinkRate = 3.0;

	/**
	 * A detached tail sinks 1 pixel per advance until its y reaches this limit, then only scrolls.
	 */
	private static final int kSinkYMax = Env.screenHeight()-30-10;
	private static final int kSinkSpeed = 1;

	private static final int kNumDebrisBits = 5;
	/**
	 * Five x,y pairs, one per debris bit: pair k is read at indices 2k and 2k+1 and mirrored by
	 * the random flips in aftermath.
	 */
	private static final float[] kDebrisOffsets = 
		{-12.9f, -13.5f, 
		9.1f, -14.7f, 
		-13.9f, 11.1f, 
		-0.9f, 2.5f, 
		14.1f, 10.1f};
	private static final float kDebrisBreakVelMin = 2.0f;
	private static final float kDebrisBreakVelMax = 5.0f;
	private static final float kDebrisLinearMass = 3.0f;
	private static final float kDebrisAngVelMass = 0.1f;
	private static final float kDebrisGravity = 0.2f;
	private static final float kDebrisMaxVel = 2.0f;
	private static final int kDebrisMinLife = 10;
	private static final int kDebrisMaxLife = 25;
	private static final int kDebrisShrinkLife = 5;

	private static Collage kCollage = null;
	private static Collage[] kDebrisCollages = null;
	private static SpriteFrame kPredrawnImage = null;
	private static AreaWithBounds kMask = null;

	public static void initialize() {
		// The constructor calls this every time, so the non-null collage acts as a guard and only
		// the first call loads anything.
		if (kCollage != null) return;

		kCollage = Env.resources().getCollage(Resources.kCollages, "boss tail");
		kPredrawnImage = kCollage.makeSpriteFrame(true);
		kMask = kCollage.makeMaskArea(0);

		//debris bits
		int k;
		kDebrisCollages = new Collage[kNumDebrisBits];
		for (k=0; k<kNumDebrisBits; ++k) {
			// Debris images are named with suffixes 1 to 5, while the loop index runs 0 to 4.
			kDebrisCollages[k] = 
				Env.resources().getCollage(Resources.kCollages, "boss tail debris "+(k+1));
		}
	} //initialize

	private int mXPos;
	private int mYPos;
	/**
	 * Set by damage() and consumed by the next aftermath(), which clears it, so one hit yields one
	 * burst of debris.
	 */
	private boolean mDamaged;
	private int mDamageXPos;
	private int mDamageYPos;
	private double mDamageXVel;
	private double mDamageYVel;
	private boolean mDestroyed;
	private boolean mDetached;
	private double mWidth;
	private Collider mCollider;

	public BossTail(int xPos, int yPos, SpriteWindow window) {
		super(kScreenLayer, window);
		initialize();
		mXPos = xPos;
		mYPos = yPos;
		mDamaged = false;
		mDestroyed = false;
		mDetached = false;
		mWidth = kWidth;
		prepareCollider();
	} //BossTail constructor

	public void setPosition(int x, int y) {
		// While attached, the position belongs to the owner; once detached, advance() moves the
		// tail itself.
		assert !mDetached;
		mXPos = x;
		mYPos = y;
	} //setPosition

	public int getWidth() { return (int)Math.round(mWidth); }

	public boolean isDestroyed() { return mDestroyed; }

	public void detach() {
		assert !mDetached;
		mDetached = true;
	} //detach

	private void prepareCollider() {
		// A destroyed tail gets no collider, so from the first advance after destruction
		// getCollider returns null and nothing can hit it again.
		if (mDestroyed) {
			mCollider = null;
			return;
		}
		if (mCollider == null) {
			mCollider = new Collider();
		}
		mCollider.set(kMask, mXPos+0.5f, mYPos+0.5f);
	} //prepareCollider

	public Collider getCollider(Class whoWantsToKnow) {
		return mCollider;
	}

	public void damage(int xPos, int yPos, double xVel, double yVel) {
		mDamaged = true;
		mDamageXPos = xPos;
		mDamageYPos = yPos;
		mDamageXVel = xVel;
		mDamageYVel = yVel;
	} //damage

	public void advance(LinkedList<Sprite> addTheseSprites, 
			LinkedList<Sprite> killTheseSprites, 
			LinkedList<StoryEvent> newStoryEvents)
	{
		// A detached tail drifts left by the cave speed each advance, so it stays fixed against
		// the scrolling walls, and it is removed once its 48-pixel width lies wholly off either
		// side of the screen.
		if (mDetached) {
			mXPos -= Cave.speed();
			if (mYPos < kSinkYMax) mYPos += kSinkSpeed;
			//When we're off the screen, kill ourselves.
			if (mXPos+kWidth/2.0 < 0 || mXPos-kWidth/2.0 > Env.screenWidth()) 
				killTheseSprites.add(this);
		}
		if (mDestroyed) {
			// Only the reported width shrinks; the position and the drawing are unaffected, since
			// draw shows nothing once destroyed.
			mWidth = Math.max(0.0, mWidth-kShrinkRate);
		}
		prepareCollider();
	} //advance

	public void aftermath(LinkedList<Sprite> addTheseSprites, 
			LinkedList<Sprite> killTheseSprites, 
			LinkedList<StoryEvent> newStoryEvents)
	{
		if (!mDamaged) return;

		mDestroyed = true;
		mDamaged = false;

		int k;
		int xFlip, yFlip;
		Debris[] debrisBits;  //The basic pieces
		//flip a coin to determine x and y flip
		xFlip = (Env.randomBoolean() ? 1 : -1);
		yFlip = (Env.randomBoolean() ? 1 : -1);
		// A scale of plus or minus one on each axis mirrors the debris images, and the same signs
		// mirror their offsets below, so pieces stay where their picture belongs.
		AffineTransform at = AffineTransform.getScaleInstance(xFlip, yFlip);

		//Create the debris bits
		debrisBits = new Debris[kNumDebrisBits];
		for (k=0; k<kNumDebrisBits; ++k) {
			//Create a BossTail body part with the flips
			Collage collage = 
				kDebrisCollages[k].makeTransformedCollage(at);

			//Determine direction from body and from flip
			float x, y;
			// For example, bit 0 with xFlip -1 and yFlip 1 is placed at mXPos+12.9, mYPos-13.5.
			x = xFlip*kDebrisOffsets[2*k];
			y = yFlip*kDebrisOffsets[2*k+1];

			//Create the BossTail debris bit.
			debrisBits[k] = 
				new Debris(collage, mScreenLayer+1,
					mXPos+x, mYPos+y, 
					-Cave.speed(), 0.0f, 
					0.0f, kDebrisGravity, 0.0f, 0.0f,
					1.0f, Env.randomInt(kDebrisMinLife, kDebrisMaxLife), 
					kDebrisShrinkLife, 
					getWindow());
		}

		//break up the debris into bits.
		Debris.shatter(debrisBits, 
			mDamageXPos, mDamageYPos, 
			(float)(mDamageXVel-Cave.speed()), (float)mDamageYVel, 
			kDebrisLinearMass, kDebrisAngVelMass, 
			0, 0, 0, 0, 0, 0);

		// The two shatters differ in source: the first pushes bits away from the recorded hit
		// point with the hit velocity taken relative to the scrolling cave, and this one adds a
		// random break-apart speed of 2 to 5 from the tail's centre.
		Debris.shatter(debrisBits,
				mXPos, mYPos,
				0, 0,
				0, 0,
				kDebrisBreakVelMin, kDebrisBreakVelMax, 
				0, 0, 0, 0);

		for (Debris d: debrisBits) {
			addTheseSprites.add(d);
		}

		Env.sounds().playBossHitSound();
	} //aftermath

	public void draw(Graphics2D g2) {
		// The tail vanishes on destruction; from then on the debris sprites carry its image.
		if (mDestroyed) return;

		kPredrawnImage.display(g2, mXPos, mYPos);
	} //draw

} //class BossTail
