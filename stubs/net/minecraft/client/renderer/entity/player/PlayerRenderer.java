// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import org.joml.Vector3f;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PlayerRenderer extends net.minecraft.client.renderer.entity.LivingEntityRenderer<net.minecraft.client.player.AbstractClientPlayer, net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        // No layers are added here, while the game's renderer adds armour, held-item, cape and
        // other layers and bakes the slim or wide model layer.
        super(context, new PlayerModel<>(PlayerModel.createRoot(), slim), 0.5F);
    }

    /** Posts RenderPlayerEvent.Pre first (cancelling skips the player), then renders as a living entity and posts RenderPlayerEvent.Post. */
    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, poseStack, bufferSource, packedLight)).isCanceled()) {
            entityRenderDispatcher.cancelled.add(player);
            return;
        }
        super.render(player, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, poseStack, bufferSource, packedLight));
    }

    public void renderRightHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player) {
        renderHand(poseStack, bufferSource, packedLight, player, HumanoidArm.RIGHT, model.rightArm, model.rightSleeve);
    }

    public void renderLeftHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player) {
        renderHand(poseStack, bufferSource, packedLight, player, HumanoidArm.LEFT, model.leftArm, model.leftSleeve);
    }

    /** As the game draws a first-person arm: the model posed at rest, the arm straight, arm and sleeve at the given pose (recorded for the host). */
    private void renderHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player, HumanoidArm side, ModelPart arm, ModelPart sleeve) {
        model.setupAnim(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        arm.xRot = 0.0F;
        sleeve.copyFrom(arm);
        // The game draws the arm solid and the sleeve translucent, both with the player's skin
        // texture, and first sets part visibility from the skin options.
        arm.render(poseStack, bufferSource.getBuffer(ENTITY), packedLight, OverlayTexture.NO_OVERLAY, -1);
        sleeve.render(poseStack, bufferSource.getBuffer(ENTITY), packedLight, OverlayTexture.NO_OVERLAY, -1);
        Minecraft.getInstance().drawnHands().add(new Minecraft.DrawnHand(side, poseStack.last().pose().getTranslation(new Vector3f())));
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.getSkin().texture();
    }
}
