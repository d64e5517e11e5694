// PostFX stand-in (saturationVibrance): saturation, and vibrance that raises dull colours most
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D texture;
uniform vec2 texOffset;
varying vec4 vertTexCoord;

uniform float saturation;
uniform float vibrance;

void main() {
  vec4 color = texture2D(texture, vertTexCoord.st);
  float luma = dot(color.rgb, vec3(0.2126, 0.7152, 0.0722));
  float chroma = max(color.r, max(color.g, color.b)) - min(color.r, min(color.g, color.b));
  gl_FragColor = vec4(mix(vec3(luma), color.rgb, 1.0 + saturation + vibrance * (1.0 - chroma)), color.a);
}
