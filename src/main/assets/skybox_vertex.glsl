// A quad in front of the camera, which moves it along; it is pushed just inside the far plane so
// that every tile hides it.
uniform mat4 u_ModelViewProjectionMatrix;
attribute vec4 a_Position;
attribute vec2 a_TexCoord;
varying vec2 v_TexCoord;

void main() {
    vec4 position = a_Position;
#ifdef POSITION_DECODE_SCALE
    position = position * POSITION_DECODE_SCALE + POSITION_DECODE_OFFSET;
#endif
    v_TexCoord = a_TexCoord;
#ifdef TEXCOORD_DECODE_SCALE_OFFSET
    v_TexCoord = v_TexCoord * TEXCOORD_DECODE_SCALE_OFFSET.xy + TEXCOORD_DECODE_SCALE_OFFSET.zw;
#endif
    vec4 clip = u_ModelViewProjectionMatrix * position;
    gl_Position = vec4(clip.xy, clip.w * 0.99999, clip.w);
}
