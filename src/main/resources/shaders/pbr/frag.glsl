#version 450 core
in vec3 worldPosition;
in vec3 worldNormal;
in vec2 texCoords;

out vec4 fragColor;

uniform vec3 viewPos;
uniform vec3 albedo;
uniform vec3 emissive;
uniform float opacity;
uniform float metalness;
uniform float roughness;

uniform bool hasAlbedoMap;
uniform bool hasMetalnessMap;
uniform bool hasRoughnessMap;
uniform bool hasEmissionMap;
uniform sampler2D albedoMap;
uniform sampler2D metalnessMap;
uniform sampler2D roughnessMap;
uniform sampler2D emissionMap;

void main() {
    vec3 color = hasAlbedoMap ? albedo * texture(albedoMap, texCoords).rgb : albedo;
    float metal = hasMetalnessMap ? metalness * texture(metalnessMap, texCoords).b : metalness;
    float rough = hasRoughnessMap ? roughness * texture(roughnessMap, texCoords).g : roughness;
    vec3 glow = hasEmissionMap ? emissive * texture(emissionMap, texCoords).rgb : emissive;

    // without a normal there is no lighting: the mesh shows its colour
    if (length(worldNormal) < 1e-4) {
        fragColor = vec4(color + glow, opacity);
        return;
    }

    // lit by a light at the camera, from both sides
    vec3 V = normalize(viewPos - worldPosition);
    vec3 N = normalize(worldNormal);
    if (dot(N, V) < 0.0) N = -N;
    float diffuse = max(dot(N, V), 0.0);
    vec3 F0 = mix(vec3(0.04), color, metal);
    vec3 specular = F0 * pow(diffuse, mix(256.0, 4.0, rough));

    vec3 lit = color * (1.0 - metal) * (0.3 + 0.7 * diffuse) + specular + glow;
    fragColor = vec4(lit, opacity);
}
