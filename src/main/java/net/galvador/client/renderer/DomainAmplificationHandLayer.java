/*
 * Player render layer that draws the amplification fist aura on both hands. render gates on
 * shouldRender, flushes buffered geometry, then calls renderOnHand once per arm; each call moves
 * the pose onto that hand through the parent model and delegates drawing to
 * DomainAmplificationFistRenderer. The local player's state comes from its own key mappings, while
 * other players use the server-synced visual state looked up by entity id.
 */
package net.galvador.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.galvador.client.GojoKeyMappings;
import net.galvador.client.GojoPlayerVisualStateClientState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;

public class DomainAmplificationHandLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
   public DomainAmplificationHandLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
      super(parent);
   }

   @Override
   public void render(
      PoseStack poseStack,
      MultiBufferSource bufferSource,
      int packedLight,
      AbstractClientPlayer player,
      float limbSwing,
      float limbSwingAmount,
      float partialTick,
      float ageInTicks,
      float netHeadYaw,
      float headPitch
   ) {
      if (shouldRender(player)) {
         // Ends the pending batch so geometry queued earlier is drawn before the aura; other
         // buffer source types are passed over without flushing.
         if (bufferSource instanceof MultiBufferSource.BufferSource) {
            ((MultiBufferSource.BufferSource)bufferSource).endBatch();
         }

         // Side is +1 for the right hand and -1 for the left, so the two auras run 8.6 ticks apart
         // in animation time.
         this.renderOnHand(poseStack, player, HumanoidArm.RIGHT, ageInTicks, 1.0F);
         this.renderOnHand(poseStack, player, HumanoidArm.LEFT, ageInTicks, -1.0F);
      }
   }

   private void renderOnHand(PoseStack poseStack, AbstractClientPlayer player, HumanoidArm arm, float ageInTicks, float side) {
      // Push and pop keep the hand transform from leaking into the other arm or into later layers.
      poseStack.pushPose();
      this.getParentModel().translateToHand(arm, poseStack);
      poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
      poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
      boolean left = arm == HumanoidArm.LEFT;
      Minecraft minecraft = Minecraft.getInstance();
      // The own player reads live key state; everyone else falls back to the synced flag for their
      // id.
      boolean divergentFist = minecraft.player == player ? GojoKeyMappings.isDivergentFistActive() : GojoPlayerVisualStateClientState.divergentFist(player.getId());
      // Forces the alpha byte to 0xFF so the team colour is always fully opaque.
      int teamColor = 0xFF000000 | player.getTeamColor();
      // Moves one model pixel outward per side, +0.0625 for the right arm and -0.0625 for the
      // left, then 0.55 along z.
      poseStack.translate((left ? -1.0F : 1.0F) / 16.0F, -0.0F, -0.55F);
      DomainAmplificationFistRenderer.renderAura(poseStack, ageInTicks + side * 4.3F, 0.22F, 0.68F, false, divergentFist, teamColor);
      poseStack.popPose();
   }

   private static boolean shouldRender(AbstractClientPlayer player) {
      Minecraft minecraft = Minecraft.getInstance();
      boolean localActive = minecraft.player == player && (GojoKeyMappings.isDomainAmplificationActive() || GojoKeyMappings.isDivergentFistActive());
      boolean serverSynced = GojoPlayerVisualStateClientState.domainAmplification(player.getId()) || GojoPlayerVisualStateClientState.divergentFist(player.getId());
      // Either source being active is enough, but invisible players never get the aura.
      return (localActive || serverSynced) && !player.isInvisible();
   }
}
