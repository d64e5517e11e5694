// InvertPass: mixes the image toward its inverse by amount (0 leaves it, 1 inverts it)
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D texture;
varying vec4 vertTexCoord;

uniform float amount;

void main() {
  vec4 color = texture2D(texture, vertTexCoord.st);
  gl_FragColor = vec4(mix(color.rgb, 1.0 - color.rgb, amount), color.a);
}
