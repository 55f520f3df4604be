#version 450 core
in vec2 texCoords;

out vec4 fragColor;

uniform sampler2D screenTexture;

void main() {
    fragColor = vec4(texture(screenTexture, texCoords).rgb, 1.0);
}
