// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event.tick;

public abstract class ServerTickEvent extends net.neoforged.bus.api.Event {
    public static class Pre extends net.neoforged.neoforge.event.tick.ServerTickEvent {
    }
    public static class Post extends net.neoforged.neoforge.event.tick.ServerTickEvent {
    }
}
