import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import moonlander.library.Moonlander;

import org.junit.jupiter.api.Test;

class StartTest {

  // the demo starts from the project's own data/, plays, follows the timeline and closes after row 817
  @Test
  void playsTheDemoToItsEnd() throws Exception {
    RunningSketch sketch = new RunningSketch();
    sketch.BPM = 1070; // ten times as fast, so that row 817 comes in about six seconds
    int[] rows = new int[2];
    sketch.afterDraw = s -> {
      // The first frame's row goes to rows[0]. Every later frame overwrites rows[1], so it ends as
      // the last row seen.
      rows[s.frameCount > 1 ? 1 : 0] = (int) s._moon.getCurrentRow();
      assertTrue(Moonlander.song.isPlaying());
    };
    // The project root itself, so the real data/ and timeline are used, not a temporary copy.
    sketch.start(Path.of("").toAbsolutePath()).await(() -> sketch.exited, 240);

    assertTrue(rows[1] > 817, "the timeline passed row 817: " + rows[1]);
    assertTrue(sketch.frameCount > 1);
  }
}
