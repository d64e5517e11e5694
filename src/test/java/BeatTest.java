import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

class BeatTest {

  // the soundtrack's kicks, heard by BeatListener and BeatDetect, raise the kick that drives bloom and palette
  @Test
  void kicksInTheSoundtrackRaiseTheKick() throws Exception {
    Path folder = RunningSketch.sketchFolder("postfx:bloom.threshold=1", "postfx:kickIntensity=1", "seed:next=1");

    // a low thump of 50 ms every 100 ms, for a minute
    int rate = 44100;
    // Two bytes per 16-bit mono sample, so one minute is 44100 * 60 * 2 = 5,292,000 bytes.
    byte[] samples = new byte[rate * 60 * 2];
    for (int i = 0; i < samples.length / 2; i++) {
      // rate / 10 = 4410 samples make one 100 ms cycle. The first 2205 of them (50 ms) carry a 60
      // Hz sine at amplitude 30000, and the rest are silent.
      short sample = (short) (i % (rate / 10) < rate / 20 ? 30000 * Math.sin(2 * Math.PI * 60 * i / rate) : 0);
      // Low byte first, to match the little-endian (bigEndian false) format below.
      samples[2 * i] = (byte) sample;
      samples[2 * i + 1] = (byte) (sample >> 8);
    }
    AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
    // The stream length counts frames, one per sample, so it is half the byte count.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length / 2),
        AudioFileFormat.Type.WAVE, folder.resolve("data/kicks.wav").toFile());

    RunningSketch sketch = new RunningSketch();
    sketch.tune = "kicks.wav";
    float[] kick = new float[1];
    int[][] palettes = new int[2][];
    // The first frame with a kick keeps its value and both palettes from that same frame, then
    // stops the loop so await returns.
    sketch.afterDraw = s -> {
      if (s.getKick() > 0) {
        kick[0] = s.getKick();
        palettes[0] = s.currentPalette;
        palettes[1] = s.palette;
        s.noLoop();
      }
    };
    sketch.start(folder).await(() -> !sketch.isLooping(), 240);

    assertTrue(kick[0] > 0);
    // seed:lerp is 0, so the palette is the current seed's only while no kick flashes it
    assertFalse(Arrays.equals(palettes[0], palettes[1]));
  }
}
