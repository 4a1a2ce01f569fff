// The flat trench beyond the tiles, scrolled along by u_TexCoordOffset.
uniform mat4 u_ModelViewProjectionMatrix;
uniform vec2 u_TexCoordOffset;
attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoord;
varying vec3 v_Normal;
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
    v_TexCoord += u_TexCoordOffset;
    v_Normal = a_Normal;
    gl_Position = u_ModelViewProjectionMatrix * position;
}
