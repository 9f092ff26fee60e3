/*
 * Shared base for bug enemies. It loads three body images with matching collision masks, plus
 * debris images and a scaled grub-corpse head, all once and kept in static fields. Subclasses keep
 * the centre position and image index up to date and call prepareCollider to keep hit testing in
 * step. When the inherited mortal-wound flag is set, aftermath removes the bug, plays its sound
 * and replaces it with debris. The debris is shattered twice: first outward from the centre, then
 * thumped away from the side the damage came from.
 */
package CydaRix;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

public abstract class Bug extends Enemy {
	private static final int kScreenLayer = 25;

	private static SpriteFrame[] kPredrawnImages = null;
	private static AreaWithBounds[] kMasks = null;

	protected static final int kNumImages = 3;
	protected static Collage[] kCollages = null;
	//debris
	protected static Collage[] kDebrisCollages = null;
	protected static SpriteFrame kDebrisHead = null;
	/**
	 * Five x,y pairs: pairs 0 to 3 place debris images 0 to 3, and pair 4 places the head.
	 */
	protected static final float[] kDebrisOffsets = 
		{0.0f, 4.0f, 3.3f, 1.2f, 2.6f, -3.2f, 4.9f, 0.9f, -7.0f, -1.0f};
	protected static final int kDebrisMinLife = 5;
	protected static final int kDebrisMaxLife = 15;
	protected static final int kDebrisShrinkLife = 5;
	protected static final float kDebrisBreakVelMin = 0.5f;
	protected static final float kDebrisBreakVelMax = 2.0f;
	protected static final float kDebrisLinearMass = 5.0f;
	protected static final float kDebrisAngVelMass = 0.3f;
	protected static final float kDebrisThumpOffset = 6.0f;
	protected static final float kDebrisGravity = 0.3f;
	protected static final float kDebrisHeadGravity = 1.0f;
	protected static final float kDebrisHeadVel = -4.0f;

	protected static final int kHeight = 25, kWidth = 30;

	public static void initialize() {
		// The constructor calls this for every bug, so the non-null array makes all loading happen
		// once.
		if (kCollages != null) return;

		kCollages = new Collage[kNumImages];
		kPredrawnImages = new SpriteFrame[kNumImages];
		kMasks = new AreaWithBounds[kNumImages];

		for (int k=0; k<kNumImages; ++k) {
			kCollages[k] = Env.resources().getCollage(Resources.kCollages, "bug "+k);
			kPredrawnImages[k] = kCollages[k].makeSpriteFrame(true);
			kMasks[k] = kCollages[k].makeMaskArea(0);
		} //for k

		//debris
		kDebrisCollages = new Collage[4];
		for (int k=0; k<kDebrisCollages.length; ++k) {
			kDebrisCollages[k] = Env.resources().getCollage(Resources.kCollages, "bug debris "+k);
		}
		// The head debris reuses the grub-corpse image shrunk to 90 percent on both axes.
		AffineTransform at = AffineTransform.getScaleInstance(0.9f, 0.9f);
		Collage col = Env.resources().getCollage(Resources.kCollages, "grub corpse");
		col = col.makeTransformedCollage(at);
		kDebrisHead = col.makeSpriteFrame(true);
	} //initialize

	protected double mXPos, mYPos;  //position of the center of the bug

	/**
	 * Indexes the three image and mask arrays together, so it must stay in 0..2 or drawing and
	 * collision fail.
	 */
	protected int mImageIndex;  //0-2

	private Collider mCollider;

	public Bug(SpriteWindow window) {
		super(kScreenLayer, window);
		initialize();
		mImageIndex = 0;  //subclasses may override
	} //Bug constructor

	public int score() {
		return 30;
	}

	public void shiftY(int delta) {
		mYPos += delta;
	}

	/**
	 * Bug itself never calls this, so until a subclass does, getCollider returns null; after each
	 * move or image change it must be called again.
	 */
	protected void prepareCollider() {
		if (mCollider == null) {
			mCollider = new Collider();
		}
		mCollider.set(kMasks[mImageIndex], (float)mXPos+0.5f, (float)mYPos+0.5f);
	} //prepareCollider

	public Collider getCollider(Class whoWantsToKnow) {
		return mCollider;
	}

	public void aftermath(LinkedList<Sprite> addTheseSprites, 
		LinkedList<Sprite> killTheseSprites,
		LinkedList<StoryEvent> newStoryEvents)
	{
		if (!mMortalWound) return;
		
		//kill ourself
		killTheseSprites.add(this);

		Env.sounds().playBugSound();

		int k;
		// This is always false here, so the array holds 4 entries and debris image 1 is skipped.
		boolean bugSitting = false;
		Debris[] debrisBits =  //the basic pieces + head
			new Debris[(bugSitting ? 3 : 4)];
		int index = 0;
		float dx, dy, xv, yv, dd, thumpX, thumpY;
		xv = (float)getXVel();
		yv = (float)getYVel();
		// With bugSitting false, images 0, 2 and 3 fill slots 0 to 2, and the head takes slot 3.
		for (k=0; k<kDebrisCollages.length; ++k) {
			if (bugSitting && k>1) continue;
			if (!bugSitting && k==1) continue;

			dx = kDebrisOffsets[2*k];
			dy = kDebrisOffsets[2*k+1];

			debrisBits[index++] = new Debris(kDebrisCollages[k], mScreenLayer, 
				(float)(mXPos+dx), (float)(mYPos+dy), 
				xv, yv,
				0, kDebrisGravity,
				0, 0,
				1.0f, Env.randomInt(kDebrisMinLife, kDebrisMaxLife), kDebrisShrinkLife, 
				getWindow());
		}

		//Head
		dx = kDebrisOffsets[2*4];
		dy = kDebrisOffsets[2*4+1];

		// The head starts with an extra upward speed of 4 and falls under a stronger gravity of
		// 1.0, so it pops up and drops faster than the body bits.
		debrisBits[index++] = new Debris(kDebrisHead, mScreenLayer, 
				(float)(mXPos+dx), (float)(mYPos+dy), 
				xv, yv + kDebrisHeadVel,
				0, kDebrisHeadGravity,
				-1,
				getWindow());

		// Checks that the loop and the head filled every slot of the array.
		assert index == debrisBits.length;

		//break up the debris into bits.
		Debris.shatter(debrisBits,
			(float)mXPos, (float)mYPos, 
			0,0,
			0,0,
			kDebrisBreakVelMin, kDebrisBreakVelMax, 
			0,0, 0,0);

		//thump, but get thumping location (therefore thumping velocity) right.
		//figure out from damage position
		dx = (float)(mDamageXPos - mXPos);
		dy = (float)(mDamageYPos - mYPos);
		// The distance is clamped to at least 1, so a hit at the exact centre cannot divide by
		// zero. For a hit at offset (3,4), dd is 5, the thump point sits 6 pixels out at
		// (3.6,4.8), and the push direction is (-0.6,-0.8), away from the hit.
		dd = Math.max(1, (float)Math.sqrt(dx*dx + dy*dy));
		//scooch away from bug by thump distance
		thumpX = (float)mXPos + kDebrisThumpOffset*dx/dd;
		thumpY = (float)mYPos + kDebrisThumpOffset*dy/dd;
		Debris.shatter(debrisBits, 
			thumpX, thumpY,
			-dx/dd, -dy/dd,
			kDebrisLinearMass, kDebrisAngVelMass,
			0,0,
			0,0, 0,0);

		for (Debris d: debrisBits) {
			addTheseSprites.add(d);
		}
	} //aftermath

	public void draw(Graphics2D g2) {
		// Positions are doubles, so they are rounded to whole pixels only for display.
		kPredrawnImages[mImageIndex].display(g2, (int)Math.round(mXPos), (int)Math.round(mYPos));
	} //draw

} //class Bug
