/*
 * Implements an orb owned by a server player that is first charged and then released, with each
 * tick driven from baseTick. While charging, it holds 0.85 blocks ahead of the owner's eyes,
 * advances the chant count through GojoChantServerHandler and emits particles every tenth tick.
 * Once released, it eases outward over 60 ticks to 7 blocks, or 12 at maximum output, while
 * growing toward its end scale. It locks in place on arrival or when the owner sneaks. It is
 * discarded once more than 240 ticks have passed since release, or whenever its owner is no longer
 * online. Owner, scale, output flag, release flag and released-tick count are synced to clients,
 * while the lock flag and chant count live only in server fields.
 */
package net.galvador.entity;

import java.util.Optional;
import java.util.UUID;

import net.galvador.init.LimitlessModEntities;
import net.galvador.network.GojoChantServerHandler;
import net.galvador.procedures.LapseBlueOnEntityTickUpdateProcedure;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.joml.Vector3f;

public class LapseBlueEntity extends Monster {
   /**
    * Shared length, in ticks, of the outward travel and of the scale growth after release.
    */
   private static final int TRAVEL_TICKS = 60;
   private static final int RELEASE_TIMEOUT_TICKS = 240;
   private static final double START_DISTANCE = 0.85;
   /**
    * Distances are measured along the owner's look ray from the eye.
    */
   private static final double NORMAL_END_DISTANCE = 7.0;
   private static final double MAXIMUM_END_DISTANCE = 12.0;
   private static final float NORMAL_SCALE = 0.25F;
   /**
    * Equal to NORMAL_SCALE, so a normal release keeps its base size and only maximum output grows,
    * toward 1.75.
    */
   private static final float CHARGE_SCALE = 0.25F;
   private static final float MAXIMUM_END_SCALE = 1.75F;
   private static final EntityDataAccessor<Float> BLUE_VISUAL_SCALE = SynchedEntityData.defineId(LapseBlueEntity.class, EntityDataSerializers.FLOAT);
   private static final EntityDataAccessor<Boolean> MAXIMUM_OUTPUT = SynchedEntityData.defineId(LapseBlueEntity.class, EntityDataSerializers.BOOLEAN);
   private static final EntityDataAccessor<Boolean> RELEASED = SynchedEntityData.defineId(LapseBlueEntity.class, EntityDataSerializers.BOOLEAN);
   private static final EntityDataAccessor<Integer> RELEASED_TICKS = SynchedEntityData.defineId(LapseBlueEntity.class, EntityDataSerializers.INT);
   private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.defineId(LapseBlueEntity.class, EntityDataSerializers.OPTIONAL_UUID);
   private UUID ownerUuid;
   /**
    * Once set, updateBlueState stops moving the orb, so it stays where it is in the world even
    * while the owner moves. It is cleared by configureChargingBlue and by releaseFromCharge.
    */
   private boolean lockedInPlace;
   /**
    * Advanced only while charging. It is kept after release and feeds chantDamageMultiplier and
    * the scale smoothing.
    */
   private int completedChants;

   public LapseBlueEntity(EntityType<LapseBlueEntity> type, Level world) {
      super(type, world);
      this.xpReward = 0;
      // With no AI and no gravity, the position set by moveTo each tick stays put.
      this.setNoAi(true);
      this.setNoGravity(true);
      this.noPhysics = false;
      this.blocksBuilding = false;
   }

   @Override
   protected void defineSynchedData(SynchedEntityData.Builder builder) {
      super.defineSynchedData(builder);
      // Defaults match the 0.25 base scale, not released, no owner.
      builder.define(BLUE_VISUAL_SCALE, NORMAL_SCALE);
      builder.define(MAXIMUM_OUTPUT, false);
      builder.define(RELEASED, false);
      builder.define(RELEASED_TICKS, 0);
      builder.define(OWNER_UUID, Optional.empty());
   }

   public float getBlueVisualScale() {
      return this.entityData.get(BLUE_VISUAL_SCALE);
   }

   public void setBlueVisualScale(float scale) {
      this.entityData.set(BLUE_VISUAL_SCALE, scale);
   }

   public boolean isMaximumOutput() {
      return this.entityData.get(MAXIMUM_OUTPUT);
   }

   public void setMaximumOutput(boolean maximumOutput) {
      this.entityData.set(MAXIMUM_OUTPUT, maximumOutput);
   }

   public boolean isReleased() {
      return this.entityData.get(RELEASED);
   }

   public int getReleasedTicks() {
      return this.entityData.get(RELEASED_TICKS);
   }

   private void setReleasedTicks(int ticks) {
      this.entityData.set(RELEASED_TICKS, ticks);
   }

   /**
    * Puts the orb back into the charging state and places it at the start distance. Call this
    * before its first tick, since an orb without an owner is never moved.
    */
   public void configureChargingBlue(ServerPlayer owner, boolean maximumOutput) {
      this.setOwner(owner.getUUID());
      this.lockedInPlace = false;
      this.setMaximumOutput(maximumOutput);
      this.entityData.set(RELEASED, false);
      this.setReleasedTicks(0);
      this.completedChants = 0;
      this.setBlueVisualScale(CHARGE_SCALE);
      this.moveToFollowOwner(owner, START_DISTANCE);
   }

   /**
    * Restarts the released counter so that travel begins at 0. The scale never drops below 0.25,
    * and completedChants is left as it is.
    */
   public void releaseFromCharge(ServerPlayer owner) {
      this.setOwner(owner.getUUID());
      this.lockedInPlace = false;
      this.entityData.set(RELEASED, true);
      this.setReleasedTicks(0);
      this.setBlueVisualScale(Math.max(this.getBlueVisualScale(), NORMAL_SCALE));
      this.moveToFollowOwner(owner, START_DISTANCE);
   }

   /**
    * Returns false for a null entity or when no owner is known.
    */
   public boolean isOwner(Entity entity) {
      return entity != null && this.getOwnerUuid().map((uuid) -> {
         return entity.getUUID().equals(uuid);
      }).orElse(false);
   }

   public Optional<UUID> getOwnerUuid() {
      Optional<UUID> syncedOwner = this.entityData.get(OWNER_UUID);
      // Prefers the synced value; the field is a fallback, and setOwner always sets both.
      return syncedOwner.isPresent() ? syncedOwner : Optional.ofNullable(this.ownerUuid);
   }

   private void setOwner(UUID ownerUuid) {
      this.ownerUuid = ownerUuid;
      this.entityData.set(OWNER_UUID, Optional.of(ownerUuid));
   }

   public boolean isCharging() {
      return !this.isReleased();
   }

   public int getChargeTicks() {
      // tickCount counts from the entity's creation, not from configureChargingBlue; the result is
      // 0 after release.
      return this.isCharging() ? this.tickCount : 0;
   }

   public int getCompletedChants() {
      return this.completedChants;
   }

   public float chantDamageMultiplier() {
      return GojoChantServerHandler.damageMultiplier(this.completedChants);
   }

   @Override
   protected void registerGoals() {
      super.registerGoals();
      this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, false) {
         protected boolean canPerformAttack(LivingEntity entity) {
            return this.isTimeToAttack() && this.mob.distanceToSqr(entity) < this.mob.getBbWidth() * this.mob.getBbWidth() + entity.getBbWidth() && this.mob.getSensing().hasLineOfSight(entity);
         }
      });
      this.goalSelector.addGoal(2, new RandomStrollGoal(this, 1.0));
      this.targetSelector.addGoal(3, new HurtByTargetGoal(this, new Class[0]));
      this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
      this.goalSelector.addGoal(5, new FloatGoal(this));
   }

   // Kept in peaceful, where a Monster is discarded before its first tick.
   @Override
   protected boolean shouldDespawnInPeaceful() {
      return false;
   }

   @Override
   public Vec3 getPassengerRidingPosition(Entity entity) {
      // Passengers sit 0.35 blocks lower than the default riding point.
      return super.getPassengerRidingPosition(entity).add(0.0, -0.35F, 0.0);
   }

   /**
    * This method and the overrides below keep the orb out of pushing, collisions, attacks and
    * projectile hits.
    */
   public boolean isPushable() {
      return false;
   }

   public boolean canCollideWith(Entity entity) {
      return false;
   }

   public boolean canBeCollidedWith() {
      return false;
   }

   public boolean isAttackable() {
      return false;
   }

   public boolean skipAttackInteraction(Entity entity) {
      return true;
   }

   public boolean canBeHitByProjectile() {
      return false;
   }

   protected void doPush(Entity entity) {
   }

   public SoundEvent getHurtSound(DamageSource ds) {
      return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.hurt"));
   }

   public SoundEvent getDeathSound() {
      return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.death"));
   }

   @Override
   public void baseTick() {
      super.baseTick();
      this.updateBlueState();
      // The procedure runs after the state update, including on the tick in which the orb was
      // discarded.
      LapseBlueOnEntityTickUpdateProcedure.execute(this.level(), this.getX(), this.getY(), this.getZ(), this);
   }

   private void updateBlueState() {
      if (!this.level().isClientSide() && this.isReleased()) {
         // The counter advances on the server only; clients read the synced value.
         this.setReleasedTicks(this.getReleasedTicks() + 1);
      }

      // Because the increment comes first and the test is strict, the orb is discarded on the tick
      // the counter reaches 241.
      if (!this.level().isClientSide() && this.isReleased() && this.getReleasedTicks() > RELEASE_TIMEOUT_TICKS) {
         this.discard();
      } else {
         int releasedTicks = this.getReleasedTicks();
         Optional<UUID> ownerId = this.getOwnerUuid();
         // Client-side orbs and ownerless orbs do nothing further here.
         if (!this.level().isClientSide() && this.level() instanceof ServerLevel level && !ownerId.isEmpty()) {
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId.get());
            if (owner == null) {
               this.discard();
            } else {
               if (!this.isReleased()) {
                  this.completedChants = GojoChantServerHandler.updateChants(owner, this.tickCount, this.completedChants, GojoChantServerHandler.BLUE_CHANTS, 1.0, false);
                  this.updateBlueVisualScale(CHARGE_SCALE);
                  this.moveToFollowOwner(owner, START_DISTANCE);
                  if (this.tickCount % 10 == 0) {
                     level.sendParticles(new DustParticleOptions(new Vector3f(0.08F, 0.42F, 1.0F), 0.72F), this.getX(), this.getY() + 0.82, this.getZ(), 2, 0.18, 0.18, 0.18, 0.01);
                  }

               } else {
                  // Growth is linear in released ticks. At maximum output, tick 30 gives a target
                  // of 1.0, halfway from 0.25 to 1.75, before the chant smoothing is applied.
                  float growth = Mth.clamp((float)releasedTicks / TRAVEL_TICKS, 0.0F, 1.0F);
                  this.updateBlueVisualScale(Mth.lerp(growth, CHARGE_SCALE, this.isMaximumOutput() ? MAXIMUM_END_SCALE : NORMAL_SCALE));
                  // The scale keeps updating while locked, so growth still finishes when the owner
                  // sneaks early.
                  if (this.lockedInPlace) {
                     return;
                  }

                  double targetDistance = this.isMaximumOutput() ? MAXIMUM_END_DISTANCE : NORMAL_END_DISTANCE;
                  // On tick 60 the orb snaps to the full distance once and then stops following.
                  if (releasedTicks >= TRAVEL_TICKS) {
                     this.moveToFollowOwner(owner, targetDistance);
                     this.lockedInPlace = true;
                     return;
                  }

                  // Ease-out travel from the owner's hand to the target distance.
                  float progress = Mth.clamp((float)releasedTicks / TRAVEL_TICKS, 0.0F, 1.0F);
                  // Ease-out. At tick 30, progress 0.5 becomes 0.75, giving 0.85 + 0.75 × 6.15 ≈
                  // 5.46 blocks for a normal release.
                  float movementProgress = 1.0F - (1.0F - progress) * (1.0F - progress);
                  this.moveToFollowOwner(owner, Mth.lerp(movementProgress, START_DISTANCE, targetDistance));
                  if (releasedTicks % 2 == 0) {
                     level.sendParticles(new DustParticleOptions(new Vector3f(0.08F, 0.42F, 1.0F), 0.58F), this.getX(), this.getY() + 0.82, this.getZ(), 1, 0.1, 0.1, 0.1, 0.004);
                  }

                  // Sneaking freezes the orb where it is from the next tick on, before it reaches
                  // full distance.
                  if (owner.isShiftKeyDown()) {
                     this.lockedInPlace = true;
                  }

               }
            }
         }
      }
   }

   private void moveToFollowOwner(ServerPlayer owner, double distance) {
      Vec3 look = owner.getLookAngle().normalize();
      Vec3 eye = owner.getEyePosition();
      // The target lies along the owner's look ray from the eye, at the given distance.
      Vec3 target = eye.add(look.scale(distance));
      // Stop short of any block in the line of sight.
      ClipContext context = new ClipContext(eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner);
      HitResult hit = owner.level().clip(context);
      // On a block hit the orb backs 0.45 blocks off the hit point toward the owner. Fluids are
      // ignored by the clip.
      Vec3 center = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation().subtract(look.scale(0.45)) : target;
      float visualScale = Mth.clamp(this.getBlueVisualScale(), 0.03F, 4.0F);
      float coreRadius = 0.72F * visualScale;
      // Larger orbs are lifted so the core clears the ground. For example, scale 1.75 gives a core
      // radius of 1.26 and a lift of 0.71. The 0.82 offset is the same one the particle code adds
      // back.
      float groundLift = Math.max(0.0F, coreRadius - 0.55F);
      this.moveTo(center.x, center.y - 0.82 - groundLift, center.z, owner.getYRot(), 0.0F);
      // Clearing the velocity keeps the orb exactly at the placed point.
      this.setDeltaMovement(Vec3.ZERO);
   }

   private void updateBlueVisualScale(float baseScale) {
      // The handler moves the current scale toward baseScale, with the chant count passed in as
      // well.
      this.setBlueVisualScale(GojoChantServerHandler.smoothChantVisualScale(this.getBlueVisualScale(), baseScale, this.completedChants));
   }

   public static void init(RegisterSpawnPlacementsEvent event) {
      // The placement predicate always returns false, so natural spawns are rejected. REPLACE
      // overrides any placement registered earlier.
      event.register(LimitlessModEntities.LAPSE_BLUE.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (entityType, world, reason, pos, random) -> {
         return false;
      }, RegisterSpawnPlacementsEvent.Operation.REPLACE);
   }

   public static AttributeSupplier.Builder createAttributes() {
      AttributeSupplier.Builder builder = Mob.createMobAttributes();
      builder = builder.add(Attributes.MOVEMENT_SPEED, 0.3);
      builder = builder.add(Attributes.MAX_HEALTH, 10.0);
      builder = builder.add(Attributes.ARMOR, 0.0);
      builder = builder.add(Attributes.ATTACK_DAMAGE, 3.0);
      builder = builder.add(Attributes.FOLLOW_RANGE, 16.0);
      builder = builder.add(Attributes.STEP_HEIGHT, 0.6);
      return builder;
   }
}
