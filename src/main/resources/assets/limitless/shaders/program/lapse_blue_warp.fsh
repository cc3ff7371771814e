#version 150

// Placeholder: a plain copy of the frame. The warp uniforms are declared for the mod to set.
uniform sampler2D DiffuseSampler;
uniform float WarpCount;
uniform float LimitlessTime;
uniform float ProjM22;
uniform float ProjM32;
uniform float DepthLimit;
uniform float Warp0X;
uniform float Warp0Y;
uniform float Warp0Depth;
uniform float Warp0Radius;
uniform float Warp0Strength;
uniform float Warp0Blackness;
uniform float Warp0HorizonRadius;
uniform float Warp0Mode;
uniform float Warp1X;
uniform float Warp1Y;
uniform float Warp1Depth;
uniform float Warp1Radius;
uniform float Warp1Strength;
uniform float Warp1Blackness;
uniform float Warp1HorizonRadius;
uniform float Warp1Mode;
uniform float Warp2X;
uniform float Warp2Y;
uniform float Warp2Depth;
uniform float Warp2Radius;
uniform float Warp2Strength;
uniform float Warp2Blackness;
uniform float Warp2HorizonRadius;
uniform float Warp2Mode;
uniform float Warp3X;
uniform float Warp3Y;
uniform float Warp3Depth;
uniform float Warp3Radius;
uniform float Warp3Strength;
uniform float Warp3Blackness;
uniform float Warp3HorizonRadius;
uniform float Warp3Mode;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = vec4(texture(DiffuseSampler, texCoord).rgb, 1.0);
}
