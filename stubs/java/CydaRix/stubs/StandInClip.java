// Stands in for a sound card, which these machines lack: a clip that keeps its PCM data and,
// once started, runs for the data's playing time (frames over frame rate) without output.
package CydaRix.stubs;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;

public class StandInClip implements Clip {
  private final StandInMixer mMixer;
  private boolean mOpen = false;
  private AudioFormat mFormat = null;
  private byte[] mData = null;
  private int mFrames = 0;       // frame length of the data
  private int mPosition = 0;     // frame position when stopped, or where the run started
  private long mStartNanos = -1; // when the running clip left mPosition, -1 while stopped

  StandInClip(StandInMixer mixer) {
    mMixer = mixer;
  }

  public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
    if (mOpen)
      throw new IllegalStateException("clip already open");
    mFormat = format;
    mData = new byte[bufferSize];
    System.arraycopy(data, offset, mData, 0, bufferSize);
    mFrames = bufferSize / format.getFrameSize();
    mPosition = 0;
    mStartNanos = -1;
    mOpen = true;
    mMixer.opened(this);
  }

  public void open(AudioInputStream stream) throws IOException {
    byte[] data = stream.readAllBytes();
    open(stream.getFormat(), data, 0, data.length);
  }

  // a clip opened without data: 16-bit stereo, no frames
  public void open() {
    open(new AudioFormat(44100, 16, 2, true, false), new byte[0], 0, 0);
  }

  public void close() {
    stop();
    mOpen = false;
    mMixer.closed(this);
  }

  public boolean isOpen() { return mOpen; }

  // frames played since the run started
  private long playedFrames() {
    return (long) ((System.nanoTime() - mStartNanos) * 1e-9 * mFormat.getFrameRate());
  }

  // a run that has reached the end of the data stops there
  private void update() {
    if (mStartNanos >= 0 && mPosition + playedFrames() >= mFrames) {
      mPosition = mFrames;
      mStartNanos = -1;
    }
  }

  public long getLongFramePosition() {
    update();
    return mStartNanos < 0 ? mPosition : Math.min(mFrames, mPosition + playedFrames());
  }

  public int getFramePosition() { return (int) getLongFramePosition(); }

  public long getMicrosecondPosition() {
    return (long) (getLongFramePosition() * 1e6 / mFormat.getFrameRate());
  }

  public void setFramePosition(int frames) {
    mPosition = Math.max(0, Math.min(frames, mFrames));
    if (mStartNanos >= 0)
      mStartNanos = System.nanoTime();
  }

  public void setMicrosecondPosition(long microseconds) {
    setFramePosition((int) (microseconds * mFormat.getFrameRate() / 1e6));
  }

  public int getFrameLength() { return mOpen ? mFrames : AudioSystem.NOT_SPECIFIED; }

  public long getMicrosecondLength() {
    return mOpen ? (long) (mFrames * 1e6 / mFormat.getFrameRate()) : AudioSystem.NOT_SPECIFIED;
  }

  public void start() {
    update();
    if (mOpen && mStartNanos < 0 && mPosition < mFrames)
      mStartNanos = System.nanoTime();
  }

  public void stop() {
    mPosition = (int) getLongFramePosition();
    mStartNanos = -1;
  }

  public boolean isRunning() {
    update();
    return mStartNanos >= 0;
  }

  public boolean isActive() { return isRunning(); }

  // waits until the run reaches the end of the data
  public void drain() {
    while (isRunning()) {
      try {
        Thread.sleep(1);
      } catch (InterruptedException ex) {
        return;
      }
    }
  }

  public void flush() {}

  public void setLoopPoints(int start, int end) {
    throw new UnsupportedOperationException("the stand-in plays no loops");
  }

  public void loop(int count) {
    throw new UnsupportedOperationException("the stand-in plays no loops");
  }

  public AudioFormat getFormat() { return mFormat; }
  public int getBufferSize() { return mData == null ? 0 : mData.length; }
  public int available() { return 0; }
  public float getLevel() { return AudioSystem.NOT_SPECIFIED; }

  public Line.Info getLineInfo() { return StandInMixer.kClipInfo; }
  public Control[] getControls() { return new Control[0]; }
  public boolean isControlSupported(Control.Type control) { return false; }

  public Control getControl(Control.Type control) {
    throw new IllegalArgumentException("the stand-in has no controls");
  }

  public void addLineListener(LineListener listener) {}
  public void removeLineListener(LineListener listener) {}
}
