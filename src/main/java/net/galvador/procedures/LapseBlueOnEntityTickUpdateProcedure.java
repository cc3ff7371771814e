/*
 * Drives a pulling spell entity each tick. Until it is released it is held still. Once released it
 * is active for ACTIVE_TICKS and then collapses for COLLAPSE_TICKS before the server discards it.
 * While it is active on the server, it pulls nearby living entities toward its center and hits
 * close ones with magic damage. In maximum output mode it also turns sampled nearby blocks to air
 * and sends them to clients as debris, keeping the owner's footing intact.
 */
package net.galvador.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.galvador.entity.LapseBlueEntity;
import net.galvador.init.LimitlessModEntities;
import net.galvador.network.GojoEnergyServerHandler;
import net.galvador.network.LapseBlueBlockDebrisPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class LapseBlueOnEntityTickUpdateProcedure {
    private static final double PULL_RADIUS = 6.0D;
    private static final double DAMAGE_RADIUS = 2.6D;
    private static final float DAMAGE = 0.375F;
    private static final int ACTIVE_TICKS = 200;
    /**
     * Age 208 discards the entity; ages 200 to 207 only hold it motionless, with no pull, damage
     * or block removal.
     */
    private static final int COLLAPSE_TICKS = 8;
    private static final double MAXIMUM_BLOCK_RADIUS = 10.5D;
    private static final int MAXIMUM_BLOCK_ATTEMPTS = 192;
    private static final int MAXIMUM_BLOCKS_PER_TICK = 56;

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null)
            return;

        // Other entity types use tickCount as their age and are treated as already released.
        LapseBlueEntity lapseBlueEntity = entity instanceof LapseBlueEntity lapseBlue ? lapseBlue : null;
        if (lapseBlueEntity != null && !lapseBlueEntity.isReleased()) {
            entity.setDeltaMovement(Vec3.ZERO);
            return;
        }

        int activeAge = lapseBlueEntity != null ? lapseBlueEntity.getReleasedTicks() : entity.tickCount;
        if (activeAge >= ACTIVE_TICKS + COLLAPSE_TICKS) {
            // The client only returns here, leaving removal to the server.
            if (!entity.level().isClientSide())
                entity.discard();
            return;
        }
        entity.setDeltaMovement(Vec3.ZERO);
        if (activeAge >= ACTIVE_TICKS)
            return;
        if (world instanceof ServerLevel level) {
            boolean maximumOutput = lapseBlueEntity != null && lapseBlueEntity.isMaximumOutput();
            // Maximum output scales both radii by 1.5, giving 9.0 for the pull and 3.9 for damage.
            double pullRadius = maximumOutput ? PULL_RADIUS * 1.5D : PULL_RADIUS;
            double damageRadius = maximumOutput ? DAMAGE_RADIUS * 1.5D : DAMAGE_RADIUS;
            float damage = DAMAGE;
            ServerPlayer owner = findOwner(level, lapseBlueEntity);
            // The owner may be null here; the chant multiplier is applied after this output
            // scaling.
            damage = GojoEnergyServerHandler.applyOutputDamage(owner, damage, maximumOutput);
            if (lapseBlueEntity != null)
                damage *= lapseBlueEntity.chantDamageMultiplier();
            Vec3 center = new Vec3(x, y + 0.75D, z);
            // Candidates are found in a cube, so targets in its corners lie beyond pullRadius;
            // itself, dead entities, other spell entities and the owner are left out.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(x - pullRadius, y - pullRadius, z - pullRadius, x + pullRadius, y + pullRadius, z + pullRadius),
                    candidate -> candidate != entity && candidate.isAlive() && !isLimitlessSpell(candidate)
                            && (lapseBlueEntity == null || !lapseBlueEntity.isOwner(candidate)))) {
                Vec3 pull = center.subtract(target.position().add(0, target.getBbHeight() * 0.5D, 0));
                double distance = Math.max(0.5D, pull.length());
                // Distance is floored at 0.5 and capped at pullRadius. With radius 6, 0.5 blocks
                // gives about 0.197 and 6 or more gives 0.056.
                double strength = (0.08D + 0.22D * (1.0D - Math.min(distance, pullRadius) / pullRadius)) * 0.70D;

                target.push(pull.normalize().scale(strength));
                // Clears fall distance so being dragged through the air does not build up fall
                // damage.
                target.resetFallDistance();
                // Uses the entity's raw tickCount, not activeAge, so hits land every 5th tick.
                // Zeroing invulnerableTime stops an earlier hit's hurt cooldown from absorbing
                // this one.
                if (distance <= damageRadius && entity.tickCount % 5 == 0) {
                    target.invulnerableTime = 0;
                    target.hurt(level.damageSources().magic(), damage);
                }
            }
            if (maximumOutput)
                collectNearbyBlocks(level, center, lapseBlueEntity);
        }
    }

    /**
     * Stops after 192 samples or 56 removed blocks, whichever comes first, so the work each tick
     * is bounded.
     */
    private static void collectNearbyBlocks(ServerLevel level, Vec3 center, LapseBlueEntity lapseBlueEntity) {
        RandomSource random = level.random;
        BlockPos centerPos = BlockPos.containing(center);
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        int collected = 0;
        List<LapseBlueBlockDebrisPayload.DebrisBlock> debris = new ArrayList<>();
        ServerPlayer owner = findOwner(level, lapseBlueEntity);
        for (int attempt = 0; attempt < MAXIMUM_BLOCK_ATTEMPTS && collected < MAXIMUM_BLOCKS_PER_TICK; attempt++) {
            // Random point in a sphere, biased toward the center
            double sampleRadius = MAXIMUM_BLOCK_RADIUS * Math.pow(random.nextDouble(), 1.85D);
            double theta = random.nextDouble() * Math.PI * 2.0D;
            // acos of a uniform value in [-1, 1] spreads directions evenly over the sphere instead
            // of crowding them at the poles.
            double phi = Math.acos(2.0D * random.nextDouble() - 1.0D);
            int offsetX = (int) Math.round(Math.sin(phi) * Math.cos(theta) * sampleRadius);
            int offsetY = (int) Math.round(Math.cos(phi) * sampleRadius);
            int offsetZ = (int) Math.round(Math.sin(phi) * Math.sin(theta) * sampleRadius);

            mutable.set(centerPos.getX() + offsetX, centerPos.getY() + offsetY, centerPos.getZ() + offsetZ);
            // Rounding the offsets can push a sample slightly past the radius, so those samples
            // are rejected.
            if (mutable.distToCenterSqr(center.x, center.y, center.z) > MAXIMUM_BLOCK_RADIUS * MAXIMUM_BLOCK_RADIUS)
                continue;

            BlockState state = level.getBlockState(mutable);
            // Air, any block holding fluid, and unbreakable blocks, which report a negative
            // destroy speed, are skipped.
            if (state.isAir() || !state.getFluidState().isEmpty() || state.getDestroySpeed(level, mutable) < 0.0F)
                continue;

            // An immutable copy is taken because mutable is reused on each attempt and the
            // position is stored in debris.
            BlockPos pos = mutable.immutable();
            if (isProtectedShooterFooting(owner, pos))
                continue;

            if (state.hasBlockEntity())
                level.removeBlockEntity(pos);
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            // Each debris entry keeps the block's state from before removal and a random int.
            debris.add(new LapseBlueBlockDebrisPayload.DebrisBlock(pos, state, random.nextInt()));
            collected++;
        }
        // No packet is sent when nothing was removed; clients within 96 blocks of the center
        // receive it.
        if (!debris.isEmpty()) {
            PacketDistributor.sendToPlayersNear(level, null, center.x, center.y, center.z, 96.0D,
                    new LapseBlueBlockDebrisPayload(center, debris));
        }
    }

    /**
     * Returns null when there is no LapseBlueEntity, no stored owner UUID, or that player is not
     * online.
     */
    private static ServerPlayer findOwner(ServerLevel level, LapseBlueEntity lapseBlueEntity) {
        return lapseBlueEntity != null && !lapseBlueEntity.getOwnerUuid().isEmpty()
                ? level.getServer().getPlayerList().getPlayer(lapseBlueEntity.getOwnerUuid().get())
                : null;
    }

    /**
     * Protects the layer just below the owner's feet, across the footprint plus a one-block
     * margin. Example: a box spanning x 10.2 to 10.8 gives foot column 10, so x 9 to 11 are kept.
     * The 0.001 nudges stop a box edge at exactly 11.0 from counting column 11.
     */
    private static boolean isProtectedShooterFooting(ServerPlayer owner, BlockPos pos) {
        if (owner == null)
            return false;

        int footingY = owner.blockPosition().getY() - 1;
        if (pos.getY() != footingY)
            return false;

        int minFootX = (int) Math.floor(owner.getBoundingBox().minX + 0.001D);
        int maxFootX = (int) Math.floor(owner.getBoundingBox().maxX - 0.001D);
        int minFootZ = (int) Math.floor(owner.getBoundingBox().minZ + 0.001D);
        int maxFootZ = (int) Math.floor(owner.getBoundingBox().maxZ - 0.001D);

        return pos.getX() >= minFootX - 1 && pos.getX() <= maxFootX + 1
                && pos.getZ() >= minFootZ - 1 && pos.getZ() <= maxFootZ + 1;
    }

    /**
     * Same spell-type filter as the veil uses, so spell entities never pull one another.
     */
    private static boolean isLimitlessSpell(Entity entity) {
        return entity.getType() == LimitlessModEntities.LAPSE_BLUE.get()
                || entity.getType() == LimitlessModEntities.REVERSAL_RED.get()
                || entity.getType() == LimitlessModEntities.HOLLOW_PURPLE.get()
                || entity.getType() == LimitlessModEntities.DOMAIN_EXPANSION.get();
    }
}
