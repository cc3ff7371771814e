/*
 * Draws translucent spheres for every entry that VeilClientState reports as active, and cancels
 * rendering of living entities and players that VeilClientState says to hide from the camera. The
 * level-stage handler sets the blend and depth state once, calls renderVeil for each entry, then
 * restores that state. Each veil fades in and out over its lifetime through edgeFade. It also
 * reveals itself from the top down over SPAWN_REVEAL_TICKS. It is built from three quad batches: a
 * shimmering shell, five drifting horizontal rings and a bright band along the reveal edge.
 */
package net.galvador.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.galvador.client.VeilClientState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "limitless", value = Dist.CLIENT)
public final class VeilRenderer {
   /**
    * Splits the sphere pole to pole into bands PI/20 tall; LONGITUDE_SEGMENTS also sets the
    * segment count of every ring and edge band.
    */
   private static final int LATITUDE_SEGMENTS = 20;
   private static final int LONGITUDE_SEGMENTS = 56;
   /**
    * A veil is fully revealed once it is 36 ticks old.
    */
   private static final float SPAWN_REVEAL_TICKS = 36.0F;

   private VeilRenderer() {
   }

   /**
    * Players take the RenderPlayerEvent path below; both handlers share shouldHide.
    */
   @SubscribeEvent
   public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
      if (shouldHide(event.getEntity())) {
         event.setCanceled(true);
      }
   }

   @SubscribeEvent
   public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
      if (shouldHide(event.getEntity())) {
         event.setCanceled(true);
      }
   }

   @SubscribeEvent
   public static void render(RenderLevelStageEvent event) {
      // Running after particles means terrain and entities are already in the depth buffer, so
      // depth testing can hide veil faces behind them.
      if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
         Minecraft minecraft = Minecraft.getInstance();
         if (minecraft.level != null && minecraft.player != null) {
            List<VeilClientState.Entry> entries = VeilClientState.active();
            if (!entries.isEmpty()) {
               float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
               long now = minecraft.level.getGameTime();
               Vec3 camera = event.getCamera().getPosition();
               PoseStack poseStack = event.getPoseStack();
               RenderSystem.enableBlend();
               // Culling is off so the inner faces still show when the camera sits inside a
               // sphere.
               RenderSystem.disableCull();
               RenderSystem.enableDepthTest();
               // Depth writes are off so overlapping veils, and the near and far faces of one
               // sphere, blend instead of hiding each other.
               RenderSystem.depthMask(false);
               RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
               RenderSystem.setShader(GameRenderer::getPositionColorShader);
               RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

               for (VeilClientState.Entry entry : entries) {
                  renderVeil(minecraft.player.position(), poseStack, camera, entry, now, partialTick);
               }

               // Restores the state changed above so later stages render with the defaults.
               RenderSystem.depthMask(true);
               RenderSystem.enableCull();
               RenderSystem.defaultBlendFunc();
               RenderSystem.disableBlend();
            }
         }
      }
   }

   /**
    * Ramps from 0 to 1 over the first 8% of progress and back to 0 over the last 8%. For example,
    * 0.04 and 0.96 both give 0.5 and 0.5 gives 1. Progress below 0 or above 1 clamps to 0.
    */
   static float edgeFade(float progress) {
      float fade = 1.0F;
      if (progress < 0.08F) {
         fade = Mth.clamp(progress / 0.08F, 0.0F, 1.0F);
      } else if (progress > 0.92F) {
         fade = Mth.clamp((1.0F - progress) / 0.08F, 0.0F, 1.0F);
      }
      return fade;
   }

   private static void renderVeil(Vec3 playerPos, PoseStack poseStack, Vec3 camera, VeilClientState.Entry entry, long now, float partialTick) {
      float fade = edgeFade(entry.progress(now, partialTick));

      // Uses the player's position, not the camera's, so the inside look does not change when only
      // the camera moves.
      boolean inside = playerPos.distanceTo(entry.center()) < entry.radius();
      // Inside, the shell is denser but its lines are fainter. At full fade the inside shell alpha
      // is 92, which is above the colour threshold of 80 and so takes the dark colours.
      int alpha = (int)((inside ? 92 : 74) * fade);
      int lineAlpha = (int)((inside ? 70 : 96) * fade);
      float spawnAge = now - entry.spawnTick() + partialTick;
      // Smoothstepped reveal. At spawnAge 18 the ratio is 0.5, smooth gives 0.5 and revealFloor is
      // 0, the equator.
      float reveal = smooth(Mth.clamp(spawnAge / SPAWN_REVEAL_TICKS, 0.0F, 1.0F));
      // Height below which nothing is drawn; sweeps from the top of the sphere to the bottom as it reveals.
      float revealFloor = entry.radius() * (1.0F - reveal * 2.0F);
      poseStack.pushPose();
      // Vertices are placed relative to the camera, so the sphere's centre is shifted by the
      // camera position.
      poseStack.translate(entry.center().x - camera.x, entry.center().y - camera.y, entry.center().z - camera.z);
      Matrix4f matrix = poseStack.last().pose();
      drawSphere(matrix, entry.radius(), alpha, entry.seed(), now + partialTick, revealFloor);
      drawRings(matrix, entry.radius(), lineAlpha, now + partialTick, revealFloor);
      drawRevealEdge(matrix, entry.radius(), lineAlpha, reveal, revealFloor);
      poseStack.popPose();
   }

   private static void drawSphere(Matrix4f matrix, float radius, int alpha, long seed, float age, float revealFloor) {
      BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
      // Latitude of the reveal cut; the ratio is clamped so asin never gets a value outside -1..1.
      float revealPhi = (float)Math.asin(Mth.clamp(revealFloor / radius, -1.0F, 1.0F));
      boolean any = false;

      for(int lat = 0; lat < LATITUDE_SEGMENTS; ++lat) {
         float phi0 = -Mth.HALF_PI + Mth.PI * lat / LATITUDE_SEGMENTS;
         float phi1 = -Mth.HALF_PI + Mth.PI * (lat + 1) / LATITUDE_SEGMENTS;
         // Skips any band whose top edge is still below the floor. The band that straddles the
         // floor has its lower edge raised to revealPhi, so the cut follows the floor exactly.
         if (!(Mth.sin(phi1) * radius < revealFloor)) {
            phi0 = Math.max(phi0, revealPhi);
            if (!(phi0 >= phi1)) {
               for(int lon = 0; lon < LONGITUDE_SEGMENTS; ++lon) {
                  float theta0 = Mth.TWO_PI * lon / LONGITUDE_SEGMENTS;
                  float theta1 = Mth.TWO_PI * (lon + 1) / LONGITUDE_SEGMENTS;
                  // Shimmer of up to 18% of alpha, varying with three waves around the sphere,
                  // with latitude, time and seed. For example, alpha 92 varies between about 75
                  // and 108.
                  int localAlpha = alpha + (int)(Mth.sin(theta0 * 3.0F + phi0 * 5.0F + age * 0.018F + seed * 0.01F) * alpha * 0.18F);
                  addSphereVertex(buffer, matrix, radius, phi0, theta0, localAlpha);
                  addSphereVertex(buffer, matrix, radius, phi0, theta1, localAlpha);
                  addSphereVertex(buffer, matrix, radius, phi1, theta1, localAlpha);
                  addSphereVertex(buffer, matrix, radius, phi1, theta0, localAlpha);
                  any = true;
               }
            }
         }
      }

      // buildOrThrow fails on an empty buffer, so drawing happens only after at least one quad was
      // added.
      if (any) {
         BufferUploader.drawWithShader(buffer.buildOrThrow());
      }
   }

   private static void drawRings(Matrix4f matrix, float radius, int alpha, float age, float revealFloor) {
      BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
      boolean any = false;

      for(int ring = -2; ring <= 2; ++ring) {
         // Five rings at -0.38r to 0.38r in steps of 0.19r, each bobbing by up to 0.08 blocks with
         // its phase offset by its index.
         float y = ring * radius * 0.19F + Mth.sin(age * 0.018F + ring) * 0.08F;
         if (!(y < revealFloor)) {
            // The ring radius matches the sphere's cross-section at height y. For r = 10 and y ≈
            // 1.9 it is about 9.82.
            float ringRadius = (float)Math.sqrt(Math.max(0.0F, radius * radius - y * y));

            for(int i = 0; i < LONGITUDE_SEGMENTS; ++i) {
               float a0 = Mth.TWO_PI * i / LONGITUDE_SEGMENTS;
               float a1 = Mth.TWO_PI * (i + 1) / LONGITUDE_SEGMENTS;
               float thickness = 0.035F;
               // Each quad runs from the inner edge at full alpha to the outer edge at 0, so the
               // ring fades outward over 0.07 blocks.
               addRingVertex(buffer, matrix, ringRadius - thickness, y, a0, alpha);
               addRingVertex(buffer, matrix, ringRadius + thickness, y, a0, 0);
               addRingVertex(buffer, matrix, ringRadius + thickness, y, a1, 0);
               addRingVertex(buffer, matrix, ringRadius - thickness, y, a1, alpha);
               any = true;
            }
         }
      }

      if (any) {
         BufferUploader.drawWithShader(buffer.buildOrThrow());
      }
   }

   private static void drawRevealEdge(Matrix4f matrix, float radius, int alpha, float reveal, float revealFloor) {
      // Skipped once the reveal is effectively done, or when the floor lies at or beyond a pole,
      // where the ring would have no radius.
      if (!(reveal >= 0.995F) && !(revealFloor <= -radius) && !(revealFloor >= radius)) {
         float ringRadius = (float)Math.sqrt(Math.max(0.0F, radius * radius - revealFloor * revealFloor));
         // At least 0.08 blocks thick; the 0.6% of radius only takes over past a radius of about
         // 13.3.
         float thickness = Math.max(0.08F, radius * 0.006F);
         // Brighter than the rings, capped at 170. For example, lineAlpha 96 gives 139.
         int edgeAlpha = Mth.clamp((int)(alpha * 1.45F), 0, 170);
         BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

         for(int i = 0; i < LONGITUDE_SEGMENTS; ++i) {
            float a0 = Mth.TWO_PI * i / LONGITUDE_SEGMENTS;
            float a1 = Mth.TWO_PI * (i + 1) / LONGITUDE_SEGMENTS;
            addRingVertex(buffer, matrix, ringRadius - thickness, revealFloor, a0, edgeAlpha);
            addRingVertex(buffer, matrix, ringRadius + thickness, revealFloor, a0, 0);
            addRingVertex(buffer, matrix, ringRadius + thickness, revealFloor, a1, 0);
            addRingVertex(buffer, matrix, ringRadius - thickness, revealFloor, a1, edgeAlpha);
         }

         BufferUploader.drawWithShader(buffer.buildOrThrow());
      }
   }

   /**
    * phi is latitude (y = sin phi) and theta is the angle around the y axis. Alpha is clamped
    * because the shimmer can push it outside 0..255.
    */
   private static void addSphereVertex(BufferBuilder buffer, Matrix4f matrix, float radius, float phi, float theta, int alpha) {
      float cosPhi = Mth.cos(phi);
      addVertex(buffer, matrix, Mth.cos(theta) * cosPhi * radius, Mth.sin(phi) * radius, Mth.sin(theta) * cosPhi * radius, Mth.clamp(alpha, 0, 255));
   }

   private static void addRingVertex(BufferBuilder buffer, Matrix4f matrix, float radius, float y, float angle, int alpha) {
      addVertex(buffer, matrix, Mth.cos(angle) * radius, y, Mth.sin(angle) * radius, Mth.clamp(alpha, 0, 255));
   }

   /**
    * The RGB channels are picked from alpha alone, so the denser parts of a veil render darker.
    */
   private static void addVertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z, int alpha) {
      buffer.addVertex(matrix, x, y, z)
         .setColor(insideBlackRed(alpha), insideBlackGreen(alpha), insideBlackBlue(alpha), alpha);
   }

   /**
    * Smoothstep 3v²-2v³. It maps 0, 0.5 and 1 to themselves, with zero slope at both ends.
    */
   private static float smooth(float value) {
      return value * value * (3.0F - 2.0F * value);
   }

   private static boolean shouldHide(Entity entity) {
      Minecraft minecraft = Minecraft.getInstance();
      // Never hides the local player, and hides nothing while no level is loaded. The test uses
      // the entity's bounding-box centre.
      if (minecraft.level != null && entity != minecraft.player) {
         Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
         return VeilClientState.shouldHideEntityFromOutside(camera, entity.getBoundingBox().getCenter());
      } else {
         return false;
      }
   }

   private static int insideBlackRed(int alpha) {
      // Alpha above 80 takes the dark colour; this threshold is shared by all three channel
      // methods.
      return alpha > 80 ? 32 : 92;
   }

   private static int insideBlackGreen(int alpha) {
      return alpha > 80 ? 34 : 96;
   }

   private static int insideBlackBlue(int alpha) {
      return alpha > 80 ? 38 : 100;
   }
}
