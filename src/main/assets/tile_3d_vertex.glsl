// Trench tile. Its ambient occlusion fades out from z 20 toward BLEND_FAR_Z.
uniform mat4 u_ModelMatrix;
uniform mat4 u_ModelViewProjectionMatrix;
attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoord;
varying vec3 v_Normal;
varying vec2 v_TexCoord;
varying float v_Blend;

void main() {
    vec4 position = a_Position;
#ifdef POSITION_DECODE_SCALE
    position = position * POSITION_DECODE_SCALE + POSITION_DECODE_OFFSET;
#endif
    v_TexCoord = a_TexCoord;
#ifdef TEXCOORD_DECODE_SCALE_OFFSET
    v_TexCoord = v_TexCoord * TEXCOORD_DECODE_SCALE_OFFSET.xy + TEXCOORD_DECODE_SCALE_OFFSET.zw;
#endif
    v_Normal = (u_ModelMatrix * vec4(a_Normal, 0.0)).xyz;
    v_Blend = clamp((BLEND_FAR_Z - (u_ModelMatrix * position).z) * BLEND_ONE_OVER_RANGE, 0.0, 1.0);
    gl_Position = u_ModelViewProjectionMatrix * position;
}
