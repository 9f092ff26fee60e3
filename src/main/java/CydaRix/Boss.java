package CydaRix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The end of round boss. It rises into the pit at the right of the screen, loops there with a
 * tail of BossTail segments trailing along its path, spits at the ship and now and then fires a
 * death ray. Bombs burst on the head without harming it; only the tail segments break. When the
 * tail is gone or its time is up it screams, lets go of the tail and sinks away.
 */
public class Boss extends WSprite {
	private static final int kScreenLayer = 24;  //in front of its tail (23)

	//the loop, a figure of eight standing upright in the pit
	private static final double kLoopXCentre = Env.screenWidth()-140;
	private static final double kLoopYCentre = 250;
	private static final double kLoopXSize = 60;
	private static final double kLoopYSize = 110;  //the tail keeps below the height ships enter at
	private static final double kLoopSpeed = 2.0*Math.PI/200.0;  //radians per advance
	private static final double kLoopStart = Math.PI;  //centre of the loop, heading up

	//rising from below the screen, then sinking away
	private static final double kRiseDepth = 480;  //out of sight until the pit has opened
	private static final int kRiseTime = 70;
	private static final int kFightTime = 230;  //advances from arrival to the scream
	private static final double kSinkAccel = 0.3;
	private static final double kHalfHeight = 36;  //of the head

	//the tail
	private static final int kMinTailLength = 5;
	private static final int kExtraTailLength = 3;  //at full nastiness
	private static final double kTailOffset = 30;  //path distance from the head to the tail
	private static final double kPathSeed = 600;  //straight path below the head at the start

	//mouth, relative to the head's centre
	private static final double kMouthX = -44;
	private static final double kMouthY = 12;

	//spitting
	private static final int kFirstSpitDelay = 20;
	private static final int kSpitGap = 5;  //between the spits of a volley
	private static final int kMinVolley = 2;
	private static final int kExtraVolley = 2;  //at full nastiness
	private static final int kMinSpitDelayEasy = 50;
	private static final int kMaxSpitDelayEasy = 80;
	private static final int kMinSpitDelayHard = 25;
	private static final int kMaxSpitDelayHard = 45;
	private static final float kSpitSpeedEasy = 5.0f;
	private static final float kSpitSpeedHard = 7.0f;

	//death ray
	private static final int kFirstRayDelayEasy = 90;
	private static final int kFirstRayDelayHard = 50;
	private static final int kMinRayDelayEasy = 100;
	private static final int kMaxRayDelayEasy = 140;
	private static final int kMinRayDelayHard = 60;
	private static final int kMaxRayDelayHard = 90;
	private static final int kRayWarningTime = 20;
	private static final int kRayFireTime = 25;
	private static final double kRayHalfBand = 16;  //kills a ship centre this close to the beam

	private static Collage kCollage = null;
	private static SpriteFrame kPredrawnImage = null;
	private static AreaWithBounds kMask = null;

	public static void initialize() {
		if (kCollage != null) return;

		kCollage = Env.resources().getCollage(Resources.kCollages, "boss");
		kPredrawnImage = kCollage.makeSpriteFrame(true);
		kMask = kCollage.makeMaskArea(0);

		BossTail.initialize();
		BossSpit.initialize();
	} //initialize

	private double mNastiness;
	private double mXPos, mYPos;  //centre of the head
	private double mLoopAngle;
	private double mYOffset;  //below the loop while rising
	private double mSinkVel;
	private int mTime;  //advances since arrival
	private boolean mDying;
	private LinkedList<Point2D.Double> mPath;  //head positions, newest first
	private LinkedList<BossTail> mTail;  //segments, nearest the head first
	private int mSpitDelay;
	private int mSpitNumber;  //spits so far in this volley
	private int mRayDelay;
	private int mRayState;  //0 none, 1 warning, 2 firing
	private int mRayTimer;
	private double mRayY;
	private Collider mCollider;

	public Boss(double nastiness, SpriteWindow window) {
		super(kScreenLayer, window);
		initialize();
		mNastiness = nastiness;
		mLoopAngle = kLoopStart;
		mYOffset = kRiseDepth;
		mSinkVel = 0;
		mTime = 0;
		mDying = false;
		placeHead();

		//the path starts as a straight line down from the head
		mPath = new LinkedList<>();
		mPath.addFirst(new Point2D.Double(mXPos, mYPos+kPathSeed));
		mPath.addFirst(new Point2D.Double(mXPos, mYPos));

		mTail = new LinkedList<>();

		mSpitDelay = kRiseTime + kFirstSpitDelay;
		mSpitNumber = 0;
		mRayDelay = kRiseTime + (int)Math.round(mix(kFirstRayDelayEasy, kFirstRayDelayHard));
		mRayState = 0;
		mRayTimer = 0;
		mRayY = 0;
		prepareCollider();
	} //Boss constructor

	//easy value at nastiness 0, hard value at nastiness 1
	private double mix(double easy, double hard) {
		return (1.0-mNastiness)*easy + mNastiness*hard;
	}

	private void placeHead() {
		mXPos = kLoopXCentre + kLoopXSize*Math.sin(2.0*mLoopAngle);
		mYPos = kLoopYCentre + kLoopYSize*Math.sin(mLoopAngle) + mYOffset;
	} //placeHead

	//keep an eye on the ship to aim at
	public void observeArrival(Sprite newSprite) {
		if (newSprite instanceof Ship) mSpritesToWatch.add(newSprite);
	}

	private void prepareCollider() {
		if (mCollider == null) {
			mCollider = new Collider();
		}
		mCollider.set(kMask, (float)mXPos+0.5f, (float)mYPos+0.5f);
	} //prepareCollider

	public Collider getCollider(Class whoWantsToKnow) {
		return mCollider;
	}

	//Does the collider touch the head?  The overlap is recorded on the collider.
	public boolean hits(Collider collider) {
		return collider.hits(mCollider);
	}

	//Is the point inside the beam of the death ray?
	public boolean hitByDeathRay(double x, double y) {
		if (mRayState != 2) return false;
		return x <= mXPos+kMouthX && Math.abs(y-mRayY) <= kRayHalfBand;
	}

	//The point at path distance dist behind the head.
	private Point2D.Double pathPoint(double dist) {
		Point2D.Double prev = null;
		for (Point2D.Double p : mPath) {
			if (prev != null) {
				double len = prev.distance(p);
				if (len >= dist) {
					double f = (len > 0 ? dist/len : 0);
					return new Point2D.Double(prev.x + f*(p.x-prev.x), 
						prev.y + f*(p.y-prev.y));
				}
				dist -= len;
			}
			prev = p;
		}
		return prev;
	} //pathPoint

	//Drop the path beyond the given length.
	private void trimPath(double length) {
		Point2D.Double prev = null;
		for (Iterator<Point2D.Double> it = mPath.iterator(); it.hasNext(); ) {
			Point2D.Double p = it.next();
			if (length < 0) {
				it.remove();
				continue;
			}
			if (prev != null) length -= prev.distance(p);
			prev = p;
		}
	} //trimPath

	//Each segment sits a half width beyond the one before it, so a shrinking
	//segment pulls the rest of the tail up.
	private void placeTail() {
		double dist = kTailOffset;
		for (BossTail t : mTail) {
			dist += t.getWidth()/2.0;
			Point2D.Double p = pathPoint(dist);
			t.setPosition((int)Math.round(p.x), (int)Math.round(p.y));
			dist += t.getWidth()/2.0;
		}
		trimPath(dist);
	} //placeTail

	public void advance(LinkedList<Sprite> addTheseSprites, 
			LinkedList<Sprite> killTheseSprites, 
			LinkedList<StoryEvent> newStoryEvents)
	{
		++mTime;

		if (mDying) {
			mSinkVel += kSinkAccel;
			mYPos += mSinkVel;
			prepareCollider();
			if (mYPos-kHalfHeight > Env.screenHeight()) 
				killTheseSprites.add(this);
			return;
		}

		//the tail is made on the first advance, in the window we have by then
		if (mTime == 1) {
			int n = kMinTailLength + (int)Math.round(kExtraTailLength*mNastiness);
			for (int k=0; k<n; ++k) {
				BossTail t = new BossTail((int)Math.round(mXPos), 
					(int)Math.round(mYPos), getWindow());
				mTail.add(t);
				addTheseSprites.add(t);
			}
		}

		//move along the loop, holding still while the death ray is up
		if (mRayState == 0) mLoopAngle += kLoopSpeed;
		double s = Math.min(1.0, (double)mTime/kRiseTime);
		mYOffset = kRiseDepth*(1.0 - s*s*(3.0-2.0*s));
		placeHead();
		mPath.addFirst(new Point2D.Double(mXPos, mYPos));
		prepareCollider();

		//broken segments go once they have shrunk away
		for (Iterator<BossTail> it = mTail.iterator(); it.hasNext(); ) {
			BossTail t = it.next();
			if (t.isDestroyed() && t.getWidth() == 0) {
				killTheseSprites.add(t);
				it.remove();
			}
		}
		placeTail();

		//tail gone or time up: scream, let go of the tail and sink
		boolean tailLeft = false;
		for (BossTail t : mTail) {
			if (!t.isDestroyed()) tailLeft = true;
		}
		if (!tailLeft || mTime >= kFightTime) {
			mDying = true;
			mRayState = 0;
			for (BossTail t : mTail) t.detach();
			mTail.clear();
			Env.sounds().playBossScreamSound();
			return;
		}

		advanceRay();
		if (mRayState == 0) advanceSpit(addTheseSprites);
	} //advance

	private void advanceRay() {
		if (mRayState == 0) {
			//no ray that would outlast the fight
			if (--mRayDelay <= 0 && 
				mTime + kRayWarningTime + kRayFireTime < kFightTime) {
				mRayState = 1;
				mRayTimer = kRayWarningTime;
				mRayY = mYPos+kMouthY;
			}
		}
		else if (--mRayTimer <= 0) {
			if (mRayState == 1) {
				mRayState = 2;
				mRayTimer = kRayFireTime;
			}
			else {
				mRayState = 0;
				mRayDelay = Env.randomInt((int)Math.round(mix(kMinRayDelayEasy, kMinRayDelayHard)), 
					(int)Math.round(mix(kMaxRayDelayEasy, kMaxRayDelayHard)));
			}
		}
	} //advanceRay

	private void advanceSpit(LinkedList<Sprite> addTheseSprites) {
		if (--mSpitDelay > 0) return;

		//aim at the ship, if there is one
		Ship ship = null;
		for (Sprite s : mSpritesToWatch) {
			if (s instanceof Ship) ship = (Ship)s;
		}
		if (ship == null) {
			mSpitDelay = kSpitGap;
			return;
		}

		//aim a little high, so the spit falls onto the ship
		float x = (float)(mXPos+kMouthX);
		float y = (float)(mYPos+kMouthY);
		float dx = (float)ship.getXPos() - x;
		float dy = (float)ship.getYPos() - y;
		float speed = (float)mix(kSpitSpeedEasy, kSpitSpeedHard);
		float time = Math.max(1.0f, (float)Math.sqrt(dx*dx + dy*dy)/speed);
		addTheseSprites.add(new BossSpit(x, y, dx/time, 
			dy/time - 0.5f*BossSpit.kGravity*time, getWindow()));
		Env.sounds().playBossSpitSound(mSpitNumber);

		//a volley of two to four spits
		if (++mSpitNumber < kMinVolley + (int)Math.round(kExtraVolley*mNastiness)) {
			mSpitDelay = kSpitGap;
		}
		else {
			mSpitNumber = 0;
			mSpitDelay = Env.randomInt((int)Math.round(mix(kMinSpitDelayEasy, kMinSpitDelayHard)), 
				(int)Math.round(mix(kMaxSpitDelayEasy, kMaxSpitDelayHard)));
		}
	} //advanceSpit

	public void draw(Graphics2D g2) {
		kPredrawnImage.display(g2, (int)Math.round(mXPos), (int)Math.round(mYPos));

		int x = (int)Math.round(mXPos+kMouthX);
		int y = (int)Math.round(mRayY);
		if (mRayState == 1) {
			//warning: a growing glow at the mouth, flickering
			if ((mRayTimer & 2) != 0) {
				int r = 3 + (kRayWarningTime-mRayTimer)/2;
				g2.setColor(new Color(255, 120, 255));
				g2.fillOval(x-r, y-r, 2*r, 2*r);
			}
		}
		else if (mRayState == 2) {
			//the beam, from the mouth to the left edge
			int h = 8 + (mRayTimer & 1)*2;
			g2.setColor(new Color(255, 40, 200, 210));
			g2.fillRect(0, y-h, x, 2*h+1);
			g2.setColor(Color.WHITE);
			g2.fillRect(0, y-3, x, 7);
			g2.fillOval(x-h, y-h, 2*h, 2*h);
		}
	} //draw

} //class Boss
