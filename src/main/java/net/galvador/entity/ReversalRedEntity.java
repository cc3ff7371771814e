/*
 * Drives a server-controlled energy orb that charges in front of a player and is then fired. While
 * charging it tracks the owner's aim and counts chants each tick. Once released it either flies
 * straight until a timeout or, in returning mode, heads out and then curves back to carry one
 * caught entity to the owner for a punch. On its path it damages entities, breaks blocks, and can
 * merge with a maximum-output LapseBlueEntity into a HollowPurpleEntity. The caller must run
 * configureChargingRed before releaseFromCharge, because both need an owner and baseTick discards
 * the entity once the owner is gone. The synced data fields hold the state the client reads;
 * completedChants exists only on the server.
 */
package net.galvador.entity;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.galvador.init.LimitlessModEntities;
import net.galvador.network.BlackFlashServerHandler;
import net.galvador.network.DomainClashServerHandler;
import net.galvador.network.GojoChantServerHandler;
import net.galvador.network.GojoEnergyServerHandler;
import net.galvador.network.InfinityServerHandler;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * A Monster with no AI, no gravity and no physics, so its position and velocity come only from
 * updateRedState each server tick.
 */
public class ReversalRedEntity extends Monster {
	/**
	 * After release, a straight red is discarded once releasedTicks exceeds 70, on its 71st
	 * released tick; returning mode has no timeout here.
	 */
	private static final int RELEASE_TIMEOUT_TICKS = 70;
	/**
	 * A returning red follows the owner's horizontal look up to released tick 10. It then turns
	 * toward the owner over 16 more ticks and is fully homed from tick 26.
	 */
	private static final int RETURN_OUTBOUND_TICKS = 10;
	private static final int RETURN_BLEND_TICKS = 16;
	private static final double START_DISTANCE = 1.42;
	private static final double NORMAL_SPEED = 3.25;
	private static final double MAXIMUM_SPEED = 4.85;
	/**
	 * scaleProgress maps NORMAL_SCALE to 0 and MAXIMUM_SCALE to 1, and impact radius, push
	 * strength and block limit are lerped from that.
	 */
	private static final float NORMAL_SCALE = 0.25f;
	private static final float MAXIMUM_SCALE = 1.55f;
	private static final float MINIMUM_DAMAGE = 30f;
	private static final double MINIMUM_IMPACT_RADIUS = 2.0;
	private static final double MAXIMUM_IMPACT_RADIUS = 4.0;

	/**
	 * Synced entity data, so the public getters return the same values on the client as on the
	 * server.
	 */
	private static final EntityDataAccessor<Float> RED_VISUAL_SCALE = SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Boolean> MAXIMUM_OUTPUT = SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> RELEASED = SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> RETURNING_MODE = SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Integer> RELEASED_TICKS = SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.OPTIONAL_UUID);
	private static final EntityDataAccessor<Optional<UUID>> CAUGHT_ENTITY_UUID = SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.OPTIONAL_UUID);
	private static final EntityDataAccessor<org.joml.Vector3f> RELEASE_DIRECTION = SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.VECTOR3);

	/**
	 * Mirrors OWNER_UUID; getOwnerUuid falls back to it only when the synced value is empty.
	 */
	private UUID ownerUuid;
	/**
	 * Each entity can take damage from one red at most once, because its UUID is added before hurt
	 * is tried, even if that hurt fails.
	 */
	private final Set<UUID> damagedEntities = new HashSet<>();
	/**
	 * Server-only chant count, set while charging and later used for the damage multiplier and the
	 * purple chant count.
	 */
	private int completedChants;

	public ReversalRedEntity(EntityType<ReversalRedEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
		setNoAi(true);
		setNoGravity(true);
		noPhysics = true;
		blocksBuilding = false;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(RED_VISUAL_SCALE, NORMAL_SCALE);
		builder.define(MAXIMUM_OUTPUT, false);
		builder.define(RELEASED, false);
		builder.define(RETURNING_MODE, false);
		builder.define(RELEASED_TICKS, 0);
		builder.define(OWNER_UUID, Optional.<UUID>empty());
		builder.define(CAUGHT_ENTITY_UUID, Optional.<UUID>empty());
		builder.define(RELEASE_DIRECTION, new org.joml.Vector3f(0f, 0f, 1f));
	}

	public float getRedVisualScale() {
		return this.entityData.get(RED_VISUAL_SCALE);
	}

	private void setRedVisualScale(float scale) {
		this.entityData.set(RED_VISUAL_SCALE, scale);
	}

	public boolean isMaximumOutput() {
		return this.entityData.get(MAXIMUM_OUTPUT);
	}

	private void setMaximumOutput(boolean maximumOutput) {
		this.entityData.set(MAXIMUM_OUTPUT, maximumOutput);
	}

	public boolean isReleased() {
		return this.entityData.get(RELEASED);
	}

	public boolean isCharging() {
		return !isReleased();
	}

	public int getReleasedTicks() {
		return this.entityData.get(RELEASED_TICKS);
	}

	private void setReleasedTicks(int ticks) {
		this.entityData.set(RELEASED_TICKS, ticks);
	}

	public Optional<UUID> getOwnerUuid() {
		Optional<UUID> syncedOwner = this.entityData.get(OWNER_UUID);
		if (syncedOwner.isPresent()) {
			return syncedOwner;
		}
		return Optional.ofNullable(this.ownerUuid);
	}

	/**
	 * Returns false for null and whenever no owner is known.
	 */
	public boolean isOwner(Entity entity) {
		return entity != null && getOwnerUuid().map(uuid -> entity.getUUID().equals(uuid)).orElse(false);
	}

	public boolean isReturningMode() {
		return this.entityData.get(RETURNING_MODE);
	}

	public boolean hasCaughtTarget() {
		return this.entityData.get(CAUGHT_ENTITY_UUID).isPresent();
	}

	public int getCompletedChants() {
		return completedChants;
	}

	private float chantDamageMultiplier() {
		return GojoChantServerHandler.damageMultiplier(completedChants);
	}

	/**
	 * Resets the entity to a fresh charging state. Returning mode is forced off when maximumOutput
	 * is true, so the returning branches always move at NORMAL_SPEED.
	 */
	public void configureChargingRed(ServerPlayer owner, boolean maximumOutput, boolean returningMode) {
		setOwner(owner.getUUID());
		setMaximumOutput(maximumOutput);
		this.entityData.set(RELEASED, false);
		this.entityData.set(RETURNING_MODE, returningMode && !maximumOutput);
		this.entityData.set(CAUGHT_ENTITY_UUID, Optional.empty());
		setReleasedTicks(0);
		completedChants = 0;
		this.noPhysics = true;
		setRedVisualScale(maximumOutput ? MAXIMUM_SCALE : NORMAL_SCALE);
		moveToFollowOwner(owner, START_DISTANCE);
	}

	/**
	 * Returning mode fires along the owner's horizontal look; otherwise the full 3D look is used.
	 * The direction is stored in RELEASE_DIRECTION for later ticks.
	 */
	public void releaseFromCharge(ServerPlayer owner) {
		setOwner(owner.getUUID());
		setMaximumOutput(isMaximumOutput());
		this.entityData.set(RELEASED, true);
		setReleasedTicks(0);
		this.noPhysics = true;

		Vec3 direction = isReturningMode() ? horizontalLook(owner, owner.getLookAngle()) : owner.getLookAngle().normalize();
		this.entityData.set(RELEASE_DIRECTION, new org.joml.Vector3f((float) direction.x, (float) direction.y, (float) direction.z));
		// The scale never shrinks at release: it keeps whichever is larger, the chant-grown scale
		// or the base scale.
		setRedVisualScale(Math.max(getRedVisualScale(), isMaximumOutput() ? MAXIMUM_SCALE : NORMAL_SCALE));
		moveToFollowOwner(owner, START_DISTANCE);
		setDeltaMovement(direction.scale(isMaximumOutput() ? MAXIMUM_SPEED : NORMAL_SPEED));
	}

	private void setOwner(UUID ownerUuid) {
		this.ownerUuid = ownerUuid;
		this.entityData.set(OWNER_UUID, Optional.of(ownerUuid));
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
	 * These overrides make the orb ignore pushes, collisions, melee attacks and projectiles.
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

	@Override
	public SoundEvent getHurtSound(DamageSource ds) {
		return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.hurt"));
	}

	@Override
	public SoundEvent getDeathSound() {
		return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.death"));
	}

	@Override
	public void baseTick() {
		super.baseTick();
		updateRedState();
	}

	/**
	 * The order matters: tick counting and timeout first, then the owner lookup, then either the
	 * charging branch or the released flight and impact.
	 */
	private void updateRedState() {
		if (!level().isClientSide() && isReleased()) {
			// Counted only on the server; clients see the value through synced data.
			setReleasedTicks(getReleasedTicks() + 1);
		}

		if (!level().isClientSide() && isReleased() && !isReturningMode() && getReleasedTicks() > RELEASE_TIMEOUT_TICKS) {
			discard();
			return;
		}

		// Everything below runs only on the server.
		if (level().isClientSide() || !(level() instanceof ServerLevel level)) {
			return;
		}
		Optional<UUID> ownerId = getOwnerUuid();
		// Without an owner, or with the owner no longer in the player list, the red is discarded
		// at once.
		if (ownerId.isEmpty()) {
			discard();
			return;
		}
		ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId.get());
		if (owner == null) {
			discard();
			return;
		}

		// Charging: chants advance, the scale eases toward its target, and the orb stays glued in
		// front of the owner.
		if (!isReleased()) {
			completedChants = GojoChantServerHandler.updateChants(owner, tickCount, completedChants, GojoChantServerHandler.RED_CHANTS, -1.0, false);
			updateRedVisualScale(isMaximumOutput() ? MAXIMUM_SCALE : NORMAL_SCALE);
			moveToFollowOwner(owner, START_DISTANCE);
			// Charging particles appear every 10th tick; released particles appear on every even
			// released tick.
			if (tickCount % 10 == 0) {
				level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(1f, 0.06f, 0.04f), 0.78f), getX(), getY() + 0.82, getZ(), 2, 0.2, 0.2, 0.2, 0.012);
			}
			return;
		}

		updateRedVisualScale(isMaximumOutput() ? MAXIMUM_SCALE : NORMAL_SCALE);
		Vec3 direction = releasedDirection(owner);
		Vec3 velocity = direction.scale(redSpeed());
		setDeltaMovement(velocity);
		// With noPhysics set, move does not collide with blocks, so the orb passes through terrain
		// and clears it with breakBlocks instead.
		move(net.minecraft.world.entity.MoverType.SELF, velocity);
		this.hasImpulse = true;

		if (getReleasedTicks() % 2 == 0) {
			level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(1f, 0.06f, 0.04f), 0.62f), getX(), getY() + 0.82, getZ(), isMaximumOutput() ? 2 : 1, 0.12, 0.12, 0.12, 0.006);
		}
		applyReleasedImpact(level, owner, direction);
	}

	/**
	 * Normalizing a near-zero vector yields zero, so an empty stored direction falls back to the
	 * owner's current look.
	 */
	private Vec3 releasedDirection(ServerPlayer owner) {
		if (isReturningMode()) {
			return returningDirection(owner);
		}
		org.joml.Vector3f syncedDirection = this.entityData.get(RELEASE_DIRECTION);
		Vec3 direction = new Vec3(syncedDirection.x(), syncedDirection.y(), syncedDirection.z()).normalize();
		return direction.lengthSqr() < 0.0001 ? owner.getLookAngle().normalize() : direction;
	}

	/**
	 * Stores the blended direction back each tick, so the next tick lerps from an already-turned
	 * vector and the turn compounds. Example: at tick 18, (18-10)/16 = 0.5, and smoothstep gives
	 * 0.5*0.5*(3-1) = 0.5. At tick 14, 0.25 becomes 0.15625.
	 */
	private Vec3 returningDirection(ServerPlayer owner) {
		int ticks = getReleasedTicks();
		Vec3 current = syncedReleaseDirection(owner);
		// Outbound phase: follow the owner's horizontal look before turning back
		if (ticks <= RETURN_OUTBOUND_TICKS) {
			Vec3 guided = horizontalLook(owner, current);
			this.entityData.set(RELEASE_DIRECTION, new org.joml.Vector3f((float) guided.x, (float) guided.y, (float) guided.z));
			return guided;
		}
		// Aims 0.28 below eye height.
		Vec3 homeTarget = owner.getEyePosition().add(0.0, -0.28, 0.0);
		Vec3 homeDirection = homeTarget.subtract(visualCenter()).normalize();
		// When the orb sits exactly on the home target the normalized vector is zero, so it
		// reverses its current heading instead.
		if (homeDirection.lengthSqr() < 0.0001) {
			homeDirection = current.reverse();
		}
		float blend = Mth.clamp((ticks - RETURN_OUTBOUND_TICKS) / (float) RETURN_BLEND_TICKS, 0f, 1f);
		// Smoothstep easing of the turn towards the owner
		blend = blend * blend * (3f - 2f * blend);
		Vec3 direction = current.lerp(homeDirection, blend).normalize();
		if (direction.lengthSqr() < 0.0001) {
			direction = homeDirection;
		}
		this.entityData.set(RELEASE_DIRECTION, new org.joml.Vector3f((float) direction.x, (float) direction.y, (float) direction.z));
		return direction;
	}

	/**
	 * Falls back to the owner's horizontal look, with +Z used if that is vertical too.
	 */
	private Vec3 syncedReleaseDirection(ServerPlayer owner) {
		org.joml.Vector3f syncedDirection = this.entityData.get(RELEASE_DIRECTION);
		Vec3 direction = new Vec3(syncedDirection.x(), syncedDirection.y(), syncedDirection.z()).normalize();
		return direction.lengthSqr() < 0.0001 ? horizontalLook(owner, new Vec3(0.0, 0.0, 1.0)) : direction;
	}

	/**
	 * Drops the vertical part of the look. When the owner looks straight up or down it uses the
	 * fallback's horizontal part, and finally +Z, so the result is always a unit vector in the XZ
	 * plane.
	 */
	private Vec3 horizontalLook(ServerPlayer owner, Vec3 fallback) {
		Vec3 look = owner.getLookAngle();
		Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
		if (horizontal.lengthSqr() > 0.0001) {
			return horizontal.normalize();
		}
		Vec3 fallbackHorizontal = new Vec3(fallback.x, 0.0, fallback.z);
		if (fallbackHorizontal.lengthSqr() > 0.0001) {
			return fallbackHorizontal.normalize();
		}
		return new Vec3(0.0, 0.0, 1.0);
	}

	private double redSpeed() {
		return isMaximumOutput() ? MAXIMUM_SPEED : NORMAL_SPEED;
	}
	/**
	 * Order: a maximum straight red first tries to merge into a purple and skips everything else
	 * if it does. A returning red past its outbound ticks catches and carries a target. All other
	 * cases, including returning reds during outbound ticks, use the area damage branch.
	 */
	private void applyReleasedImpact(ServerLevel level, ServerPlayer owner, Vec3 direction) {
		Vec3 center = visualCenter();
		double radius = impactRadius();
		if (isMaximumOutput() && !isReturningMode() && tryCreateMaximumPurpleNuke(level, owner, center, radius)) {
			return;
		}
		if (isReturningMode() && getReleasedTicks() > RETURN_OUTBOUND_TICKS) {
			captureReturningTarget(level, owner, center, radius);
			moveCaughtTarget(level, owner, center);
			breakBlocks(level, center, radius);
			// The finish distance is one tick of travel plus 1.6, which is 3.25 + 1.6 = 4.85
			// blocks, since returning mode is never maximum output.
			if (center.distanceTo(owner.getEyePosition()) <= redSpeed() + 1.6) {
				finishReturningRed(level, owner);
			}
			return;
		}
		// The base 30 times the chant multiplier is passed through applyOutputDamage once per
		// tick, before any target is checked.
		float damage = GojoEnergyServerHandler.applyOutputDamage(owner, impactDamage() * chantDamageMultiplier(), isMaximumOutput());
		// The AABB is a cube, so the distance check below trims it to a sphere. Example: radius 2
		// gives hitRadius 2.85.
		double hitRadius = radius + 0.85;
		AABB impactBox = new AABB(center, center).inflate(hitRadius);
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, impactBox, entity -> canDamage(owner, entity))) {
			if (target.distanceToSqr(center) > hitRadius * hitRadius) {
				continue;
			}
			if (!damagedEntities.add(target.getUUID())) {
				continue;
			}
			if (target.hurt(level.damageSources().magic(), damage)) {
				DomainClashServerHandler.recordAbilityClashDamage(target, owner.getUUID(), damage);
				// Example: at progress 0, radius 2, strength is 5.0 * 1 = 5.0 with upward 0.24 +
				// 0.25 = 0.49. At progress 1, radius 4, strength is 3.105 * 2 = 6.21.
				double pushStrength = Mth.lerp(scaleProgress(), 5.0, 3.1050000000000004) * (radius / 2.0);
				Vec3 pushDirection = new Vec3(direction.x, 0.0, direction.z);
				// A red moving straight up or down has no horizontal heading, so the push goes
				// away from the centre instead, and +Z is used when the target sits on the centre
				// too.
				if (pushDirection.lengthSqr() < 0.0001) {
					pushDirection = target.position().subtract(center).multiply(1.0, 0.0, 1.0);
				}
				if (pushDirection.lengthSqr() < 0.0001) {
					pushDirection = new Vec3(0.0, 0.0, 1.0);
				}
				pushDirection = pushDirection.normalize();
				target.push(pushDirection.x * pushStrength, 0.24 + pushStrength * 0.05, pushDirection.z * pushStrength);
				target.hasImpulse = true;
			}
		}
		breakBlocks(level, center, radius);
	}

	/**
	 * Only alive, maximum-output blues within redRadius + 4.5 are considered. The blue centre uses
	 * the same lift formula as visualCenter. On contact both orbs are discarded and true tells the
	 * caller to skip damage this tick.
	 */
	private boolean tryCreateMaximumPurpleNuke(ServerLevel level, ServerPlayer owner, Vec3 redCenter, double redRadius) {
		AABB search = new AABB(redCenter, redCenter).inflate(redRadius + 4.5);
		for (LapseBlueEntity blue : level.getEntitiesOfClass(LapseBlueEntity.class, search, entity -> entity.isAlive() && entity.isMaximumOutput())) {
			Vec3 blueCenter = blue.position().add(0.0, 0.82 + Math.max(0.0, 0.72 * blue.getBlueVisualScale() - 0.55), 0.0);
			double collideDistance = redRadius + Math.max(2.0, blue.getBlueVisualScale() * 2.25);
			if (blueCenter.distanceToSqr(redCenter) <= collideDistance * collideDistance) {
				HollowPurpleEntity nuke = new HollowPurpleEntity(LimitlessModEntities.HOLLOW_PURPLE.get(), level);
				// The purple gets at least MAXIMUM_HOLLOW_PURPLE_CHANT_COUNT, or more if the two
				// orbs' chants add up higher.
				nuke.configureNuke(owner, blueCenter, Math.max(GojoChantServerHandler.MAXIMUM_HOLLOW_PURPLE_CHANT_COUNT, completedChants + blue.getCompletedChants()));
				level.addFreshEntity(nuke);
				blue.discard();
				discard();
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds one target at a time and picks the nearest catchable entity within radius + 0.65.
	 * Because of the <=, a later entity at an equal distance replaces an earlier one.
	 */
	private void captureReturningTarget(ServerLevel level, ServerPlayer owner, Vec3 center, double radius) {
		if (caughtTarget(level).isPresent()) {
			return;
		}
		double catchRadius = radius + 0.65;
		AABB box = new AABB(center, center).inflate(catchRadius);
		LivingEntity best = null;
		double bestDistance = catchRadius * catchRadius;
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box, entity -> canCatch(owner, entity))) {
			double distance = target.distanceToSqr(center);
			if (distance <= bestDistance) {
				bestDistance = distance;
				best = target;
			}
		}
		if (best != null) {
			this.entityData.set(CAUGHT_ENTITY_UUID, Optional.of(best.getUUID()));
		}
	}

	/**
	 * Clears the stored UUID when the entity is no longer found or has died, so the red can catch
	 * a new target.
	 */
	private Optional<LivingEntity> caughtTarget(ServerLevel level) {
		Optional<UUID> uuid = this.entityData.get(CAUGHT_ENTITY_UUID);
		if (uuid.isEmpty()) {
			return Optional.empty();
		}
		Entity entity = level.getEntity(uuid.get());
		if (entity instanceof LivingEntity living && living.isAlive()) {
			return Optional.of(living);
		}
		this.entityData.set(CAUGHT_ENTITY_UUID, Optional.empty());
		return Optional.empty();
	}

	/**
	 * Teleports the target so about its mid-height sits on the orb centre and gives it the red's
	 * speed toward the owner. hurtMarked pushes that velocity to the client. A target whose
	 * Infinity turns on is let go.
	 */
	private void moveCaughtTarget(ServerLevel level, ServerPlayer owner, Vec3 center) {
		Optional<LivingEntity> caught = caughtTarget(level);
		if (caught.isEmpty()) {
			return;
		}
		LivingEntity target = caught.get();
		if (InfinityServerHandler.isActive(target)) {
			this.entityData.set(CAUGHT_ENTITY_UUID, Optional.empty());
			return;
		}
		double y = center.y - target.getBbHeight() * 0.45;
		target.teleportTo(center.x, y, center.z);
		Vec3 toOwner = owner.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
		target.setDeltaMovement(toOwner.lengthSqr() > 0.0001 ? toOwner.normalize().scale(redSpeed()) : Vec3.ZERO);
		target.hurtMarked = true;
	}

	/**
	 * Places the caught target just in front of the owner along the horizontal look and lands a
	 * punch based on the owner's attack damage, at least 1. Example: widths 0.6 and 0.6 give 0.6 +
	 * 0.3 + 0.75 - 1.5 = 0.15, which is clamped to 0.65. The red is discarded whether or not
	 * anything was caught.
	 */
	private void finishReturningRed(ServerLevel level, ServerPlayer owner) {
		Optional<LivingEntity> caught = caughtTarget(level);
		if (caught.isPresent()) {
			LivingEntity target = caught.get();
			Vec3 look = horizontalLook(owner, owner.getLookAngle());
			double hitDistance = Math.max(0.65, owner.getBbWidth() + target.getBbWidth() * 0.5 + 0.75 - 1.5);
			Vec3 hitPosition = owner.position().add(look.scale(hitDistance));
			target.teleportTo(hitPosition.x, owner.getY(), hitPosition.z);
			target.setDeltaMovement(Vec3.ZERO);
			target.hurtMarked = true;
			float punchDamage = (float) Math.max(1.0, owner.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE));
			// The 12 is passed on together with the target.
			InfinityServerHandler.ignoreInfinityFor(target, 12);
			owner.swing(InteractionHand.MAIN_HAND, true);
			BlackFlashServerHandler.performSpecialPunch(owner, target, punchDamage, 1.2, 4.0, false);
		}
		discard();
	}

	/**
	 * Excludes entities still in invulnerability frames, the owner, and the other ability entity
	 * types.
	 */
	private boolean canDamage(ServerPlayer owner, LivingEntity entity) {
		return entity.isAlive()
			&& entity.invulnerableTime <= 0
			&& entity != this
			&& entity != owner
			&& !isOwner(entity)
			&& !(entity instanceof LapseBlueEntity)
			&& !(entity instanceof ReversalRedEntity)
			&& !(entity instanceof HollowPurpleEntity)
			&& !(entity instanceof DomainExpansionEntity);
	}

	/**
	 * Unlike canDamage, this ignores invulnerability frames and rejects entities with Infinity
	 * active.
	 */
	private boolean canCatch(ServerPlayer owner, LivingEntity entity) {
		return entity.isAlive()
			&& entity != this
			&& entity != owner
			&& !isOwner(entity)
			&& !InfinityServerHandler.isActive(entity)
			&& !(entity instanceof LapseBlueEntity)
			&& !(entity instanceof ReversalRedEntity)
			&& !(entity instanceof HollowPurpleEntity)
			&& !(entity instanceof DomainExpansionEntity);
	}

	/**
	 * Clears blocks whose centres lie inside the sphere, up to breakLimit per call. The limit runs
	 * from 18 at progress 0 to 110 at progress 1, so on a dense sphere positions later in
	 * betweenClosed order are left standing.
	 */
	private void breakBlocks(ServerLevel level, Vec3 center, double radius) {
		int minX = Mth.floor(center.x - radius);
		int minY = Mth.floor(center.y - radius);
		int minZ = Mth.floor(center.z - radius);
		int maxX = Mth.floor(center.x + radius);
		int maxY = Mth.floor(center.y + radius);
		int maxZ = Mth.floor(center.z + radius);
		double radiusSqr = radius * radius;
		int breakLimit = (int) Mth.lerp(scaleProgress(), 18.0, 110.0);
		int broken = 0;

		for (BlockPos pos : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
			if (broken >= breakLimit) {
				return;
			}
			Vec3 blockCenter = Vec3.atCenterOf(pos);
			if (blockCenter.distanceToSqr(center) > radiusSqr) {
				continue;
			}
			BlockState state = level.getBlockState(pos);
			// Air, liquids and unbreakable blocks, which have a negative destroy speed, are
			// skipped and do not count toward the limit.
			if (state.isAir() || state.liquid() || state.getDestroySpeed(level, pos) < 0f) {
				continue;
			}
			if (removeBlockSilently(level, pos, state)) {
				broken++;
			}
		}
	}

	/**
	 * Uses setBlock rather than destroyBlock, so the block drops no item and plays no break
	 * effects. Only a container's contents are dropped, and that happens before the block entity
	 * is removed.
	 */
	private boolean removeBlockSilently(ServerLevel level, BlockPos pos, BlockState state) {
		BlockEntity blockEntity = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
		if (blockEntity instanceof Container container) {
			Containers.dropContents(level, pos, container);
		}
		if (blockEntity != null) {
			level.removeBlockEntity(pos);
		}
		return level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
	}

	private double impactRadius() {
		return Mth.lerp(scaleProgress(), MINIMUM_IMPACT_RADIUS, MAXIMUM_IMPACT_RADIUS);
	}

	private float impactDamage() {
		return MINIMUM_DAMAGE;
	}

	/**
	 * Example: scale 0.9 gives (0.9 - 0.25) / 1.3 = 0.5. Scales outside the range clamp to 0 or 1.
	 */
	private float scaleProgress() {
		return Mth.clamp((getRedVisualScale() - NORMAL_SCALE) / (MAXIMUM_SCALE - NORMAL_SCALE), 0f, 1f);
	}

	/**
	 * Lifts the centre once the core radius passes 0.55. At scale 0.25 the lift is 0. At 1.55 the
	 * core is 1.116 and the lift 0.566, so the offset is 1.386.
	 */
	private Vec3 visualCenter() {
		float visualScale = Mth.clamp(getRedVisualScale(), 0.03f, 4.0f);
		float coreRadius = 0.72f * visualScale;
		float groundLift = Math.max(0.0f, coreRadius - 0.55f);
		return position().add(0.0, 0.82 + groundLift, 0.0);
	}

	/**
	 * Raycasts from the eye to the point in front of it and backs off 0.45 along the look when a
	 * block is hit. It then subtracts the same 0.82 + lift used by visualCenter, so the visual
	 * centre, not the feet, lands on that point.
	 */
	private void moveToFollowOwner(ServerPlayer owner, double distance) {
		Vec3 look = owner.getLookAngle().normalize();
		Vec3 eye = owner.getEyePosition();
		Vec3 target = eye.add(look.scale(distance));
		ClipContext context = new ClipContext(eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner);
		HitResult hit = owner.level().clip(context);
		Vec3 center = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation().subtract(look.scale(0.45)) : target;
		float visualScale = Mth.clamp(getRedVisualScale(), 0.03f, 4.0f);
		float coreRadius = 0.72f * visualScale;
		float groundLift = Math.max(0.0f, coreRadius - 0.55f);
		moveTo(center.x, center.y - 0.82 - groundLift, center.z, owner.getYRot(), 0.0f);
		setDeltaMovement(Vec3.ZERO);
	}

	private void updateRedVisualScale(float baseScale) {
		setRedVisualScale(GojoChantServerHandler.smoothChantVisualScale(getRedVisualScale(), baseScale, completedChants));
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
		// The spawn predicate always returns false and REPLACE overrides other placement checks,
		// so this entity never spawns on its own.
		event.register(LimitlessModEntities.REVERSAL_RED.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
			(entityType, world, reason, pos, random) -> false, RegisterSpawnPlacementsEvent.Operation.REPLACE);
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.createMobAttributes();
		builder = builder.add(Attributes.MOVEMENT_SPEED, 0.3);
		builder = builder.add(Attributes.MAX_HEALTH, 10);
		builder = builder.add(Attributes.ARMOR, 0.0);
		builder = builder.add(Attributes.ATTACK_DAMAGE, 3.0);
		builder = builder.add(Attributes.FOLLOW_RANGE, 16.0);
		builder = builder.add(Attributes.STEP_HEIGHT, 0.6);
		return builder;
	}
}
