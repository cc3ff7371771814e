// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event.entity.living;

public abstract class LivingEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
    public static class LivingJumpEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
    }
}
