import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import processing.core.PApplet;
import processing.core.PGraphics;

// the sketch as its main runs it, in a folder of the test's own; exit() ends the run, not the JVM
public class RunningSketch extends trbl_processing {

  volatile boolean exited;
  /**
   * This is volatile because the animation thread calls it in draw while the test thread sets it.
   */
  volatile Consumer<RunningSketch> afterDraw = sketch -> {};
  /**
   * Set from any thread's uncaught exception. await fails as soon as it is non-null.
   */
  static volatile Throwable failure;

  @Override
  public void draw() {
    super.draw();
    afterDraw.accept(this);
  }

  @Override
  public void exitActual() {
    // Overriding exitActual skips PApplet's System.exit, so the JVM and the test runner keep
    // going.
    exited = true;
  }

  // a copy of the project's data/ whose timeline holds the given "track=value" pairs from row 0
  static Path sketchFolder(String... tracks) throws IOException {
    Path folder = Files.createTempDirectory("trbl");
    Files.createDirectory(folder.resolve("data"));
    // The relative path resolves against the working directory, which must be the project root.
    for (File file : new File("data").listFiles()) {
      Files.copy(file.toPath(), folder.resolve("data").resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
    }
    StringBuilder timeline = new StringBuilder("<sync rows=\"100000\"><tracks>");
    for (String track : tracks) {
      // Splits at every '=', so a value must not contain one. A pair without '=' throws.
      String[] t = track.split("=");
      // One step key at row 0 holds that value for the whole timeline.
      timeline.append("<track name=\"" + t[0] + "\"><key row=\"0\" value=\"" + t[1] + "\" interpolation=\"0\"/></track>");
    }
    Files.writeString(folder.resolve("data/syncdata.rocket"), timeline + "</tracks></sync>");
    return folder;
  }

  // sets the sketch's folder without starting it
  RunningSketch at(Path folder) throws ReflectiveOperationException {
    // sketchPath is private in PApplet. Setting it lets data/ be read from folder without
    // runSketch.
    Field sketchPath = PApplet.class.getDeclaredField("sketchPath");
    sketchPath.setAccessible(true);
    sketchPath.set(this, folder.toString());
    return this;
  }

  RunningSketch start(Path folder) {
    PApplet.runSketch(new String[] { "--present", "--window-color=#080808", "--hide-stop", "--sketch-path=" + folder, "trbl_processing" }, this);
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
    return this;
  }

  void await(BooleanSupplier done, int seconds) throws InterruptedException {
    // Computed in long so that seconds * 1000 cannot overflow int.
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (!done.getAsBoolean()) {
      // Checked every 100 ms, so a throw in setup or draw fails at once instead of waiting out the
      // timeout.
      assertNull(failure, "setup or draw threw");
      assertTrue(System.currentTimeMillis() < end, "timed out");
      Thread.sleep(100);
    }
  }

  // runs the sketch to its second frame (the first only starts the timeline) and gives that frame's centre pixel
  int[] centrePixel(Path folder) throws InterruptedException {
    int[] centre = new int[3];
    afterDraw = s -> {
      if (s.frameCount > 1) {
        int c = s.get(s.width / 2, s.height / 2);
        centre[0] = (int) s.red(c);
        centre[1] = (int) s.green(c);
        centre[2] = (int) s.blue(c);
        // noLoop ends the await and keeps later frames from overwriting centre.
        s.noLoop();
      }
    };
    start(folder).await(() -> !isLooping(), 240);
    return centre;
  }

  // how many pixels of a layer something was drawn on
  static int drawnPixels(PGraphics layer) {
    layer.loadPixels();
    int drawn = 0;
    for (int pixel : layer.pixels) {
      // Alpha is the top byte, and any nonzero alpha counts. A layer therefore counts only what
      // was drawn if it starts fully transparent.
      if ((pixel >>> 24) != 0) {
        drawn++;
      }
    }
    return drawn;
  }
}
