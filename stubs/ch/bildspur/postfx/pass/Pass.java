/*
 * Stand-in for the PostFX library's Pass (ch.bildspur.postfx.pass), which no registry serves:
 * one effect, drawn from the supervisor's current pass into its next pass.
 */
package ch.bildspur.postfx.pass;

import ch.bildspur.postfx.Supervisor;

public interface Pass {

  void prepare(Supervisor supervisor);

  void apply(Supervisor supervisor);
}
