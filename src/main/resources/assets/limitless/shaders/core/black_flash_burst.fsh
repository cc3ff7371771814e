#version 150

// Placeholder: the vertex colour as drawn. The burst uniforms are declared for the mod to set.
uniform vec4 ColorModulator;
uniform float BurstSeed;
uniform float LimitlessTime;
uniform float BurstAge;
uniform float BurstIntensity;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec4 color = vertexColor * ColorModulator;
    if (color.a == 0.0) {
        discard;
    }
    fragColor = color;
}
