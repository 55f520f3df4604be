#version 450 core
layout(location = 0) out vec4 fragColor;
layout(location = 1) out vec4 fragDepth;

uniform sampler2DMS colorAttachment;
uniform sampler2DMS depthAttachment;
uniform int samples;

// resolves the multisampled colour, and writes the depth to the second attachment
void main() {
    ivec2 texel = ivec2(gl_FragCoord.xy);
    vec3 color = vec3(0.0);
    for (int i = 0; i < samples; i++)
        color += texelFetch(colorAttachment, texel, i).rgb;
    fragColor = vec4(color / float(samples), 1.0);
    fragDepth = vec4(texelFetch(depthAttachment, texel, 0).r, 0.0, 0.0, 1.0);
}
