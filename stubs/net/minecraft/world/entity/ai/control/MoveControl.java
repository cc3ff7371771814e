// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Turns the mob toward the wanted position and walks (zza) at speedModifier x MOVEMENT_SPEED. */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected boolean moving;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z; speedModifier = speed;
        moving = true;
    }

    public void tick() {
        if (!moving) {
            mob.setZza(0.0F);
            return;
        }
        moving = false;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7 || speedModifier <= 0) {
            mob.setZza(0.0F);
            return;
        }
        // The body yaw snaps straight to the wanted heading here; the game's MoveControl turns at
        // most 90 degrees per tick.
        mob.setYRot((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setSpeed(speed);
        mob.setZza(speed * 0.5F);
        if (dy > mob.maxUpStep() && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth()) && mob.onGround()) mob.setJumping(true);
        else mob.setJumping(mob.horizontalCollision && mob.onGround());
    }
}
