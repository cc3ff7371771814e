/*
 * Builds the hollow_nuke shader, with position and colour vertices and no texture, when the
 * client's mod bus fires shader registration, and keeps it for renderers behind a static getter.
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
public final class HollowNukeShaders {
   // Written only by the registration callback; until a load succeeds it is null, and a failed
   // reload leaves the earlier shader in place.
   private static ShaderInstance hollowNuke;

   private HollowNukeShaders() {
   }

   @SubscribeEvent
   public static void registerShaders(RegisterShadersEvent event) {
      try {
         event.registerShader(new ShaderInstance(event.getResourceProvider(), ResourceLocation.fromNamespaceAndPath("limitless", "hollow_nuke"), DefaultVertexFormat.POSITION_COLOR), (shader) -> {
            hollowNuke = shader;
         });
      } catch (IOException exception) {
         // The failure is logged and registration of other shaders goes on.
         LimitlessMod.LOGGER.warn("Failed to load Hollow Nuke shader", exception);
      }

   }

   public static ShaderInstance hollowNuke() {
      return hollowNuke;
   }
}
