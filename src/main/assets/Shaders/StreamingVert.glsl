attribute vec3 a_position;
attribute float a_sample;

uniform vec3 u_modelPosition;
uniform vec3 u_modelScale;

void main() {
    vec3 position = vec3(a_position.x, a_sample, a_position.z);
    gl_Position = vec4(position * u_modelScale + u_modelPosition, 1.0);
}
