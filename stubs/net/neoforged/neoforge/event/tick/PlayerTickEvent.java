// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event.tick;

public abstract class PlayerTickEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    public static class Pre extends net.neoforged.neoforge.event.tick.PlayerTickEvent {
    }
    public static class Post extends net.neoforged.neoforge.event.tick.PlayerTickEvent {
    }
}
