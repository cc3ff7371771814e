// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event.entity;

public class RegisterSpawnPlacementsEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    public enum Operation {
        ;
    }
    public interface SpawnPredicate<T extends net.minecraft.world.entity.Entity> {
    }
}
