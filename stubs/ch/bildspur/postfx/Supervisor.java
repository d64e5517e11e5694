/*
 * Stand-in for the PostFX library's Supervisor (ch.bildspur.postfx), which no registry serves:
 * what a pass sees of the chain of buffers it draws through.
 */
package ch.bildspur.postfx;

import processing.core.PGraphics;

public interface Supervisor {

  // the result so far
  PGraphics getCurrentPass();

  // a free buffer of the sketch's size that the next result is drawn into
  PGraphics getNextPass();

  void clearPass(PGraphics pass);
}
