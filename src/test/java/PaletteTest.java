/*
 * Starts the sketch with timeline tracks naming seeds 1 and 2, stops it after its first draw, then
 * checks the seeds read from seed.txt and that every palette colour comes from palette.png.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PaletteTest {

  // the timeline's seeds, read from seed.txt, pick the palette's colours from palette.png
  @Test
  void seedsFromTheFilePickThePalette() throws Exception {
    RunningSketch sketch = new RunningSketch();
    // Stopping after the first draw leaves the seeds and palette as that frame set them.
    sketch.afterDraw = s -> s.noLoop();
    sketch.start(RunningSketch.sketchFolder("postfx:bloom.threshold=1", "seed:current=1", "seed:next=2"))
        .await(() -> !sketch.isLooping(), 240);

    assertEquals(71540325, sketch.NOISE_SEED); // seed.txt's second line
    assertEquals(20945812, sketch.RANDOM_SEED);
    assertFalse(Arrays.equals(sketch.nextPalette, sketch.palette));
    // Re-seeding with RANDOM_SEED lets getPalette(20) repeat the frame's pick.
    sketch.randomSeed(20945812);
    assertArrayEquals(sketch.getPalette(20), sketch.palette);

    // The image's pixels array is read only after loadPixels fills it.
    sketch._paletteImage.loadPixels();
    List<Integer> colours = Arrays.stream(sketch._paletteImage.pixels).boxed().toList();
    for (int colour : sketch.palette) {
      assertTrue(colours.contains(colour));
    }
  }
}
