/*
 * Stand-in for the PostFX library for Processing (ch.bildspur.postfx.builder.PostFX), which no
 * registry serves. Only the members that trbl_processing calls: each effect is a GLSL filter
 * shader (the .glsl files beside this one) that Processing's OpenGL renderer runs from one buffer
 * of the sketch's size into the next.
 */
package ch.bildspur.postfx.builder;

import ch.bildspur.postfx.Supervisor;
import ch.bildspur.postfx.pass.Pass;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;
import processing.opengl.PShader;

public class PostFX implements Supervisor {

  private final PApplet applet;

  // the result so far, the buffer the next result is drawn into, and one kept aside by bloom
  private PGraphics current, next, spare;

  private final PShader brightPass, blur, brightnessContrast, saturationVibrance, vignette;

  public PostFX(PApplet applet) {
    this.applet = applet;
    current = createPass();
    next = createPass();
    spare = createPass();
    brightPass = loadShader("brightPass");
    blur = loadShader("blur");
    brightnessContrast = loadShader("brightnessContrast");
    saturationVibrance = loadShader("saturationVibrance");
    vignette = loadShader("vignette");
  }

  // a filter buffer needs no multisampling
  private PGraphics createPass() {
    PGraphics pass = applet.createGraphics(applet.width, applet.height, PConstants.P2D);
    pass.noSmooth();
    return pass;
  }

  private PShader loadShader(String name) {
    return applet.loadShader("ch/bildspur/postfx/builder/" + name + ".glsl");
  }

  // takes what the sketch has drawn on its screen so far
  public PostFX render() {
    // the screen is handed on through its pixels, so that it is read anew each frame
    applet.g.loadPixels();
    applet.g.setModified();
    return render(applet.g);
  }

  public PostFX render(PGraphics graphics) {
    draw(current, null, graphics);
    return this;
  }

  // the parts brighter than threshold, blurred, added onto the image
  public PostFX bloom(float threshold, int blurSize, float sigma) {
    PGraphics image = current;
    brightPass.set("threshold", threshold);
    filter(brightPass);
    // keep the image aside while its bright parts are blurred, then add them onto it
    next = spare;
    spare = image;
    blur(blurSize, sigma);

    draw(next, null, spare);
    next.beginDraw();
    next.blendMode(PConstants.ADD);
    next.image(current, 0, 0);
    next.blendMode(PConstants.BLEND);
    next.endDraw();
    swap();
    return this;
  }

  // a gaussian blur, horizontal then vertical
  public PostFX blur(int blurSize, float sigma) {
    blur.set("blurSize", blurSize);
    blur.set("sigma", sigma);
    blur.set("direction", 1f, 0f);
    filter(blur);
    blur.set("direction", 0f, 1f);
    return filter(blur);
  }

  public PostFX brightnessContrast(float brightness, float contrast) {
    brightnessContrast.set("brightness", brightness);
    brightnessContrast.set("contrast", contrast);
    return filter(brightnessContrast);
  }

  public PostFX saturationVibrance(float saturation, float vibrance) {
    saturationVibrance.set("saturation", saturation);
    saturationVibrance.set("vibrance", vibrance);
    return filter(saturationVibrance);
  }

  public PostFX vignette(float amount, float falloff) {
    vignette.set("amount", amount);
    vignette.set("falloff", falloff);
    return filter(vignette);
  }

  public PostFX custom(Pass pass) {
    pass.prepare(this);
    pass.apply(this);
    swap();
    return this;
  }

  // draws the result onto the sketch's screen with the sketch's current tint and blend mode
  public void compose() {
    applet.image(current, 0, 0);
  }

  public PGraphics getCurrentPass() {
    return current;
  }

  public PGraphics getNextPass() {
    return next;
  }

  public void clearPass(PGraphics pass) {
    pass.beginDraw();
    pass.resetShader();
    pass.clear();
    pass.endDraw();
  }

  private PostFX filter(PShader shader) {
    draw(next, shader, current);
    swap();
    return this;
  }

  // draws source into target through shader (null: as it is)
  private void draw(PGraphics target, PShader shader, PGraphics source) {
    clearPass(target);
    target.beginDraw();
    if (shader != null) {
      target.shader(shader);
    }
    target.image(source, 0, 0);
    target.endDraw();
  }

  private void swap() {
    PGraphics result = next;
    next = current;
    current = result;
  }
}
