// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies along its motion (gravity, drag) and reports the first block or entity on its path. */
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    protected boolean inGround;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null) cachedOwner = level().getEntity(ownerUUID);
        return cachedOwner;
    }

    protected boolean canHitEntity(Entity target) {
        if (target.isSpectator() || !target.canBeHitByProjectile()) return false;
        // The owner cannot be hit for the first 5 ticks here, while the real class allows it once
        // the projectile has left the owner's hitbox.
        return target != getOwner() || tickCount > 5;
    }

    @Override protected double getDefaultGravity() { return 0.05; }

    /**
     * The real base class does not fly on its own; movement and hit checks belong to subclasses
     * such as arrows.
     */
    @Override
    public void tick() {
        super.tick();
        if (inGround) return;
        Vec3 v = getDeltaMovement();
        Vec3 from = position(), to = from.add(v);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        Vec3 bestPoint = null;
        AABB sweep = getBoundingBox().expandTowards(v).inflate(1.0);
        for (Entity e : level().getEntities(this, sweep, this::canHitEntity)) {
            var point = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (point.isPresent() && from.distanceToSqr(point.get()) < bestDist) {
                bestDist = from.distanceToSqr(point.get());
                best = e;
                bestPoint = point.get();
            }
        }
        if (best != null) {
            onHitEntity(new EntityHitResult(best, bestPoint));
        } else if (hit.getType() == HitResult.Type.BLOCK) {
            setPos(hit.getLocation().x, hit.getLocation().y, hit.getLocation().z);
            onHitBlock((BlockHitResult) hit);
        }
        if (isRemoved() || inGround) return;
        noPhysics = true;
        move(MoverType.SELF, getDeltaMovement());
        noPhysics = false;
        Vec3 m = getDeltaMovement().scale(0.99);
        setDeltaMovement(m.x, m.y - getGravity(), m.z);
    }

    protected void onHitEntity(EntityHitResult hit) { }

    protected void onHitBlock(BlockHitResult hit) {
        inGround = true;
        setDeltaMovement(Vec3.ZERO);
    }
}
