/*
 * Adds the hand aura layer and the emotion layer to the player renderer for each skin model when
 * the client's mod bus fires the add-layers event.
 */
package net.galvador.client.renderer;

import java.util.Iterator;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "limitless", value = {Dist.CLIENT}, bus = EventBusSubscriber.Bus.MOD)
public final class DomainAmplificationLayerEvents {
   private DomainAmplificationLayerEvents() {
   }

   @SubscribeEvent
   public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
      Iterator<PlayerSkin.Model> iterator = event.getSkins().iterator();

      while(iterator.hasNext()) {
         PlayerSkin.Model skin = iterator.next();
         PlayerRenderer renderer = event.getSkin(skin);
         // A skin model without a renderer is skipped instead of failing.
         if (renderer != null) {
            // Layers are rendered in the order they are added, so the aura is drawn before the
            // emotion layer.
            renderer.addLayer(new DomainAmplificationHandLayer(renderer));
            renderer.addLayer(new FallingBlossomEmotionLayer(renderer));
         }
      }

   }
}
