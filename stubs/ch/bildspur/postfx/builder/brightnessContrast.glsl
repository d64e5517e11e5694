// PostFX stand-in (brightnessContrast): brightness added, contrast scaled around mid grey
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D texture;
uniform vec2 texOffset;
varying vec4 vertTexCoord;

uniform float brightness;
uniform float contrast;

void main() {
  vec4 color = texture2D(texture, vertTexCoord.st);
  gl_FragColor = vec4((color.rgb + brightness - 0.5) * contrast + 0.5, color.a);
}
