// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event.entity.living;

public abstract class LivingDamageEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
    public static class Post extends net.neoforged.neoforge.event.entity.living.LivingDamageEvent {
    }
}
