/*
 * Stand-in for Moonlander, GNU Rocket's sync library for Processing, which no registry serves.
 * Only the members that trbl_processing calls: the soundtrack plays through Minim, and the
 * timeline is read from data/syncdata.rocket (GNU Rocket's XML). Connecting to a running
 * Rocket editor is not rebuilt: the file is the timeline.
 */
package moonlander.library;

import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.util.HashMap;
import java.util.Map;

import processing.core.PApplet;
import processing.data.XML;

public class Moonlander {

  public static AudioPlayer song;

  private final PApplet applet;
  private final double rowsPerSecond;
  private final Map<String, XML[]> tracks = new HashMap<String, XML[]>();
  private double currentRow;

  private Moonlander(PApplet applet, double rowsPerSecond) {
    this.applet = applet;
    this.rowsPerSecond = rowsPerSecond;
  }

  public static Moonlander initWithSoundtrack(PApplet applet, String filename, int bpm, int rowsPerBeat) {
    song = new Minim(applet).loadFile(filename);
    return new Moonlander(applet, bpm / 60.0 * rowsPerBeat);
  }

  // loads the timeline and starts the music
  public void start() {
    for (XML track : applet.loadXML("syncdata.rocket").getChildren("tracks/track")) {
      tracks.put(track.getString("name"), track.getChildren("key"));
    }
    song.play();
  }

  // the row follows the song's position
  public void update() {
    currentRow = song.position() / 1000.0 * rowsPerSecond;
  }

  public double getCurrentRow() {
    return currentRow;
  }

  public double getValue(String trackName) {
    XML[] keys = tracks.get(trackName);
    if (keys == null || keys.length == 0) {
      return 0;
    }

    // the last key at or before the current row (or the first key)
    int k = 0;
    while (k + 1 < keys.length && keys[k + 1].getInt("row") <= currentRow) {
      k++;
    }
    double value = keys[k].getDouble("value");
    int row = keys[k].getInt("row");
    if (k + 1 == keys.length || currentRow < row) {
      return value;
    }

    // interpolate toward the next key
    double t = (currentRow - row) / (keys[k + 1].getInt("row") - row);
    switch (keys[k].getInt("interpolation")) {
      case 0: // step
        return value;
      case 2: // smooth
        t = t * t * (3 - 2 * t);
        break;
      case 3: // ramp
        t = t * t;
        break;
      default: // linear
        break;
    }
    return value + (keys[k + 1].getDouble("value") - value) * t;
  }
}
