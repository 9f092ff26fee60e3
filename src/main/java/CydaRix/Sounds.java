/*
 * Loads the game's sound effects and plays them on request, with a mute switch and an availability
 * flag that every play method checks first. initialize() must run before any other call, because
 * it creates the arrays and delay queues that the play methods and advance() read. Some sounds
 * have several interchangeable clips; each clip records a stamp from the shared mCounter when it
 * plays, so a play can choose a random clip other than the most recent one. Grub and bug sounds
 * are not played at once but queued as ticks, and advance() drains one tick from each queue per
 * call.
 */
package CydaRix;

import java.io.IOException;
import java.util.LinkedList;

//---------------------------------------------------------------------------------------

public class Sounds {
  /**
   * Set true only after every load has succeeded; while it is false every play method returns at
   * once, so a failed load silences the game instead of failing later.
   */
  private boolean mAvailable;  //  availability of sounds
  private boolean mMuted;  //  bookkeeping to see if game is muted

  private static final int kNumBombBlastSounds = 4;
  private SoundEffect mBombBlastSounds[];
  /**
   * Parallel to mBombBlastSounds: entry k holds the mCounter value from the last time clip k
   * played, so the highest entry marks the most recent clip.
   */
  private int mBombBlastCounts[];

  private static final int kNumGrubSounds = 5;
  /**
   * Each request queues one play tick followed by kGrubSoundDelay-1 silent ticks, so queued grub
   * sounds are at least two advance() calls apart.
   */
  private static final int kGrubSoundDelay = 2;
  /**
   * Requests are dropped once the queue is longer than this: sizes 0, 2 and 4 still accept and
   * grow to 2, 4 and 6, while at 6 requests are refused.
   */
  private static final int kGrubMaxDelay = 4;
  
  private SoundEffect mGrubSounds[];
  private int mGrubCounts[];
  /**
   * Queue of advance() ticks: true plays a grub sound on that tick and false leaves a gap.
   */
  private LinkedList<Boolean> mGrubDelays;

  private static final int kNumBugSounds = 4;
  private static final int kBugSoundDelay = 2;
  private static final int kBugMaxDelay = 4;
  
  private SoundEffect mBugSounds[];
  private int mBugCounts[];
  private LinkedList<Boolean> mBugDelays;

  private static final int kNumAttackSounds = 4;
  private SoundEffect mAttackSounds[];
  private int mAttackCounts[];

  private static final int kNumDropSounds = 3;
  private SoundEffect mDropSounds[];
  private int mDropCounts[];

  private SoundEffect mBombSound;
  private SoundEffect mDeathSound;
  private SoundEffect mTrumpetSound;
  private SoundEffect mGameOverSound;
  private SoundEffect mAlmostCompleteSound;
  private SoundEffect mMissionCompleteSound;

  private SoundEffect mBossRoarSound;
  private SoundEffect mBossScreamSound;
  /**
   * The spit clips keep no counts because the caller chooses the clip by number.
   */
  private static final int kNumBossSpitSounds = 4;
  private SoundEffect mBossSpitSounds[];
  private static final int kNumBossHitSounds = 3;
  private SoundEffect mBossHitSounds[];
  private int mBossHitCounts[];

  /**
   * Shared by every clip group and raised on each varied play, so stamps keep increasing and can
   * be compared across calls.
   */
  private int mCounter;

  //-----------------------------------------------------------------------------------

  public Sounds() {
    mAvailable = false;
    mMuted = false;
  }

  //-----------------------------------------------------------------------------------

  public void mute() {
    // Checked only when a sound would start or be queued; ticks already queued stay put, and
    // advance() still removes them without playing.
    mMuted = true;
  }

  //-----------------------------------------------------------------------------------

  public void unmute() {
    mMuted = false;
  }

  //-----------------------------------------------------------------------------------

  public boolean isMuted() { return mMuted; }

  //-----------------------------------------------------------------------------------

  public void initialize() {
    // A repeat call after a successful load does nothing, while a call after a failed load tries
    // to load everything again.
    if (mAvailable)
      return;

    mBombBlastSounds = new SoundEffect[kNumBombBlastSounds];
    mBombBlastCounts = new int[kNumBombBlastSounds];

    mGrubSounds = new SoundEffect[kNumGrubSounds];
    mGrubCounts = new int[kNumGrubSounds];
    mGrubDelays = new LinkedList<Boolean>();

    mBugSounds = new SoundEffect[kNumBugSounds];
    mBugCounts = new int[kNumBugSounds];
    mBugDelays = new LinkedList<Boolean>();

    mAttackSounds = new SoundEffect[kNumAttackSounds];
    mAttackCounts = new int[kNumAttackSounds];

    mDropSounds = new SoundEffect[kNumDropSounds];
    mDropCounts = new int[kNumDropSounds];

    mBossSpitSounds = new SoundEffect[kNumBossSpitSounds];

    mBossHitSounds = new SoundEffect[kNumBossHitSounds];
    mBossHitCounts = new int[kNumBossHitSounds];
    
    // All counts start at this value, so before any play the ties make clip 0 count as the most
    // recent.
    mCounter = 0;

    // The first IOException skips every load after it, so the sound set is either complete or
    // marked unavailable.
    try {
      for (int k = 0; k < kNumBombBlastSounds; ++k) {
        mBombBlastSounds[k] =
            Env.resources().loadSoundEffect("blast" + k + ".ogg");
        mBombBlastCounts[k] = mCounter;
      }

      for (int k = 0; k < kNumGrubSounds; ++k) {
        mGrubSounds[k] =
            Env.resources().loadSoundEffect("grub" + k + ".ogg");
        mGrubCounts[k] = mCounter;
      }

      for (int k = 0; k < kNumBugSounds; ++k) {
        mBugSounds[k] =
            Env.resources().loadSoundEffect("bug" + k + ".ogg");
        mBugCounts[k] = mCounter;
      }

      for (int k = 0; k < kNumAttackSounds; ++k) {
        mAttackSounds[k] =
            Env.resources().loadSoundEffect("buzz" + k + ".ogg");
        mAttackCounts[k] = mCounter;
      }

      for (int k = 0; k < kNumDropSounds; ++k) {
        mDropSounds[k] =
            Env.resources().loadSoundEffect("drop" + k + ".ogg");
        mDropCounts[k] = mCounter;
      }

      for (int k = 0; k < kNumBossSpitSounds; ++k)
        mBossSpitSounds[k] =
            Env.resources().loadSoundEffect("spit" + k + ".ogg");

      for (int k = 0; k < kNumBossHitSounds; ++k) {
        mBossHitSounds[k] =
            Env.resources().loadSoundEffect("squish" + k + ".ogg");
        mBossHitCounts[k] = mCounter;
      }

      mBombSound = Env.resources().loadSoundEffect("bomb.ogg");
      mDeathSound = Env.resources().loadSoundEffect("death.ogg");
      mTrumpetSound = Env.resources().loadSoundEffect("trumpet.ogg");
      mGameOverSound = Env.resources().loadSoundEffect("gameover.ogg");
      mAlmostCompleteSound = Env.resources().loadSoundEffect("complete0.ogg");
      mMissionCompleteSound = Env.resources().loadSoundEffect("complete1.ogg");

      mBossRoarSound = Env.resources().loadSoundEffect("roar.ogg");
      mBossScreamSound = Env.resources().loadSoundEffect("scream.ogg");

      // Reached only when no load threw.
      mAvailable = true;
    } catch (IOException ex) {
      if (Env.debugMode())
        System.out.println(ex.getMessage());

      // mAvailable is still false here, so no play method will reach these null fields.
      mBombBlastSounds = null;
      mGrubSounds = null;
      mBugSounds = null;
      mAttackSounds = null;
      mDropSounds = null;
      mBombSound = null;
      mDeathSound = null;
      mTrumpetSound = null;
      mGameOverSound = null;
      
      mBossRoarSound = null;
      mBossScreamSound = null;
      mBossSpitSounds = null;
      mBossHitSounds = null;
    }
  }

  //-----------------------------------------------------------------------------------

  public void advance() {
    // One entry is consumed per call whether it plays or not, which turns the false entries into
    // silent ticks between queued sounds.
    if (mGrubDelays.size() > 0) {
      boolean play = mGrubDelays.removeFirst();
      if (play)
        playGrubSoundNow();
    }

    if (mBugDelays.size() > 0) {
      boolean play = mBugDelays.removeFirst();
      if (play)
        playBugSoundNow();
    }
  }

  //-----------------------------------------------------------------------------------

  public void playBombBlastSound() {
    if (!mAvailable || mMuted)
      return;

    // find the most recently played sound, then pick one of the others at random
    int index = 0;
    // Strict comparison keeps the lowest index on ties.
    for (int k = 1; k < kNumBombBlastSounds; ++k)
      if (mBombBlastCounts[k] > mBombBlastCounts[index])
        index = k;

    // Example: with clip 2 the most recent and Env.randomInt(3) returning 1, index = (2 + 1 + 1) %
    // 4 = 0; an offset from 0 to n-2 lands on every clip except the most recent one.
    index = (index + 1 + Env.randomInt(kNumBombBlastSounds-1)) % kNumBombBlastSounds;

    // The pre-increment gives the chosen clip a stamp above every stored one, so the next call
    // will skip it.
    mBombBlastCounts[index] = ++mCounter;

    mBombBlastSounds[index].play();
  }

  //-----------------------------------------------------------------------------------

  private void playGrubSoundNow() {
    // Called only from advance(); it repeats the mute check so ticks queued before muting stay
    // silent.
    if (!mAvailable || mMuted)
      return;

    int index = 0;
    for (int k = 1; k < kNumGrubSounds; ++k)
      if (mGrubCounts[k] > mGrubCounts[index])
        index = k;

    index = (index + 1 + Env.randomInt(kNumGrubSounds-1)) % kNumGrubSounds;

    mGrubCounts[index] = ++mCounter;

    mGrubSounds[index].play();
  }

  //-----------------------------------------------------------------------------------

  public void playGrubSound() {
    if (!mAvailable || mMuted)
      return;

    // Stops the queue, and so the delay before new sounds, from growing without bound when
    // requests come faster than advance() runs.
    if (mGrubDelays.size() > kGrubMaxDelay)
      return;

    // queue the sound followed by silent ticks so sounds are spaced out by advance()
    mGrubDelays.add(true);
    for (int k = 0; k < kGrubSoundDelay-1; ++k)
      mGrubDelays.add(false);
  }

  //-----------------------------------------------------------------------------------

  private void playBugSoundNow() {
    if (!mAvailable || mMuted)
      return;

    int index = 0;
    for (int k = 1; k < kNumBugSounds; ++k)
      if (mBugCounts[k] > mBugCounts[index])
        index = k;

    index = (index + 1 + Env.randomInt(kNumBugSounds-1)) % kNumBugSounds;

    mBugCounts[index] = ++mCounter;

    mBugSounds[index].play();
  }

  //-----------------------------------------------------------------------------------

  public void playBugSound() {
    if (!mAvailable || mMuted)
      return;

    // Bug sounds use the same queue scheme as grub sounds, with their own limits and a queue
    // separate from the grub one.
    if (mBugDelays.size() > kBugMaxDelay)
      return;

    mBugDelays.add(true);
    for (int k = 0; k < kBugSoundDelay-1; ++k)
      mBugDelays.add(false);
  }

  //-----------------------------------------------------------------------------------

  public void playBugAttackSound() {
    if (!mAvailable || mMuted)
      return;

    // Same clip choice as the bomb blasts, over four clips with their own counts.
    int index = 0;
    for (int k = 1; k < kNumAttackSounds; ++k)
      if (mAttackCounts[k] > mAttackCounts[index])
        index = k;

    index = (index + 1 + Env.randomInt(kNumAttackSounds-1)) % kNumAttackSounds;

    mAttackCounts[index] = ++mCounter;
    mAttackSounds[index].play();
  }

  //-----------------------------------------------------------------------------------

  public void playGrubDropSound() {
    if (!mAvailable || mMuted)
      return;

    // With three clips the offset spans two values, so each play picks one of the two clips that
    // did not play last.
    int index = 0;
    for (int k = 1; k < kNumDropSounds; ++k)
      if (mDropCounts[k] > mDropCounts[index])
        index = k;

    index = (index + 1 + Env.randomInt(kNumDropSounds-1)) % kNumDropSounds;

    mDropCounts[index] = ++mCounter;
    mDropSounds[index].play();
  }

  //-----------------------------------------------------------------------------------

  public void playBombSound() {
    if (!mAvailable || mMuted)
      return;

    // Single-clip sounds play directly after the shared availability and mute check.
    mBombSound.play();
  }

  //-----------------------------------------------------------------------------------

  public void playDeathSound() {
    if (!mAvailable || mMuted)
      return;

    mDeathSound.play();
  }

  //-----------------------------------------------------------------------------------

  public void playBossRoarSound() {
    if (!mAvailable || mMuted)
      return;

    mBossRoarSound.play();
  }

  //-----------------------------------------------------------------------------------

  public void playBossScreamSound() {
    if (!mAvailable || mMuted)
      return;

    mBossScreamSound.play();
  }

  //-----------------------------------------------------------------------------------

  public void playBossSpitSound(int spitNum) {
    if (!mAvailable || mMuted)
      return;

    // Numbers above the last index all play the last clip, so spitNum 7 plays clip 3.
    int index = Math.min(spitNum, kNumBossSpitSounds-1);
    mBossSpitSounds[index].play();
  }

  //-----------------------------------------------------------------------------------

  public void playBossHitSound() {
    if (!mAvailable || mMuted)
      return;

    int index = 0;
    for (int k = 1; k < kNumBossHitSounds; ++k)
      if (mBossHitCounts[k] > mBossHitCounts[index])
        index = k;

    // Example: with clip 2 the most recent and Env.randomInt(2) returning 0, index = (2 + 1 + 0) %
    // 3 = 0.
    index = (index + 1 + Env.randomInt(kNumBossHitSounds-1)) % kNumBossHitSounds;

    mBossHitCounts[index] = ++mCounter;

    mBossHitSounds[index].play();
  }

  //-----------------------------------------------------------------------------------

  public void playTrumpetSound() {
    if (!mAvailable || mMuted)
      return;

    mTrumpetSound.play();
  }

  //-----------------------------------------------------------------------------------

  public void playGameOverSound() {
    if (!mAvailable || mMuted)
      return;

    mGameOverSound.play();
  }

  //-----------------------------------------------------------------------------------

  public void playMissionCompleteSound() {
    if (!mAvailable || mMuted)
      return;

    // Loaded from a different file than the almost-complete sound, though both go through the same
    // gate.
    mMissionCompleteSound.play();
  }

  //-----------------------------------------------------------------------------------

  public void playAlmostCompleteSound() {
    if (!mAvailable || mMuted)
      return;

    mAlmostCompleteSound.play();
  }

  //-----------------------------------------------------------------------------------
}
