// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.level;

public abstract class Level implements net.minecraft.world.level.LevelAccessor {
}
