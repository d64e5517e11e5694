// PostFX stand-in (bloom): keeps the parts brighter than threshold
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D texture;
uniform vec2 texOffset;
varying vec4 vertTexCoord;

uniform float threshold;

void main() {
  vec4 color = texture2D(texture, vertTexCoord.st);
  float luma = dot(color.rgb, vec3(0.2126, 0.7152, 0.0722));
  gl_FragColor = vec4(color.rgb * step(threshold, luma), color.a);
}
