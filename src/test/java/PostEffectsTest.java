import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class PostEffectsTest {

  // job 4: the timeline's post-effect values change the frame: the sketch's invert pass, then brightness
  @Test
  void postEffectsChangeTheFrame() throws Exception {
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
    sketch.start(RunningSketch.sketchFolder("postfx:bloom.threshold=1", "postfx:invert=1", "postfx:brightness=-0.2", "layer1:sceneIndex=1"))
        .await(() -> !sketch.isLooping(), 240);

    // sprite1 (230, 57, 70) inverted, then 51 darker
    assertArrayEquals(new int[] { 0, 147, 134 }, centre, "centre pixel");
  }
}
