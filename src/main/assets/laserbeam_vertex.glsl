// Spreads the 8-vertex strip around u_centerPosition along u_axisVector, facing the camera.
// .y is the strip's side (0.25 on one edge, 0 on the other); .x places the inner pairs along the
// beam (-0.5, 0.5) and, where .w is 1, the end pairs at the tips (-1 and 1).
uniform mat4 u_viewTrans;
uniform mat4 u_projTrans;
uniform vec3 u_centerPosition;
uniform vec3 u_axisVector;
uniform vec3 u_widthLengthHalfAndTextureOffset;
attribute vec4 a_Position;
varying vec2 v_TexCoord;

void main() {
    vec4 position = a_Position;
#ifdef POSITION_DECODE_SCALE
    position = position * POSITION_DECODE_SCALE + POSITION_DECODE_OFFSET;
#endif
    float along = mix(position.x, 2.0 * position.x + 1.0, position.w);
    float side = position.y * 8.0 - 1.0;
    vec4 center = u_viewTrans * vec4(u_centerPosition + u_axisVector * (along * u_widthLengthHalfAndTextureOffset.y), 1.0);
    vec3 across = cross((u_viewTrans * vec4(u_axisVector, 0.0)).xyz, center.xyz);
    across = length(across) > 0.0001 ? normalize(across) : vec3(1.0, 0.0, 0.0);
    gl_Position = u_projTrans * (center + vec4(across * (side * u_widthLengthHalfAndTextureOffset.x), 0.0));
    // stays inside the colour's band, a quarter of the texture high
    v_TexCoord = vec2(0.5, u_widthLengthHalfAndTextureOffset.z + 0.0625 + position.y * 0.5);
}
