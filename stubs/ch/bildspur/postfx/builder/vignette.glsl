// PostFX stand-in (vignette): darker toward the edges
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D texture;
uniform vec2 texOffset;
varying vec4 vertTexCoord;

uniform float amount;
uniform float falloff;

void main() {
  vec4 color = texture2D(texture, vertTexCoord.st);
  float edge = length(vertTexCoord.st - 0.5) * 1.4142;
  gl_FragColor = vec4(color.rgb * (1.0 - amount * pow(edge, 1.0 / falloff)), color.a);
}
