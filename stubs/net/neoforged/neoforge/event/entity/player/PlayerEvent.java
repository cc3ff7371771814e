// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event.entity.player;

public abstract class PlayerEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
    public static class Clone extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerLoggedInEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerLoggedOutEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerRespawnEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerChangedDimensionEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
}
