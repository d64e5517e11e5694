import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class ScenesTest {

  // each scene that the sketch knows draws on a layer, through that layer's camera; stars draws nothing
  @Test
  void everySceneDrawsOnItsLayer() throws Exception {
    RunningSketch sketch = new RunningSketch();
    Map<Integer, Integer> drawn = new TreeMap<Integer, Integer>();
    Map<Integer, Integer> byTimeline = new TreeMap<Integer, Integer>();
    sketch.afterDraw = s -> {
      if (s.frameCount < 2) { // the first frame only starts the timeline
        return;
      }
      for (int layer = 1; layer <= 3; layer++) {
        // layerList is 0-based, so layers 1 to 3 are at indexes 0 to 2.
        byTimeline.put(layer, RunningSketch.drawnPixels(s.layerList[layer - 1]));
      }
      for (int scene : new int[] { 1, 5, 6, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22 }) {
        s.setCam(s.layerList[3], 4);
        // Scene 15 can count 0 only if the layer is cleared first, so each count covers one scene
        // alone.
        s.renderScene(s.layerList[3], 4, scene);
        drawn.put(scene, RunningSketch.drawnPixels(s.layerList[3]));
      }
      s.noLoop();
    };
    sketch.start(RunningSketch.sketchFolder("postfx:bloom.threshold=1", "layer1:sceneIndex=16", "layer3:sceneIndex=20", "layer3:camRot.radius=3",
        "trbl:top.opacity=255", "trbl:top.scale=1"))
        .await(() -> !sketch.isLooping(), 240);

    // Every scene but 15 must draw at least one pixel, and 15 must draw none.
    drawn.forEach((scene, pixels) -> assertEquals(scene != 15, pixels > 0, "scene " + scene + " drew " + pixels));

    // the timeline picks the scene per layer: a cube on layer 1, nothing on layer 2, a sphere far away on layer 3
    assertTrue(byTimeline.get(1) > 0);
    assertEquals(0, byTimeline.get(2));
    // camRot.radius=3 is the only camera track set, and it must make layer 3's sphere cover fewer
    // pixels than layer 1's cube.
    assertTrue(byTimeline.get(3) > 0 && byTimeline.get(3) < byTimeline.get(1), "layer 3's camera is far away: " + byTimeline);
  }
}
