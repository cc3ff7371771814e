#version 150

// Placeholder: the vertex colour as drawn. The nuke uniforms are declared for the mod to set.
uniform vec4 ColorModulator;
uniform float LimitlessTime;
uniform float NukeProgress;
uniform float NukePhase;
uniform float NukeLayer;
uniform float NukeRadius;
uniform float NukeIntensity;
uniform vec3 CameraLocal;

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec4 color = vertexColor * ColorModulator;
    if (color.a == 0.0) {
        discard;
    }
    fragColor = color;
}
