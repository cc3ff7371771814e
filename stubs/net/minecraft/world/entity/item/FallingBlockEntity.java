// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A falling block: drops with gravity and sets its block where it lands (if that spot is air). */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.STONE.defaultBlockState();
    public int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
        blocksBuilding = true;
    }

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    public BlockState getBlockState() { return blockState; }

    @Override protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        super.tick();
        time++;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, v.y - getGravity(), v.z);
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide()) return;
        if (onGround()) {
            BlockPos pos = blockPosition();
            if (level().getBlockState(pos).isAir()) level().setBlock(pos, blockState, 3);
            discard();
        } else if (time > 600 || getY() < level().getMinBuildHeight()) {
            discard();
        }
    }
}
