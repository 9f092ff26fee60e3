// Stands in for a sound card, which these machines lack: a mixer with no output that makes
// StandInClips for any PCM format and lists the open ones as its source lines.
package CydaRix.stubs;

import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;

public class StandInMixer implements Mixer {
  public static final Mixer.Info kInfo = new Mixer.Info("Stand-in", "CydaRix tests",
      "silent stand-in for a missing sound card", "1.0") {};

  // signed PCM of any rate, size and channel count, either byte order
  static final DataLine.Info kClipInfo = new DataLine.Info(Clip.class, new AudioFormat[] {
      new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED,
          AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
          AudioSystem.NOT_SPECIFIED, false),
      new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED,
          AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
          AudioSystem.NOT_SPECIFIED, true) },
      AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

  private final ArrayList<Line> mOpenLines = new ArrayList<Line>();
  private boolean mOpen = false;

  // bookkeeping called by the clips
  synchronized void opened(Line line) { mOpenLines.add(line); }
  synchronized void closed(Line line) { mOpenLines.remove(line); }

  public Mixer.Info getMixerInfo() { return kInfo; }

  public Line.Info[] getSourceLineInfo() { return new Line.Info[] { kClipInfo }; }
  public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }

  public Line.Info[] getSourceLineInfo(Line.Info info) {
    return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
  }

  public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }

  public boolean isLineSupported(Line.Info info) { return info.matches(kClipInfo); }

  public Line getLine(Line.Info info) {
    if (!isLineSupported(info))
      throw new IllegalArgumentException("the stand-in makes only clips: " + info);
    return new StandInClip(this);
  }

  public int getMaxLines(Line.Info info) {
    return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
  }

  public synchronized Line[] getSourceLines() { return mOpenLines.toArray(new Line[0]); }
  public Line[] getTargetLines() { return new Line[0]; }

  public void synchronize(Line[] lines, boolean maintainSync) {
    throw new IllegalArgumentException("the stand-in does not synchronize lines");
  }

  public void unsynchronize(Line[] lines) {
    throw new IllegalArgumentException("the stand-in does not synchronize lines");
  }

  public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

  public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
  /**
   * Opening and closing only set a flag in this stub; a real mixer takes or frees the audio
   * device.
   */
  public void open() { mOpen = true; }
  public void close() { mOpen = false; }
  public boolean isOpen() { return mOpen; }

  public Control[] getControls() { return new Control[0]; }
  public boolean isControlSupported(Control.Type control) { return false; }

  public Control getControl(Control.Type control) {
    throw new IllegalArgumentException("the stand-in has no controls");
  }

  /**
   * Listeners are ignored here, while a real line calls each registered listener's update on
   * status changes such as OPEN and CLOSE.
   */
  public void addLineListener(LineListener listener) {}
  public void removeLineListener(LineListener listener) {}
}
