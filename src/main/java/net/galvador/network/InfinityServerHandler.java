/*
 * Gives living entities a server-side "Infinity" field that blocks damage and halts anything that
 * approaches them. A player switches it with toggle or forceOff, which set a persistent flag and a
 * hidden mob effect; isActive accepts that flag, the effect or an entity tag. The damage events
 * cancel or zero hits unless canBypassInfinity allows them, and draw a throttled ripple. On each
 * server tick and player tick, processLevelIfNeeded runs one pass per dimension per game tick.
 * That pass pushes back and freezes nearby living entities and projectiles, crushes entities
 * pinned against walls, and then releases whatever no field held. All per-entity state lives in
 * persistent NBT under the key constants below.
 */
package net.galvador.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.galvador.LimitlessMod;
import net.galvador.entity.LapseBlueEntity;
import net.galvador.init.LimitlessModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "limitless")
public final class InfinityServerHandler {
    /**
     * Persistent boolean on the player that holds the toggle; isActive and syncToggleEffect read
     * it, so the field stays on even when the effect is missing.
     */
    private static final String INFINITY_ACTIVE_KEY = "limitless_infinity_active";
    /**
     * Any living entity with this tag counts as active without the flag or the effect.
     */
    private static final String INFINITY_ENTITY_TAG = "limitless_infinity";
    /**
     * Marks a projectile as held by a field; with "_no_gravity" appended it also names the key
     * that stores the projectile's own gravity setting.
     */
    private static final String INFINITY_FROZEN_PROJECTILE_KEY = "limitless_infinity_frozen_projectile";
    private static final String INFINITY_FROZEN_PROJECTILE_TICKS_KEY = "limitless_infinity_frozen_projectile_ticks";
    /**
     * Used as a boolean marker that motion was saved and as the prefix for the "_x", "_y" and "_z"
     * doubles that hold it.
     */
    private static final String INFINITY_FROZEN_PROJECTILE_MOTION_KEY = "limitless_infinity_frozen_projectile_motion";
    /**
     * Absolute game time up to which shouldStop lets a released projectile pass.
     */
    private static final String INFINITY_PROJECTILE_RELEASE_TICK_KEY = "limitless_infinity_projectile_release_tick";
    /**
     * Absolute game time up to which an entity passes through every field, written by
     * ignoreInfinityFor.
     */
    private static final String INFINITY_IGNORE_UNTIL_KEY = "limitless_infinity_ignore_until";
    /**
     * Game time of the last ripple drawn for an entity; spawnInfinityRipple allows one per 10
     * ticks.
     */
    private static final String INFINITY_RIPPLE_TICK_KEY = "limitless_infinity_ripple_tick";
    /**
     * Packed BlockPos of the first wall block and the tick count toward the next crush; a new
     * block restarts the count.
     */
    private static final String CRUSH_POS_KEY = "limitless_infinity_crush_pos";
    private static final String CRUSH_TICKS_KEY = "limitless_infinity_crush_ticks";
    private static final ResourceLocation INFINITY_EFFECT_ID = ResourceLocation.fromNamespaceAndPath("limitless", "infinity");
    /**
     * Base stop distance; stopAtInfinity adds 0.35 of the larger box dimension, e.g. a 0.6 by 1.8
     * player gets 1.15 + 0.63 = 1.78.
     */
    private static final double STOP_RADIUS = 1.15D;
    /**
     * Slowness is reapplied on every held tick, so this short duration makes it run out soon after
     * the entity leaves the field.
     */
    private static final int FREEZE_EFFECT_TICKS = 8;
    private static final int PROJECTILE_BLOCK_TICKS = 12;
    /**
     * Last processed game time per dimension id. It is cleared on server start and stop, so a game
     * time left from an earlier run cannot match and skip a pass.
     */
    private static final Map<String, Long> LAST_LEVEL_TICK = new HashMap<>();
    /**
     * Cached result of isInfinityEffectAvailable; null until the first lookup.
     */
    private static Boolean infinityEffectAvailable;

    private InfinityServerHandler() {
    }

    /**
     * Flips the state from isActive. Turning on needs checkInfinityReady to pass; turning off is
     * always allowed and calls startInfinity. The flag is written before the effect changes, and
     * the true argument shows the message above the hotbar.
     */
    public static void toggle(ServerPlayer player) {
        boolean active = !isActive(player);
        if (active && !GojoCooldownServerHandler.checkInfinityReady(player)) {
            return;
        }

        player.getPersistentData().putBoolean(INFINITY_ACTIVE_KEY, active);
        if (active) {
            applyInfinityEffect(player);
        } else {
            infinityEffect().ifPresent(player::removeEffect);
            GojoCooldownServerHandler.startInfinity(player);
        }
        player.displayClientMessage(Component.literal(active ? "Infinity: ON" : "Infinity: OFF"), true);
    }

    /**
     * Does the same as the off branch of toggle, but returns early when already inactive, so
     * repeat calls neither call startInfinity again nor resend the message.
     */
    public static void forceOff(ServerPlayer player) {
        if (!isActive(player)) {
            return;
        }

        player.getPersistentData().putBoolean(INFINITY_ACTIVE_KEY, false);
        infinityEffect().ifPresent(player::removeEffect);
        GojoCooldownServerHandler.startInfinity(player);
        player.displayClientMessage(Component.literal("Infinity: OFF"), true);
    }

    /**
     * Checks the tag, the effect and the player flag in that order. The first two need a
     * LivingEntity and the third a ServerPlayer, so a non-living entity is never active.
     */
    public static boolean isActive(Entity entity) {
        if (entity instanceof LivingEntity && entity.getTags().contains(INFINITY_ENTITY_TAG)) {
            return true;
        }
        if (entity instanceof LivingEntity living && infinityEffect().isPresent() && living.hasEffect(infinityEffect().get())) {
            return true;
        }
        return entity instanceof ServerPlayer player && player.getPersistentData().getBoolean(INFINITY_ACTIVE_KEY);
    }

    /**
     * Stores an absolute expiry of at least one tick. For example, 5 ticks at game time 100 stores
     * 105, and isIgnoringInfinity treats time 105 as still ignoring. Nothing is stored for null or
     * for a client-side entity.
     */
    public static void ignoreInfinityFor(Entity entity, int ticks) {
        if (entity == null || !(entity.level() instanceof ServerLevel level)) {
            return;
        }

        entity.getPersistentData().putLong(INFINITY_IGNORE_UNTIL_KEY, level.getGameTime() + Math.max(1, ticks));
    }

    /**
     * Marks the holder invulnerable to any source that cannot bypass. onIncomingDamage applies the
     * same rule by zeroing the amount. The ripple throttle is keyed on the holder, so a hit that
     * reaches both handlers draws at most one ripple.
     */
    @SubscribeEvent
    public static void onInvulnerabilityCheck(EntityInvulnerabilityCheckEvent event) {
        if (isActive(event.getEntity()) && !canBypassInfinity(event.getSource())) {
            event.setInvulnerable(true);
            tryDamageRipple(event.getEntity(), event.getSource());
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (isActive(event.getEntity()) && !canBypassInfinity(event.getSource())) {
            event.setAmount(0.0F);
            tryDamageRipple(event.getEntity(), event.getSource());
        }
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        LAST_LEVEL_TICK.clear();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        LAST_LEVEL_TICK.clear();
    }

    /**
     * Re-adds the effect while the flag is set, then runs the level pass. Because of the per-tick
     * guard, this call and onServerTick never process the same level twice in one game tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        syncToggleEffect(player);

        processLevelIfNeeded(player.serverLevel());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            processLevelIfNeeded(level);
        }
    }

    /**
     * Example: the first call at game time 500 for "minecraft:overworld" stores 500 and runs the
     * pass. Any later call in that same tick sees 500 and returns.
     */
    private static void processLevelIfNeeded(ServerLevel level) {
        long tick = level.getGameTime();
        String key = level.dimension().location().toString();
        Long lastTick = LAST_LEVEL_TICK.get(key);
        if (lastTick != null && lastTick == tick) {
            return;
        }

        LAST_LEVEL_TICK.put(key, tick);
        processInfinityLevel(level);
    }

    /**
     * Works in two phases. The first gathers alive entities and field sources, then stops every
     * eligible entity within 2.75 blocks of each source's box and records the ids it held. The
     * cleanup phase unfreezes flagged projectiles and clears crush state for living entities whose
     * ids were not recorded. Freeze and crush state therefore lasts only while some field renews
     * it on every pass.
     */
    private static void processInfinityLevel(ServerLevel level) {
        List<Entity> allEntities = new ArrayList<>();
        List<InfinitySource> sources = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (!entity.isAlive()) {
                continue;
            }

            allEntities.add(entity);

            if (isFieldSource(entity)) {
                sources.add(new InfinitySource(entity, fieldCenter(entity)));
            }
        }

        // These sets are shared across all sources, so an entity held by any single field is kept
        // frozen by the cleanup loop.
        Set<Integer> frozenProjectiles = new HashSet<>();
        Set<Integer> crushedEntities = new HashSet<>();
        for (InfinitySource source : sources) {
            AABB area = source.holder().getBoundingBox().inflate(2.75D);
            // getEntities leaves out the holder itself. An entity inside two fields is handled
            // once for each source.
            for (Entity entity : level.getEntities(source.holder(), area, target -> shouldStop(source.holder(), target))) {
                stopAtInfinity(source.holder(), source.center(), entity, frozenProjectiles, crushedEntities);
            }
        }

        for (Entity entity : allEntities) {
            if (entity instanceof Projectile projectile
                    && projectile.getPersistentData().getBoolean(INFINITY_FROZEN_PROJECTILE_KEY)
                    && !frozenProjectiles.contains(projectile.getId())) {
                unfreezeProjectile(projectile);
            }

            if (entity instanceof LivingEntity living && living.getPersistentData().contains(CRUSH_POS_KEY) && !crushedEntities.contains(living.getId())) {
                resetWallCrush(living);
            }
        }
    }

    private static boolean isFieldSource(Entity entity) {
        return entity instanceof LivingEntity && isActive(entity);
    }

    /**
     * Centre sits at 52% of the box height, e.g. 0.936 above the feet for a 1.8-tall player.
     */
    private static Vec3 fieldCenter(Entity entity) {
        return entity.position().add(0.0D, entity.getBbHeight() * 0.52D, 0.0D);
    }

    /**
     * Lets through the holder, dead entities, the spell entities, entities in an ignore window,
     * other active holders (fields never stop each other), breakthrough players, projectiles owned
     * by one, and projectiles in their release window. Of everything left, only living entities
     * and projectiles are stopped.
     */
    private static boolean shouldStop(Entity holder, Entity entity) {
        if (entity == holder || !entity.isAlive() || entity instanceof LapseBlueEntity) {
            return false;
        }

        if (isLimitlessSpell(entity)) {
            return false;
        }

        if (isIgnoringInfinity(entity)) {
            return false;
        }

        if (isActive(entity)) {
            return false;
        }

        if (hasBreakthrough(entity)) {
            return false;
        }

        if (entity instanceof Projectile projectile && hasBreakthrough(projectile.getOwner())) {
            return false;
        }

        if (entity instanceof Projectile releasedProjectile && isReleasedProjectile(releasedProjectile)) {
            return false;
        }

        return entity instanceof LivingEntity || entity instanceof Projectile;
    }

    /**
     * A missing or non-positive value means no window is set. An expired key is removed on the
     * first check after expiry, so later checks return early.
     */
    private static boolean isIgnoringInfinity(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }

        long until = entity.getPersistentData().getLong(INFINITY_IGNORE_UNTIL_KEY);
        if (until <= 0L) {
            return false;
        }

        if (level.getGameTime() <= until) {
            return true;
        }

        entity.getPersistentData().remove(INFINITY_IGNORE_UNTIL_KEY);
        return false;
    }

    /**
     * For a living target, the push direction and distance are horizontal only, so it is never
     * pushed up or down; projectiles use the full 3D vector. Worked case for a 1.78 minDistance at
     * horizontal distance 1.5: it is touching, since 1.5 < 2.06. With no wall it is pushed out by
     * 0.28. With a wall it counts as pinned (1.5 <= 2.10), so it is not pushed, and crush pressure
     * is (2.10 - 1.5) / 0.85 ≈ 0.71.
     */
    private static void stopAtInfinity(Entity holder, Vec3 center, Entity entity, Set<Integer> frozenProjectiles, Set<Integer> crushedEntities) {
        Vec3 entityCenter = entity.position().add(0.0D, entity.getBbHeight() * 0.5D, 0.0D);
        Vec3 delta = entityCenter.subtract(center);
        double distance = delta.length();
        // When both centres coincide the vector has no direction, so the holder's reversed look is
        // used instead.
        if (distance < 0.0001D) {
            delta = holder.getLookAngle().reverse();
            distance = delta.length();
        }

        LivingEntity living = entity instanceof LivingEntity target ? target : null;
        Vec3 direction = delta.normalize();
        Vec3 pressureDirection = living == null ? direction : horizontalPressureDirection(holder, delta);
        double pressureDistance = living == null ? distance : horizontalDistance(delta);
        double minDistance = STOP_RADIUS + Math.max(entity.getBbWidth(), entity.getBbHeight()) * 0.35D;
        boolean touchingInfinity = pressureDistance < minDistance + 0.28D;
        // Walls are searched only for living targets, so projectiles are never pinned.
        List<WallBlock> walls = living == null ? List.of() : findWallBlocks(living, pressureDirection);
        boolean pinnedAgainstWall = !walls.isEmpty() && pressureDistance <= minDistance + 0.32D;
        if (pressureDistance < minDistance && !pinnedAgainstWall) {
            double push = minDistance - pressureDistance;
            moveOutOfInfinity(holder, entity, pressureDirection, push);
        }

        Vec3 motion = entity.getDeltaMovement();
        // The push direction points away from the holder, so a negative dot product means the
        // entity is moving toward it. A projectile that reaches this point is always held.
        if (touchingInfinity || motion.dot(pressureDirection) < 0.0D || entity instanceof Projectile) {
            tryFieldRipple(holder, center, entity, direction);
            if (entity instanceof Projectile projectile) {
                // Motion is saved before it is zeroed. storeProjectileMotion keeps only the first
                // non-zero value, so the zero motion of later held ticks never overwrites it.
                storeProjectileMotion(projectile, motion);
            }
            entity.setDeltaMovement(Vec3.ZERO);
            freezeEntity(entity);
            if (entity instanceof Projectile frozenProjectile) {
                frozenProjectiles.add(frozenProjectile.getId());
            }
            if (living != null && pinnedAgainstWall) {
                crushedEntities.add(living.getId());
                double pressure = Mth.clamp((minDistance + 0.32D - pressureDistance) / 0.85D, 0.0D, 1.0D);
                tryWallCrush(holder, living, walls, pressure);
            } else if (living != null) {
                resetWallCrush(living);
            }
        } else if (entity instanceof Projectile projectile) {
            unfreezeProjectile(projectile);
        }
        // Flags the entity so its changed motion is sent to clients.
        entity.hurtMarked = true;
    }

    /**
     * Aims the ripple from the field centre toward the direct entity, then the attacker, then
     * along the holder's look, falling back to +Z for a zero vector. It is drawn 1.33 blocks out
     * (STOP_RADIUS + 0.18) and throttled on the holder.
     */
    private static void tryDamageRipple(Entity holder, DamageSource source) {
        if (!(holder.level() instanceof ServerLevel level)) {
            return;
        }

        Entity direct = source.getDirectEntity();
        if (direct == null) {
            direct = source.getEntity();
        }

        Vec3 center = fieldCenter(holder);
        Vec3 direction = direct == null ? holder.getLookAngle() : direct.getBoundingBox().getCenter().subtract(center);
        if (direction.lengthSqr() < 0.0001D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }
        direction = direction.normalize();
        spawnInfinityRipple(level, holder, center.add(direction.scale(STOP_RADIUS + 0.18D)), direction);
    }

    private static void tryFieldRipple(Entity holder, Vec3 center, Entity stopped, Vec3 direction) {
        if (!(holder.level() instanceof ServerLevel level)) {
            return;
        }

        // Throttled on the stopped entity rather than the holder, so each blocked entity draws at
        // most one ripple per 10 ticks.
        spawnInfinityRipple(level, stopped, center.add(direction.scale(STOP_RADIUS + 0.18D)), direction);
    }

    private static void spawnInfinityRipple(ServerLevel level, Entity throttleEntity, Vec3 contact, Vec3 normal) {
        CompoundTag data = throttleEntity.getPersistentData();
        long now = level.getGameTime();
        // Example: a ripple at tick 100 blocks further ripples for that entity through tick 109.
        if (data.contains(INFINITY_RIPPLE_TICK_KEY) && now - data.getLong(INFINITY_RIPPLE_TICK_KEY) < 10L) {
            return;
        }
        data.putLong(INFINITY_RIPPLE_TICK_KEY, now);

        // The two axes span the plane normal to the contact direction. When the normal is
        // vertical, its cross product with up is zero, so the X axis is used instead.
        Vec3 axisA = normal.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (axisA.lengthSqr() < 0.001D) {
            axisA = normal.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }
        axisA = axisA.normalize();
        Vec3 axisB = normal.cross(axisA).normalize();

        DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.46F, 0.86F, 1.0F), 0.68F);
        // Ten dust points are spaced 36 degrees apart on a circle of radius 0.42 around the
        // contact point.
        int rays = 10;
        for (int i = 0; i < rays; i++) {
            double angle = (Math.PI * 2.0D * i) / rays;
            Vec3 point = contact.add(axisA.scale(Math.cos(angle) * 0.42D)).add(axisB.scale(Math.sin(angle) * 0.42D));
            level.sendParticles(dust, point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        level.sendParticles(ParticleTypes.END_ROD, contact.x, contact.y, contact.z, 2, 0.08D, 0.08D, 0.08D, 0.005D);
        // A null player sends the sound to every nearby listener.
        level.playSound(null, BlockPos.containing(contact), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.38F, 1.65F);
    }

    private static void applyInfinityEffect(ServerPlayer player) {
        // Duration -1 makes the effect last indefinitely; the three false arguments make it
        // non-ambient, hide its particles and hide its icon.
        infinityEffect().ifPresent(effect -> player.addEffect(new MobEffectInstance(effect, -1, 0, false, false, false)));
    }

    /**
     * Only adds the effect and never removes it; removal happens in toggle and forceOff.
     */
    private static void syncToggleEffect(ServerPlayer player) {
        infinityEffect().ifPresent(effect -> {
            if (player.getPersistentData().getBoolean(INFINITY_ACTIVE_KEY) && !player.hasEffect(effect)) {
                applyInfinityEffect(player);
            }
        });
    }

    /**
     * Looks the effect up once. If it is absent, orElseThrow throws, and the catch caches false
     * and logs a single warning.
     */
    private static boolean isInfinityEffectAvailable() {
        if (infinityEffectAvailable != null) {
            return infinityEffectAvailable;
        }

        try {
            infinityEffect().orElseThrow();
            infinityEffectAvailable = true;
        } catch (RuntimeException exception) {
            infinityEffectAvailable = false;
            LimitlessMod.LOGGER.warn("Infinity mob effect is not bound; using persistent toggle fallback.", exception);
        }

        return infinityEffectAvailable;
    }

    /**
     * Looks up the registry on every call and returns empty when the id is not registered. Every
     * caller goes through ifPresent or isPresent, so the persistent flag alone still works when
     * the effect is absent.
     */
    private static Optional<Holder.Reference<MobEffect>> infinityEffect() {
        return BuiltInRegistries.MOB_EFFECT.getHolder(INFINITY_EFFECT_ID);
    }

    /**
     * Infinity is bypassed by damage that bypasses invulnerability (the void, the kill command),
     * the special punch, or breakthrough on the attacker, the direct entity or a projectile's owner.
     */
    private static boolean canBypassInfinity(DamageSource source) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return true;
        }

        if (BlackFlashServerHandler.isSpecialPunchDamage()) {
            return true;
        }

        Entity attacker = source.getEntity();
        if (hasBreakthrough(attacker)) {
            return true;
        }

        Entity direct = source.getDirectEntity();
        if (hasBreakthrough(direct)) {
            return true;
        }

        return direct instanceof Projectile projectile && hasBreakthrough(projectile.getOwner());
    }

    /**
     * Only server players can hold breakthrough; null and any other entity return false.
     */
    private static boolean hasBreakthrough(Entity entity) {
        return entity instanceof ServerPlayer player && GojoComboServerHandler.hasDomainAmplificationBreakthrough(player);
    }

    private static void freezeEntity(Entity entity) {
        entity.setDeltaMovement(Vec3.ZERO);
        if (entity instanceof Projectile projectile) {
            // Turning off gravity keeps a zeroed projectile floating in place instead of falling.
            // Its own setting is kept on the first frozen tick and restored on release.
            if (!projectile.getPersistentData().getBoolean(INFINITY_FROZEN_PROJECTILE_KEY)) {
                projectile.getPersistentData().putBoolean(INFINITY_FROZEN_PROJECTILE_KEY + "_no_gravity", projectile.isNoGravity());
            }
            projectile.setNoGravity(true);
            projectile.getPersistentData().putBoolean(INFINITY_FROZEN_PROJECTILE_KEY, true);
        }
        // Zeroing fallDistance means a living entity held in mid-air takes no fall damage from its
        // earlier fall. Slowness at amplifier 255 and a stopped navigation keep it from walking or
        // pathing out of the field.
        if (entity instanceof LivingEntity living) {
            living.fallDistance = 0.0F;
            living.setSpeed(0.0F);
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FREEZE_EFFECT_TICKS, 255, false, false, false));
            if (living instanceof Mob mob) {
                mob.setSpeed(0.0F);
                mob.getNavigation().stop();
            }
        }
    }

    /**
     * Does nothing unless the projectile is flagged frozen. The saved motion is read before its
     * keys are removed; that order is required, because afterwards it would read as zero. Motion
     * is restored only when its squared length is above 0.0001.
     */
    private static void unfreezeProjectile(Projectile projectile) {
        if (!projectile.getPersistentData().getBoolean(INFINITY_FROZEN_PROJECTILE_KEY)) {
            return;
        }

        Vec3 motion = restoredProjectileMotion(projectile);
        projectile.setNoGravity(projectile.getPersistentData().getBoolean(INFINITY_FROZEN_PROJECTILE_KEY + "_no_gravity"));
        projectile.getPersistentData().remove(INFINITY_FROZEN_PROJECTILE_KEY + "_no_gravity");
        projectile.getPersistentData().remove(INFINITY_FROZEN_PROJECTILE_KEY);
        projectile.getPersistentData().remove(INFINITY_FROZEN_PROJECTILE_TICKS_KEY);
        projectile.getPersistentData().remove(INFINITY_FROZEN_PROJECTILE_MOTION_KEY);
        projectile.getPersistentData().remove(INFINITY_FROZEN_PROJECTILE_MOTION_KEY + "_x");
        projectile.getPersistentData().remove(INFINITY_FROZEN_PROJECTILE_MOTION_KEY + "_y");
        projectile.getPersistentData().remove(INFINITY_FROZEN_PROJECTILE_MOTION_KEY + "_z");
        if (motion.lengthSqr() > 0.0001D) {
            projectile.setDeltaMovement(motion);
        }
    }

    /**
     * Uses the saved motion, or a direction built from yaw and pitch scaled to 0.6 when none was
     * saved; yaw 0 and pitch 0 give (0, 0, 0.6). It then sets a 10-tick window in which shouldStop
     * lets the projectile leave the field.
     */
    private static void releaseProjectile(Projectile projectile) {
        Vec3 motion = restoredProjectileMotion(projectile);
        if (motion.lengthSqr() < 0.0001D) {
            motion = new Vec3(
                    Mth.sin(-projectile.getYRot() * ((float) Math.PI / 180.0F)) * Mth.cos(projectile.getXRot() * ((float) Math.PI / 180.0F)),
                    -Mth.sin(projectile.getXRot() * ((float) Math.PI / 180.0F)),
                    Mth.cos(projectile.getYRot() * ((float) Math.PI / 180.0F)) * Mth.cos(projectile.getXRot() * ((float) Math.PI / 180.0F))
            ).normalize().scale(0.6D);
        }

        unfreezeProjectile(projectile);
        projectile.setDeltaMovement(motion);
        projectile.getPersistentData().putLong(INFINITY_PROJECTILE_RELEASE_TICK_KEY, projectile.level().getGameTime() + 10L);
        projectile.hurtMarked = true;
    }

    /**
     * Follows the same lazy-expiry pattern as isIgnoringInfinity.
     */
    private static boolean isReleasedProjectile(Projectile projectile) {
        long releaseUntil = projectile.getPersistentData().getLong(INFINITY_PROJECTILE_RELEASE_TICK_KEY);
        if (releaseUntil <= 0L) {
            return false;
        }

        if (projectile.level().getGameTime() <= releaseUntil) {
            return true;
        }

        projectile.getPersistentData().remove(INFINITY_PROJECTILE_RELEASE_TICK_KEY);
        return false;
    }

    /**
     * Skips speeds below 0.01 and any motion already saved, so only the first real flight velocity
     * is kept.
     */
    private static void storeProjectileMotion(Projectile projectile, Vec3 motion) {
        if (projectile.getPersistentData().contains(INFINITY_FROZEN_PROJECTILE_MOTION_KEY) || motion.lengthSqr() < 0.0001D) {
            return;
        }

        projectile.getPersistentData().putDouble(INFINITY_FROZEN_PROJECTILE_MOTION_KEY + "_x", motion.x);
        projectile.getPersistentData().putDouble(INFINITY_FROZEN_PROJECTILE_MOTION_KEY + "_y", motion.y);
        projectile.getPersistentData().putDouble(INFINITY_FROZEN_PROJECTILE_MOTION_KEY + "_z", motion.z);
        projectile.getPersistentData().putBoolean(INFINITY_FROZEN_PROJECTILE_MOTION_KEY, true);
    }

    private static Vec3 restoredProjectileMotion(Projectile projectile) {
        if (!projectile.getPersistentData().getBoolean(INFINITY_FROZEN_PROJECTILE_MOTION_KEY)) {
            return Vec3.ZERO;
        }

        return new Vec3(
                projectile.getPersistentData().getDouble(INFINITY_FROZEN_PROJECTILE_MOTION_KEY + "_x"),
                projectile.getPersistentData().getDouble(INFINITY_FROZEN_PROJECTILE_MOTION_KEY + "_y"),
                projectile.getPersistentData().getDouble(INFINITY_FROZEN_PROJECTILE_MOTION_KEY + "_z")
        );
    }

    /**
     * Falls back to the holder's reversed horizontal look when the target is straight above or
     * below, and to +X when that look is also vertical.
     */
    private static Vec3 horizontalPressureDirection(Entity holder, Vec3 delta) {
        Vec3 horizontal = new Vec3(delta.x, 0.0D, delta.z);
        if (horizontal.lengthSqr() > 0.0001D) {
            return horizontal.normalize();
        }

        Vec3 look = holder.getLookAngle();
        horizontal = new Vec3(-look.x, 0.0D, -look.z);
        if (horizontal.lengthSqr() > 0.0001D) {
            return horizontal.normalize();
        }

        return new Vec3(1.0D, 0.0D, 0.0D);
    }

    private static double horizontalDistance(Vec3 delta) {
        return Math.sqrt(delta.x * delta.x + delta.z * delta.z);
    }

    /**
     * Crush timing is keyed on the first wall block. The base interval is clamp(42 - 5h, 6, 42);
     * stone (1.5) gives 34. Pressure shortens it by up to 72%, never below 3. For stone at
     * pressure 0.71: 34 × (1 - 0.51) ≈ 16 ticks. When the count is reached, breakable wall blocks
     * are destroyed without drops and damage is 1 + 0.75h capped at 18, so stone deals about 2.1.
     */
    private static void tryWallCrush(Entity holder, LivingEntity entity, List<WallBlock> walls, double pressure) {
        if (walls.isEmpty()) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        long posKey = walls.get(0).pos().asLong();
        if (data.getLong(CRUSH_POS_KEY) != posKey) {
            data.putLong(CRUSH_POS_KEY, posKey);
            data.putInt(CRUSH_TICKS_KEY, 0);
        }

        int ticks = data.getInt(CRUSH_TICKS_KEY) + 1;
        float hardness = hardest(walls);
        int baseInterval = hardness < 0.0F ? 240 : Mth.clamp((int) (42.0F - hardness * 5.0F), 6, 42);
        int interval = Mth.clamp((int) (baseInterval * (1.0D - pressure * 0.72D)), 3, baseInterval);
        if (ticks >= interval) {
            ticks = 0;
            for (WallBlock wall : walls) {
                BlockState state = entity.level().getBlockState(wall.pos());
                if (!state.isAir() && !state.getCollisionShape(entity.level(), wall.pos()).isEmpty()) {
                    // The destroy speed is read from the live block, so unbreakable blocks (stored
                    // as 60 in the list) still deal 18 damage but are never removed.
                    if (state.getDestroySpeed(entity.level(), wall.pos()) >= 0.0F) {
                        entity.level().destroyBlock(wall.pos(), false);
                    }
                }
            }

            float damage = hardness < 0.0F ? 14.0F : Mth.clamp(1.0F + hardness * 0.75F, 1.0F, 18.0F);
            // Resetting invulnerableTime stops the entity's hurt cooldown from absorbing the crush
            // hit.
            entity.invulnerableTime = 0;
            entity.hurt(wallCrushDamageSource(holder, entity), damage);
        }
        data.putInt(CRUSH_TICKS_KEY, ticks);
    }

    /**
     * Tries the push and then five longer ones in 0.08 steps, teleporting to the first
     * collision-free spot. For a push of 0.28 these are 0.28, 0.36 and so on up to 0.68. If none
     * fits, it lifts the entity by 0.025 when that is clear, and otherwise leaves it in place.
     */
    private static void moveOutOfInfinity(Entity holder, Entity entity, Vec3 direction, double push) {
        Vec3 start = entity.position();
        AABB box = entity.getBoundingBox();
        for (int i = 0; i < 6; i++) {
            double scale = push + i * 0.08D;
            Vec3 move = direction.scale(scale);
            if (entity.level().noCollision(entity, box.move(move))) {
                entity.teleportTo(start.x + move.x, start.y + move.y, start.z + move.z);
                return;
            }
        }

        Vec3 up = new Vec3(0.0D, 0.025D, 0.0D);
        if (entity.level().noCollision(entity, box.move(up))) {
            entity.teleportTo(start.x, start.y + up.y, start.z);
        }
    }

    /**
     * Entities of these four types are never stopped by a field.
     */
    private static boolean isLimitlessSpell(Entity entity) {
        return entity.getType() == LimitlessModEntities.LAPSE_BLUE.get()
                || entity.getType() == LimitlessModEntities.REVERSAL_RED.get()
                || entity.getType() == LimitlessModEntities.HOLLOW_PURPLE.get()
                || entity.getType() == LimitlessModEntities.DOMAIN_EXPANSION.get();
    }

    /**
     * Crush damage is typed as magic.
     */
    private static DamageSource wallCrushDamageSource(Entity holder, LivingEntity target) {
        return target.damageSources().magic();
    }

    private record InfinitySource(Entity holder, Vec3 center) {
    }

    /**
     * Hardness is the block's destroy speed, with unbreakable blocks stored as 60.
     */
    private record WallBlock(BlockPos pos, float hardness) {
    }

    /**
     * Returns -1 for an empty list.
     */
    private static float hardest(List<WallBlock> walls) {
        float hardness = -1.0F;
        for (WallBlock wall : walls) {
            hardness = Math.max(hardness, wall.hardness());
        }
        return hardness;
    }

    /**
     * Scans twice. First, it takes every block in the entity's box shifted forward by reach and
     * slightly widened, stopping at 20 found. Then it samples a grid of points at the same reach
     * across the body width, one per block row, stopping at 16 in total. For a player 0.6 wide,
     * reach is 0.54 and the samples sit at side offsets -0.35, 0 and 0.35. Blocks below floor(y +
     * 0.2) are skipped, so the floor under the feet never counts as a wall.
     */
    private static List<WallBlock> findWallBlocks(LivingEntity entity, Vec3 direction) {
        Level level = entity.level();
        List<WallBlock> walls = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        AABB box = entity.getBoundingBox();
        int lowestWallY = Mth.floor(entity.getY() + 0.2D);

        double reach = Math.max(entity.getBbWidth() * 0.5D + 0.24D, 0.42D);
        AABB probe = box.move(direction.scale(reach)).inflate(0.10D, 0.04D, 0.10D);
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(probe.minX), Mth.floor(probe.minY), Mth.floor(probe.minZ),
                Mth.floor(probe.maxX), Mth.floor(probe.maxY), Mth.floor(probe.maxZ)
        )) {
            if (walls.size() >= 20) {
                break;
            }
            addWallBlock(level, pos, seen, walls, lowestWallY);
        }

        Vec3 side = new Vec3(-direction.z, 0.0D, direction.x);
        if (side.lengthSqr() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.normalize();

        double halfWidth = Math.max(entity.getBbWidth() * 0.55D, 0.35D);
        int sideSteps = Math.max(1, Mth.ceil(halfWidth * 2.0D));
        int minY = Mth.floor(box.minY + 0.05D);
        int maxY = Mth.floor(box.maxY - 0.05D);
        for (int y = minY; y <= maxY && walls.size() < 16; y++) {
            for (int step = -sideSteps; step <= sideSteps && walls.size() < 16; step++) {
                double sideOffset = sideSteps == 0 ? 0.0D : step * halfWidth / sideSteps;
                BlockPos pos = BlockPos.containing(
                        entity.getX() + direction.x * reach + side.x * sideOffset,
                        y + 0.5D,
                        entity.getZ() + direction.z * reach + side.z * sideOffset
                );
                addWallBlock(level, pos, seen, walls, lowestWallY);
            }
        }

        return walls;
    }

    private static void addWallBlock(Level level, BlockPos pos, Set<BlockPos> seen, List<WallBlock> walls, int lowestWallY) {
        // A copy is taken because betweenClosed reuses one mutable position across its iteration.
        BlockPos immutable = pos.immutable();
        if (immutable.getY() < lowestWallY) {
            return;
        }

        if (!seen.add(immutable)) {
            return;
        }
        BlockState state = level.getBlockState(immutable);
        // Blocks with no collision shape cannot pin an entity, so they are not counted as walls.
        if (state.isAir() || state.getCollisionShape(level, immutable).isEmpty()) {
            return;
        }

        float hardness = state.getDestroySpeed(level, immutable);
        if (hardness < 0.0F) {
            hardness = 60.0F;
        }
        walls.add(new WallBlock(immutable, hardness));
    }

    /**
     * Clears the crush block and its tick count.
     */
    private static void resetWallCrush(LivingEntity entity) {
        entity.getPersistentData().remove(CRUSH_POS_KEY);
        entity.getPersistentData().remove(CRUSH_TICKS_KEY);
    }

}
