precision mediump float;
uniform sampler2D u_Albedo;
varying vec3 v_Normal;
varying vec2 v_TexCoord;

void main() {
    vec4 light = AMBIENT_LIGHT_COLOR + DIRECTIONAL_LIGHT_COLOR * max(dot(normalize(v_Normal), DIRECTIONAL_LIGHT_AIM), 0.0);
    gl_FragColor = vec4((texture2D(u_Albedo, v_TexCoord) * light).rgb, 1.0);
}
