// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {
    public static class Post extends net.neoforged.neoforge.client.event.ClientTickEvent {
    }
}
