attribute vec3 a_position;

uniform vec3 u_modelPosition;
uniform vec3 u_modelScale;

void main() {
    gl_Position = vec4(a_position * u_modelScale + u_modelPosition, 1.0);
}
