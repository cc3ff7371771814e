// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE, OCEAN_FLOOR, MOTION_BLOCKING_NO_LEAVES;

        /** Whether a block counts as the surface for this heightmap. */
        public boolean isOpaque(BlockState state) {
            return switch (this) {
                case WORLD_SURFACE -> !state.isAir();
                case OCEAN_FLOOR -> !state.isAir() && !state.liquid();
                default -> !state.isAir();
            };
        }
    }
}
