import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class CompositionTest {

  // layer 1 is composed before the post effects (here: invert), layer 7 after them, added at half opacity
  @Test
  void composesLayersAroundThePostEffects() throws Exception {
    // Per channel, 25 + 42 / 2 = 46, 198 + 78.5 = 276.5 and 185 + 71.5 = 256.5; the last two are
    // clipped to 255.
    int[] centre = new RunningSketch().centrePixel(RunningSketch.sketchFolder("postfx:bloom.threshold=1", "postfx:invert=1",
        "layer1:sceneIndex=1", "layer7:sceneIndex=1", "layer7:sprite.index=1", "layer7:blendmode=1", "layer7:opacity=0.5"));

    // inverted sprite1 (25, 198, 185) plus half of sprite2 (42, 157, 143)
    assertArrayEquals(new int[] { 46, 255, 255 }, centre, "centre pixel");
  }
}
