// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.phys.shapes;

/** Either empty or the full unit cube. */
public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(false);
    public static final VoxelShape BLOCK = new VoxelShape(true);
    private final boolean full;

    private VoxelShape(boolean full) { this.full = full; }

    public boolean isEmpty() { return !full; }
}
