// CAPass: chromatic aberration, pulls the red and blue channels apart by amount pixels (0 leaves it)
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D texture;
uniform vec2 texOffset;
varying vec4 vertTexCoord;

uniform float amount;

void main() {
  vec2 shift = vec2(amount, 0.0) * texOffset;
  vec4 color = texture2D(texture, vertTexCoord.st);
  color.r = texture2D(texture, vertTexCoord.st + shift).r;
  color.b = texture2D(texture, vertTexCoord.st - shift).b;
  gl_FragColor = color;
}
