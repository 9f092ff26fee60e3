package CydaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import CydaRix.stubs.StandInMixer;

// Sounds as the game uses them: the .ogg files decoded by OggDecode into clips of the stand-in
// sound device (stubs/), whose open clips tell which of them run.
public class SoundTest {

  static final Canvas kCanvas = new Canvas();
  static Sounds kSounds;  //  a fresh Sounds, loaded once for these tests

  @BeforeAll
  static void start() {
    Env.initialize(kCanvas);
    kSounds = new Sounds();
    kSounds.initialize();
  }

  // the clips started by the action: all clips of the device are stopped first
  static List<Clip> played(Runnable action) {
    for (Line line : AudioSystem.getMixer(StandInMixer.kInfo).getSourceLines())
      ((Clip) line).stop();
    action.run();
    List<Clip> running = new ArrayList<Clip>();
    for (Line line : AudioSystem.getMixer(StandInMixer.kInfo).getSourceLines())
      if (((Clip) line).isRunning())
        running.add((Clip) line);
    return running;
  }

  static Clip only(List<Clip> clips) {
    assertEquals(1, clips.size(), "clips started");
    return clips.get(0);
  }

  @Test
  void everyFileLoadsAndAPlayStartsItsClip() {
    // Sounds plays only once every file has loaded; a clip runs only if it got samples
    only(played(kSounds::playDeathSound));
  }

  @Test
  void aSoundEffectPlaysFromTheStartEvenWhilePlaying() throws Exception {
    Clip clip = OggDecode.toClip(Env.resources().openResourceStream("bomb.ogg"));
    SoundEffect effect = new SoundEffect(clip);
    effect.play();
    clip.setFramePosition(clip.getFrameLength() / 2);
    effect.play();
    assertTrue(clip.isRunning());
    assertTrue(clip.getFramePosition() < clip.getFrameLength() / 2, "rewound");

    clip.setFramePosition(clip.getFrameLength());  //  played to its end
    assertFalse(clip.isRunning());
    effect.play();
    assertTrue(clip.isRunning());
  }

  @Test
  void aShipDroppingABombPlaysTheBombSound() {
    Env.sounds().initialize();
    Clip bombClip = only(played(Env.sounds()::playBombSound));

    Ship ship = new Ship(80, false, false,
        new SpriteWindow(0, 0, Env.screenWidth(), Env.screenHeight()));
    Env.keys().keyPressed(new KeyEvent(kCanvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
    LinkedList<Sprite> added = new LinkedList<Sprite>();
    List<Clip> clips = played(() -> {
      // the ship enters under autopilot first, then takes the fire key
      for (int k = 0; k < 100 && !added.stream().anyMatch(s -> s instanceof Bomb); ++k) {
        added.clear();
        ship.advance(added, new LinkedList<Sprite>(), new LinkedList<StoryEvent>());
      }
    });
    Env.keys().reset();

    assertTrue(added.stream().anyMatch(s -> s instanceof Bomb), "bomb dropped");
    assertSame(bombClip, only(clips));
  }

  @Test
  void aGroupNeverPlaysItsLastSoundAgainNext() {
    Clip last = null;
    for (int k = 0; k < 40; ++k) {
      Clip now = only(played(kSounds::playBombBlastSound));
      assertNotSame(last, now);
      last = now;
    }
  }

  @Test
  void grubAndBugQueuesSpaceSoundsAndDropTheExcess() {
    for (Runnable request : new Runnable[] { kSounds::playGrubSound, kSounds::playBugSound }) {
      // five requests at once: queued, not played yet
      assertEquals(0, played(() -> {
        for (int k = 0; k < 5; ++k)
          request.run();
      }).size());

      // each takes two ticks; the fourth and fifth came with more than four ticks queued
      StringBuilder perTick = new StringBuilder();
      for (int k = 0; k < 8; ++k)
        perTick.append(played(kSounds::advance).size());
      assertEquals("10101000", perTick.toString());
    }
  }
}
