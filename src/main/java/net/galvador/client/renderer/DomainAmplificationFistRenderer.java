package net.galvador.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.galvador.client.GojoKeyMappings;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Draws the aura around a fist at once, in whatever space the pose stack is in. Domain
 * Amplification is purple; Divergent Fist takes the wearer's team colour.
 */
public final class DomainAmplificationFistRenderer {
    private DomainAmplificationFistRenderer() {
    }

    /**
     * The radius is the aura's size around the fist and the intensity scales every alpha. In first
     * person the aura is drawn over the hand without a depth test.
     */
    public static void renderAura(
            PoseStack poseStack,
            float animationTime,
            float radius,
            float intensity,
            boolean firstPerson,
            boolean divergentFist,
            int teamColor
    ) {
        // Divergent Fist swaps a near-black team colour for a visible one, as the HUD does.
        int color = divergentFist ? GojoKeyMappings.readableTeamColor(teamColor) : 0x7B16FF;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        // Two beats out of step, so the aura swells and flickers instead of blinking.
        float beat = Mth.sin(animationTime * 0.35F) * 0.5F + 0.5F;
        float flicker = Mth.sin(animationTime * 0.91F + 1.3F) * 0.5F + 0.5F;
        Matrix4f matrix = poseStack.last().pose();

        // Additive and without depth writes, so the layers add up to a glow. All of this state is
        // restored below.
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        if (firstPerson) {
            RenderSystem.disableDepthTest();
        } else {
            RenderSystem.enableDepthTest();
        }
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // Widest and faintest first, brightest core last.
        BlackFlashBurstRenderer.drawSphere(buffer, matrix, radius * (1.0F + beat * 0.12F), red, green, blue, (int) (70.0F * intensity), 8, 16);
        BlackFlashBurstRenderer.drawSphere(buffer, matrix, radius * (0.68F + flicker * 0.06F), BlackFlashBurstRenderer.brighten(red, 1.45F),
                BlackFlashBurstRenderer.brighten(green, 1.45F), BlackFlashBurstRenderer.brighten(blue, 1.45F), (int) (110.0F * intensity), 8, 16);
        BlackFlashBurstRenderer.drawSphere(buffer, matrix, radius * 0.38F, BlackFlashBurstRenderer.brighten(red, 2.1F),
                BlackFlashBurstRenderer.brighten(green, 2.1F), BlackFlashBurstRenderer.brighten(blue, 2.1F), (int) (150.0F * intensity), 6, 12);

        BufferUploader.drawWithShader(buffer.buildOrThrow());

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }
}
