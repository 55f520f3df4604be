#version 450 core
out vec4 fragColor;

uniform vec3 color;
uniform float opacity;

void main() {
    fragColor = vec4(color, opacity);
}
