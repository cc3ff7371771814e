/*
 * Drives a player-owned spell entity through server-ticked phases: charging in front of the owner,
 * a release that first holds at the owner's aim and then flies straight while damaging entities
 * and carving blocks, a cutscene that lifts and pins the owner, and a nuke that grows a blast
 * sphere from a fixed center. The configure and release methods switch phase by writing synced
 * flags and resetting tick counters. updatePurpleState, called from baseTick, then dispatches on
 * those flags in a fixed order: nuke, cutscene, flight timeout, then charge or flight. Scale,
 * flags, counters, aim and centers are synced so the public getters work on clients too. The
 * damagedEntities set is shared by flight and nuke, so any entity is damaged at most once per
 * instance, and chant counts feed both the flight damage multiplier and the visual scale.
 */
package net.galvador.entity;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.galvador.init.LimitlessModEntities;
import net.galvador.network.DomainClashServerHandler;
import net.galvador.network.GojoChantServerHandler;
import net.galvador.network.GojoEnergyServerHandler;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.joml.Vector3f;

/**
 * Extends Monster for the living-entity machinery, but the constructor and overrides below strip
 * AI, gravity, collision, pushing and attacks, so only its own tick logic moves it.
 */
public class HollowPurpleEntity extends Monster {
    /**
     * hasCollidedIntoPurple turns true at released tick 40; together with the combine window
     * below, that covers ticks 40 to 50 while the purple is still held at the owner.
     */
    public static final int COLLIDE_TICKS = 40;
    public static final int PURPLE_VISIBLE_BEFORE_SHOT_TICKS = 10;
    /**
     * Released ticks 1 through 50 keep the purple at the owner's aim point, and straight flight
     * starts on released tick 51.
     */
    public static final int COMBINE_DELAY_TICKS = 50;
    public static final int NUKE_PREVIEW_TICKS = 20;
    /**
     * In nuke mode this length is used twice: released ticks 1 to 20 are a silent lead-in at
     * maximum scale, and the first 20 ticks after that show the pulsing core before the sphere
     * grows.
     */
    public static final int NUKE_CORE_TICKS = 20;
    public static final int NUKE_SPHERE_TICKS = 20;
    /**
     * The blast radius grows over this many ticks after the lead-in, so damage and block breaking
     * run on released ticks 21 to 80; with the end hold, the nuke is discarded at tick 100.
     */
    public static final int NUKE_DAMAGE_TICKS = 60;
    public static final int NUKE_END_HOLD_TICKS = 20;
    /**
     * The owner eases up by CUTSCENE_LIFT_HEIGHT over these ticks and stays pinned through tick
     * 120; the nuke starts at tick 120 + 15 = 135.
     */
    public static final int CUTSCENE_RISE_TICKS = 30;
    public static final int CUTSCENE_ORBIT_TICKS = 120;
    public static final int CUTSCENE_SETTLE_TICKS = 20;
    public static final int CUTSCENE_HOLD_TICKS = 15;
    public static final double CUTSCENE_LIFT_HEIGHT = 4.0;
    /**
     * Flight runs from released tick 51 until the discard on tick 131, which is 80 ticks in all.
     */
    private static final int RELEASE_TIMEOUT_TICKS = 130;
    public static final double NUKE_RADIUS = 25.0;
    private static final double START_DISTANCE = 1.42;
    /**
     * These are blocks moved per tick in flight; over the 80 flight ticks that is 234 blocks at
     * normal output and 349.2 at maximum.
     */
    private static final double NORMAL_SPEED = 2.9250000000000003;
    private static final double MAXIMUM_SPEED = 4.365;
    /**
     * These are the visual scale endpoints: scaleProgress maps 0.25 to 0 and 1.55 to 1, and that
     * value sets the impact radius and the block-break limit.
     */
    private static final float NORMAL_SCALE = 0.25F;
    private static final float MAXIMUM_SCALE = 1.55F;
    private static final double MINIMUM_IMPACT_RADIUS = 2.0;
    private static final double MAXIMUM_IMPACT_RADIUS = 4.0;
    private static final float NUKE_CORE_SCALE = 7.4F;
    private static final float NUKE_SPHERE_SCALE = 9.2F;
    private static final float REGULAR_BASE_DAMAGE = 60.0F;
    private static final float REGULAR_DAMAGE_CAP = 190.0F;
    /**
     * Inside 5 blocks, nuke damage eases from 240 at the center to 190; beyond that, it eases down
     * toward 24 at NUKE_RADIUS.
     */
    private static final double NUKE_SAFE_DISTANCE = 5.0;
    private static final float NUKE_CENTER_DAMAGE = 240.0F;
    private static final float NUKE_SAFE_DISTANCE_DAMAGE = 190.0F;
    private static final float NUKE_EDGE_DAMAGE_FACTOR = 0.1F;
    private static final EntityDataAccessor<Float> PURPLE_VISUAL_SCALE =
            SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> MAXIMUM_OUTPUT =
            SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> RELEASED =
            SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> CUTSCENE_MODE =
            SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> CUTSCENE_TICKS =
            SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RELEASED_TICKS =
            SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Vector3f> RELEASE_DIRECTION =
            SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Boolean> NUKE_MODE =
            SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Vector3f> NUKE_CENTER =
            SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3f> CUTSCENE_BASE =
            SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.VECTOR3);

    /**
     * Holds the owner id on the server; getOwnerUuid falls back to this field only when the synced
     * value is empty.
     */
    private UUID ownerUuid;
    /**
     * Holds every entity this instance has damaged, in flight or in the nuke; it is never cleared,
     * so each target is hit once.
     */
    private final Set<UUID> damagedEntities = new HashSet<>();
    /**
     * Holds the chant count fed to the damage multiplier and the visual scale smoothing: charging
     * ticks replace it, release adds 2, and the cutscene and nuke only raise it.
     */
    private int completedChants;
    /**
     * Holds cutscene chant progress, which is passed back into the chant handler each tick.
     */
    private int maximumChantSteps;
    /**
     * Guards applyFinalPurpleChants so the release bonus is applied only once; configureNuke sets
     * it, so a nuke never receives that bonus.
     */
    private boolean finalChantsApplied;

    /**
     * Turning off AI and gravity lets the server place the entity every tick, and noPhysics lets
     * move() pass through blocks; blocksBuilding false keeps it from obstructing block placement.
     */
    public HollowPurpleEntity(EntityType<HollowPurpleEntity> type, Level world) {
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
        // The defaults match a fresh charging purple at normal scale, and the release direction
        // defaults to +Z so there is a non-zero vector before any aim is stored.
        builder.define(PURPLE_VISUAL_SCALE, NORMAL_SCALE);
        builder.define(MAXIMUM_OUTPUT, false);
        builder.define(RELEASED, false);
        builder.define(CUTSCENE_MODE, false);
        builder.define(CUTSCENE_TICKS, 0);
        builder.define(RELEASED_TICKS, 0);
        builder.define(OWNER_UUID, Optional.empty());
        builder.define(RELEASE_DIRECTION, new Vector3f(0.0F, 0.0F, 1.0F));
        builder.define(NUKE_MODE, false);
        builder.define(NUKE_CENTER, new Vector3f(0.0F, 0.0F, 0.0F));
        builder.define(CUTSCENE_BASE, new Vector3f(0.0F, 0.0F, 0.0F));
    }

    public float getPurpleVisualScale() {
        return this.entityData.get(PURPLE_VISUAL_SCALE);
    }

    private void setPurpleVisualScale(float scale) {
        this.entityData.set(PURPLE_VISUAL_SCALE, scale);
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

    /**
     * Nuke mode counts as released, so a nuke never reports charging, and a cutscene doesn't
     * either.
     */
    public boolean isCharging() {
        return !this.isReleased() && !this.isCutsceneMode();
    }

    public int getReleasedTicks() {
        return this.entityData.get(RELEASED_TICKS);
    }

    public boolean isCombining() {
        // This is true for released ticks 0 to 50, while the purple is held at the owner before
        // flight.
        return this.isReleased() && this.getReleasedTicks() <= COMBINE_DELAY_TICKS;
    }

    public boolean hasCollidedIntoPurple() {
        return this.isReleased() && this.getReleasedTicks() >= COLLIDE_TICKS;
    }

    public boolean isNukeMode() {
        return this.entityData.get(NUKE_MODE);
    }

    public boolean isCutsceneMode() {
        return this.entityData.get(CUTSCENE_MODE);
    }

    public int getCutsceneTicks() {
        return this.entityData.get(CUTSCENE_TICKS);
    }

    public Vec3 getCutsceneBase() {
        Vector3f base = this.entityData.get(CUTSCENE_BASE);
        return new Vec3(base.x(), base.y(), base.z());
    }

    public Vec3 getNukeVisualCenter() {
        Vector3f center = this.entityData.get(NUKE_CENTER);
        return new Vec3(center.x(), center.y(), center.z());
    }

    /**
     * This mirrors the server's nuke schedule by counting age from the end of the 20-tick lead-in,
     * and partialTick adds the fraction of a tick for smooth values. Age stays 0 through released
     * tick 20.
     */
    public float getNukeAge(float partialTick) {
        return Math.max(0.0F, this.getReleasedTicks() + partialTick - NUKE_CORE_TICKS);
    }

    /**
     * This is true once age passes 20, that is released ticks above 40, which is where
     * nukeVisualScale starts growing from the core toward the sphere size.
     */
    public boolean isNukePhysicalSpherePhase(float partialTick) {
        float age = this.getNukeAge(partialTick);
        return this.isNukeMode() && age > NUKE_CORE_TICKS;
    }

    /**
     * At released tick 50, for example, age is 30, so the progress is (30 - 20) / 20 = 0.5.
     */
    public float getNukeSphereProgress(float partialTick) {
        float age = this.getNukeAge(partialTick);
        return Mth.clamp((age - NUKE_CORE_TICKS) / NUKE_SPHERE_TICKS, 0.0F, 1.0F);
    }

    /**
     * Returns the linear share of the 60-tick damage window; the server eases this value with
     * smoothstep before turning it into a radius.
     */
    public float getNukeDamageProgress(float partialTick) {
        return Mth.clamp(this.getNukeAge(partialTick) / NUKE_DAMAGE_TICKS, 0.0F, 1.0F);
    }

    private void setReleasedTicks(int ticks) {
        this.entityData.set(RELEASED_TICKS, ticks);
    }

    /**
     * The synced value is preferred, and the plain field is the fallback when it is empty.
     */
    public Optional<UUID> getOwnerUuid() {
        Optional<UUID> syncedOwner = this.entityData.get(OWNER_UUID);
        if (syncedOwner.isPresent()) {
            return syncedOwner;
        }

        return Optional.ofNullable(this.ownerUuid);
    }

    /**
     * Returns false for a null entity, and an instance without a known owner id matches nobody.
     */
    public boolean isOwner(Entity entity) {
        return entity != null && this.getOwnerUuid().map(uuid -> entity.getUUID().equals(uuid)).orElse(false);
    }

    /**
     * Resets every phase flag, counter and chant state so a reused instance starts charging from
     * zero. It then sizes the purple by output and places it at the owner's aim point.
     */
    public void configureChargingPurple(ServerPlayer owner, boolean maximumOutput) {
        this.setOwner(owner.getUUID());
        this.setMaximumOutput(maximumOutput);
        this.entityData.set(RELEASED, false);
        this.entityData.set(NUKE_MODE, false);
        this.entityData.set(CUTSCENE_MODE, false);
        this.entityData.set(CUTSCENE_TICKS, 0);
        this.setReleasedTicks(0);
        this.completedChants = 0;
        this.maximumChantSteps = 0;
        this.finalChantsApplied = false;
        this.noPhysics = true;
        this.setPurpleVisualScale(maximumOutput ? MAXIMUM_SCALE : NORMAL_SCALE);
        this.moveToFollowOwner(owner, START_DISTANCE);
    }

    /**
     * Order matters here: the final chant bonus is added before the tick counter resets, and the
     * aim is stored from the owner's look. The scale never drops below the output's base size, and
     * velocity is set after moveToFollowOwner because that call zeroes motion.
     */
    public void releaseFromCharge(ServerPlayer owner) {
        this.setOwner(owner.getUUID());
        this.entityData.set(RELEASED, true);
        this.entityData.set(NUKE_MODE, false);
        this.entityData.set(CUTSCENE_MODE, false);
        this.applyFinalPurpleChants(owner);
        this.setReleasedTicks(0);
        this.noPhysics = true;
        Vec3 direction = this.updateReleaseDirection(owner);
        this.setPurpleVisualScale(Math.max(this.getPurpleVisualScale(), this.isMaximumOutput() ? MAXIMUM_SCALE : NORMAL_SCALE));
        this.moveToFollowOwner(owner, START_DISTANCE);
        this.setDeltaMovement(direction.scale(this.releaseSpeed()));
    }

    /**
     * Anchors the cutscene at the owner's position; that base drives both the owner's lift and the
     * purple's height until configureNuke takes over.
     */
    public void configureCutscene(ServerPlayer owner) {
        this.setOwner(owner.getUUID());
        this.setMaximumOutput(true);
        this.entityData.set(RELEASED, false);
        this.entityData.set(NUKE_MODE, false);
        this.entityData.set(CUTSCENE_MODE, true);
        this.entityData.set(CUTSCENE_TICKS, 0);
        Vec3 base = owner.position();
        this.entityData.set(CUTSCENE_BASE, new Vector3f((float) base.x, (float) base.y, (float) base.z));
        this.setReleasedTicks(0);
        this.completedChants = 0;
        this.maximumChantSteps = 0;
        this.finalChantsApplied = false;
        this.noPhysics = true;
        this.setPurpleVisualScale(MAXIMUM_SCALE);
        this.moveTo(base.x, base.y, base.z, owner.getYRot(), 0.0F);
        this.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Passing the current count makes the Math.max in the overload below leave completedChants
     * unchanged.
     */
    public void configureNuke(ServerPlayer owner, Vec3 center) {
        this.configureNuke(owner, center, this.completedChants);
    }

    public void configureNuke(ServerPlayer owner, Vec3 center, int chantBonusCount) {
        this.setOwner(owner.getUUID());
        this.setMaximumOutput(true);
        this.entityData.set(RELEASED, true);
        this.entityData.set(NUKE_MODE, true);
        this.entityData.set(NUKE_CENTER, new Vector3f((float) center.x, (float) center.y, (float) center.z));
        this.setReleasedTicks(0);
        // Only raises the count, so chants gathered before the nuke are kept.
        this.completedChants = Math.max(this.completedChants, chantBonusCount);
        this.finalChantsApplied = true;
        this.noPhysics = true;
        // The entity is lowered by the offset for scale 1.4, which is 0.82 + (1.008 - 0.55) =
        // 1.278, so its visual center sits on center; damage itself uses the synced NUKE_CENTER.
        this.setPurpleVisualScale(1.4F);
        this.moveTo(center.x, center.y - visualYOffset(1.4F), center.z, owner.getYRot(), 0.0F);
        this.setDeltaMovement(Vec3.ZERO);
    }

    public int getCompletedChants() {
        return this.completedChants;
    }

    /**
     * Scales only flight impact damage, since nuke damage depends on distance alone.
     */
    private float chantDamageMultiplier() {
        return GojoChantServerHandler.damageMultiplier(this.completedChants);
    }

    /**
     * Runs at most once per instance: it spawns the final chant through the handler and adds 2 to
     * completedChants, which raises the flight damage multiplier.
     */
    private void applyFinalPurpleChants(ServerPlayer owner) {
        if (this.finalChantsApplied) {
            return;
        }

        GojoChantServerHandler.spawnHollowPurpleFinal(owner);
        this.completedChants += 2;
        this.finalChantsApplied = true;
    }

    /**
     * Writes both copies so the field and the synced value always agree.
     */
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

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canCollideWith(Entity entity) {
        // Together with canBeCollidedWith, this means it never blocks or is blocked by other
        // entities.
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

    /**
     * Returning true makes attacks on it do nothing, in line with isAttackable returning false.
     */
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
    public SoundEvent getHurtSound(DamageSource damageSource) {
        // Looks up the generic hurt sound by its id in the sound registry on each call.
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.hurt"));
    }

    @Override
    public SoundEvent getDeathSound() {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.death"));
    }

    @Override
    public void baseTick() {
        super.baseTick();
        // Runs on both sides, but the purple logic only acts on the server.
        this.updatePurpleState();
    }

    private void updatePurpleState() {
        // Released ticks advance before any branch, so the first tick after release or after
        // configureNuke sees 1.
        if (!this.level().isClientSide() && this.isReleased()) {
            this.setReleasedTicks(this.getReleasedTicks() + 1);
        }

        // Nuke is checked before cutscene because configureNuke leaves CUTSCENE_MODE set; with the
        // order reversed, the cutscene branch would keep running.
        if (!this.level().isClientSide() && this.isNukeMode() && this.level() instanceof ServerLevel nukeLevel) {
            this.updateNukeState(nukeLevel);
            return;
        }

        if (!this.level().isClientSide() && this.isCutsceneMode() && this.level() instanceof ServerLevel cutsceneLevel) {
            this.updateCutsceneState(cutsceneLevel);
            return;
        }

        // Flight ends on released tick 131, and this check is never reached in nuke or cutscene
        // mode because of the returns above.
        if (!this.level().isClientSide() && this.isReleased() && this.getReleasedTicks() > RELEASE_TIMEOUT_TICKS) {
            this.discard();
            return;
        }

        if (!this.level().isClientSide() && this.level() instanceof ServerLevel serverLevel) {
            Optional<UUID> ownerId = this.getOwnerUuid();
            // A missing or offline owner ends the purple during both charging and flight.
            if (ownerId.isEmpty()) {
                this.discard();
                return;
            }

            ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(ownerId.get());
            if (owner == null) {
                this.discard();
                return;
            }

            // While charging, the chant handler returns the new count each tick, the scale eases
            // toward the output's base, the purple follows the aim point, and a few dust particles
            // appear every 10 ticks.
            if (!this.isReleased()) {
                this.completedChants = GojoChantServerHandler.updateChants(
                        owner,
                        this.tickCount,
                        this.completedChants,
                        GojoChantServerHandler.PURPLE_CHANTS,
                        1.0,
                        true
                );
                this.updatePurpleVisualScale(this.isMaximumOutput() ? MAXIMUM_SCALE : NORMAL_SCALE);
                this.moveToFollowOwner(owner, START_DISTANCE);
                if (this.tickCount % 10 == 0) {
                    serverLevel.sendParticles(
                            new DustParticleOptions(new Vector3f(0.62F, 0.12F, 0.95F), 0.82F),
                            this.getX(),
                            this.getY() + 0.82,
                            this.getZ(),
                            3,
                            0.23,
                            0.23,
                            0.23,
                            0.014
                    );
                }
                return;
            }

            this.updatePurpleVisualScale(this.isMaximumOutput() ? MAXIMUM_SCALE : NORMAL_SCALE);
            // During the combine window the aim is re-read every tick, so the direction stored at
            // released tick 50 steers the whole flight.
            if (this.isCombining()) {
                this.updateReleaseDirection(owner);
                this.moveToFollowOwner(owner, START_DISTANCE);
                return;
            }

            // After combining, the direction comes from the stored value, so turning the camera no
            // longer steers the purple.
            Vec3 direction = this.releaseDirection(owner);
            Vec3 velocity = direction.scale(this.releaseSpeed());
            this.setDeltaMovement(velocity);
            // With noPhysics set, this move passes through blocks; hasImpulse marks the velocity
            // change to be sent to clients.
            this.move(MoverType.SELF, velocity);
            this.hasImpulse = true;
            if (this.getReleasedTicks() % 2 == 0) {
                serverLevel.sendParticles(
                        new DustParticleOptions(new Vector3f(0.62F, 0.12F, 0.95F), 0.7F),
                        this.getX(),
                        this.getY() + 0.82,
                        this.getZ(),
                        this.isMaximumOutput() ? 3 : 2,
                        0.15,
                        0.15,
                        0.15,
                        0.008
                );
            }
            // Impact runs after the move, so damage and block breaking use the new position.
            this.applyReleasedImpact(serverLevel, owner, direction);
        }
    }

    private void updateCutsceneState(ServerLevel level) {
        // Cutscene ticks advance even on the tick where a missing owner then causes a discard.
        int ticks = this.getCutsceneTicks() + 1;
        this.entityData.set(CUTSCENE_TICKS, ticks);

        Optional<UUID> ownerId = this.getOwnerUuid();
        if (ownerId.isEmpty()) {
            this.discard();
            return;
        }

        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId.get());
        if (owner == null) {
            this.discard();
            return;
        }

        Vec3 base = this.getCutsceneBase();
        // The rise uses smoothstep: at tick 15 the linear value 0.5 stays 0.5, lifting the owner 2
        // blocks, and from tick 30 on the owner is 4 blocks up.
        float rise = Mth.clamp(ticks / (float) CUTSCENE_RISE_TICKS, 0.0F, 1.0F);
        rise = rise * rise * (3.0F - 2.0F * rise);
        double y = base.y + rise * CUTSCENE_LIFT_HEIGHT;

        // Through tick 120 the owner is teleported back to the lifted point every tick with motion
        // zeroed. Resetting fall distance keeps the lift from counting as a fall.
        if (ticks <= CUTSCENE_ORBIT_TICKS) {
            owner.teleportTo(level, base.x, y, base.z, owner.getYRot(), owner.getXRot());
            owner.setDeltaMovement(Vec3.ZERO);
            owner.fallDistance = 0.0F;
        }

        // completedChants only rises from the cutscene's step count.
        this.maximumChantSteps = GojoChantServerHandler.updateMaximumHollowPurpleChants(owner, ticks, this.maximumChantSteps);
        this.completedChants = Math.max(this.completedChants, this.maximumChantSteps);
        this.updatePurpleVisualScale(MAXIMUM_SCALE);

        float visualScale = Mth.clamp(this.getPurpleVisualScale(), 0.03F, 4.0F);
        // Holds the visual center 6 blocks above the base, 2 above the lifted owner, which is the
        // same point later passed to configureNuke.
        double purpleY = base.y + CUTSCENE_LIFT_HEIGHT + 2.0 - visualYOffset(visualScale);
        this.moveTo(base.x, purpleY, base.z, owner.getYRot(), 0.0F);
        this.setDeltaMovement(Vec3.ZERO);

        // At tick 135 the cutscene hands off to the nuke with at least the maximum chant count,
        // and from the next tick the nuke branch runs instead.
        if (ticks >= CUTSCENE_ORBIT_TICKS + CUTSCENE_HOLD_TICKS) {
            Vec3 nukeCenter = base.add(0.0, CUTSCENE_LIFT_HEIGHT + 2.0, 0.0);
            this.configureNuke(
                    owner,
                    nukeCenter,
                    Math.max(this.completedChants, GojoChantServerHandler.MAXIMUM_HOLLOW_PURPLE_CHANT_COUNT)
            );
        }
    }

    private void updateNukeState(ServerLevel level) {
        // updatePurpleState has already advanced the released ticks; the scale follows the nuke
        // timeline and motion stays zero.
        int ticks = this.getReleasedTicks();
        this.setPurpleVisualScale(this.nukeVisualScale(ticks));
        this.setDeltaMovement(Vec3.ZERO);
        // The owner may be offline here; damage still lands, and only the clash record needs the
        // owner.
        ServerPlayer owner = this.getOwnerUuid()
                .flatMap(uuid -> Optional.ofNullable(level.getServer().getPlayerList().getPlayer(uuid)))
                .orElse(null);
        Vec3 center = this.visualCenter();

        // Released ticks 1 to 20 are the silent lead-in at maximum scale.
        if (ticks <= NUKE_CORE_TICKS) {
            return;
        }

        // The sounds and dust burst fire only once, on the first tick after the lead-in.
        if (ticks == NUKE_CORE_TICKS + 1) {
            level.playSound(
                    null,
                    BlockPos.containing(center),
                    SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS,
                    4.0F,
                    0.58F
            );
            level.playSound(
                    null,
                    BlockPos.containing(center),
                    SoundEvents.WARDEN_SONIC_BOOM,
                    SoundSource.PLAYERS,
                    2.2F,
                    0.72F
            );
            level.sendParticles(
                    new DustParticleOptions(new Vector3f(0.72F, 0.3F, 1.0F), 1.4F),
                    center.x,
                    center.y,
                    center.z,
                    28,
                    1.1,
                    1.1,
                    1.1,
                    0.08
            );
        }

        // The blast radius grows each tick; blocks are only broken in the shell between the previous and current radius.
        float damageProgress = Mth.clamp((ticks - NUKE_CORE_TICKS) / (float) NUKE_DAMAGE_TICKS, 0.0F, 1.0F);
        // Smoothstep runs over the 60-tick window: at released tick 35 the progress is 0.25, eased
        // to 0.15625, giving a radius of about 3.9. At tick 50, progress 0.5 gives a radius of
        // 12.5.
        float eased = damageProgress * damageProgress * (3.0F - 2.0F * damageProgress);
        double currentRadius = NUKE_RADIUS * eased;
        // The same curve one tick earlier gives the inner edge of this tick's shell.
        double previousProgress = Mth.clamp((ticks - NUKE_CORE_TICKS - 1) / (float) NUKE_DAMAGE_TICKS, 0.0F, 1.0F);
        double previousEased = previousProgress * previousProgress * (3.0 - 2.0 * previousProgress);
        double previousRadius = NUKE_RADIUS * previousEased;

        if (ticks <= NUKE_CORE_TICKS + NUKE_DAMAGE_TICKS) {
            // Targets are filtered by the box first and then by true distance, and in nuke mode
            // canDamage ignores invulnerability frames.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(currentRadius), entity -> this.canDamage(owner, entity))) {
                double distanceSqr = target.distanceToSqr(center);
                if (distanceSqr > currentRadius * currentRadius) {
                    continue;
                }

                // add returns false for a UUID that was already hit, so each target is damaged
                // once as the wave passes.
                if (!this.damagedEntities.add(target.getUUID())) {
                    continue;
                }

                double distance = Math.sqrt(distanceSqr);
                float damage = this.nukeDamageAtDistance(distance);
                // Clearing invulnerability frames stops a recent hit from elsewhere from
                // swallowing this one.
                target.invulnerableTime = 0;
                if (target.hurt(level.damageSources().generic(), damage) && owner != null) {
                    DomainClashServerHandler.recordAbilityClashDamage(target, owner.getUUID(), damage);
                }
            }

            this.breakNukeWave(level, center, previousRadius, currentRadius);
        }

        // The nuke is discarded at released tick 100, after a 20-tick hold at full size.
        if (ticks >= NUKE_CORE_TICKS + NUKE_DAMAGE_TICKS + NUKE_END_HOLD_TICKS) {
            this.discard();
        }
    }

    /**
     * For example, released tick 50 is nukeTicks 30, with progress 0.5 eased to 0.5, so the scale
     * is 8.3 plus a small pulse.
     */
    private float nukeVisualScale(int ticks) {
        if (ticks <= NUKE_CORE_TICKS) {
            return MAXIMUM_SCALE;
        }

        int nukeTicks = ticks - NUKE_CORE_TICKS;
        float corePulse = Mth.sin(nukeTicks * 0.32F) * 0.2F;
        // For nukeTicks 1 to 20 the scale pulses around 7.4 by up to 0.2.
        if (nukeTicks <= NUKE_CORE_TICKS) {
            return NUKE_CORE_SCALE + corePulse;
        }

        // Grows from the core size to the sphere size.
        float sphereProgress = Mth.clamp((nukeTicks - NUKE_CORE_TICKS) / (float) NUKE_SPHERE_TICKS, 0.0F, 1.0F);
        float eased = sphereProgress * sphereProgress * (3.0F - 2.0F * sphereProgress);
        return Mth.lerp(eased, NUKE_CORE_SCALE, NUKE_SPHERE_SCALE) + Mth.sin(nukeTicks * 0.48F) * 0.16F;
    }

    /**
     * Falls back to the owner's look only if the stored vector normalizes to zero.
     */
    private Vec3 releaseDirection(ServerPlayer owner) {
        Vector3f syncedDirection = this.entityData.get(RELEASE_DIRECTION);
        Vec3 direction = new Vec3(syncedDirection.x(), syncedDirection.y(), syncedDirection.z()).normalize();
        return direction.lengthSqr() < 0.0001 ? owner.getLookAngle().normalize() : direction;
    }

    /**
     * Stores the owner's look, and a zero look falls back to +Z, so the stored vector is never
     * zero.
     */
    private Vec3 updateReleaseDirection(ServerPlayer owner) {
        Vec3 direction = owner.getLookAngle().normalize();
        if (direction.lengthSqr() < 0.0001) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }

        this.entityData.set(RELEASE_DIRECTION, new Vector3f((float) direction.x, (float) direction.y, (float) direction.z));
        return direction;
    }

    private double releaseSpeed() {
        return this.isMaximumOutput() ? MAXIMUM_SPEED : NORMAL_SPEED;
    }

    /**
     * Damage per target is 60 times the chant multiplier, passed through the energy handler with
     * the output flag, then capped at 190.
     */
    private void applyReleasedImpact(ServerLevel level, ServerPlayer owner, Vec3 direction) {
        Vec3 center = this.visualCenter();
        double radius = this.impactRadius();
        AABB impactBox = new AABB(center, center).inflate(radius);

        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, impactBox, entity -> this.canDamage(owner, entity))) {
            if (target.distanceToSqr(center) > radius * radius) {
                continue;
            }

            // The UUID is recorded before hurt, so a target whose hurt call returns false is not
            // tried again by this instance.
            if (!this.damagedEntities.add(target.getUUID())) {
                continue;
            }

            float damage = GojoEnergyServerHandler.applyOutputDamage(owner, this.impactDamage() * this.chantDamageMultiplier(), this.isMaximumOutput());
            damage = Math.min(damage, REGULAR_DAMAGE_CAP);

            if (!target.hurt(level.damageSources().generic(), damage)) {
                continue;
            }

            DomainClashServerHandler.recordAbilityClashDamage(target, owner.getUUID(), damage);
        }

        // Blocks in the impact sphere are cleared on every flight tick, which carves a tunnel
        // along the path.
        this.breakBlocks(level, center, radius);
    }

    /**
     * In flight, targets with invulnerability frames fail this filter without being recorded, so
     * they can be hit on a later tick once the frames run out. The owner and any purple, blue, red
     * or domain entity are never targets.
     */
    private boolean canDamage(ServerPlayer owner, LivingEntity entity) {
        return entity.isAlive()
                && (this.isNukeMode() || entity.invulnerableTime <= 0)
                && entity != this
                && entity != owner
                && !this.isOwner(entity)
                && !(entity instanceof LapseBlueEntity)
                && !(entity instanceof ReversalRedEntity)
                && !(entity instanceof HollowPurpleEntity)
                && !(entity instanceof DomainExpansionEntity);
    }

    /**
     * Walks the sphere's bounding cube in order and stops after breakLimit removals. Outside nuke
     * mode the limit runs from 42 at normal scale to 180 at maximum; scale 0.9, for example, gives
     * 111.
     */
    private void breakBlocks(ServerLevel level, Vec3 center, double radius) {
        int minX = Mth.floor(center.x - radius);
        int minY = Mth.floor(center.y - radius);
        int minZ = Mth.floor(center.z - radius);
        int maxX = Mth.floor(center.x + radius);
        int maxY = Mth.floor(center.y + radius);
        int maxZ = Mth.floor(center.z + radius);
        double radiusSqr = radius * radius;
        int breakLimit = this.isNukeMode() ? 9000 : (int) Mth.lerp(this.scaleProgress(), 42.0, 180.0);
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
            // Air and blocks with negative destroy speed are skipped, but a block holding fluid is
            // removed whatever its hardness.
            if (state.isAir() || (state.getFluidState().isEmpty() && state.getDestroySpeed(level, pos) < 0.0F)) {
                continue;
            }

            if (this.removeBlockSilently(level, pos, state)) {
                broken++;
            }
        }
    }

    private void breakNukeWave(ServerLevel level, Vec3 center, double previousRadius, double currentRadius) {
        // Skips the first damage tick, where the radius is only about 0.02.
        if (currentRadius <= 0.05) {
            return;
        }

        int minX = Mth.floor(center.x - currentRadius);
        int minY = Mth.floor(center.y - currentRadius);
        int minZ = Mth.floor(center.z - currentRadius);
        int maxX = Mth.floor(center.x + currentRadius);
        int maxY = Mth.floor(center.y + currentRadius);
        int maxZ = Mth.floor(center.z + currentRadius);
        double currentSqr = currentRadius * currentRadius;
        // The inner edge sits 1.35 blocks inside last tick's radius, so the shells overlap and
        // blocks near the old edge are revisited. For example, a previous radius of 12.5 and a
        // current one of 13.1 clear block centers between 11.15 and 13.1.
        double previousSqr = Math.max(0.0, previousRadius - 1.35) * Math.max(0.0, previousRadius - 1.35);
        int broken = 0;
        int breakLimit = 1800;

        for (BlockPos pos : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            if (broken >= breakLimit) {
                return;
            }

            Vec3 blockCenter = Vec3.atCenterOf(pos);
            double distanceSqr = blockCenter.distanceToSqr(center);
            if (distanceSqr > currentSqr || distanceSqr < previousSqr) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            if (state.isAir() || (state.getFluidState().isEmpty() && state.getDestroySpeed(level, pos) < 0.0F)) {
                continue;
            }

            if (this.removeBlockSilently(level, pos, state)) {
                broken++;
            }
        }
    }

    /**
     * Drops container contents before removing the block entity, then sets air with flags 3, which
     * update neighbours and sync clients. The block itself drops nothing and plays no break
     * effects.
     */
    private boolean removeBlockSilently(ServerLevel level, BlockPos pos, BlockState state) {
        BlockEntity blockEntity = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
        if (blockEntity instanceof Container container) {
            Containers.dropContents(level, pos, container);
        }

        if (blockEntity != null) {
            level.removeBlockEntity(pos);
        }

        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * The radius runs from 2 at normal scale to 4 at maximum, and scale 0.9 gives 3.
     */
    private double impactRadius() {
        return Mth.lerp(this.scaleProgress(), MINIMUM_IMPACT_RADIUS, MAXIMUM_IMPACT_RADIUS);
    }

    private float impactDamage() {
        return REGULAR_BASE_DAMAGE;
    }

    /**
     * Both halves use smoothstep, so the falloff is gentle at each end: 2.5 blocks out gives 215,
     * 15 blocks gives 107 and 25 blocks gives 24.
     */
    private float nukeDamageAtDistance(double distance) {
        if (distance < NUKE_SAFE_DISTANCE) {
            float progress = (float) Mth.clamp(distance / NUKE_SAFE_DISTANCE, 0.0, 1.0);
            float eased = progress * progress * (3.0F - 2.0F * progress);
            return Mth.lerp(eased, NUKE_CENTER_DAMAGE, NUKE_SAFE_DISTANCE_DAMAGE);
        }

        float progress = (float) Mth.clamp((distance - NUKE_SAFE_DISTANCE) / (NUKE_RADIUS - NUKE_SAFE_DISTANCE), 0.0, 1.0);
        float eased = progress * progress * (3.0F - 2.0F * progress);
        return Mth.lerp(eased, NUKE_SAFE_DISTANCE_DAMAGE, 24.0F);
    }

    private float scaleProgress() {
        // The clamp keeps scales below 0.25 or above 1.55 at the endpoints.
        return Mth.clamp((this.getPurpleVisualScale() - NORMAL_SCALE) / (MAXIMUM_SCALE - NORMAL_SCALE), 0.0F, 1.0F);
    }

    /**
     * Gives the height from the entity's position to the sphere's visual center: 0.82 for small
     * scales, growing once 0.72 × scale passes 0.55. Scale 1.55 gives 0.82 + 0.566 = 1.386.
     */
    private static double visualYOffset(float visualScale) {
        float coreRadius = 0.72F * visualScale;
        float groundLift = Math.max(0.0F, coreRadius - 0.55F);
        return 0.82 + groundLift;
    }

    /**
     * The nuke uses the fixed synced center, while other modes add the scale-based offset to the
     * position, with scale clamped to 0.03–4.
     */
    private Vec3 visualCenter() {
        if (this.isNukeMode()) {
            return this.getNukeVisualCenter();
        }
        float visualScale = Mth.clamp(this.getPurpleVisualScale(), 0.03F, 4.0F);
        return this.position().add(0.0, visualYOffset(visualScale), 0.0);
    }

    /**
     * Aims at a point distance blocks along the owner's look from the eyes; if a block collider is
     * in the way, the point is pulled back 0.45 along the look. Subtracting the same offset as
     * visualYOffset puts the visual center, rather than the feet, on that point.
     */
    private void moveToFollowOwner(ServerPlayer owner, double distance) {
        Vec3 look = owner.getLookAngle().normalize();
        Vec3 eye = owner.getEyePosition();
        Vec3 target = eye.add(look.scale(distance));

        ClipContext context = new ClipContext(eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner);
        HitResult hit = owner.level().clip(context);
        Vec3 center = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation().subtract(look.scale(0.45)) : target;
        float visualScale = Mth.clamp(this.getPurpleVisualScale(), 0.03F, 4.0F);
        float coreRadius = 0.72F * visualScale;
        float groundLift = Math.max(0.0F, coreRadius - 0.55F);
        this.moveTo(center.x, center.y - 0.82 - groundLift, center.z, owner.getYRot(), 0.0F);
        this.setDeltaMovement(Vec3.ZERO);
    }

    private void updatePurpleVisualScale(float baseScale) {
        // Passes the current scale, target scale and chant count to the chant handler, which
        // returns the eased scale.
        this.setPurpleVisualScale(GojoChantServerHandler.smoothChantVisualScale(this.getPurpleVisualScale(), baseScale, this.completedChants));
    }

    /**
     * The placement predicate always returns false and replaces any other, so the entity never
     * spawns naturally.
     */
    public static void init(RegisterSpawnPlacementsEvent event) {
        event.register(
                LimitlessModEntities.HOLLOW_PURPLE.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, world, reason, pos, random) -> false,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

    /**
     * Builds the attribute set a Mob subclass needs, with max health of 10.
     */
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
