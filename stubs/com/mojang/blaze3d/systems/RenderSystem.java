// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

/** No GL here: the calls only keep the state values code may read back. */
public class RenderSystem {
    private static ShaderInstance shader;
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static boolean blend;
    private static boolean depthTest = true;
    private static boolean cull = true;
    private static boolean depthMask = true;
    private static int depthFunc = 515;
    private static GlStateManager.SourceFactor blendSource = GlStateManager.SourceFactor.ONE;
    private static GlStateManager.DestFactor blendDest = GlStateManager.DestFactor.ZERO;

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
        blendSource = source;
        blendDest = dest;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthFunc(int func) {
        depthFunc = func;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void resetTextureMatrix() {
    }

    /** Host: state read-back for tests. */
    public static boolean isBlendEnabled() {
        return blend;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }

    public static boolean isCullEnabled() {
        return cull;
    }

    public static boolean isDepthMaskEnabled() {
        return depthMask;
    }
}
