// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** Hits for ceil(speed x 2) arrow damage and is used up; sticks in blocks and vanishes after 1200 ticks. */
public class Arrow extends Projectile {
    private final double baseDamage = 2.0;

    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        Entity owner = getOwner();
        int damage = (int) Math.ceil(Math.max(0.0, getDeltaMovement().length() * baseDamage));
        if (target.hurt(damageSources().arrow(this, owner != null ? owner : this), damage)) {
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount > 1200) discard();
    }
}
