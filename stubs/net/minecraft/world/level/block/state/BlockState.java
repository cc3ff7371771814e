// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One state per block in the stand-in (no properties). */
public class BlockState {
    private final Block block;

    public BlockState(Block block, int id) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return props().isAir; }
    public boolean liquid() { return props().liquid; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return props().destroyTime; }
    /**
     * Collision is a full cube or nothing here and no state has a block entity, while the game
     * takes both from the block's own shape and type.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return props().hasCollision ? VoxelShape.BLOCK : VoxelShape.EMPTY; }
    public FluidState getFluidState() { return props().liquid ? FluidState.WATER : FluidState.EMPTY; }
    public RenderShape getRenderShape() { return props().renderShape; }
    public boolean hasBlockEntity() { return false; }

    private BlockBehaviour.Properties props() { return block.properties(); }

    @Override public String toString() { return "Block{" + block + "}"; }
}
