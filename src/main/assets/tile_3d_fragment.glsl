precision mediump float;
uniform sampler2D u_Albedo;
uniform sampler2D u_AmbientOcclusion;
varying vec3 v_Normal;
varying vec2 v_TexCoord;
varying float v_Blend;

void main() {
    vec4 light = AMBIENT_LIGHT_COLOR + DIRECTIONAL_LIGHT_COLOR * max(dot(normalize(v_Normal), DIRECTIONAL_LIGHT_AIM), 0.0);
    vec4 occlusion = mix(vec4(1.0), texture2D(u_AmbientOcclusion, v_TexCoord), v_Blend);
    gl_FragColor = vec4((texture2D(u_Albedo, v_TexCoord) * light * occlusion).rgb, 1.0);
}
