// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

/** No GL here: the calls only keep the state values code may read back. */
public class RenderSystem {
    /**
     * The supplier is ignored, unlike Minecraft, where it sets the shader that later draws use.
     */
    private static boolean blend;
    private static boolean cull = true;
    private static boolean depthMask = true;

    public static void setShader(Supplier<ShaderInstance> supplier) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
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
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthFunc(int func) {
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

    public static boolean isCullEnabled() {
        return cull;
    }

    public static boolean isDepthMaskEnabled() {
        return depthMask;
    }
}
