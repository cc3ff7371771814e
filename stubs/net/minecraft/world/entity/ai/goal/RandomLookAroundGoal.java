// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private int lookTime;
    private float relYaw;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override public boolean canUse() { return mob.getRandom().nextFloat() < 0.02F; }
    @Override public boolean canContinueToUse() { return lookTime >= 0; }
    @Override public void start() {
        // The game may look in any direction around the mob; here the head turns at most 60
        // degrees either side of the body.
        relYaw = (mob.getRandom().nextFloat() - 0.5F) * 120.0F;
        lookTime = 20 + mob.getRandom().nextInt(20);
    }
    @Override public void tick() {
        lookTime--;
        mob.setYHeadRot(mob.getYRot() + relYaw);
    }
}
