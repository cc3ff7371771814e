/*
 * Decides on the server whether a hit becomes a Black Flash and applies its rewards. Ordinary hits
 * pass through onIncomingDamage, which rolls against currentChance and scales the damage by 2.5.
 * Scripted hits call performSpecialPunch, which rolls and deals the damage itself, setting a
 * thread-local flag so onIncomingDamage ignores that hurt call. A Black Flash stores absolute
 * expiry game times in the attacker's persistent data, which isTimedKeyActive and
 * zoneRemainingTicks read, and sets a one-shot boost for the next hit. Equipped-ability knockback
 * is passed from onIncomingDamage to onKnockBack through short-lived keys on the target.
 */
package net.galvador.network;

import net.galvador.init.LimitlessModMobEffects;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "limitless")
public final class BlackFlashServerHandler {
    /**
     * Persistent-data keys; the *_UNTIL keys hold an absolute game-time expiry, not a duration.
     */
    private static final String ZONE_UNTIL_KEY = "limitless_black_flash_zone_until";
    private static final String NEXT_BOOST_KEY = "limitless_black_flash_next_boost";
    private static final String REGEN_UNTIL_KEY = "limitless_black_flash_regen_until";
    private static final String OUTPUT_UNTIL_KEY = "limitless_black_flash_output_until";
    private static final String EQUIPPED_PUNCH_KNOCKBACK_KEY =
        "limitless_equipped_punch_knockback";
    private static final String EQUIPPED_PUNCH_KNOCKBACK_UNTIL_KEY =
        "limitless_equipped_punch_knockback_until";
    private static final String ENTITY_BASE_CHANCE_KEY =
        "limitless_black_flash_base_chance_percent";
    private static final double BASE_CHANCE = 0.001;
    /**
     * Each combo hit adds 0.05 percentage points, so 20 hits add one point; the combo bonus cannot
     * raise the base above 5 percent.
     */
    private static final double COMBO_CHANCE_PER_HIT_PERCENT = 0.05;
    private static final double MAX_COMBO_BASE_CHANCE_PERCENT = 5.0;
    /**
     * Tick durations at 20 ticks per second: 3600 for the zone window, 200 for the regen window,
     * and 2400 taken off the domain cooldown.
     */
    private static final int ZONE_TICKS = 180 * 20;
    private static final int BURST_TICKS = 10 * 20;
    private static final int DOMAIN_COOLDOWN_REFUND_TICKS = 120 * 20;
    /**
     * Set only around performSpecialPunch's own hurt call, so onIncomingDamage can skip that
     * damage instead of rolling a second time; being thread-local, the flag is seen only by the
     * thread that set it.
     */
    private static final ThreadLocal<Boolean> SPECIAL_PUNCH_DAMAGE =
        ThreadLocal.withInitial(() -> false);
    /**
     * One server-wide percent shared by every level, despite the level parameters on its
     * accessors; reset to 0.1 when the server starts and when it stops.
     */
    private static double baseChancePercent = 0.1;

    private BlackFlashServerHandler() {
    }

    public static void setDebugChancePercent(ServerLevel level, double percentage) {
        setBaseChancePercent(level, percentage);
    }

    public static void setBaseChancePercent(ServerLevel level, double percentage) {
        // Out-of-range input is clamped to 0 or 100, so the chance can never be negative or exceed
        // certainty.
        baseChancePercent = Mth.clamp(percentage, 0.0, 100.0);
    }

    public static double baseChancePercent(ServerLevel level) {
        return baseChancePercent;
    }

    public static double finalChancePercent(ServerPlayer player) {
        return finalChancePercent((LivingEntity) player);
    }

    /**
     * Reports, as a percent, the chance the next hit would roll with, including a pending boost;
     * for a non-player with base 0.1 in the zone with the boost pending, this gives 0.1 × 2 × 5 =
     * 1.0.
     */
    public static double finalChancePercent(LivingEntity entity) {
        return currentChance(
            entity,
            entity.getPersistentData().getBoolean(NEXT_BOOST_KEY)
        ) * 100.0;
    }

    /**
     * Per-entity override kept in persistent data; while present, it replaces the server-wide base
     * in configuredBaseChancePercent.
     */
    public static void setEntityChancePercent(LivingEntity entity, double percentage) {
        entity.getPersistentData().putDouble(
            ENTITY_BASE_CHANCE_KEY,
            Mth.clamp(percentage, 0.0, 100.0)
        );
    }

    public static void clearEntityChancePercent(LivingEntity entity) {
        entity.getPersistentData().remove(ENTITY_BASE_CHANCE_KEY);
    }

    public static double entityBaseChancePercent(LivingEntity entity) {
        return configuredBaseChancePercent(entity);
    }

    /**
     * Returns 0 when the entity is not on the server, when no expiry is stored (getLong reads a
     * missing key as 0), or once the expiry has passed.
     */
    public static int zoneRemainingTicks(LivingEntity entity) {
        if (entity.level() instanceof ServerLevel level) {
            long until = entity.getPersistentData().getLong(ZONE_UNTIL_KEY);
            if (until <= 0L) {
                return 0;
            }

            return Math.max(0, (int) (until - level.getGameTime()));
        }

        return 0;
    }

    /**
     * Triples regen during the 200-tick window after a Black Flash.
     */
    public static float cursedEnergyRegenMultiplier(ServerPlayer player) {
        return isTimedKeyActive(player, REGEN_UNTIL_KEY) ? 3.0F : 1.0F;
    }

    /**
     * Returns 120 while the zone expiry is still ahead of game time, and 0 otherwise.
     */
    public static int outputOverride(ServerPlayer player) {
        return isTimedKeyActive(player, ZONE_UNTIL_KEY) ? 120 : 0;
    }

    public static boolean isSpecialPunchDamage() {
        return SPECIAL_PUNCH_DAMAGE.get();
    }

    /**
     * Overload that always applies reward knockback on a Black Flash.
     */
    public static void performSpecialPunch(
        ServerPlayer attacker,
        LivingEntity target,
        float damage,
        double knockbackMultiplier,
        double chanceMultiplier
    ) {
        performSpecialPunch(
            attacker,
            target,
            damage,
            knockbackMultiplier,
            chanceMultiplier,
            true
        );
    }

    public static void performSpecialPunch(
        ServerPlayer attacker,
        LivingEntity target,
        float damage,
        double knockbackMultiplier,
        double chanceMultiplier,
        boolean knockbackOnBlackFlash
    ) {
        // Missing or dead targets, self-hits and non-positive damage roll nothing and leave the
        // boost flag untouched.
        if (target == null || !target.isAlive() || target == attacker || damage <= 0.0F) {
            return;
        }

        CompoundTag data = attacker.getPersistentData();
        // The boost is consumed before the roll so it covers exactly one attempt, even if the hurt
        // call below is later rejected.
        boolean nextBoost = data.getBoolean(NEXT_BOOST_KEY);
        if (nextBoost) {
            data.putBoolean(NEXT_BOOST_KEY, false);
        }

        // chanceMultiplier scales the already-clamped chance, and the product is clamped again;
        // for example, a 0.5 chance × 3 becomes 1.0, a certain Black Flash.
        boolean blackFlash = attacker.getRandom().nextDouble() < Mth.clamp(
            currentChance(attacker, nextBoost) * chanceMultiplier,
            0.0,
            1.0
        );
        float finalDamage = blackFlash ? damage * 2.5F : damage;

        boolean hurt;
        // The LivingIncomingDamageEvent fired inside hurt sees this flag and is skipped; finally
        // makes sure the flag is lowered even if hurt throws.
        SPECIAL_PUNCH_DAMAGE.set(true);
        try {
            hurt = target.hurt(attacker.damageSources().playerAttack(attacker), finalDamage);
        } finally {
            SPECIAL_PUNCH_DAMAGE.set(false);
        }

        // A hit the target rejects grants neither rewards nor knockback.
        if (!hurt) {
            return;
        }

        // On a Black Flash, knockback comes only from the rewards step and only when
        // knockbackOnBlackFlash is set; the target also receives four 60-tick effects.
        if (blackFlash) {
            grantBlackFlashRewards(
                attacker,
                target,
                data,
                knockbackMultiplier,
                knockbackOnBlackFlash
            );
            applyReturningRedBlackFlashEffects(target);
        } else {
            applyKnockback(attacker, target, knockbackMultiplier);
        }
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Resets the shared base so a value set during one server run does not carry into the next
        // run in the same process.
        baseChancePercent = 0.1;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        baseChancePercent = 0.1;
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(
        PlayerEvent.PlayerChangedDimensionEvent event
    ) {
        // Drops the zone, boost, regen and output state and the zone effect, then pushes a fresh
        // energy sync to the player.
        if (event.getEntity() instanceof ServerPlayer player) {
            clearTemporaryState(player);
            GojoEnergyServerHandler.syncNow(player);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // This damage comes from performSpecialPunch, which has already rolled for it.
        if (SPECIAL_PUNCH_DAMAGE.get()) {
            return;
        }

        // Requires a living attacker that is not the target and a positive amount.
        if (
            !(event.getSource().getEntity() instanceof LivingEntity attacker)
                || !(event.getEntity() instanceof LivingEntity target)
                || target == attacker
            || event.getAmount() <= 0.0F
        ) {
            return;
        }

        if (attacker instanceof ServerPlayer player) {
            // Players only get punch modifiers and Black Flash chances with an
            // empty main hand.
            if (!player.getMainHandItem().isEmpty()) {
                return;
            }

            // Runs before the roll, so a Black Flash's 2.5 multiplier stacks on top; for example,
            // 4 damage with ability 2 becomes 4 × 1.5 × 2.5 = 15.
            applyEquippedPunchModifier(player, target, event);
        } else if (event.getSource().getDirectEntity() != attacker) {
            return;
        }

        CompoundTag data = attacker.getPersistentData();
        // The boost is consumed whether or not this roll succeeds.
        boolean nextBoost = data.getBoolean(NEXT_BOOST_KEY);
        if (nextBoost) {
            data.putBoolean(NEXT_BOOST_KEY, false);
        }

        double chance = currentChance(attacker, nextBoost);
        // nextDouble lies in [0,1), so a chance of 0 never lands and a chance of 1 always does.
        if (attacker.getRandom().nextDouble() >= chance) {
            return;
        }

        landBlackFlash(attacker, target, event, data);
    }

    /**
     * Multipliers stack: base percent / 100, ×2 in the zone, ×5 with the boost, and ×1.10 for each
     * active player technique; for example, a 2 percent base in the zone with the boost and both
     * techniques gives 0.02 × 2 × 5 × 1.21 = 0.242.
     */
    private static double currentChance(LivingEntity attacker, boolean nextBoost) {
        double chance = effectiveBaseChancePercent(attacker) / 100.0;

        if (isTimedKeyActive(attacker, ZONE_UNTIL_KEY)) {
            chance *= 2.0;
        }

        if (nextBoost) {
            chance *= 5.0;
        }

        if (attacker instanceof ServerPlayer player) {
            if (GojoEnergyServerHandler.isDomainAmplificationActive(player)) {
                chance *= 1.10;
            }

            if (GojoEnergyServerHandler.isDivergentFistActive(player)) {
                chance *= 1.10;
            }
        }

        return Mth.clamp(chance, 0.0, 1.0);
    }

    /**
     * For players, the combo bonus is added and then capped at 5 percent; for example, base 0.1
     * with 30 combo hits gives 0.1 + 1.5 = 1.6. A base already at or above 5 is returned as is, so
     * the cap never lowers it.
     */
    private static double effectiveBaseChancePercent(LivingEntity attacker) {
        double baseChancePercent = configuredBaseChancePercent(attacker);

        if (attacker instanceof ServerPlayer player) {
            double comboBoost = GojoComboServerHandler.combo(player)
                * COMBO_CHANCE_PER_HIT_PERCENT;

            if (baseChancePercent >= MAX_COMBO_BASE_CHANCE_PERCENT) {
                return baseChancePercent;
            }

            return Math.min(MAX_COMBO_BASE_CHANCE_PERCENT, baseChancePercent + comboBoost);
        }

        return baseChancePercent;
    }

    /**
     * A per-entity override wins over the server-wide value and is clamped to 0–100 again on read.
     */
    private static double configuredBaseChancePercent(LivingEntity attacker) {
        CompoundTag data = attacker.getPersistentData();
        if (data.contains(ENTITY_BASE_CHANCE_KEY)) {
            return Mth.clamp(data.getDouble(ENTITY_BASE_CHANCE_KEY), 0.0, 100.0);
        }

        if (attacker.level() instanceof ServerLevel level) {
            return baseChancePercent(level);
        }

        return baseChancePercent;
    }

    /**
     * Leaves the equipped-punch knockback keys and the per-entity chance override in place.
     */
    public static void clearTemporaryState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.remove(ZONE_UNTIL_KEY);
        data.remove(NEXT_BOOST_KEY);
        data.remove(REGEN_UNTIL_KEY);
        data.remove(OUTPUT_UNTIL_KEY);
        player.removeEffect(LimitlessModMobEffects.ZONE);
    }

    private static void landBlackFlash(
        LivingEntity attacker,
        LivingEntity target,
        LivingIncomingDamageEvent event,
        CompoundTag data
    ) {
        grantBlackFlashRewards(attacker, target, data, 1.0, true);
        // Scaling the event amount makes the extra damage land in the same hit; the rewards step
        // before it never touches the amount.
        event.setAmount(event.getAmount() * 2.5F);
    }

    private static void applyEquippedPunchModifier(
        ServerPlayer attacker,
        LivingEntity target,
        LivingIncomingDamageEvent event
    ) {
        // Only abilities 1 and 2 change the punch; any other selection leaves damage and knockback
        // unchanged.
        int selected = GojoAbilityServerHandler.selectedAbility(attacker);
        if (selected == 1) {
            // More damage, and the knockback turns into a weak pull toward
            // the attacker.
            event.setAmount(event.getAmount() * 1.25F);
            storePunchKnockback(target, -0.5);
        } else if (selected == 2) {
            // More damage and doubled knockback.
            event.setAmount(event.getAmount() * 1.5F);
            storePunchKnockback(target, 2.0);
        }
    }

    /**
     * The multiplier is stored on the target because onKnockBack only sees the target. The expiry
     * is two ticks ahead, so knockback from the same hit still finds it while a later one does
     * not.
     */
    private static void storePunchKnockback(LivingEntity target, double multiplier) {
        CompoundTag data = target.getPersistentData();
        data.putDouble(EQUIPPED_PUNCH_KNOCKBACK_KEY, multiplier);
        if (target.level() instanceof ServerLevel level) {
            data.putLong(EQUIPPED_PUNCH_KNOCKBACK_UNTIL_KEY, level.getGameTime() + 2L);
        }
    }

    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag data = target.getPersistentData();
        // A missing expiry reads as 0, which falls below any positive game time, so untagged
        // knockback is left alone.
        if (data.getLong(EQUIPPED_PUNCH_KNOCKBACK_UNTIL_KEY) < level.getGameTime()) {
            return;
        }

        double multiplier = data.getDouble(EQUIPPED_PUNCH_KNOCKBACK_KEY);
        // Both keys are removed on first use, so one punch affects only one knockback event.
        data.remove(EQUIPPED_PUNCH_KNOCKBACK_KEY);
        data.remove(EQUIPPED_PUNCH_KNOCKBACK_UNTIL_KEY);

        // A negative multiplier reverses the direction and uses its magnitude: -0.5 halves the
        // strength and negates both ratios, turning the push into a pull.
        if (multiplier < 0.0) {
            event.setStrength((float) (event.getStrength() * -multiplier));
            event.setRatioX(event.getRatioX() * -1.0);
            event.setRatioZ(event.getRatioZ() * -1.0);
        } else {
            event.setStrength((float) (event.getStrength() * multiplier));
        }
    }

    private static void grantBlackFlashRewards(
        LivingEntity attacker,
        LivingEntity target,
        CompoundTag data,
        double knockbackMultiplier,
        boolean applyRewardKnockback
    ) {
        // Rewards need a server level for game time and particle packets; on the client nothing is
        // granted.
        if (!(attacker.level() instanceof ServerLevel level)) {
            return;
        }

        long gameTime = level.getGameTime();
        // A repeat Black Flash restarts both windows from now rather than extending them.
        data.putLong(ZONE_UNTIL_KEY, gameTime + ZONE_TICKS);
        data.putBoolean(NEXT_BOOST_KEY, true);
        attacker.addEffect(new MobEffectInstance(
            LimitlessModMobEffects.ZONE,
            ZONE_TICKS,
            0,
            false,
            false,
            false
        ));

        // Only players get the regen window, output window, energy restore, domain refund and
        // message; other entities get the zone, boost, knockback and particles.
        if (attacker instanceof ServerPlayer player) {
            data.putLong(REGEN_UNTIL_KEY, gameTime + BURST_TICKS);
            data.putLong(OUTPUT_UNTIL_KEY, gameTime + ZONE_TICKS);
            GojoEnergyServerHandler.restoreReversedCursedTechniquePercent(player, 30.0F);
            GojoCooldownServerHandler.reduceDomainExpansion(
                player,
                DOMAIN_COOLDOWN_REFUND_TICKS
            );
            // Passing true shows the text on the action bar instead of in chat.
            player.displayClientMessage(Component.literal("Black Flash!"), true);
        }

        if (applyRewardKnockback) {
            applyKnockback(attacker, target, knockbackMultiplier);
        }
        spawnBlackFlashParticles(level, target);
    }

    private static void applyKnockback(LivingEntity attacker, LivingEntity target, double multiplier) {
        // The push points horizontally away from the attacker; when the two are under 0.01 blocks
        // apart horizontally, the attacker's look direction is used instead.
        Vec3 direction = target.position().subtract(attacker.position());
        if (direction.horizontalDistanceSqr() < 0.0001) {
            direction = attacker.getLookAngle();
        }
        direction = new Vec3(direction.x, 0.0, direction.z).normalize();
        // Horizontal speed is 1.6 × multiplier, while lift is capped at 4×; for example,
        // multiplier 2 adds 3.2 horizontally and 0.72 up, and 10 adds 16 horizontally but only
        // 1.44 up.
        target.setDeltaMovement(target.getDeltaMovement().add(
            direction.x * 1.6 * multiplier,
            0.36 * Math.min(multiplier, 4.0),
            direction.z * 1.6 * multiplier
        ));
        // Marks the velocity change so the server sends it to clients.
        target.hurtMarked = true;
    }

    private static void applyReturningRedBlackFlashEffects(LivingEntity target) {
        // 60 ticks is 3 seconds; slowness amplifier 4 is level V.
        final int duration = 60;
        target.addEffect(new MobEffectInstance(
            MobEffects.MOVEMENT_SLOWDOWN,
            duration,
            4
        ));
        target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, duration, 0));
        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, duration, 0));
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, duration, 0));
    }

    private static void spawnBlackFlashParticles(ServerLevel level, LivingEntity target) {
        double x = target.getX();
        double y = target.getY(0.58);
        double z = target.getZ();
        // Half the width and a quarter of the height, each with a 0.25 floor, set the particle
        // spread. For example, a 0.6-wide, 1.8-tall mob gives spread 0.3 and 0.45, burst radius
        // max(1.14, 0.87) = 1.14 and burst height max(1.8, 1.368) = 1.8.
        double width = Math.max(0.25, target.getBbWidth() * 0.50);
        double height = Math.max(0.25, target.getBbHeight() * 0.25);
        float burstRadius = (float) Mth.clamp(
            Math.max(width * 3.8, target.getBbWidth() * 1.45),
            1.05,
            3.2
        );
        float burstHeight = (float) Mth.clamp(
            Math.max(height * 4.0, target.getBbHeight() * 0.76),
            0.85,
            3.1
        );
        // Sends the default-style burst to all players within 96 blocks; the null excluded player
        // means none is skipped, and each burst carries a fresh random seed.
        PacketDistributor.sendToPlayersNear(level, null, x, y, z, 96.0,
            new BlackFlashBurstPayload(x, y, z,
                burstRadius, burstHeight, level.random.nextLong()));
        // Two vanilla dust clouds accompany the burst: ten particles with a wider spread, then
        // eight larger ones with a tighter spread.
        level.sendParticles(
            new DustParticleOptions(
                new Vector3f(1.0F, 0.03F, 0.03F),
                0.9F
            ),
            x, y, z, 10, width * 1.2, height, width * 1.2, 0.18
        );
        level.sendParticles(
            new DustParticleOptions(
                new Vector3f(0.03F, 0.0F, 0.0F),
                1.3F
            ),
            x, y, z, 8, width, height * 0.8, width, 0.10
        );
    }

    /**
     * A missing key reads as 0 and counts as inactive; otherwise the window is open while game
     * time is strictly below the stored expiry.
     */
    private static boolean isTimedKeyActive(LivingEntity entity, String key) {
        if (entity.level() instanceof ServerLevel level) {
            long until = entity.getPersistentData().getLong(key);
            return until > 0L && level.getGameTime() < until;
        }

        return false;
    }
}
