// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.core;

public class BlockPos extends net.minecraft.core.Vec3i {
    public static class MutableBlockPos extends net.minecraft.core.BlockPos {
    }
}
