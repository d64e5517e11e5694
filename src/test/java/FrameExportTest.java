import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FrameExportTest {

  // with SAVE_VIDEO, each frame up to LAST_FRAME is written to frame/N.png, then the program exits
  @Test
  void writesFramesThenExits() throws Exception {
    Path folder = RunningSketch.sketchFolder("postfx:bloom.threshold=1", "layer1:sceneIndex=16");
    RunningSketch sketch = new RunningSketch();
    sketch.SAVE_VIDEO = true;
    // LAST_FRAME = 3 gives exactly frames 0, 1 and 2.
    sketch.LAST_FRAME = 3;
    sketch.start(folder).await(() -> sketch.exited, 240);

    String[] frames = folder.resolve("frame").toFile().list();
    // File.list gives no order. These string sorts match numeric order only while there are fewer
    // than ten frames.
    Arrays.sort(frames);
    assertArrayEquals(new String[] { "0.png", "1.png", "2.png" }, frames);
  }
}
