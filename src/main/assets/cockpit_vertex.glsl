// The quad is already in clip space; the model matrix only stretches it to the screen's shape.
uniform mat4 u_ModelMatrix;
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
    gl_Position = vec4((u_ModelMatrix * position).xy, 0.0, 1.0);
}
