import ch.bildspur.postfx.Supervisor;
import ch.bildspur.postfx.builder.PostFX;
import ch.bildspur.postfx.pass.Pass;

import ddf.minim.AudioListener;
import ddf.minim.AudioPlayer;
import ddf.minim.analysis.BeatDetect;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import moonlander.library.Moonlander;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PShape;
import processing.core.PVector;
import processing.event.MouseEvent;
import processing.opengl.PShader;

public class trbl_processing extends PApplet {

float SCALE = 1;  // an interger like 4, 5 or 8 (large interger makes window SCALE small)

// global rendering stuff
int blendmodes[] = {BLEND, ADD, SUBTRACT, DARKEST, LIGHTEST, BLEND, EXCLUSION, MULTIPLY, SCREEN, REPLACE};

// settings for video recording, tracker, fps
boolean SAVE_VIDEO = false; // save video frames to disk?
int FPS = 60;
int MAX_LENGTH = FPS * 69; // gives 69 SECONDS of rendering
String tune = "trbl_deux_soundtrack.mp3";
float BPM = 107;
int ROWS_PER_BEAT = 8;

// composition settings
int LAYERS = 7;
int W = 1920; // woo, witdh!
int H = 1080;

// composition manager
String sceneList[];
PGraphics layerList[] = new PGraphics[LAYERS];
PImage _spriteList[]; // loaded sprites

// the logo and letter SHAPES
PShape trbl[] = new PShape[4];
PShape letters[] = new PShape[4];
PShape objects[] = new PShape[3]; // loaded objects
ArrayList<Particle> particles = new ArrayList<Particle>(); // particle
float tickTime = 0;

// flag to prerender shapes only once
boolean ready = false;

// moonlander
Moonlander _moon;

// audiovisual
BeatDetect beat;
BeatListener bl;
float kickSize;
float snareSize;
float hatSize;
float _kick;

// menger sponge
ArrayList<Box> sponge;

// our _paletteImage
PImage _paletteImage;

// palette
int[] palette;
int[] currentPalette = new int[0];
int[] nextPalette = new int[0];
/**
 * 7 rows of 20. Each row is replaced by a copy of the palette in setup and rewritten in place by
 * getLayerPalette.
 */
int[][] paletteList = new int[LAYERS][20];

// seeds
String _seedFileName = "seed.txt";
int _seedIndex;
ArrayList<int[]> _seeds = new ArrayList<int[]>();

int _randomSeedIndex = 0;
ArrayList<int[]> _randomSeeds = new ArrayList<int[]>();

int NOISE_SEED = 18198460;
int RANDOM_SEED = 33330108;
Boolean _useRandomSeed = false;

// fps and grid ui
PGraphics _uiLayer;
boolean SHOW_FPS = false;
boolean SHOW_GRID = false;
float _uiPaletteWidth;

// post fx
PostFX fx;

// ca pass
CAPass caPass;
InvertPass invertPass;

// frame exporter
int frameCounter = 0;
/**
 * 60 / 107 ≈ 0.561 seconds per beat, so SWITCH_EVERY = ceil(0.561 * 60) = 34 frames. These
 * initialisers read BPM, FPS and MAX_LENGTH, and Java runs field initialisers in textual order, so
 * they must stay below those fields.
 */
float BPS = 60 / BPM; // seconds per beat
int SWITCH_EVERY = ceil(BPS * FPS); // frames per beat
/**
 * MAX_LENGTH / SWITCH_EVERY is integer division before floor: 4140 / 34 = 121, so the last
 * beat-aligned frame is 121 * 34 = 4114.
 */
int lastFrameSuggestion = floor(MAX_LENGTH / SWITCH_EVERY) * SWITCH_EVERY; // last frame aligned to a full beat

/**
 * The window is W / SCALE: SCALE 4 gives 480 x 270. Scenes size themselves from width, so they
 * shrink with it.
 */
public void settings() {
  // P3D = OPENGL optimized (and has 3d)
  size((int) (W / SCALE), (int) (H / SCALE), P3D);
}

public void setup() {
  // setup frame rate and stroke
  frameRate(FPS);
  noiseDetail(2);
  hint(ENABLE_OPTIMIZED_STROKE);

  // start moonlander
  _moon = Moonlander.initWithSoundtrack(this, tune, (int) BPM, ROWS_PER_BEAT);
  // Seeds the generators before initUtils and getPalette, so the first palette follows the first
  // seed from the file.
  initSeedManager(); // load the list of seeds (saved by using + while the demo is running)

  // create the palette
  initUtils();
  palette = getPalette(20);

  // initialise 2D palette grid
  for (int i = 0; i < paletteList.length; i++) {
    // copy current palette into array
    paletteList[i] = Arrays.copyOf(palette, palette.length);
  }

  for (int i = 0; i < layerList.length; i++) {
    // create layers
    layerList[i] = createGraphics(width, height, P3D);
  }

  // create additional ui layer as pgraphics
  _uiLayer = createGraphics(width, height, P2D);

  // setup post fx
  fx = new PostFX(this);
  caPass = new CAPass();
  invertPass = new InvertPass();

  // load other stuff
  loadAssets();

  // setup audiovisual analysis
  initBeatDetection();
}

public void loadAssets() {
  // LOAD ALL THE SHAPES!
  for (int c = 0; c < trbl.length; c++) {
    // load logo and rotate it so it's pointing in the right direction
    trbl[c] = loadShape("trbl.obj");
    trbl[c].rotateX(radians(90));
    trbl[c].rotateZ(radians(180));
    trbl[c].scale(0.109375f * width); // for 1920px is 210
  }

  initSponge();
  for(int i = 0; i < 3; i++) {
    menger();
  }

  // load letters
  String[] letterObj = {"d", "e", "u", "x"};
  for (int i = 0; i < letterObj.length; i++) {
    letters[i] = loadShape(letterObj[i] + ".obj");
    // 300 at 1920.
    letters[i].scale(0.15625f * width); // make it smaller
    letters[i].rotateX(radians(90));
  }

}

public void prerender() {
  if(!ready) {
    // initial rendering
    PGraphics offscreen = createGraphics(width, height, P3D);
    offscreen.beginDraw();

    // render letters
    for (int i = 0; i < letters.length; i++) {
      offscreen.shape(letters[i]);
    }

    // render sprites
    for (int i = 0; i < _spriteList.length; i++) {
      offscreen.image(_spriteList[i], 0, 0);
    }
    offscreen.endDraw();

    // start moonlight soundtrack and set flag
    _moon.start();
    ready = true;
  }
}


public void draw() {

  // prerender stuff but only once (static)
  prerender();

  // update moonlander and beatdetection
  _moon.update();
  updateBeatdetection();
  lights(); // set our lights

  // lerp the palette & use random seeds
  lerpPalette();

  // clear our context
  clear();

  // set background color
  background(palette[0]);

  // compose layers and scenes
  for (int i = 0; i < layerList.length - 1; i++) {
    // Moonlander track names are 1-based ("layer1:…"), while layerList and paletteList are
    // 0-based, so the arrays are indexed with layerIndex - 1.
    int layerIndex = i + 1;
    int sceneIndex = (int)_moon.getValue("layer" + layerIndex + ":sceneIndex"); // determine which scene to render

    // set palette for this layer
    setPalette(layerIndex);

    // draw layers if sceneIndex > 0
    if(sceneIndex > 0) {
      // setup camera for this scene
      setCam(layerList[i], layerIndex);

      // render the scene
      // then compose the scene
      renderScene(layerList[i], layerIndex, sceneIndex);
      composeScene(layerList[i], layerIndex);
    }
  }

  // update fx
  float brightness = (float)_moon.getValue("postfx:brightness");
  
  caPass.amount = (float)_moon.getValue("postfx:ca");
  invertPass.amount = (float)_moon.getValue("postfx:invert");
  
  // render post fx, apply it, and compose it into the backbuffer
  fx.render()
    .bloom((float)_moon.getValue("postfx:bloom.threshold"), (int)_moon.getValue("postfx:bloom.blurSize"), (float)_moon.getValue("postfx:bloom.sigma") * (1 + getKick()))
    .custom(invertPass)
    .custom(caPass)
    .brightnessContrast(brightness, 1 + (float)_moon.getValue("postfx:contrast"))
    .saturationVibrance((float)_moon.getValue("postfx:saturation"), (float)_moon.getValue("postfx:vibrance"))
    .vignette(0.3f, 0.3f)
    .compose();

  // draw a scene on the final layer, skip all the other steps
  int sceneIndex = (int)_moon.getValue("layer" + layerList.length + ":sceneIndex"); // determine which scene to render
  // set palette for layer
  setPalette(layerList.length);
  // draw layers
  if(sceneIndex > 0) {
    // setup camera
    setCam(layerList[layerList.length - 1], layerList.length);
    // then render and compose
    renderScene(layerList[layerList.length - 1], layerList.length, sceneIndex);
    composeScene(layerList[layerList.length - 1], layerList.length);
  }

  // save frames and handle ui
  saveFrames();

  // draw UI
  drawUI();

  // close at the end of the demo
  closeOnDemoEnd();
}

public void closeOnDemoEnd() {
  // end demo
  if((float)_moon.getCurrentRow() > 817) {
    exit();
  }
}

public void renderScene(PGraphics layer, int layerIndex, int sceneIndex) {
  // start drawing on backbuffer
  layer.beginDraw();
  // clear backbuffer
  layer.clear();
  layer.endDraw();

  // initialise list of scenes
  sceneList = new String[23]; // length should be higher than the highest scene index
  for (int i = 0; i < sceneList.length; i++) {
    sceneList[i] = "INVALID!";
  }

  sceneList[0] = "Nothing";
  sceneList[1] = "Sprite";
  sceneList[5] = "TRBL-Logo";
  sceneList[6] = "deux-Logo";
  sceneList[10] = "TorusTunnel";
  sceneList[11] = "Menger";
  sceneList[12] = "BallonIntro";
  sceneList[13] = "TorusTunnel (side)";
  sceneList[14] = "3D Gundam";
  sceneList[15] = "Stars";
  sceneList[16] = "Cube";
  sceneList[17] = "Palette";
  sceneList[18] = "BackgroundCircle";
  sceneList[19] = "ObjectTunnel";
  sceneList[20] = "Sphere";
  sceneList[21] = "Pyramid";
  sceneList[22] = "TextureCube";

  // render our scene
  switch (sceneIndex) {

    case 1:
      // draw a sprite
      scene_drawSprite(layer, (int)_moon.getValue("layer" + layerIndex + ":sprite.index"));
      break;

    case 5:
      // draw TRBL logo
      scene_trbl(layer);
      break;

    case 6:
      // draw deux logo
      scene_deux(layer, paletteList[layerIndex - 1]);
      break;

    case 10:
      // draw torus tunnel
      torusTunnel(layer, paletteList[layerIndex - 1]);
      break;

    case 11:
      // draw menger sponge with negative space
      menger_invert(layer, paletteList[layerIndex - 1]);
      break;

    case 12:
      // draw balls
      ballonIntro(layer, paletteList[layerIndex - 1]);
      break;

    case 13:
      // draw torus tunnel from the side
      scene_torus_tunnel_side(layer);
      break;

    case 14:
      // draw 3d gundam face like thing
      scene_3D_gundamface(layer, paletteList[layerIndex - 1]);
      break;

    case 15:
      // draw stars
      scene_stars(layer);
      break;

    case 16:
      // show cube
      scene_cube(layer, paletteList[layerIndex - 1]);
      break;

    case 17:
      // show palette
      scene_palette(layer);
      break;

    case 18:
      // show animated background circles
      scene_background_circle(layer, paletteList[layerIndex - 1]);
      break;

    case 19:
      scene_objectTunnel(layer, paletteList[layerIndex - 1]);
      break;
    case 20:
      scene_sphere(layer, paletteList[layerIndex - 1]);
      break;
    case 21:
      scene_pyramid(layer, paletteList[layerIndex - 1]);
      break;
    case 22:
      scene_textureCube(layer, paletteList[layerIndex - 1], (int)_moon.getValue("layer" + layerIndex + ":sprite.index"));
      break;

    default:
      // skip, we don't draw invalid scenes
      break;
    }

}

public void composeScene(PGraphics layer, int layerIndex) {
  // set opacity
  tint(255, round(255 * (1 - (float)_moon.getValue("layer" + layerIndex + ":opacity"))));

  // set blendmode
  blendMode(blendmodes[abs((int)_moon.getValue("layer" + layerIndex + ":blendmode")) % blendmodes.length]);

  // draw actual layer but apply blur if present
  if ((float)_moon.getValue("layer" + layerIndex + ":fx.blurSize") != 0) {
    fx.render(layer)
      .blur((int)_moon.getValue("layer" + layerIndex + ":fx.blurSize"), (float)_moon.getValue("layer" + layerIndex + ":fx.blurSigma"))
      .compose();
  } else {
    image(layer, 0, 0);
  }

  // reset tint and blendmode
  tint(255);
  blendMode(BLEND);
}


/**
 * With keepSeed the caller has already applied the seed, and only the palette is rebuilt from the
 * generators' current state.
 */
public void refresh(Boolean keepSeed) {

  // randomise a new seed
  if (!keepSeed) {
    int[] newSeed = getNextSeed();
    NOISE_SEED = newSeed[0];
    RANDOM_SEED = newSeed[1];

    // set this seed to all systems
    noiseSeed(NOISE_SEED);
    randomSeed(RANDOM_SEED);
  }

  palette = getPalette(20);
}

public void initBeatDetection() {
  // The two-argument BeatDetect constructor selects frequency-energy mode, which isRange, isKick,
  // isSnare and isHat need. Moonlander.song exists only after initWithSoundtrack in setup.
  beat = new BeatDetect(Moonlander.song.bufferSize(), Moonlander.song.sampleRate());
  hatSize = snareSize = kickSize = 16;
  bl = new BeatListener(beat, Moonlander.song);
}

// AudioListener class for our detections
class BeatListener implements AudioListener
{
  private BeatDetect beat;
  private AudioPlayer source;

  /**
   * Registering with the player makes Minim call samples from its audio thread for every buffer,
   * so detection runs apart from draw. Both overloads analyse source.mix, the combined channels.
   */
  BeatListener(BeatDetect beat, AudioPlayer source)
  {
    this.source = source;
    this.source.addListener(this);
    this.beat = beat;
  }

  public void samples(float[] samps)
  {
    beat.detect(source.mix);
  }

  public void samples(float[] sampsL, float[] sampsR)
  {
    beat.detect(source.mix);
  }
}

/**
 * Scaled by the kickIntensity track. With intensity 0 the kick has no effect on bloom or palette.
 */
public float getKick() {
  return _kick * (float)_moon.getValue("postfx:kickIntensity");
}

public void updateBeatdetection() {

  float mult = 0.95f;

  int lowBand = 0;
  int highBand = 7;
  int numberOfOnsetsThreshold = 4;

  // Beat detect
  if (beat.isRange(lowBand, highBand, numberOfOnsetsThreshold)) {
    _kick = 1.0f;
  }

  // Decays 5 % per frame: 0.95^14 ≈ 0.49, so at 60 fps a kick halves in about a quarter second and
  // falls below 0.1 after 45 frames.
  _kick = constrain(_kick * mult, 0, 1);
}

// quick method to draw some stuff
public void drawEQ() {
  _uiLayer.beginDraw();

  // draw the line for freq. band
  float rectW = width / beat.detectSize();
  for (int i = 0; i < beat.detectSize(); i++)
  {
    // if the sound's volume is above the threshold for this detect size
    // then draw a rectangle for it
    if (beat.isOnset(i)) {
      _uiLayer.fill(255);
      _uiLayer.rect(i * rectW, height - 100, rectW, 100);
    }
  }

  int lowBand = 0;
  int highBand = 7;
  int numberOfOnsetsThreshold = 4;
  if ( beat.isRange(lowBand, highBand, numberOfOnsetsThreshold) )
  {
    // set color to red
    _uiLayer.fill(255, 0, 0);
    _uiLayer.rect(rectW * lowBand, height - 150, rectW * (highBand - lowBand), 100);
  }

  // A detected beat bumps the label to 32, and it shrinks 5 % per call back to 16.
  if ( beat.isKick() ) kickSize = 32;
  if ( beat.isSnare() ) snareSize = 32;
  if ( beat.isHat() ) hatSize = 32;
  _uiLayer.fill(255);
  _uiLayer.textAlign(CENTER);

  _uiLayer.textSize(kickSize);
  text(_uiLayer, "KICK", width / 4, height / 2);

  _uiLayer.textSize(snareSize);
  text(_uiLayer, "SNARE", width / 2, height / 2);

  _uiLayer.textSize(hatSize);
  text(_uiLayer, "HAT", 3 * width / 4, height / 2);

  float mult = 0.95f;
  kickSize = constrain(kickSize * mult, 16, 32);
  snareSize = constrain(snareSize * mult, 16, 32);
  hatSize = constrain(hatSize * mult, 16, 32);

  _uiLayer.endDraw();
}

class Box {

  /**
   * One sponge cell: a sphere of radius r at pos, drawn with a random sphere detail of 3 to 5.
   */
  PVector pos;
  float r;
  int detail;

  Box(float x, float y, float z, float radius) {
    pos = new PVector(x, y, z);
    r = radius;
    detail = 3 + (int) random(3);
  }

  /**
   * Keeps only offsets with |x| + |y| + |z| < 2, the centre and its six axis neighbours, so each
   * box yields 7 children at a third of its radius. Three rounds from one box give 7, 49, then 343
   * boxes. With a root radius of width / 1.2 = 1600 at 1920, the last ones have a radius of about
   * 59.
   */
  public ArrayList<Box> generate() {
    ArrayList<Box> boxes = new ArrayList<Box>();

    for (int x = -2; x < 4; x++) {
      for (int y = -2; y < 3; y++) {
        for (int z = -2; z < 3; z++) {
          int sum = abs(x) + abs(y) + abs(z);
          float newR = r/3;
          if (sum < 2) {
            Box b = new Box(pos.x + x * newR, pos.y + y * newR, pos.z + z * newR, newR);
            boxes.add(b);
          }
        }
      }
    }
    return boxes;
  }

  public void show(PGraphics layer, int[] palette) {

    // Seeds noise with 0 so box motion does not depend on the palette seed. NOISE_SEED is restored
    // at the end so the rest of the frame sees the current seed again.
    noiseSeed(0);

    float speed = (float)_moon.getCurrentRow() / 50;

    layer.pushMatrix();
    float n = noise(pos.x+0, pos.y+0, pos.z+speed);
    float dia = n * r;
    layer.translate(pos.x + n * 50, pos.y + n * 50, pos.z + n * 50);

    layer.fill(lerpColor(palette[1], palette[2], n));

    float rotDelta = 360.0f / 80;
    layer.rotateX(n * rotDelta);
    layer.rotateY(-n * rotDelta);
    layer.rotateZ(n * rotDelta);

    layer.sphereDetail(detail);
    // Adds 0 to 6 to the radius as the sine swings over -1 to 1.
    layer.sphere(dia + (sin((float)_moon.getCurrentRow() / 70) + 1) * 3);

    layer.popMatrix();
    noiseSeed(NOISE_SEED);
  }
}

public void keyPressed() {
  println(key + ":" + keyCode);
  // Saved as "noise:random", the line format _loadSeedsFromFile parses.
  if (key == '+') {
    // save current seed
    _appendTextToFile(_seedFileName, NOISE_SEED + ":" + RANDOM_SEED);
    println("saved seed " + NOISE_SEED + " and " + RANDOM_SEED);
  }
  else if (key == '-') {
    // delete current seed
    if (!_useRandomSeed) {
      _removeSeedFromFile(NOISE_SEED + ":" + RANDOM_SEED);
      _loadSeedsFromFile();

      println("removed seed " + NOISE_SEED + " and " + RANDOM_SEED);
    }
  }
  else if (keyCode == 23) {
    // toggle random seed and reload seeds from file
    _useRandomSeed = !_useRandomSeed;
    _setSeedsFromFile();
    println("set useRandomSeed to " + _useRandomSeed);
  }
  else if (keyCode == 101) {
    // reload config files
    reloadSeedManager();
    reloadUtils();
    println("reloaded config");
  }
  else if (key == 'f') {
    SHOW_FPS = !SHOW_FPS;
    println("show FPS:", SHOW_FPS);
  }
  else if (key == 'g') {
    SHOW_GRID = !SHOW_GRID;
    println("show Grid:", SHOW_GRID);
  }
}

public void mouseWheel(MouseEvent event) {
  float e = event.getCount();
  if (_useRandomSeed) {
    // get a new seed
    int[] newSeed;
    // A positive count (wheel down) steps back and a negative one steps forward.
    if (e > 0) {
    newSeed = getPreviousSeed();
    }
    else {
      newSeed = getNextSeed();
    }

    // update seed values
    NOISE_SEED = newSeed[0];
    RANDOM_SEED = newSeed[1];

    // set this seed to all systems
    noiseSeed(NOISE_SEED);
    randomSeed(RANDOM_SEED);

    // keepSeed is true because the seed was just applied above, so only the palette is rebuilt.
    refresh(true);
  }
}




// empty array of boxes
public void initSponge() {
  sponge = new ArrayList<Box>();

  // a single box to start with
  Box b = new Box(0, 0, 0, width / 1.2f);
  sponge.add(b);
}

public void menger() {
  ArrayList<Box> next = new ArrayList<Box>();

  // for each box
  for (Box b : sponge) {
    // generate more smaller boxes
    ArrayList<Box> newBoxes = b.generate();
    next.addAll(newBoxes);
  }
  // set array of boxes to next
  sponge = next;
}

public void initPalette() {
  // noop
}

public int randomColorFromImage() {
  int c;
  if(_paletteImage != null) {
    // Picks a random pixel of the palette image. Without one, it falls back to a random RGB
    // colour.
    c = _paletteImage.get(round(random(_paletteImage.width)), round(random(_paletteImage.height))); // get a random color from palette image
  } else {
    c = color(random(0xff), random(0xff), random(0xff)); // random color
  }
  return c;
}

// fill array with colors
public int[] getPalette(int amount) {
  // The colours depend on the generator state, so the same seed always yields the same 20 colours.
  int[] pal = new int[0];
  for (int i = 0; i < amount; i++) {
    pal = append(pal, randomColorFromImage());
  }

  return pal;
}

/**
 * Rotates the global palette by indexDelta and writes it into this layer's row of paletteList,
 * returning that same row, which the scenes read. The palette and every row are 20 long.
 */
public int[] getLayerPalette(int layerIndex, int indexDelta) {

  int[] paletteDouble = new int[palette.length * 2];

  // insert palette double the size
  for(int i = 0; i < paletteDouble.length; i++) {
      paletteDouble[i] = palette[i % palette.length];
  }

  // offset array selector index
  int startIndex = 0;

  // Java's % keeps the sign: -3 stays -3 and 23 becomes 3.
  indexDelta = indexDelta % palette.length;

  // Negative deltas read from the second copy. With 20 colours and delta -3 the start is 20, so
  // the row gets entries 17 to 36, which is palette[17..19] then palette[0..16]. Delta 3 gives
  // palette[3..19] then palette[0..2].
  if (indexDelta < 0) {
    startIndex = palette.length;
  }

  // fill palette list for this layer
  for (int i = 0; i < palette.length; i++) {
    paletteList[layerIndex - 1][i] = paletteDouble[(startIndex + i) + indexDelta];
  }

  return paletteList[layerIndex - 1];
}


public void setPalette(int layerIndex) {
  getLayerPalette(layerIndex, (int)_moon.getValue("layer" + layerIndex + ":palette.delta"));
}

public int darken(int p) {
  // Switches to HSB with 360/100/100 ranges to raise saturation by 15 and lower brightness by 10.
  // It then restores the 255 RGB ranges that every other color() call here assumes.
  colorMode(HSB, 360, 100, 100);
  int out = color(hue(p), saturation(p) + 15, brightness(p) - 10);
  colorMode(RGB, 0xff, 0xff, 0xff);
  return out;
}

public void lerpPalette() {

  // set active seed depending on useRandom bool
  // (new seeds are created on the fly)
  if (!_useRandomSeed) {
    _seedIndex = (int)_moon.getValue("seed:current");
    int seedIndexNext = (int)_moon.getValue("seed:next");

    // get seed value next
    int[] newSeed = getSeedAt(seedIndexNext);
    // update seed values
    NOISE_SEED = newSeed[0];
    RANDOM_SEED = newSeed[1];
    // set this seed next
    noiseSeed(NOISE_SEED);
    randomSeed(RANDOM_SEED);
    // generate nextPalette
    nextPalette = getPalette(20);

    // get seed value current
    newSeed = getSeedAt(_seedIndex);
    // update seed values
    NOISE_SEED = newSeed[0];
    RANDOM_SEED = newSeed[1];
    // set this seed current
    noiseSeed(NOISE_SEED);
    randomSeed(RANDOM_SEED);
    // generate currentPalette
    currentPalette = getPalette(20);
    
    // lerp palette
    palette = lerpPalette(currentPalette, nextPalette, (float)_moon.getValue("seed:lerp") + getKick());
  }

}


public int[] lerpPalette(int[] pal1, int[] pal2, float time) {
  int[] col = new int[pal1.length];
  for (int i = 0; i < pal1.length; i++) {
    col[i] = lerpColor(color(pal1[i]), color(pal2[i]), time);
  }
  return col;
}




class Particle {
  PVector pos;
  float diameter;
  int col;
  PShape obj;

  Particle(PVector pos, PShape obj, float diameter, int col) {
    this.pos = pos;
    this.obj = obj;
    this.diameter = diameter;
    this.col = col;
  }
}

public void torus(PGraphics layer, float radius, float tube_radius, int circle_parts, int tube_segments) {
  // A tube radius of 0 means radius / 2. torusTunnel passes 0 for its first ring (z = 0), so that
  // ring is drawn at this default thickness.
  if (tube_radius == 0) {
    tube_radius = radius / 2;
  }

  float circle_angle = radians(360.0f/circle_parts);

  float tube_angle = radians(360.0f/tube_segments);

  for (int seg = 0; seg < tube_segments; seg++) {
    layer.beginShape(QUAD_STRIP);
    // idx steps by 2 up to circle_parts inclusive. With the 12 used here that gives 7 rings at 0°,
    // 60° … 360°, and the last repeats the first so the strip closes.
    for (int idx = 0; idx < circle_parts + 1; idx += 2) {
      float x1 = (radius + tube_radius * cos(idx * circle_angle + radians(45))) * cos (seg * tube_angle + radians(45));
      float y1 = (radius + tube_radius * cos(idx * circle_angle + radians(45))) * sin (seg * tube_angle + radians(45));
      float z1 = tube_radius * sin(idx * circle_angle + radians(45));

      // The "_next" vertices use seg + 1, so the last segment ends at 360° and meets the first.
      float x1_next = (radius + tube_radius * cos(idx * circle_angle + radians(45))) * cos((seg + 1) * tube_angle + radians(45));
      float y1_next = (radius + tube_radius * cos(idx * circle_angle + radians(45))) * sin((seg + 1) * tube_angle + radians(45));
      float z1_next = tube_radius * sin( idx * circle_angle + radians(45));

      layer.vertex(x1, y1, z1);
      layer.vertex(x1_next, y1_next, z1_next);
    }
    layer.endShape();
  }
}

public void drawCylinder(PGraphics l, int sides, float r1, float r2, float h) {
    // Draws along Z with radius r1 at -h / 2 and r2 at +h / 2, and a radius of 0 gives a cone
    // point. 360 / sides is integer division, exact for the 1, 3 and 4 sides passed here.
    float angle = 360 / sides;
    float halfHeight = h / 2;

    // top
    l.beginShape();
    for (int i = 0; i < sides; i++) {
        float x = cos( radians( i * angle ) ) * r1;
        float y = sin( radians( i * angle ) ) * r1;
        l.vertex( x, y, -halfHeight );
    }
    l.endShape(CLOSE);

    // bottom
    l.beginShape();
    for (int i = 0; i < sides; i++) {
        float x = cos( radians( i * angle ) ) * r2;
        float y = sin( radians( i * angle ) ) * r2;
        l.vertex( x, y, halfHeight );
    }
    l.endShape(CLOSE);

    // draw body
    l.beginShape(TRIANGLE_STRIP);
    // One step past sides repeats the first pair so the side strip closes.
    for (int i = 0; i < sides + 1; i++) {
        float x1 = cos( radians( i * angle ) ) * r1;
        float y1 = sin( radians( i * angle ) ) * r1;
        float x2 = cos( radians( i * angle ) ) * r2;
        float y2 = sin( radians( i * angle ) ) * r2;
        l.vertex( x1, y1, -halfHeight );
        l.vertex( x2, y2, halfHeight );
    }
    l.endShape(CLOSE);
}

/**
 * Same geometry as drawCylinder with the layer passed last. Callers pass 5 and 6 sides, which
 * divide 360 evenly.
 */
public void cylinder(int sides, float r1, float r2, float h, PGraphics l)
{
    // TODO
    // This whole cylinder drawing function could be further optimised by
    // saving the cos/sin values in a lookup-table. Then one only needs on
    // loop to draw all the vertices and shapes.
    float angle = 360 / sides;
    float halfHeight = h / 2;

    // top
    l.beginShape();
    for (int i = 0; i < sides; i++) {
        float x = cos( radians( i * angle ) ) * r1;
        float y = sin( radians( i * angle ) ) * r1;
        l.vertex( x, y, -halfHeight );
    }
    l.endShape(CLOSE);

    // bottom
    l.beginShape();
    for (int i = 0; i < sides; i++) {
        float x = cos( radians( i * angle ) ) * r2;
        float y = sin( radians( i * angle ) ) * r2;
        l.vertex( x, y, halfHeight );
    }
    l.endShape(CLOSE);

    // draw body
    l.beginShape(TRIANGLE_STRIP);
    for (int i = 0; i < sides + 1; i++) {
        float x1 = cos( radians( i * angle ) ) * r1;
        float y1 = sin( radians( i * angle ) ) * r1;
        float x2 = cos( radians( i * angle ) ) * r2;
        float y2 = sin( radians( i * angle ) ) * r2;
        l.vertex( x1, y1, -halfHeight );
        l.vertex( x2, y2, halfHeight );
    }
    l.endShape(CLOSE);
}
public void drawCylinderElipse( float r1, float h ) {
    float r2 = r1;
    int sides = 6;

    float angle = 360 / sides;
    float halfHeight = h / 2;
    float rHeight = r1 * 3;
    float offsetRot = radians(30);

    // top
    beginShape();
    for (int i = 0; i < sides; i++) {
        float x = cos( offsetRot + radians( i * angle ) ) * r1;
        float y = sin( offsetRot + radians( i * angle ) ) * rHeight;
        vertex( x, y, -halfHeight );
    }
    endShape(CLOSE);

    // bottom
    beginShape();
    for (int i = 0; i < sides; i++) {
        float x = cos( offsetRot + radians( i * angle ) ) * r2;
        float y = sin( offsetRot + radians( i * angle ) ) * rHeight;
        vertex( x, y, halfHeight );
    }
    endShape(CLOSE);

    // draw body
    beginShape(TRIANGLE_STRIP);
    for (int i = 0; i < sides + 1; i++) {
        float x1 = cos( offsetRot + radians( i * angle ) ) * r1;
        float y1 = sin( offsetRot + radians( i * angle ) ) * rHeight;
        float x2 = cos( offsetRot + radians( i * angle ) ) * r2;
        float y2 = sin( offsetRot + radians( i * angle ) ) * rHeight;
        vertex( x1, y1, -halfHeight );
        vertex( x2, y2, halfHeight );
    }
    endShape(CLOSE);
}

// like torus but textured
public void torus(float radius, float tube_radius, PGraphics l, PImage texture) {
  if (tube_radius == 0) {
    tube_radius = radius / 2;
  }

  int circle_parts = 12;
  float circle_angle = radians(360.0f/circle_parts);

  int tube_segments = 21;
  float tube_angle = radians(360.0f/tube_segments);

  for (int seg = 0; seg < tube_segments; seg++) {
    l.beginShape(QUAD_STRIP);

    // draw texture
    if(texture != null) {
      l.textureMode(NORMAL);
      l.texture(texture);
    }

    for (int idx = 0; idx < circle_parts + 1; idx += 2) {
      float x1 = (radius + tube_radius * cos(idx * circle_angle + radians(45))) * cos (seg * tube_angle + radians(45));
      float y1 = (radius + tube_radius * cos(idx * circle_angle + radians(45))) * sin (seg * tube_angle + radians(45));
      float z1 = tube_radius * sin(idx * circle_angle + radians(45));

      float x1_next = (radius + tube_radius * cos(idx * circle_angle + radians(45))) * cos((seg + 1) * tube_angle + radians(45));
      float y1_next = (radius + tube_radius * cos(idx * circle_angle + radians(45))) * sin((seg + 1) * tube_angle + radians(45));
      float z1_next = tube_radius * sin( idx * circle_angle + radians(45));

      l.vertex(x1, y1, z1);
      l.vertex(x1_next, y1_next, z1_next);
    }
    l.endShape();
  }
}

public void icosahedron(float radius, PGraphics l) {
  float t = (1.0f + sqrt(5)) / 2.0f;

  // Vertices
  l.beginShape(QUAD_STRIP);
  l.vertex(-1,  t,  0);
  l.vertex( 1,  t,  0);
  l.vertex(-1, -t,  0);
  l.vertex( 1, -t,  0);

  l.vertex( 0, -1,  t);
  l.vertex( 0,  1,  t);
  l.vertex( 0, -1, -t);
  l.vertex( 0,  1, -t);

  l.vertex( t,  0, -1);
  l.vertex( t,  0,  1);
  l.vertex(-t,  0, -1);
  l.vertex(-t,  0,  1);
  l.endShape();
}

/**
 * A cube from -1 to 1 with UVs in 0 to 1, so the caller must set textureMode(NORMAL) and scale it
 * up.
 */
public void TexturedCube(PGraphics layer, PImage texture) {

  layer.beginShape(QUADS);
  layer.texture(texture);

  // +Z "front" face
  layer.vertex(-1, -1,  1, 0, 0);
  layer.vertex( 1, -1,  1, 1, 0);
  layer.vertex( 1,  1,  1, 1, 1);
  layer.vertex(-1,  1,  1, 0, 1);

  // -Z "back" face
  layer.vertex( 1, -1, -1, 0, 0);
  layer.vertex(-1, -1, -1, 1, 0);
  layer.vertex(-1,  1, -1, 1, 1);
  layer.vertex( 1,  1, -1, 0, 1);

  // +Y "bottom" face
  layer.vertex(-1,  1,  1, 0, 0);
  layer.vertex( 1,  1,  1, 1, 0);
  layer.vertex( 1,  1, -1, 1, 1);
  layer.vertex(-1,  1, -1, 0, 1);

  // -Y "top" face
  layer.vertex(-1, -1, -1, 0, 0);
  layer.vertex( 1, -1, -1, 1, 0);
  layer.vertex( 1, -1,  1, 1, 1);
  layer.vertex(-1, -1,  1, 0, 1);

  // +X "right" face
  layer.vertex( 1, -1,  1, 0, 0);
  layer.vertex( 1, -1, -1, 1, 0);
  layer.vertex( 1,  1, -1, 1, 1);
  layer.vertex( 1,  1,  1, 0, 1);

  // -X "left" face
  layer.vertex(-1, -1, -1, 0, 0);
  layer.vertex(-1, -1,  1, 1, 0);
  layer.vertex(-1,  1,  1, 1, 1);
  layer.vertex(-1,  1, -1, 0, 1);

  layer.endShape();
}

public void setCam(PGraphics layer, int layerIndex) {
  float nX, nY, nZ;
  float scale = (float)_moon.getValue("cam:shake.scale");
  // Shake and orientation tracks are authored against a 960-pixel width and scaled to the window,
  // so at 1920 they double.
  float intensity = (float)_moon.getValue("cam:shake.intensity") / 960 * width;

  float time = (float)_moon.getCurrentRow();

  // Each axis samples a different noise coordinate, so X, Y and Z wander independently. noise
  // returns 0 to 1, so the shake stays within ±intensity.
  nX = (noise(time * scale) * 2 - 1) * intensity;
  nY = (noise(0,1,time * scale) * 2 - 1) * intensity;
  nZ = (noise(0,0,time * scale) * 2 - 1) * intensity;

  // do not shake the last layer
  if(layerIndex == layerList.length) {
    nX = 0;
    nY = 0;
    nZ = 0;
  }

  // Camera distance from the origin: width / 2 at offset 0, which is 960 at 1920, and 1920 at
  // offset 1.
  float radius = width / 2.0f * (1 + (float)_moon.getValue("layer" + layerIndex + ":camRot.radius"));
  float x = radians((float)_moon.getValue("layer" + layerIndex + ":camRot.x"));
  float y = radians((float)_moon.getValue("layer" + layerIndex + ":camRot.y"));
  float z = radians((float)_moon.getValue("layer" + layerIndex + ":camRot.z"));
  // The FOV track is an offset in degrees from 90.
  float FOV = 90 + (float)_moon.getValue("layer" + layerIndex + ":FOV");

  // The camera aims near (0, 0, 0), so scenes that lay out in screen coordinates first translate
  // by -width / 2, -height / 2.
  layer.beginCamera();
  layer.camera(0 + nX, 0 + nY, radius + nZ,
    (float)_moon.getValue("layer" + layerIndex + ":camOrient.x") / 960 * width, // closer to 0 means pointing to the left
    (float)_moon.getValue("layer" + layerIndex + ":camOrient.y") / 960 * width, // 0 means looking straight at, pos values look down
      0, 0, 1.0f, 0);

  float fov = radians(FOV);
  // Near and far planes follow the camera distance: 96 and 9600 at the default 960.
  layer.perspective(fov, PApplet.parseFloat(width) / PApplet.parseFloat(height), radius / 10, radius * 10);

  // Rotations between beginCamera and endCamera move the camera rather than the scene, applied in
  // Y, X, Z order.
  layer.rotateY(y);
  layer.rotateX(x);
  layer.rotateZ(z);

  layer.endCamera();
}

public void torusTunnel(PGraphics layer, int[] palette) {
  // -row - 2000 at 1920, so each row moves the tunnel one unit.
  float camZ = -(float)_moon.getCurrentRow() - 25/24.0f * width;
  float endDiameter = 1 + (float)_moon.getValue("scene:torusTunnel.endDiameter");

  layer.beginDraw();

  layer.stroke(palette[0]);
  layer.strokeWeight(1/360.0f*width);

  // calculate palette
  int depth = 100;
  for (int z = 0; z < depth; z++) {

    int col;
    // create gradient palette
    if(z % 2 == 0) {
      // 100 / depth is the integer 1, so alpha drops from 100 at the nearest ring to 1 at the
      // last. Even and odd rings alternate palette[2] and palette[3].
      col = color(red(palette[2]), green(palette[2]), blue(palette[2]), 100 - 100/depth*z);
    } else {
      col = color(red(palette[3]), green(palette[3]), blue(palette[3]), 100 - 100/depth*z);
    }
    layer.fill(col);

    layer.pushMatrix();
    // Net depth per ring is z * (20 - 200) - camZ at 1920, so rings sit 180 apart and all shift
    // with the row.
    layer.translate(0, 0, z * (1/96.0f * width));
    layer.rotateZ(z * 10);

    // offset with camZ to make it look like it's moving forward indefinetly
    layer.translate(0, 0, (-z * (5/48.0f * width)) - camZ);

    // Tube thickness grows linearly from 0 to endDiameter * 0.99 across the rings.
    float diameter = endDiameter / depth * z;
    torus(layer, 5/16.0f * width, 5/32.0f * width * diameter, 12, 12);

    layer.popMatrix();
  }
  layer.endDraw();
}

public void scene_textureCube(PGraphics layer, int[] palette, int spriteIndex) {
  layer.beginDraw();
  layer.textureMode(NORMAL);
  layer.fill(palette[0]);
  layer.stroke(palette[1]);

  layer.pushMatrix();
  layer.strokeWeight((1/38400.0f) * width);
  // Scales the ±1 cube to ±100 at 1920.
  layer.scale((1/19.2f) * width);
  // Negative sprite indexes clamp to 0 and larger ones wrap. There must be at least one sprite.
  TexturedCube(layer, _spriteList[max(0, spriteIndex) % _spriteList.length]);
  layer.popMatrix();

  layer.endDraw();
}

public void menger_invert(PGraphics layer, int[] palette) {

  layer.beginDraw();

  layer.strokeWeight(1/960.0f * width);
  layer.strokeJoin(ROUND);
  layer.strokeCap(ROUND);

  layer.pushMatrix();
  layer.fill(palette[1]);
  float size = width;
  layer.translate(width/2 - size/2, height/2 - size/2, -5/9.6f * width);
  layer.popMatrix();

  layer.pushMatrix();
  layer.stroke(darken(palette[1]), (5/32.0f*width));
  layer.strokeWeight(3);

  // Connects consecutive boxes: n boxes give n - 1 lines, and none when the list is empty.
  for(int i = 0; i < sponge.size() - 1; i++) {
    int c = i + 1;
    float dist = dist(sponge.get(i).pos.x, sponge.get(i).pos.y, sponge.get(i).pos.z, sponge.get(c).pos.x, sponge.get(c).pos.y, sponge.get(c).pos.z);
    // Distances 0 to 100 map to widths 1 to 5, capped at 5.
    layer.strokeWeight(min(5, map(dist, 0, 100, 1, 5)));
    layer.line(sponge.get(i).pos.x, sponge.get(i).pos.y, sponge.get(i).pos.z, sponge.get(c).pos.x, sponge.get(c).pos.y, sponge.get(c).pos.z);
  }

  layer.strokeWeight(1/960.0f * width);
  layer.stroke(darken(palette[1]));
  for(Box b : sponge) {
    b.show(layer, palette);
  }

  layer.popMatrix();
  layer.endDraw();
}

public void ballonIntro(PGraphics layer, int[] palette) {
  layer.beginDraw();

  layer.fill(palette[2]);
  layer.stroke(palette[3], 150);
  layer.strokeWeight((4/960.0f)*width);

  layer.sphereDetail(6);

  // 216 at 1080.
  float dia = height/5.0f;

  int amount = 10;
  float offsetX = -((amount * dia)/2 + (dia/4));
  float offsetY = -(amount * dia)/2;

  // 9 by 9 spheres starting at index 1. Odd rows shift half a diameter for a staggered grid.
  for (int x = 1; x < amount; x++) {
    for (int y = 1; y < amount; y++) {
      layer.pushMatrix();
      layer.translate(offsetX + ((y%2 == 0) ? 0 : dia/2) + (x * dia), offsetY + y * dia);
      layer.rotateX((float)_moon.getCurrentRow() / 5);
      layer.rotateY((float)_moon.getCurrentRow() / 15);
      layer.rotateZ(-(float)_moon.getCurrentRow() / 20);
      layer.sphere(dia * 0.5f);
      layer.popMatrix();
    }
  }
  layer.endDraw();
}

public void scene_3D_gundamface(PGraphics layer, int[] palette) {
  layer.beginDraw();
  layer.strokeWeight(1/720.0f * width);

  // set a seed to iterate (random should output always the same number)
  randomSeed((long)_moon.getValue("scene:gundamFace.seed"));

  // rotate the whole scene before drawing little cubes
  layer.rotateZ(radians(7));

  // The seed track fixes every random call below, so the same 32 shapes appear each frame. Adding
  // or reordering one random call changes every shape after it, and the generator stays on this
  // seed for later code in the frame.
  for (int i = 0; i < 32; i++) {
    // get color from palette
    int colorIndex = PApplet.parseInt(random(palette.length));

    // slow rotation dir
    float rotX = random(1) > 0.5 ? -1 : 1;
    float rotY = random(1) > 0.5 ? -1 : 1;
    float rotZ = random(1) > 0.5 ? -1 : 1;

    // select random renderer
    // TODO: put these in an array or do an enum
    int c = PApplet.parseInt(random(7));

    // 48 to 240 at 1920.
    float diameter = (random(1) * width / 5.0f + width / 20) / 2;

    // set colors
    layer.fill(palette[colorIndex]);
    layer.stroke(darken(palette[colorIndex]));

    layer.pushMatrix();
    layer.rotateZ(radians(tickTime * 360 * rotZ + i / 10) + radians((float)_moon.getValue("scene:gundamFace.rotZ")));
    layer.rotateY(radians(tickTime * 360 * rotY + i / 10) + radians((float)_moon.getValue("scene:gundamFace.rotY")));
    layer.rotateX(radians(tickTime * 360 * rotX + i / 10) + radians((float)_moon.getValue("scene:gundamFace.rotX")));

    switch (c) {
      case 0:
        // draw a three-dimensional torus
        torus(diameter, diameter / 3, layer, null);
        break;
      case 1:
        // draw a box
        layer.box(diameter);
        break;
      case 2:
        // draw cylinder
        cylinder(5, 0, diameter, diameter * 2, layer);
        break;
      case 3:
        // draw a sphere
        layer.sphereDetail(8);
        layer.sphere(diameter / 2);
        break;
      case 4:
        // draw a parallelepiped
        layer.box(diameter, diameter / 3, diameter * 3);
        break;
      case 5:
        // draw a stack of thin boxes
        for(int c2 = 1; c2 < 8; c2++) {
          float w = diameter/15;
          // Translations accumulate without push and pop, so box k sits at (1 + … + k) * w, which
          // is 28 * w for the last.
          layer.translate(0, c2 * w);
          layer.box(w, w, diameter * 3);
        }
        break;
      case 6:
        // draw a grid of hexagonal cylinders
        for(int x = 0; x < 10; x++) {
          for(int y = 0; y < 5; y++) {
            layer.pushMatrix();
            float w = width/50;
            layer.translate(x * w, y * w);
            cylinder(6, w/2, w/2, w/4, layer);
            layer.popMatrix();
          }
        }
        break;
      default:
        // invalid, do nothing
        break;
    }

    layer.popMatrix();
  }

  // mirror the scene
  layer.copy(0, 0, width / 2, height, width, 0, -width / 2, height);
  layer.copy(width / 2, 0, width / 2, height, width / 2, 0, -width / 2, height);

  layer.endDraw();
}

public void scene_torus_tunnel_side(PGraphics layer) {
  layer.beginDraw();
  layer.fill(palette[palette.length - 1]);
  layer.stroke(palette[palette.length - 2]);

  float radius = (5/16.0f) * width;
  float girth = radius / 5;

  int amount_x = 12;
  int amount_z = 12;

  float tOff = radians(tickTime * 360);

  for(int z = 0; z < amount_z; z++) {
    for(int x = 0; x < amount_x; x++) {

      // Each column z moves its ring around a circle of radius girth (120 at 1920), so the 12 x 12
      // small tori trace a larger torus of radius 600.
      float offsetZ = sin( ((PI*2) / amount_z) * z ) * girth;
      float offsetRadius = cos( ((PI*2) / amount_z) * z ) * girth;

      float rotX = sin(((PI*2) / amount_x) * x + tOff);
      float rotY = cos(((PI*2) / amount_x) * x + tOff);

      // TODO: add second offset
      float offsetX = rotX * (radius + offsetRadius);
      float offsetY = rotY * (radius + offsetRadius);

      layer.pushMatrix();

      layer.translate(width / 2, height / 2, 0);

      // apply additional offsets
      layer.translate(offsetX, offsetY, offsetZ);

      // draw torus
      torus(width / 64.0f, width / 128.0f, layer, null);

      layer.popMatrix();
    }
  }

  // apply scene transformations
  layer.pushMatrix();
  layer.rotateX(tOff);
  layer.rotateY(tOff);

  layer.translate(width / 2, height / 2);

  layer.popMatrix();
  layer.endDraw();
}

// stars scene, currently draws nothing
public void scene_stars(PGraphics layer) {
}

// show a cube
public void scene_cube(PGraphics layer, int[] palette) {
  layer.beginDraw();
  layer.lights();

  // set colors
  layer.fill(palette[0]);
  layer.strokeWeight(1/960.0f * width);
  layer.stroke(darken(palette[0]));

  // render and transform
  layer.pushMatrix();
  layer.box((5/64.0f) * width);
  layer.popMatrix();

  layer.endDraw();
}

public void scene_sphere(PGraphics layer, int[] palette) {
  layer.beginDraw();

  // set colors
  layer.fill(palette[0]);
  layer.strokeWeight((1/480.0f) * width);
  layer.stroke(darken(palette[0]));

  layer.sphereDetail(8);

  // render and transform
  layer.pushMatrix();
  layer.sphere((5/64.0f) * width);
  layer.popMatrix();

  layer.endDraw();
}

public void scene_pyramid(PGraphics layer, int[] palette) {
  layer.beginDraw();

  // set colors
  layer.fill(palette[0]);
  layer.strokeWeight((1/480.0f) * width);
  layer.stroke(darken(palette[0]));

  layer.sphereDetail(2);

  // render and transform
  layer.pushMatrix();
  float diameter = (5/64.0f) * width;
  drawCylinder(layer, 4, diameter, 0, diameter * 2);
  layer.popMatrix();

  layer.endDraw();
}

// draw circles in the background
public void scene_background_circle(PGraphics layer, int[] palette) {
  layer.beginDraw();

  layer.strokeWeight(1/960.0f * width);

  // set amounts of x and y and calculate the position
  int amount_x = 20;
  int amount_y = 20;

  // set sizes
  float dist_x = width / amount_x;
  float dist_y = width / amount_y;
  float size = (dist_x / 4);

  float offX = 0;
  float offY = 0;

  layer.noFill();
  layer.pushMatrix();
    // The camera aims at the origin, so the grid is shifted to start at the top-left of the view.
    layer.translate(-width/2, -height/2);
    for(int x = 0; x <= amount_x; x++) {
      for(int y = 0; y <= amount_y; y++) {

        int min, max, colIndex;

        min = 0;
        max = palette.length - 1;

        // get color from noise using color index noise
        colIndex = floor(noise((x * offX), (y * offY)) * (max - min + 1)) + min;

        layer.stroke(palette[colIndex]);

        // calculate diameter between two noise fields
        float diameter = lerp(noise(x + offX, y + offY), noise(x + offX, (y + offY) + 16), sin(((float)_moon.getCurrentRow() + frameOffset)* 0.01f)) * size;
        // draw regular polygon
        layer.pushMatrix();
        // 21 by 21 triangles spaced 96 apart at 1920. Rows with even y shift half a step.
        layer.translate(x * dist_x + ((y % 2 == 0) ? dist_x / 2 : 0), y * dist_y);
        layer.rotateY((float)_moon.getCurrentRow() * 0.05f);
        layer.rotateZ((float)_moon.getCurrentRow() * 0.05f);
        drawCylinder(layer, 3, diameter, 0, diameter);
        layer.popMatrix();
      }
    }
  layer.popMatrix();
  layer.endDraw();
}

// draw objects continuously moving towards the screen
public void scene_objectTunnel(PGraphics l, int[] palette) {

  // TODO: move camera towards scene
  // TODO: make scene seamless loop

  for(int i = 0; i < 8; i++) {
    l.pushMatrix();
    // Eight copies 960 apart in depth at 1920, each with its own seed offset so the rings differ.
    scene_objectTunnel(l, palette, i, -(i * width/2));
    l.popMatrix();
  }
}

public void scene_objectTunnel(PGraphics l, int[] palette, int seedOffset, float zOffset) {
  int sides = 12;
  float angle = 360 / sides;

  // based on the value of a line from moonlander (palette seed)
  int nX = (int)_moon.getValue("scene:objectTunnel.seed") + seedOffset;
  int nY = 1;

  int min = 0;
  int max = palette.length - 1;

  float cube_radius = (1/19.2f) * width;

  float speed = (float)_moon.getCurrentRow();

  l.beginDraw();
  l.pushMatrix();

  for(int offsets = 0; offsets < 2; offsets++) {
    // offset based on layer
    float offset_rot = 15 * offsets;

    // amount of elements on the ring
    int amount_elements;
    // Ring 0 has 6 elements and ring 1 has 2, rotated 15°, so each call draws (6 + 2) * 12 = 96
    // shapes.
    switch(offsets) {
      case 0:
      // main ring
      amount_elements = 6;
      break;
      case 1:
      // side ring
      amount_elements = 2;
      break;
      default:
        // do default
        amount_elements = 6;
    }

    for (int elements = 0; elements < amount_elements; elements++) {

      for (int i = 0; i < sides; i++) {

        l.strokeWeight(1/960.0f*width);

        // calculate position of box
        // add some noise to the elements
        float radius = (cube_radius/2) + noise(nX, nY + elements + offsets) * width / 2.0f;
        // lay out the elements in a circle
        float x = cos(radians(i * angle) + radians(offset_rot)) * radius;
        float y = sin(radians(i * angle) + radians(offset_rot)) * radius;

        l.pushMatrix();
        l.translate(x, y, zOffset);

        float rotDelta = radians(i*angle);
        l.rotateX(radians(-75) + radians(offset_rot));
        l.rotateY(radians(i*angle) + radians(90) + radians(offset_rot));
        l.rotateZ(rotDelta + radians(speed + frameOffset));

        // reset min and max
        min = 0;
        max = 5;

        // ele and colIndex sample the same noise point, so shape and colour move together: noise
        // 0.5 gives shape 3 and colour 10 of 20. noise stays below 1, so ele is 0 to 5.
        int ele = floor(noise(nX + (elements * 10), nY + elements + offsets) * (max - min + 1)) + min;

        // get color from noise using color index noise
        min = 0;
        max = palette.length - 1;

        int colIndex = floor(noise(nX + (elements * 10), nY + elements + offsets) * (max - min + 1)) + min;

        l.fill(palette[colIndex]);
        l.stroke(darken(palette[colIndex]));

        // get values for the shapes so we don't have to repeat the same code
        float diameter = noise(nX + (elements*100), nY + elements + offsets) * (0.046875f * width);
        // diameter and len share a noise sample, so len is always 19/3 of diameter, up to 90 and
        // 570 at 1920.
        float len = noise(nX + (elements*100), nY + elements + offsets) * (0.296875f * width);

        // get shape type index and create shape of index
        switch(ele) {
          case 0: // draws cylinders
            float r1 = diameter;
            float r2 = diameter / 3;
            drawCylinder(l, elements % 2 == 0 ? 1 : 3, r1, r2, len);
            break;

          case 1: // draws cylinders widening the other way
            float _r1 = diameter / 5;
            float _r2 = diameter;
            drawCylinder(l, elements % 2 == 0 ? 1 : 3, _r1, _r2, len);
            break;

          case 2: // draws a low-detail sphere
            int sphereDetail = 2;
            l.sphereDetail(sphereDetail);
            l.rotateX(radians(90) + (speed + frameOffset) * 0.01f);
            l.sphere(diameter);
            break;

          case 3:
            // draw "moon" shapes
            int sphereDetail_2 = 4;
            l.sphereDetail(sphereDetail_2);
            l.rotateX(-radians(90) + (speed + frameOffset) * 0.01f);
            l.sphere(diameter);

          break;
          case 4: // draw boxes
            l.box(diameter);
            break;

          case 5:
            // draw boxes being stretched
            l.box(diameter, diameter * 3, diameter * 3);
            break;
          default:
            // skip
        }
        l.popMatrix();
      }
    }

  }

  l.popMatrix();
  l.endDraw();

}

public void scene_deux(PGraphics layer, int[] palette) {
  layer.beginDraw();
  layer.lights();

  layer.pushMatrix();

  // draw deux logo
  layer.translate(-width/14.0f, -width/12.6f);
  for(int i = 0; i < letters.length; i++) {

    layer.pushMatrix();
    // offset for 2x2 layout
    if(i < 2) {
      layer.translate((width/7) * i, 0);
    } else {
      layer.translate((width/7) * (i - 2), width/6.3f);
    }

    // set colors
    letters[i].setFill(palette[1]);
    letters[i].setStroke(true);
    letters[i].setStrokeWeight(1.40625e-05f * width);
    letters[i].setStroke(darken(palette[1]));
    layer.shape(letters[i], 0, 0);
    layer.popMatrix();
  }
  layer.popMatrix();
  layer.endDraw();
}

public void scene_trbl(PGraphics l) {
  l.beginDraw();

  l.lights();

  l.pushMatrix();

  // Track names per copy, such as "trbl:top.scale". The copies are rotated by 0, 90, 180 and 270
  // degrees.
  String TRBL[] = {"top", "right", "bottom", "left"};

  // draw all four TRBL, normal, mirrored and flipped
  for (int i = 0; i < trbl.length; i++) {
    l.pushMatrix();

    // generate colors
    int c1, c2, fill;

    // also fade to orange
    c1 = color(0xffffffff);
    c2 = color(0xffff3700);
    fill = lerpColor(c1, c2, (float)_moon.getValue("trbl:" + TRBL[i] + ".colorFade"));

    // increase alpha (for fade in and out)
    trbl[i].setFill(color(red(fill), green(fill), blue(fill), (float)_moon.getValue("trbl:" + TRBL[i] + ".opacity")));

    // rotation
    l.rotateZ(radians(90) * i);

    // scale
    l.scale((float)_moon.getValue("trbl:" + TRBL[i] + ".scale"));


    l.shape(trbl[i]);

    l.popMatrix();
  }

  l.popMatrix();
  l.endDraw();
}

public void scene_drawSprite(PGraphics layer, int spriteIndex) {
  layer.beginDraw();
    layer.pushMatrix();
    layer.translate(-width/2, -height/2);
    // An index of -1 or lower draws nothing.
    if(spriteIndex > -1)
      layer.image(_spriteList[max(0, spriteIndex) % _spriteList.length], 0, 0, width, height);
    layer.popMatrix();
  layer.endDraw();
}

// display color palette
public void scene_palette(PGraphics layer) {

  // 20 columns by 7 rows, about 96 by 154 pixels at 1920 x 1080.
  float w = width / (float)paletteList[0].length;
  float h = height / (float)paletteList.length;

  layer.beginDraw();
  layer.pushMatrix();
  layer.translate(-width/2, -height/2);
  // show color palette
  for (int layerI = 0; layerI < layerList.length; layerI++) {
    for (int paletteI = 0; paletteI < paletteList[layerI].length; paletteI++) {
      layer.fill(paletteList[layerI][paletteI]);
      layer.rect(w * paletteI, h * layerI, w, h);
    }
  }
  layer.popMatrix();
  layer.endDraw();
}

public void initSeedManager() {
    // use random seed (fallback)
    int rnd[] = {
        (int) random(0, 9001),
        (int) random(0, 9001)
    };
    // Gives the random list one entry, so getSeed in random mode always has index 0.
    _randomSeeds.add(rnd);
    _seedIndex = 0;

    // load list of seeds and set first seed
    _setSeedsFromFile();
}

public void reloadSeedManager() {
    // reset index
    _seedIndex = 0;
    // load list of seeds and set first seed
    _setSeedsFromFile();
}

// returns the currently active seed
public int[] getSeed() {
    if(_useRandomSeed) {
        // return random seed
        return _randomSeeds.get(_randomSeedIndex);

    } else {
        // return current seed
        if(_seedIndex >= _seeds.size()) {
            _seedIndex = 0;
        }
        return _seeds.get(_seedIndex);
    }
}

// returns a seed from the list of seeds
public int[] getSeedAt(int seedIndex) {
  int index = seedIndex;
  // Negative indexes clamp to 0 and larger ones wrap: with 5 seeds, 7 picks 2. _loadSeedsFromFile
  // never leaves the list empty, so the modulo divisor is never 0.
  if(index < 0) {
    index = 0;
  }
  index %= _seeds.size();
  return _seeds.get(index);
}

public int[] getLastSeed() {
    if(_useRandomSeed) {
        // return last random seed
        return _getRandomLastSeed();
    } else {
        // return last seed
        return _getLastSeed();
    }
}

public int[] getNextSeed() {
    if(_useRandomSeed) {
        // return next random seed
        return _getRandomNextSeed();
    } else {
        // return next seed
        return _getNextSeed();
    }
}

public int[] getPreviousSeed() {
    if(_useRandomSeed) {
        // return previous random seed
        return _getRandomPreviousSeed();
    } else {
        // return previous seed
        return _getPreviousSeed();
    }
}

// internal
public int[] _getNextSeed() {
    _seedIndex++;
    if(_seedIndex >= _seeds.size()) {
        _seedIndex = 0;
    }
    println("getNextSeed - " + _seedIndex + "/" + _seeds.size());
    return _seeds.get(_seedIndex);
}

// internal
public int[] _getRandomNextSeed() {
    _randomSeedIndex++;
    // Stepping past the end creates a new random seed, so the list grows as the wheel turns.
    if(_randomSeedIndex >= _randomSeeds.size()) {
        // add new random seed
        int rnd[] = {
            (int) (frameCount * random(0, 9001)),
            (int) (frameCount * random(0, 9001))
        };
        _randomSeeds.add(rnd);
    }
    println("getRandomNextSeed - " + _randomSeedIndex + "/" + _randomSeeds.size());
    return _randomSeeds.get(_randomSeedIndex);
}

// internal
public int[] _getLastSeed() {
    return _seeds.get(max(0, _seedIndex - 1));
}

// internal
public int[] _getRandomLastSeed() {
    int pntr = _randomSeedIndex - 1;
    if(pntr < 0) {
        // add new random seed
        int rnd[] = {
            (int) (frameCount * random(0, 9001)),
            (int) (frameCount * random(0, 9001))
        };
        // Inserting at 0 shifts every entry up, so the index becomes 1 to keep pointing at the
        // seed that was current.
        _randomSeeds.add(0, rnd);
        pntr = 0;
        _randomSeedIndex = 1;
    }

    return _randomSeeds.get(pntr);
}

// internal
public int[] _getPreviousSeed() {
    _seedIndex--;
    if(_seedIndex < 0) {
        // Stepping below 0 wraps to the last seed.
        _seedIndex = _seeds.size() - 1;
    } else if(_seedIndex > _seeds.size()) {
        _seedIndex = 0;
    }
    println("getPreviousSeed - " + _seedIndex + "/" + _seeds.size());
    return _seeds.get(_seedIndex);
}

// internal
public int[] _getRandomPreviousSeed() {
    _randomSeedIndex--;
    if(_randomSeedIndex < 0) {
        // add new random seed
        int rnd[] = {
            (int) (frameCount * random(0, 9001)),
            (int) (frameCount * random(0, 9001))
        };
        // The new seed becomes index 0, and the existing ones shift up by one.
        _randomSeeds.add(0, rnd);

        _randomSeedIndex = 0;
    }
    println("getRandomPreviousSeed - " + _randomSeedIndex + "/" + _randomSeeds.size());
    return _randomSeeds.get(_randomSeedIndex);
}

// internal
public void _loadSeedsFromFile() {
    String[] lines = loadStrings(_seedFileName);
    _seeds = new ArrayList<int[]>();

    println("reading seeds from " + _seedFileName);

    for (int i = 0; i < lines.length; i++) {
        // Each line must be two integers separated by ':'. A blank or malformed line throws from
        // parseInt.
        String[] s = lines[i].split(":");
        int noise, random;
        noise = Integer.parseInt(s[0]);
        random = Integer.parseInt(s[1]);
        int rnd[] = {
            noise, random
        };
        _seeds.add(rnd);
    }
    // keep the current seed when the file holds none
    if (_seeds.isEmpty()) {
        _seeds.add(new int[] { NOISE_SEED, RANDOM_SEED });
    }
}

// internal
public void _setSeedsFromFile() {
    _loadSeedsFromFile();
    // get first element
    NOISE_SEED = getSeed()[0];
    RANDOM_SEED = getSeed()[1];

    // set this seed to all systems
    noiseSeed(NOISE_SEED);
    randomSeed(RANDOM_SEED);
    // success message
    println("loaded " + _seeds.size() + " seeds from file, " + "setting " + NOISE_SEED + " and " + RANDOM_SEED);
}

public void _removeSeedFromFile(String text) {
    String[] lines = loadStrings(_seedFileName);
    String[] newSeedFileContents = new String[0];

    // iterate seed lines and append everything except the given seed
    for (int i = 0; i < lines.length; i++) {
        // skip the given seed
        if (!text.equals(lines[i])) {
            newSeedFileContents = append(newSeedFileContents, lines[i]);
        }
    }
    // saveStrings resolves against the sketch folder, so "data/" + name is the same file
    // loadStrings and dataPath use. Every line equal to the seed is dropped, duplicates included.
    saveStrings("data/" + _seedFileName, newSeedFileContents);
}


/*
* displays a little ui with fps and the current layer state
* TODO: add rendering time stats per frame and avg
*/
public void drawUI() {
  if (SHOW_FPS || SHOW_GRID) {
    _uiLayer.beginDraw();
    // Cleared once here. showFPS and showGrid then draw over it.
    _uiLayer.clear();

    // show fps on the top left and layer overview
    if (SHOW_FPS) showFPS();

    // draws a grid (rule of thirds) on the whole container
    if (SHOW_GRID) showGrid();

    // draw graphic and end buffer
    image(_uiLayer, 0, 0);
    _uiLayer.endDraw();
  }
}



public void text(PGraphics layer, String text, float x, float y) {
  layer.blendMode(BLEND);
  // draw a stroke around a bitmap font text
  layer.fill(0xff000000);
  // Sixteen black copies, offset 1.5 pixels around a circle, form the outline, and the white text
  // is drawn last on top.
  float radius = 1.5f;
  // how many edges does that circle have?
  int amount = 16;

  // draw fill in a circle around the text
  for (int i = 0; i < amount; i++) {
    float c = radians((360.0f/amount) * i);
    layer.text(text, x + (sin(c) * radius), y + (cos(c) * radius));
  }

  // draw actual text as fill
  layer.fill(0xffffffff);
  layer.text(text, x, y);
}

public void showLayerOverview() {
  _uiLayer.beginDraw();
  _uiLayer.textAlign(RIGHT, TOP);

  String text = "";
  String sceneName = "";

  for(int i = 0; i < LAYERS; i++) {
    // get blendmode name
    String bmodes[] = {"BLEND", "ADD", "SUBTRACT", "DARKEST", "LIGHTEST", "BLEND", "EXCLUSION", "MULTIPLY", "SCREEN", "REPLACE"};
    String blendmode = bmodes[max(0, (int)_moon.getValue("layer" + (i + 1) + ":blendmode")) % bmodes.length];

    // get scene name
    int index = (int)_moon.getValue("layer" + (i + 1) + ":sceneIndex");
    boolean inBounds = sceneList != null && index >= 0 && index < sceneList.length;

    if(inBounds) {
      sceneName = sceneList[index];
      if(index == 1) {
        // The sprite scene shows its sprite index next to the name.
        int spriteIndex = (int)_moon.getValue("layer" + (i + 1) + ":sprite.index");
        sceneName += "(" + spriteIndex + ")";
      }
    } else {
      sceneName = "INVALID!";
    }



    // add layers overview
    text += sceneName + "|" + blendmode + "|layer" + (i+1) + "\n";
  }

  // _uiPaletteWidth is set by showPalette, which showFPS calls after this, so the previous frame's
  // value is used (0 on the first frame).
  text(_uiLayer, text, width - 15 - _uiPaletteWidth, 10);
  _uiLayer.endDraw();
}

public void showPalette() {

  // 400 at 1920, which is 20 per colour for 20 colours.
  _uiPaletteWidth = ((5/24.0f) * width);

  float w = _uiPaletteWidth / (float)paletteList[0].length;
  float h = ((59/480.0f) * width) / (float)paletteList.length;

  // show color palette on the right
  _uiLayer.beginDraw();
  float startX = width - (w * paletteList[0].length) - 10;
  float startY = 10;

  for (int layerI = 0; layerI < layerList.length; layerI++) {
    for (int paletteI = 0; paletteI < paletteList[layerI].length; paletteI++) {
      _uiLayer.fill(paletteList[layerI][paletteI]);
      _uiLayer.rect(startX + w * paletteI, startY + h * layerI, w, h);
    }
  }
  _uiLayer.endDraw();
}

public void showGrid() {
  _uiLayer.beginDraw();
  _uiLayer.blendMode(EXCLUSION);
  _uiLayer.stroke(0xffffffff);
  _uiLayer.strokeWeight(1);

  _uiLayer.line(width/3.0f, 0, width/3.0f, height);
  _uiLayer.line((width/3.0f)*2, 0, (width/3.0f)*2, height);

  _uiLayer.line(0, height/3.0f, width, height/3.0f);
  _uiLayer.line(0, (height/3.0f) * 2, width, (height/3.0f) * 2);

  _uiLayer.blendMode(BLEND);
  _uiLayer.endDraw();
}

public void showFPS() {
  // 22 at 1920.
  _uiLayer.textSize((11/960.0f) * width);
  showLayerOverview();
  showPalette();

  _uiLayer.beginDraw();
  _uiLayer.fill(0xffffffff);
  _uiLayer.textAlign(LEFT, TOP);

  text(_uiLayer, "" + round(frameRate), 10, 10);
  _uiLayer.endDraw();

  drawEQ();
}

// create image arrays, sprites and load our colour palette
public void initUtils() {
  // get list of available files
  String path = sketchPath();
  // File.list returns names in no guaranteed order. The palette image below is the first name
  // starting with "palette".
  String fileList[] = listFileNames(path + "/data");
  // TODO: error check if we couldn't find a file

  // load colour image file that matches "palette"
  _paletteImage = loadImage(filterArray(fileList, "palette")[0]);

  // load all sprites
  // TODO: resize them to 1920x1080 if they are reading from file

  // filter list for sprite images
  String spriteFileList[] = filterArray(fileList, "sprite");
  println("after:");
  // Sorted by name so sprite indexes stay stable. The sort is lexicographic, so "sprite10" comes
  // before "sprite2".
  spriteFileList = sort(spriteFileList);
  _spriteList = new PImage[spriteFileList.length];

  for(int i = 0; i < spriteFileList.length; i++) {
    _spriteList[i] = loadImage(spriteFileList[i]);
  }

}

// reloads various small tweakables
public void reloadUtils() {
  _paletteImage = loadImage("palette.png");
}

// returns a list of files from a given directory
public String[] listFileNames(String dir) {
  // TODO: error check if we couldn't read a dir

  File file = new File(dir);
  // Returns null when dir is not a directory.
  if (file.isDirectory()) {
    String names[] = file.list();
    return names;
  } else {
    // If not it's not a directory
    return null;
  }
}

/**
 * Case-sensitive prefix match. Returns an empty array when nothing matches.
 */
public String[] filterArray(String[] array, String startsWith) {
  String[] filtered = {};
  for(int i = 0; i < array.length; i++) {
    if(array[i].startsWith(startsWith)) {
      filtered = append(filtered, array[i]);
    }
  }

  return filtered;
}

// frame range for the video export
int frameOffset = 0;
int frameDelta = 0;
/**
 * With the defaults this is (4114 + 0) * max(1, 0) = 4114. frameOffset and frameDelta must stay
 * declared above this line because field initialisers run in order.
 */
int LAST_FRAME = (lastFrameSuggestion + frameOffset) * max(1, frameDelta);

public void saveFrames() {
  // TODO: make it more formater friendly
  if(SAVE_VIDEO) {
    // Frames frameOffset + 1 through LAST_FRAME are written and numbered from 0 by frameCounter.
    // With the defaults, frames 1 to 4114 are saved as 0.png to 4113.png.
    if (frameCount > frameOffset && frameCount <= LAST_FRAME) {
      saveFrame("frame/" + (frameCounter++) + ".png");
    }

    // Exits on the same frame that wrote the last image, so no frame past LAST_FRAME reaches disk.
    if (frameCount > frameOffset && frameCount == LAST_FRAME) {
      print("done");
      exit();
    }
  }
}

public void _appendTextToFile(String fileName, String text) {
    File f = new File(dataPath(fileName));
    if (!f.exists()) {
        _createFile(f);
    }

    try {
        // FileWriter with true appends, so saved seeds accumulate one per line.
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(f, true)));
        out.println(text);
        out.close();
    } catch (IOException e) {
        e.printStackTrace();
    }
}

public void _createFile(File f) {
    File parentDir = f.getParentFile();
    try{
        // Parent folders are made first, so createNewFile works in a sketch without a data folder.
        parentDir.mkdirs();
        f.createNewFile();
    }catch(Exception e){
        e.printStackTrace();
    }
}

// creates a gradient from a list of colors
public PImage createGradientImage(int w, int h, int[] colors) {
  // create PImage with a size
  PImage img = createImage(w, h, RGB);

  // number of color segments
  int divideColors = colors.length - 1;

  // get height to get fractional colors
  int stepSize = img.height / divideColors;

  // transform colors in an image (load pixels from image)
  img.loadPixels();

  for(int y = 0; y < img.height; y++) {
      // grab starting and ending color
      int cS = colors[y / stepSize]; // start color
      // The end index is capped at the last colour. It needs at least two colours and a height of
      // at least colours - 1, so stepSize is not 0. For example, height 100 with 3 colours gives
      // stepSize 50, and y = 75 blends from colors[1] toward colors[2].
      int cE = colors[min(y / stepSize + 1, divideColors)]; // end color

      // normalize to create lerp color
      float amt = (float)(y % stepSize) / stepSize;
      int c2 = lerpColor(cS, cE, amt*1.3f);

      // loop over x
      for (int x = 0; x < img.width; x++) {
        // blend the first two colors diagonally
        int c1 = lerpColor(colors[0], colors[1], ((float)x / width) / 2 + ((float)y / height) / 2);

        // calculate position in array using x and y
        int index = x + y * img.width;
        // set color to array position
        img.pixels[index] = c2;
      }

  }
  img.updatePixels();
  return img;
}

// onetime pass definition
class CAPass implements Pass {
  PShader shader;

  /**
   * Set each frame from draw() by direct field access and passed as the "amount" uniform.
   */
  private float amount;

  public CAPass() {
    shader = loadShader("caFrag.glsl");
  }

  public void prepare(Supervisor supervisor) {
  }

  /**
   * Draws the current pass through the shader into a cleared next pass.
   */
  public void apply(Supervisor supervisor) {
    PGraphics pass = supervisor.getNextPass();
    supervisor.clearPass(pass);
    shader.set("amount", amount);
    pass.beginDraw();
    pass.shader(shader);
    pass.image(supervisor.getCurrentPass(), 0, 0);
    pass.endDraw();
  }

  public void setAmount(float amount) {
    this.amount = amount;
  }

  public float getAmount() {
    return amount;
  }
}

// onetime pass definition
class InvertPass implements Pass {
  PShader shader;

  private float amount;

  public InvertPass() {
    shader = loadShader("invertFrag.glsl");
  }

  public void prepare(Supervisor supervisor) {
  }

  public void apply(Supervisor supervisor) {
    PGraphics pass = supervisor.getNextPass();
    supervisor.clearPass(pass);
    shader.set("amount", amount);
    pass.beginDraw();
    pass.shader(shader);
    pass.image(supervisor.getCurrentPass(), 0, 0);
    pass.endDraw();
  }

  public void setAmount(float amount) {
    this.amount = amount;
  }

  public float getAmount() {
    return amount;
  }
}

static public void main(String[] passedArgs) {
  // The last argument is the sketch class PApplet.main starts. --present runs fullscreen on a
  // #080808 background, and command-line arguments are appended after it.
  String[] appletArgs = new String[] { "--present", "--window-color=#080808", "--hide-stop", "trbl_processing" };
  if (passedArgs != null) {
    PApplet.main(concat(appletArgs, passedArgs));
  } else {
    PApplet.main(appletArgs);
  }
}
}
