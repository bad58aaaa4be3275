uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec3 a_Normal;

varying vec4 v_Color;

// Light comes from above and behind the eye; faces turned away keep some ambient light.
void main() {
    vec3 normal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));
    float diffuse = max(dot(normal, normalize(vec3(0.3, 1.0, 0.5))), 0.0);
    v_Color = vec4(a_Color.rgb * (0.35 + 0.65 * diffuse), a_Color.a);
    gl_Position = u_MVPMatrix * a_Position;
}
