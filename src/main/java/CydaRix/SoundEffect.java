package CydaRix;

import javax.sound.sampled.Clip;

//---------------------------------------------------------------------------------------

// a short sound held in a clip, always played from its start
public class SoundEffect {
  private Clip mClip;

  //-----------------------------------------------------------------------------------

  public SoundEffect(Clip clip) {
    mClip = clip;
  }

  //-----------------------------------------------------------------------------------

  public void play() {
    // a sound that is still playing is cut off and starts over
    mClip.stop();
    mClip.setFramePosition(0);
    mClip.start();
  }

  //-----------------------------------------------------------------------------------
}
