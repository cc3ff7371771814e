package net.galvador.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.galvador.client.GojoKeyMappings;
import net.galvador.client.HandAnimationConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import org.joml.Quaternionf;

/**
 * Client-only subscriber. In first person it replaces the main hand while Reversal Red is charged
 * or released (or the Hand Animator previews it) with the arm that HandAnimationConfig places, and
 * while Lapse Blue is charged or released with both arms holding the charge between them.
 */
@EventBusSubscriber(modid = "limitless", value = Dist.CLIENT)
public final class FirstPersonHandRenderer {
    /** How far forward, in blocks, a finished release has pushed the hands. */
    private static final float RELEASE_PUSH = 0.45F;

    private FirstPersonHandRenderer() {
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (event.getHand() != InteractionHand.MAIN_HAND || minecraft.player == null) {
            return;
        }

        boolean reversalRed = GojoKeyMappings.shouldRenderReversalRedHand();
        if (!reversalRed && !GojoKeyMappings.shouldRenderLapseBlueHands()) {
            return;
        }

        event.setCanceled(true);
        float partialTick = event.getPartialTick();
        PoseStack poseStack = event.getPoseStack();
        PlayerRenderer renderer = (PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(minecraft.player);
        MultiBufferSource bufferSource = event.getMultiBufferSource();
        int light = event.getPackedLight();
        if (reversalRed) {
            HandAnimationConfig.Transform transform = HandAnimationConfig.reversalRed();
            poseStack.pushPose();
            poseStack.translate(transform.x(), transform.y(), transform.z() - GojoKeyMappings.getReversalRedHandReleaseProgress(partialTick) * RELEASE_PUSH);
            poseStack.mulPose(Axis.XP.rotationDegrees(transform.xRot()));
            poseStack.mulPose(Axis.YP.rotationDegrees(transform.yRot()));
            poseStack.mulPose(Axis.ZP.rotationDegrees(transform.zRot()));
            poseStack.scale(transform.scale(), transform.scale(), transform.scale());
            renderer.renderRightHand(poseStack, bufferSource, light, minecraft.player);
            poseStack.popPose();
        } else {
            poseStack.pushPose();
            // The arms and the charge between them move forward together as the push plays.
            poseStack.translate(0.0F, 0.0F, -GojoKeyMappings.getLapseBlueHandReleaseProgress(partialTick) * RELEASE_PUSH);
            for (int side = -1; side <= 1; side += 2) {
                // Each arm reaches in from its side of the view, angled toward the middle.
                poseStack.pushPose();
                poseStack.translate(side * 0.55F, -0.6F, -0.75F);
                poseStack.mulPose(Axis.XP.rotationDegrees(-63.0F));
                poseStack.mulPose(Axis.YP.rotationDegrees(side * -20.0F));
                poseStack.mulPose(Axis.ZP.rotationDegrees(side * 12.5F));
                if (side > 0) {
                    renderer.renderRightHand(poseStack, bufferSource, light, minecraft.player);
                } else {
                    renderer.renderLeftHand(poseStack, bufferSource, light, minecraft.player);
                }
                poseStack.popPose();
            }

            float scale = GojoKeyMappings.getLapseBlueChargeVisualScale(partialTick);
            poseStack.translate(0.0F, -0.3F, -1.0F);
            // The hands are drawn in view space, so the charge faces the camera unrotated.
            LapseBlueRenderer.renderVisual(poseStack, bufferSource, new Quaternionf(), GojoKeyMappings.getLapseBlueChargeAge(partialTick), scale, scale, GojoKeyMappings.isChargingMaximumOutput());
            poseStack.popPose();
        }
    }
}
