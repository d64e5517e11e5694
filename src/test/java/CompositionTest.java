import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class CompositionTest {

  // job 3: layer 1 is composed before the post effects (here: invert), layer 7 after them, added at half opacity
  @Test
  void composesLayersAroundThePostEffects() throws Exception {
    RunningSketch sketch = new RunningSketch();
    int[] centre = new int[3];
    sketch.afterDraw = s -> {
      if (s.frameCount > 1) { // the first frame only starts the timeline
        int c = s.get(s.width / 2, s.height / 2);
        centre[0] = (int) s.red(c);
        centre[1] = (int) s.green(c);
        centre[2] = (int) s.blue(c);
        s.noLoop();
      }
    };
    sketch.start(RunningSketch.sketchFolder("postfx:bloom.threshold=1", "postfx:invert=1",
        "layer1:sceneIndex=1", "layer7:sceneIndex=1", "layer7:sprite.index=1", "layer7:blendmode=1", "layer7:opacity=0.5"))
        .await(() -> !sketch.isLooping(), 240);

    // inverted sprite1 (25, 198, 185) plus half of sprite2 (42, 157, 143)
    assertArrayEquals(new int[] { 46, 255, 255 }, centre, "centre pixel");
  }
}
