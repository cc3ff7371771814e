/*
 * Binds each of the four entity types in LimitlessModEntities to its renderer factory when the
 * client sets up entity renderers.
 */
package net.galvador.init;

import net.galvador.client.renderer.DomainExpansionRenderer;
import net.galvador.client.renderer.HollowPurpleRenderer;
import net.galvador.client.renderer.LapseBlueRenderer;
import net.galvador.client.renderer.ReversalRedRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-only and on the mod bus, so a dedicated server never registers this listener or touches
 * the renderer classes.
 */
@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class LimitlessModEntityRenderers {

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Calling get() is fine here because entity types are registered before this event fires.
        // Each factory is invoked later with a renderer context.
        event.registerEntityRenderer(LimitlessModEntities.LAPSE_BLUE.get(), LapseBlueRenderer::new);
        event.registerEntityRenderer(LimitlessModEntities.REVERSAL_RED.get(), ReversalRedRenderer::new);
        event.registerEntityRenderer(LimitlessModEntities.HOLLOW_PURPLE.get(), HollowPurpleRenderer::new);

        event.registerEntityRenderer(LimitlessModEntities.DOMAIN_EXPANSION.get(), DomainExpansionRenderer::new);
    }
}
