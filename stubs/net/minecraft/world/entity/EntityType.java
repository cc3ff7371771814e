// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity;

public class EntityType<T extends net.minecraft.world.entity.Entity> {
    public static class Builder<T extends net.minecraft.world.entity.Entity> {
    }
    public interface EntityFactory<T extends net.minecraft.world.entity.Entity> {
    }
}
