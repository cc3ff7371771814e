package net.galvador.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.galvador.client.GojoCooldownClientState;
import net.galvador.client.GojoKeyMappings;
import net.galvador.client.GojoPlayerVisualStateClientState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Draws a translucent aura around the body while Falling Blossom Emotion is on, fading out over
 * its last second.
 */
public class FallingBlossomEmotionLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
   /**
    * Vertex colour only. Depth is tested but not written and culling is off, so the shell shows
    * from inside and out without hiding the body.
    */
   private static final RenderType AURA = RenderType.create(
      "limitless_falling_blossom_emotion_aura",
      DefaultVertexFormat.POSITION_COLOR,
      VertexFormat.Mode.QUADS,
      1536,
      false,
      true,
      RenderType.CompositeState.builder()
         .setShaderState(RenderType.POSITION_COLOR_SHADER)
         .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
         .setCullState(RenderType.NO_CULL)
         .setWriteMaskState(RenderType.COLOR_WRITE)
         .createCompositeState(false)
   );
   private static final int LATITUDE_SEGMENTS = 12;
   private static final int LONGITUDE_SEGMENTS = 24;

   public FallingBlossomEmotionLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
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
      // Invisible players never show the aura.
      if (player.isInvisible()) {
         return;
      }

      float fade = fade(player);
      if (fade <= 0.0F) {
         return;
      }

      VertexConsumer consumer = bufferSource.getBuffer(AURA);
      Matrix4f matrix = poseStack.last().pose();
      // Model space is y-down with the feet at 1.5 and the top of the head near -0.5, so the
      // shell is centred on the torso at 0.5.
      float breath = Mth.sin(ageInTicks * 0.16F) * 0.5F + 0.5F;
      drawShell(consumer, matrix, 0.62F + breath * 0.04F, 1.12F + breath * 0.05F, 255, 182, 214, (int)(46.0F * fade), ageInTicks);
      drawShell(consumer, matrix, 0.5F + breath * 0.03F, 1.0F + breath * 0.04F, 255, 226, 240, (int)(34.0F * fade), ageInTicks + 9.0F);
   }

   /**
    * The local player reads its own toggle and the synced active time. Other players use the
    * state the server sent for their entity id.
    */
   private static float fade(AbstractClientPlayer player) {
      if (Minecraft.getInstance().player == player) {
         return GojoKeyMappings.isFallingBlossomEmotionActive() ? GojoCooldownClientState.fallingBlossomEmotionFade() : 0.0F;
      }
      return GojoPlayerVisualStateClientState.fallingBlossomEmotionFade(player.getId());
   }

   /**
    * An ellipsoid around the body whose alpha ripples slowly upward, so the aura seems to drift.
    */
   private static void drawShell(VertexConsumer consumer, Matrix4f matrix, float radius, float height, int red, int green, int blue, int alpha, float age) {
      for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
         float phi0 = -Mth.HALF_PI + Mth.PI * lat / LATITUDE_SEGMENTS;
         float phi1 = -Mth.HALF_PI + Mth.PI * (lat + 1) / LATITUDE_SEGMENTS;

         for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
            float theta0 = Mth.TWO_PI * lon / LONGITUDE_SEGMENTS;
            float theta1 = Mth.TWO_PI * (lon + 1) / LONGITUDE_SEGMENTS;
            int localAlpha = alpha + (int)(Mth.sin(phi0 * 4.0F + theta0 * 2.0F - age * 0.12F) * alpha * 0.35F);
            addVertex(consumer, matrix, radius, height, phi0, theta0, red, green, blue, localAlpha);
            addVertex(consumer, matrix, radius, height, phi0, theta1, red, green, blue, localAlpha);
            addVertex(consumer, matrix, radius, height, phi1, theta1, red, green, blue, localAlpha);
            addVertex(consumer, matrix, radius, height, phi1, theta0, red, green, blue, localAlpha);
         }
      }
   }

   private static void addVertex(VertexConsumer consumer, Matrix4f matrix, float radius, float height, float phi, float theta, int red, int green, int blue, int alpha) {
      float cosPhi = Mth.cos(phi);
      consumer.addVertex(matrix, Mth.cos(theta) * cosPhi * radius, 0.5F + Mth.sin(phi) * height, Mth.sin(theta) * cosPhi * radius)
         .setColor(red, green, blue, Mth.clamp(alpha, 0, 255));
   }
}
