// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.client.event;

public abstract class EntityRenderersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    public static class RegisterRenderers extends net.neoforged.neoforge.client.event.EntityRenderersEvent {
    }
    public static class AddLayers extends net.neoforged.neoforge.client.event.EntityRenderersEvent {
    }
}
