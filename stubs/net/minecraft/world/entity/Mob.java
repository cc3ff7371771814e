// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/** Goals in two selectors, a target (set through LivingChangeTargetEvent), straight-line navigation. */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected final MoveControl moveControl;
    protected final PathNavigation navigation;
    private final Sensing sensing;
    protected int xpReward;
    private LivingEntity target;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        moveControl = new MoveControl(this);
        navigation = new PathNavigation(this);
        sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    protected void registerGoals() { }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    public MoveControl getMoveControl() { return moveControl; }
    public PathNavigation getNavigation() { return navigation; }
    public Sensing getSensing() { return sensing; }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity newTarget) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, newTarget, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET));
        if (!event.isCanceled()) target = event.getNewAboutToBeSetTarget();
    }

    /** A mob that should despawn in peaceful is discarded while the world is peaceful. */
    @Override
    public void checkDespawn() {
        // Only the peaceful case is handled here; the game's Mob also despawns mobs by their
        // distance from the nearest player.
        if (level() instanceof ServerLevel server && server.getDifficulty() == Difficulty.PEACEFUL && shouldDespawnInPeaceful()) discard();
    }

    protected boolean shouldDespawnInPeaceful() { return false; }

    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    /**
     * Does nothing here, while the game's Mob stores this as an aggressive flag in its synced
     * entity data.
     */
    public void setAggressive(boolean aggressive) { }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        double reach = getBbWidth() * 2.0 * getBbWidth() * 2.0 + entity.getBbWidth();
        return distanceToSqr(entity.getX(), entity.getY(), entity.getZ()) <= reach;
    }

    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Only damage is dealt here; the game's doHurtTarget also knocks the target back by the
        // ATTACK_KNOCKBACK value.
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt) setLastHurtMob(target);
        return hurt;
    }

    @Override
    protected void serverAiStep() {
        if (noAi) return;
        if (target != null && (!target.isAlive() || target.level() != level())) target = null;
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        moveControl.tick();
    }

    /** A mob without AI is not moved by the host (no goals, no travel, no gravity). */
    @Override
    public void aiStep() {
        if (!noAi) {
            super.aiStep();
        }
    }
}
