/*
 * Builds the black_flash_burst shader with position, texture and colour vertices when the client's
 * mod bus fires shader registration, and hands it out through a static getter.
 */
package net.galvador.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.galvador.LimitlessMod;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

@EventBusSubscriber(modid = "limitless", value = {Dist.CLIENT}, bus = EventBusSubscriber.Bus.MOD)
public final class BlackFlashBurstShaders {
   // Set only by the registration callback; if loading throws, it keeps its earlier value, which
   // is null before the first successful load, so callers must expect null.
   private static ShaderInstance blackFlashBurst;

   private BlackFlashBurstShaders() {
   }

   @SubscribeEvent
   public static void registerShaders(RegisterShadersEvent event) {
      try {
         event.registerShader(new ShaderInstance(event.getResourceProvider(), ResourceLocation.fromNamespaceAndPath("limitless", "black_flash_burst"), DefaultVertexFormat.POSITION_TEX_COLOR), (shader) -> {
            blackFlashBurst = shader;
         });
      } catch (IOException exception) {
         // Logging instead of rethrowing lets the rest of shader registration continue.
         LimitlessMod.LOGGER.warn("Failed to load Black Flash burst shader", exception);
      }

   }

   public static ShaderInstance blackFlashBurst() {
      return blackFlashBurst;
   }
}
