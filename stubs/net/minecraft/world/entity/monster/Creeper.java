// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Swells while its target is within 3 blocks and bursts after 30 ticks, hurting what is near (no block damage). */
public class Creeper extends Monster {
    private int swell, swellDir = -1;
    private final int maxSwell = 30;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false));
        goalSelector.addGoal(5, new RandomStrollGoal(this, 0.8));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    public void setSwellDir(int dir) { swellDir = dir; }

    @Override public boolean doHurtTarget(Entity target) { return true; }

    @Override
    public void tick() {
        LivingEntity target = getTarget();
        // Swelling reverses once the target is 3 blocks off; the real creeper keeps swelling until
        // the target is about 7 blocks off or out of sight.
        if (!level().isClientSide() && !isNoAi() && target != null) setSwellDir(distanceToSqr(target) < 9.0 ? 1 : -1);
        swell = Math.max(0, Math.min(maxSwell, swell + swellDir));
        if (swell >= maxSwell && !level().isClientSide()) {
            explode();
            return;
        }
        super.tick();
    }

    /**
     * Unlike a real explosion, this breaks no blocks and ignores cover.
     */
    private void explode() {
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(6.0), e -> e != this)) {
            double d = Math.sqrt(e.distanceToSqr(this)) / 6.0;
            if (d <= 1.0) e.hurt(damageSources().mobAttack(this), (float) ((1.0 - d) * 42.0 + 1.0));
        }
        discard();
    }
}
