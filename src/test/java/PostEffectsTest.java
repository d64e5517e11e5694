import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class PostEffectsTest {

  // the timeline's post-effect values change the frame: the sketch's invert pass, then brightness
  @Test
  void postEffectsChangeTheFrame() throws Exception {
    // 255 minus (230, 57, 70) is (25, 198, 185). Brightness -0.2 takes off 0.2 * 255 = 51, with
    // red clamped from -26 to 0.
    int[] centre = new RunningSketch().centrePixel(RunningSketch.sketchFolder("postfx:bloom.threshold=1", "postfx:invert=1",
        "postfx:brightness=-0.2", "layer1:sceneIndex=1"));

    // sprite1 (230, 57, 70) inverted, then 51 darker
    assertArrayEquals(new int[] { 0, 147, 134 }, centre, "centre pixel");
  }
}
