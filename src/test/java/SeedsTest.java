import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import moonlander.library.Moonlander;
import processing.core.PImage;
import processing.event.MouseEvent;

class SeedsTest {

  Path folder;
  RunningSketch sketch;

  // the sketch's seeds and palette image as setup loads them, without a window
  @BeforeEach
  void setUp() throws Exception {
    // No tracks are given, so only the copied data/ files matter here.
    folder = RunningSketch.sketchFolder();
    sketch = new RunningSketch().at(folder);
    sketch.frameCount = 100;
    sketch.initSeedManager();
    sketch.initUtils();
    // Twenty colours, so paletteDeltaShiftsTheLayerPalette can index 0 to 19.
    sketch.palette = sketch.getPalette(20);
  }

  // + saves the seed, - removes it again and leaves the others, F5 reloads, Scroll Lock, f and g toggle
  @Test
  void keysSaveRemoveReloadAndToggle() throws Exception {
    Path seedFile = folder.resolve("data/seed.txt");
    List<String> seeds = Files.readAllLines(seedFile);
    sketch.NOISE_SEED = 1;
    sketch.RANDOM_SEED = 2;
    // + appends NOISE_SEED:RANDOM_SEED as a new last line, here "1:2".
    press('+', 0);
    assertEquals("1:2", Files.readAllLines(seedFile).get(seeds.size()));
    // - removes that line and the seed in the list, leaving the file as it was.
    press('-', 0);
    assertEquals(seeds, Files.readAllLines(seedFile));
    assertEquals(seeds.size(), sketch._seeds.size());

    // This edit made outside the sketch shows up only after F5.
    Files.writeString(seedFile, "7:8\n", StandardOpenOption.APPEND);
    PImage paletteImage = sketch._paletteImage;
    // keyCode 101 is F5 and 23 is Scroll Lock, as the OpenGL renderer's NEWT keys report them, not
    // AWT's codes.
    press((char) PImage.CODED, 101);
    assertEquals(seeds.size() + 1, sketch._seeds.size());
    // Reloading also reads palette.png again, which gives a new PImage.
    assertNotSame(paletteImage, sketch._paletteImage);

    press((char) PImage.CODED, 23);
    press('f', 0);
    press('g', 0);
    assertTrue(sketch._useRandomSeed && sketch.SHOW_FPS && sketch.SHOW_GRID);
  }

  // - on the only seed empties the file; the next frame's seed lookup keeps the current seed
  @Test
  void removingTheLastSeedKeepsTheCurrentOne() throws Exception {
    Path seedFile = folder.resolve("data/seed.txt");
    // Replace the file with a single seed, then reload so that the list holds only it.
    Files.writeString(seedFile, "5:6\n");
    press((char) PImage.CODED, 101);
    press('-', 0);
    assertEquals(List.of(), Files.readAllLines(seedFile));

    // lerpPalette reads the timeline. Without start() this Moonlander has no tracks, and every
    // value is 0.
    sketch._moon = Moonlander.initWithSoundtrack(sketch, sketch.tune, 120, 8);
    sketch.lerpPalette();
    // The seed that was current stays, though the list is now empty.
    assertEquals(5, sketch.NOISE_SEED);
  }

  void press(char key, int keyCode) {
    // keyPressed reads the sketch's key fields, so they are set before it is called directly.
    sketch.key = key;
    sketch.keyCode = keyCode;
    sketch.keyPressed();
  }

  // in random-seed mode the wheel steps to the next or previous random seed, with a new palette
  @Test
  void mouseWheelStepsThroughRandomSeeds() {
    int[] palette = sketch.palette;
    sketch.mouseWheel(wheel(-1));
    // Outside random-seed mode the wheel leaves the very same palette array.
    assertSame(palette, sketch.palette);

    sketch._useRandomSeed = true;
    // A count of -1 steps to index 1, and +1 steps back to 0.
    sketch.mouseWheel(wheel(-1));
    assertEquals(1, sketch._randomSeedIndex);
    assertEquals(sketch._randomSeeds.get(1)[0], sketch.NOISE_SEED);
    assertNotSame(palette, sketch.palette);
    sketch.mouseWheel(wheel(1));
    assertEquals(0, sketch._randomSeedIndex);
  }

  MouseEvent wheel(int count) {
    return new MouseEvent(null, 0, MouseEvent.WHEEL, 0, 0, 0, 0, count);
  }

  // the seed list wraps at both ends; the random seeds grow at either end
  @Test
  void seedListWrapsAndRandomSeedsGrow() {
    int last = sketch._seeds.size() - 1;
    // Both calls move the index: previous wraps from 0 to the last seed, then next wraps back to
    // the first.
    assertSame(sketch._seeds.get(last), sketch.getPreviousSeed());
    assertSame(sketch._seeds.get(0), sketch.getNextSeed());

    sketch._useRandomSeed = true;
    int[] first = sketch._randomSeeds.get(0);
    // Stepping before the first random seed puts a new one in front, which shifts the old first to
    // index 1.
    sketch.getPreviousSeed();
    assertEquals(2, sketch._randomSeeds.size());
    assertSame(first, sketch._randomSeeds.get(1));
    // From index 0, the first step reaches the old first at 1 and the second goes past the end,
    // which appends a third.
    sketch.getNextSeed();
    sketch.getNextSeed();
    assertEquals(3, sketch._randomSeeds.size());
    assertEquals(2, sketch._randomSeedIndex);
  }

  // palette.delta shifts a layer's palette forward or back, around the ends
  @Test
  void paletteDeltaShiftsTheLayerPalette() {
    for (int i = 0; i < 20; i++) {
      // Each entry holds its own index, so the shift reads directly from the result.
      sketch.palette[i] = i;
    }
    // A delta of 23 on 20 colours shifts by 23 mod 20 = 3. A delta of -2 shifts back by two and
    // wraps to 18, 19, 0.
    assertArrayEquals(new int[] { 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 0, 1, 2 }, sketch.getLayerPalette(2, 23));
    assertArrayEquals(new int[] { 18, 19, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 }, sketch.getLayerPalette(2, -2));
  }
}
