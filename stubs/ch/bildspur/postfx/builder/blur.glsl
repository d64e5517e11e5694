// PostFX stand-in (blur): one direction of a gaussian blur over blurSize pixels
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D texture;
uniform vec2 texOffset;
varying vec4 vertTexCoord;

uniform int blurSize;
uniform float sigma;
uniform vec2 direction;

void main() {
  float s = max(sigma, 0.0001);
  vec4 sum = vec4(0.0);
  float weights = 0.0;
  for (int i = -blurSize / 2; i <= blurSize / 2; i++) {
    float w = exp(-float(i * i) / (2.0 * s * s));
    sum += w * texture2D(texture, vertTexCoord.st + float(i) * direction * texOffset);
    weights += w;
  }
  gl_FragColor = sum / weights;
}
