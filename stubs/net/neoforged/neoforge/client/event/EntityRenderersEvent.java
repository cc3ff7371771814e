// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.client.event;

import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public abstract class EntityRenderersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    /** Providers go to the host store EntityRenderers; renderers are made from it afterwards. */
    public static class RegisterRenderers extends net.neoforged.neoforge.client.event.EntityRenderersEvent {
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
            EntityRenderers.register(entityType, provider);
        }
    }

    /** Builds the renderers (so registration must come first) and exposes them for adding layers. */
    public static class AddLayers extends net.neoforged.neoforge.client.event.EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;

        public AddLayers() {
            this.dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            dispatcher.createRenderers();
        }

        public Set<PlayerSkin.Model> getSkins() {
            return dispatcher.getSkinMap().keySet();
        }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model skin) {
            return (R) dispatcher.getSkinMap().get(skin);
        }
    }
}
