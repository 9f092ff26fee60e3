package CydaRix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

//---------------------------------------------------------------------------------------

// decodes a whole Ogg Vorbis stream into a clip of 16-bit signed little-endian samples
public class OggDecode {
  private static final int kReadSize = 4096;  //  bytes read from the stream at a time

  //-----------------------------------------------------------------------------------

  public static SoundEffect toSoundEffect(InputStream in)
      throws IOException, LineUnavailableException {
    return new SoundEffect(toClip(in));
  }

  //-----------------------------------------------------------------------------------

  public static Clip toClip(InputStream in) throws IOException, LineUnavailableException {
    // no decoding where there is no sound device
    Clip clip = AudioSystem.getClip();

    SyncState sync = new SyncState();
    StreamState stream = new StreamState();
    Page page = new Page();
    Packet packet = new Packet();
    Info info = new Info();
    Comment comment = new Comment();
    DspState dsp = new DspState();
    Block block = null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    sync.init();
    info.init();
    comment.init();

    // the first three packets are the headers (identification, comment, codebooks)
    int headers = 0;
    long granule = -1;  //  sample count at the end of the latest page
    float[][][] pcm = new float[1][][];
    boolean done = false;
    while (!done) {
      int result = sync.pageout(page);
      if (result == 0) {
        // need more data for a whole page
        int offset = sync.buffer(kReadSize);
        int count = in.read(sync.data, offset, kReadSize);
        if (count < 0)
          break;
        sync.wrote(count);
        continue;
      }
      if (result < 0)  //  skipped bytes before the next page
        continue;

      if (headers == 0)
        stream.init(page.serialno());
      stream.pagein(page);
      if (page.granulepos() >= 0)
        granule = page.granulepos();
      done = (page.eos() != 0);

      while ((result = stream.packetout(packet)) != 0) {
        if (result < 0)  //  gap in the packets
          continue;

        if (headers < 3) {
          if (info.synthesis_headerin(comment, packet) < 0)
            throw new IOException("OggDecode: not Ogg Vorbis");
          if (++headers == 3) {
            dsp.synthesis_init(info);
            block = new Block(dsp);
          }
          continue;
        }

        if (block.synthesis(packet) == 0)
          dsp.synthesis_blockin(block);

        // take the samples ready so far, channels interleaved
        int[] index = new int[info.channels];
        int samples;
        while ((samples = dsp.synthesis_pcmout(pcm, index)) > 0) {
          for (int i = 0; i < samples; ++i)
            for (int c = 0; c < info.channels; ++c) {
              int value = (int) (pcm[0][c][index[c] + i] * 32767.0f);
              value = Math.max(-32768, Math.min(32767, value));
              out.write(value & 0xff);
              out.write((value >> 8) & 0xff);
            }
          dsp.synthesis_read(samples);
        }
      }
    }

    if (headers < 3)
      throw new IOException("OggDecode: stream ends in its headers");

    // the last block decodes whole; the stream's final sample count cuts off its padding
    AudioFormat format = new AudioFormat(info.rate, 16, info.channels, true, false);
    byte[] bytes = out.toByteArray();
    int len = bytes.length;
    if (granule >= 0)
      len = (int) Math.min(len, granule * 2 * info.channels);
    clip.open(format, bytes, 0, len);
    return clip;
  }

  //-----------------------------------------------------------------------------------
}
