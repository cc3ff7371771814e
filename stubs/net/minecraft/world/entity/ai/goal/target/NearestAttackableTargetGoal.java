// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** Every 10 ticks looks for the nearest living entity of the class within follow range. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final boolean mustSee;
    private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    private boolean valid(LivingEntity e) {
        return e != mob && e.isAlive() && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))
                && (!mustSee || mob.getSensing().hasLineOfSight(e));
    }

    @Override public boolean canUse() {
        // The search runs on a fixed every-tenth tick here, while the real goal rolls a random
        // chance instead, so its searches come at irregular times.
        if (mob.tickCount % 10 != 0) return false;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        found = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range), this::valid)) {
            double d = e.distanceToSqr(mob);
            if (d <= range * range && d < best) { best = d; found = e; }
        }
        return found != null;
    }

    @Override public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        return target != null && target.isAlive() && !(target instanceof Player p && (p.isCreative() || p.isSpectator()))
                && mob.distanceToSqr(target) <= range * range;
    }

    @Override public void start() { mob.setTarget(found); }
    @Override public void stop() { mob.setTarget(null); }
}
