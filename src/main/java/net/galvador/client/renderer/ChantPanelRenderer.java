package net.galvador.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.galvador.client.ChantPanelClientState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-only subscriber. It draws the text of each active chant panel in the world, beside its
 * chanter.
 */
@EventBusSubscriber(modid = "limitless", value = Dist.CLIENT)
public final class ChantPanelRenderer {
   private static final float TEXT_SCALE = 0.03F;

   private ChantPanelRenderer() {
   }

   @SubscribeEvent
   public static void render(RenderLevelStageEvent event) {
      // Drawn once per frame, after particles.
      if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
         Minecraft minecraft = Minecraft.getInstance();
         if (minecraft.level != null && minecraft.player != null) {
            List<ChantPanelClientState.Entry> entries = ChantPanelClientState.active();
            if (!entries.isEmpty()) {
               float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
               long now = minecraft.level.getGameTime();
               Vec3 camera = event.getCamera().getPosition();
               PoseStack poseStack = event.getPoseStack();
               MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();

               for (ChantPanelClientState.Entry entry : entries) {
                  renderPanel(minecraft, poseStack, bufferSource, camera, entry, now, partialTick);
               }

               // The text is batched, so it is flushed here while this stage's pose still holds.
               bufferSource.endBatch();
            }
         }
      }
   }

   /**
    * Fades in and out as veils do. The entry's position already sits on the side its flipped flag
    * chooses.
    */
   private static void renderPanel(Minecraft minecraft, PoseStack poseStack, MultiBufferSource bufferSource, Vec3 camera, ChantPanelClientState.Entry entry, long now, float partialTick) {
      int alpha = (int)(255.0F * VeilRenderer.edgeFade(entry.progress(now, partialTick)));
      // Font treats an alpha below 4 as opaque, so nearly faded text is skipped instead.
      if (alpha < 4) {
         return;
      }

      Vec3 position = entry.position(minecraft, partialTick);
      float yaw = entry.yaw(minecraft, partialTick);
      Font font = minecraft.font;
      String text = entry.text();
      poseStack.pushPose();
      poseStack.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
      // Faces the way the chanter looks, readable from behind them, as a name tag is for a camera
      // with that yaw. The y axis is flipped because text is laid out downward.
      poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
      poseStack.scale(TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);
      float x = -font.width(text) / 2.0F;
      float y = -font.lineHeight / 2.0F;
      font.drawInBatch(text, x, y, alpha << 24 | entry.color(), false, poseStack.last().pose(), bufferSource, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
      poseStack.popPose();
   }
}
