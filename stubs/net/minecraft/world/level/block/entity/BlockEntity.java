// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** No block of the stand-in world has one; kept for the mod's snapshot code. */
public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    private BlockState blockState;
    private CompoundTag data = new CompoundTag();

    protected BlockEntity(BlockPos pos, BlockState state) { this.worldPosition = pos; this.blockState = state; }

    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) { return data.copy(); }
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { data = tag.copy(); }
}
