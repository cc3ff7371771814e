package net.galvador.entity;

import net.galvador.network.DomainClashServerHandler;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Marks the centre of an Infinite Void. DomainClashServerHandler sets it up, keeps its state in
 * persistent data and ACTIVE_DOMAINS, and runs it from tickDomainBarrier. The synced values are
 * what DomainInteriorRenderer needs to draw the dome on clients.
 */
public class DomainExpansionEntity extends Monster {
    private static final EntityDataAccessor<Integer> CLASH_PARTICIPANT_COUNT =
            SynchedEntityData.defineId(DomainExpansionEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SHORT_DOMAIN =
            SynchedEntityData.defineId(DomainExpansionEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> VISUAL_START_TICK =
            SynchedEntityData.defineId(DomainExpansionEntity.class, EntityDataSerializers.INT);

    /**
     * No AI, gravity or physics: the domain stays where completeClash put it.
     */
    public DomainExpansionEntity(EntityType<DomainExpansionEntity> type, Level world) {
        super(type, world);
        this.xpReward = 0;
        this.setNoAi(true);
        this.setNoGravity(true);
        this.noPhysics = true;
        this.blocksBuilding = false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CLASH_PARTICIPANT_COUNT, 1);
        builder.define(SHORT_DOMAIN, false);
        // -1 means not started yet; the client only uses values >= 0.
        builder.define(VISUAL_START_TICK, -1);
    }

    public int getClashParticipantCount() {
        return this.entityData.get(CLASH_PARTICIPANT_COUNT);
    }

    public void setClashParticipantCount(int count) {
        this.entityData.set(CLASH_PARTICIPANT_COUNT, count);
    }

    public boolean isShortDomain() {
        return this.entityData.get(SHORT_DOMAIN);
    }

    public void setShortDomain(boolean shortDomain) {
        this.entityData.set(SHORT_DOMAIN, shortDomain);
    }

    public int getVisualStartTick() {
        return this.entityData.get(VISUAL_START_TICK);
    }

    public void setVisualStartTick(int tick) {
        this.entityData.set(VISUAL_START_TICK, tick);
    }

    @Override
    protected void registerGoals() {
    }

    // Kept in peaceful, where a Monster is discarded before its first tick.
    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    /**
     * These overrides keep the domain out of pushing, collisions, melee and projectile hits.
     */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canCollideWith(Entity entity) {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean skipAttackInteraction(Entity entity) {
        return true;
    }

    @Override
    public boolean canBeHitByProjectile() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    /**
     * The barrier wave, the sure hit, the clash and the close all run from here, once per server
     * tick. Clients only read the synced values.
     */
    @Override
    public void baseTick() {
        super.baseTick();
        this.setDeltaMovement(Vec3.ZERO);
        if (!this.level().isClientSide()) {
            DomainClashServerHandler.tickDomainBarrier(this);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        AttributeSupplier.Builder builder = Mob.createMobAttributes();
        builder = builder.add(Attributes.MOVEMENT_SPEED, 0.3);
        builder = builder.add(Attributes.MAX_HEALTH, 10);
        builder = builder.add(Attributes.ARMOR, 0);
        builder = builder.add(Attributes.ATTACK_DAMAGE, 3);
        builder = builder.add(Attributes.FOLLOW_RANGE, 16);
        builder = builder.add(Attributes.STEP_HEIGHT, 0.6);
        return builder;
    }
}
