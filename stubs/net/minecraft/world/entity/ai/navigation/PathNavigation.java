// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Straight-line navigation: feeds the move control the target each tick until close enough. */
public class PathNavigation {
    protected final Mob mob;
    private Entity targetEntity;
    private double x, y, z, speedModifier;
    private boolean active;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * This always returns true and plans no path: the mob walks straight at the point, while the
     * real navigation plans a route around obstacles and returns false if none exists.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.x = x; this.y = y; this.z = z; this.speedModifier = speed;
        active = true;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        targetEntity = entity;
        return true;
    }

    public void stop() { active = false; targetEntity = null; }
    public boolean isDone() { return !active; }

    public void tick() {
        if (!active) return;
        if (targetEntity != null) { x = targetEntity.getX(); y = targetEntity.getY(); z = targetEntity.getZ(); }
        double dx = x - mob.getX(), dz = z - mob.getZ();
        double reach = Math.max(0.5, mob.getBbWidth() * 0.75);
        if (dx * dx + dz * dz < reach * reach && Math.abs(y - mob.getY()) < 1.0) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(x, y, z, speedModifier);
    }
}
