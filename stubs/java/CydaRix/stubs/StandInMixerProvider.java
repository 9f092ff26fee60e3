// Stands in for a sound card, which these machines lack: on the test class path only, it lets
// AudioSystem hand out Clips (StandInClip) that take the sound data and run silently.
package CydaRix.stubs;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {
  // one device for the whole program, however often the provider is made
  private static final StandInMixer kMixer = new StandInMixer();

  public Mixer.Info[] getMixerInfo() {
    return new Mixer.Info[] { StandInMixer.kInfo };
  }

  public Mixer getMixer(Mixer.Info info) {
    if (info != null && !info.equals(StandInMixer.kInfo))
      throw new IllegalArgumentException("not the stand-in device: " + info);
    return kMixer;
  }
}
