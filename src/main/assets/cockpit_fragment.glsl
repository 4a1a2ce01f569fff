precision mediump float;
uniform sampler2D u_TextureRgb;
uniform sampler2D u_TextureAlpha;
varying vec2 v_TexCoord;

void main() {
    gl_FragColor = vec4(texture2D(u_TextureRgb, v_TexCoord).rgb, texture2D(u_TextureAlpha, v_TexCoord).r);
}
