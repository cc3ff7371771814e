/*
 * Keeps each player's cursed energy (CE) and reversed cursed technique (RCT) pools, mode flags and
 * timers in the player's persistent NBT compound, and updates them from technique key packets,
 * login, clone, respawn, incoming damage and every player tick. handleTechniqueUse turns presses
 * and releases into flag changes, cooldown starts and CE costs. onPlayerTick then regenerates and
 * drains the pools, runs burnout, RCT healing, timed-mode expiry and sprint momentum, and sends a
 * sync payload every tenth tick. The cooldown, Infinity, Black Flash, flight, domain clash and
 * veil handlers are queried or told to reset along the way. Most setters only write NBT, so a
 * change reaches clients only once sync runs.
 */
package net.galvador.network;

import net.galvador.entity.DomainExpansionEntity;
import net.galvador.entity.HollowPurpleEntity;
import net.galvador.entity.LapseBlueEntity;
import net.galvador.entity.ReversalRedEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "limitless")
public final class GojoEnergyServerHandler {
    /**
     * Keys into the player's persistent NBT compound; every piece of per-player state this class
     * keeps lives under one of these keys.
     */
    private static final String CE_KEY = "limitless_cursed_energy";
    private static final String RCT_KEY = "limitless_reversed_cursed_technique";
    private static final String INITIALIZED_KEY = "limitless_energy_initialized";
    private static final String GOJO_ACTIVE_KEY = "limitless_gojo_active";
    private static final String GOJO_ACTIVE_SET_KEY = "limitless_gojo_active_set";
    private static final String RCT_ACTIVE_KEY = "limitless_rct_active";
    private static final String BURNOUT_ACTIVE_KEY = "limitless_burnout_active";
    private static final String BURNOUT_ABILITY_KEY = "limitless_burnout_ability";
    private static final String BURNOUT_TICK_KEY = "limitless_burnout_tick";
    private static final String FALLING_BLOSSOM_EMOTION_ACTIVE_KEY = "limitless_falling_blossom_emotion_active";
    private static final String FALLING_BLOSSOM_EMOTION_UNTIL_KEY = "limitless_falling_blossom_emotion_until";
    private static final String DOMAIN_AMPLIFICATION_ACTIVE_KEY = "limitless_domain_amplification_active";
    private static final String DIVERGENT_FIST_ACTIVE_KEY = "limitless_divergent_fist_active";
    private static final String DOMAIN_ACTIVE_KEY = "limitless_domain_active";
    private static final String SIMPLE_DOMAIN_UNTIL_KEY = "limitless_simple_domain_until";
    private static final String RCT_HEAL_TICK_KEY = "limitless_rct_heal_tick";
    private static final String SYNC_TICK_KEY = "limitless_energy_sync_tick";
    private static final String SPRINT_MOMENTUM_TICKS_KEY = "limitless_sprint_momentum_ticks";
    /**
     * Entity tags added and removed through setSyncedTag, kept in step with the matching NBT
     * booleans so the mode state is also visible as a tag on the entity.
     */
    private static final String DOMAIN_AMPLIFICATION_TAG = "limitless_domain_amplification";
    private static final String DIVERGENT_FIST_TAG = "limitless_divergent_fist";
    private static final String SIMPLE_DOMAIN_TAG = "limitless_simple_domain";
    private static final String GOJO_TEAM = "gojo";
    /**
     * Both pools are clamped to the range 0 to this value by their setters.
     */
    private static final float MAX_ENERGY = 100F;
    /**
     * At 20 ticks per second, 0.1 per tick refills RCT from empty in 1000 ticks (50 s); the CE
     * rate of 0.05 below needs 2000 ticks.
     */
    private static final float RCT_REGEN_PER_TICK = 0.1F;
    private static final float CE_REGEN_PER_TICK = 0.05F;
    /**
     * Each drain equals the base CE regeneration, so with Infinity alone and no multiplier the
     * pool stays level; adding an amplification mode gives a net loss of 0.05 per tick.
     */
    private static final float INFINITY_CE_COST_PER_TICK = 0.05F;
    private static final float MODE_CE_COST_PER_TICK = 0.05F;
    /**
     * Taken from both CE and RCT once per 20-tick burnout step.
     */
    private static final float BURNOUT_COST_PER_SECOND = 10F;
    /**
     * One heal every 5 ticks gives 4 heals per second, so sustained RCT healing restores 8 health
     * and spends 20 pool points per second.
     */
    private static final float HEAL_COST = 5F;
    private static final float HEAL_AMOUNT = 2F;
    private static final int HEAL_INTERVAL_TICKS = 5;
    /**
     * Sprint momentum ramps over 60 ticks; step height only starts growing after the first 10. At
     * full momentum, movement speed gets twice its base value added and step height gets +1.
     */
    private static final int SPRINT_MOMENTUM_MAX_TICKS = 60;
    private static final int SPRINT_STEP_START_TICKS = 10;
    private static final double SPRINT_SPEED_BONUS = 2D;
    private static final double SPRINT_STEP_BONUS = 1D;
    /**
     * Multiplier on the size of the punch impact burst sent by spawnTechniqueImpact.
     */
    private static final float DIVERGENT_IMPACT_SCALE = 1.75F;
    /**
     * Max-health base value while the mode is active; removePlayerBaseline puts 20 back only if
     * the base is still exactly this value.
     */
    private static final double PLAYER_BASE_HEALTH = 80D;
    private static final double SIX_EYES_RANGE = 20D;
    /**
     * Fixed modifier ids, so each update replaces the previous modifier instead of stacking a new
     * one.
     */
    private static final ResourceLocation SPRINT_MOMENTUM_SPEED_ID = ResourceLocation.fromNamespaceAndPath("limitless", "sprint_momentum_speed");
    private static final ResourceLocation SPRINT_MOMENTUM_STEP_ID = ResourceLocation.fromNamespaceAndPath("limitless", "sprint_momentum_step");

    /**
     * Holds only static members; the private constructor prevents instances.
     */
    private GojoEnergyServerHandler() {
    }

    /**
     * Convenience form for techniques that carry no extra value; passes 0.
     */
    public static void handleTechniqueUse(Player player, int technique, boolean down) {
        handleTechniqueUse(player, technique, down, 0);
    }

    /**
     * Technique codes: 0 Simple Domain, 1 RCT or burnout, 2 Falling Blossom Emotion, 3 Veil, 4 RCT
     * release, 5 Domain Amplification, 6 Divergent Fist. down is press versus release, and value
     * is the burnout target (1 to 4) or the veil size. The gates run in order: server side,
     * initialization, activation, domain clash, then charging. Early returns either call sync
     * themselves or rely on consumeCursedEnergy, which syncs on both success and failure.
     */
    public static void handleTechniqueUse(Player player, int technique, boolean down, int value) {
        // Client-side player objects are ignored; all state changes happen on the server copy.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Runs before the activation check, so the first packet from a new player finds full
        // pools.
        ensureInitialized(serverPlayer);
        if (!isGojoActive(serverPlayer)) {
            serverPlayer.displayClientMessage(Component.literal("Gojo is deactivated. Use /gojo activate"), true);
            return;
        }
        if (DomainClashServerHandler.blockLimitlessUse(serverPlayer)) {
            return;
        }
        // Only presses are refused while a Lapse Blue is charging; releases still pass, so held
        // modes can be switched off.
        if (down && isChargingSpell(serverPlayer)) {
            serverPlayer.displayClientMessage(Component.literal("Can't use skills while charging"), true);
            return;
        }
        // Only switches RCT off and returns before the closing sync, so the client learns of it
        // from the periodic sync in onPlayerTick.
        if (technique == 4) {
            setRctActive(serverPlayer, false);
            return;
        }
        if (technique == 1) {
            // Sneaking with a target ability (1-4) starts burnout instead of RCT
            if (serverPlayer.isShiftKeyDown() && down && value >= 1 && value <= 4) {
                // Burnout shortens a running cooldown, so a target whose cooldown has already
                // finished is refused before anything changes.
                if (!hasBurnoutTargetCooldown(serverPlayer, value)) {
                    serverPlayer.displayClientMessage(Component.literal("No cooldown to burn out"), true);
                    sync(serverPlayer);
                    return;
                }
                // RCT and burnout are exclusive; starting burnout drops RCT first.
                setRctActive(serverPlayer, false);
                setBurnoutActive(serverPlayer, true, value);
            } else {
                // Any other RCT key event ends burnout and makes RCT follow the key: a press holds
                // RCT on and a release turns it off.
                setBurnoutActive(serverPlayer, false, 0);
                setRctActive(serverPlayer, down);
            }
        } else if (technique == 0) {
            if (down) {
                // The readiness check comes before the 5 CE cost, so no CE is spent while the
                // cooldown runs; a failed consumeCursedEnergy has already shown its message and
                // synced.
                if (!GojoCooldownServerHandler.checkSimpleDomainReady(serverPlayer)) {
                    sync(serverPlayer);
                    return;
                }
                if (!consumeCursedEnergy(serverPlayer, 5F, "Simple Domain")) {
                    return;
                }
                // Sets a 100-tick deadline, then GojoCooldownServerHandler starts the cooldown.
                activateSimpleDomain(serverPlayer);
                GojoCooldownServerHandler.startSimpleDomain(serverPlayer);
                serverPlayer.displayClientMessage(Component.literal("Simple Domain"), true);
            }
        } else if (technique == 2) {
            // A press starts a 200-tick window after the cooldown and 10 CE checks. A release ends
            // it early and drops the deadline. The ON/OFF message below is shown for both.
            setRctActive(serverPlayer, false);
            if (down) {
                if (!GojoCooldownServerHandler.checkFallingBlossomEmotionReady(serverPlayer)) {
                    sync(serverPlayer);
                    return;
                }
                if (!consumeCursedEnergy(serverPlayer, 10F, "Falling Blossom Emotion")) {
                    return;
                }
                setFallingBlossomEmotionActive(serverPlayer, true);
                // Deadline in game ticks: a press at time 1000 stores 1200, and
                // expireFallingBlossomEmotion clears the mode once no ticks remain.
                serverPlayer.getPersistentData().putLong(FALLING_BLOSSOM_EMOTION_UNTIL_KEY, serverPlayer.serverLevel().getGameTime() + 200L);
                GojoCooldownServerHandler.startFallingBlossomEmotion(serverPlayer);
            } else {
                setFallingBlossomEmotionActive(serverPlayer, false);
                serverPlayer.getPersistentData().remove(FALLING_BLOSSOM_EMOTION_UNTIL_KEY);
            }
            serverPlayer.displayClientMessage(Component.literal("Technique: " + techniqueName(technique) + (down ? " ON" : " OFF")), true);
        } else if (technique == 3) {
            // A press only checks state and prompts for a size; the veil is created on release,
            // using value as the size.
            setRctActive(serverPlayer, false);
            if (down) {
                // When disableActive returns true the press ends here, before the
                // suppressed-release flag is cleared and before any cooldown check.
                if (VeilServerHandler.disableActive(serverPlayer)) {
                    sync(serverPlayer);
                    return;
                }
                VeilServerHandler.clearSuppressedRelease(serverPlayer);
                if (!GojoCooldownServerHandler.checkVeilReady(serverPlayer)) {
                    sync(serverPlayer);
                    return;
                }
                serverPlayer.displayClientMessage(Component.literal("Veil: scroll to size"), true);
            } else {
                // When consumeSuppressedRelease returns true, the release is swallowed without
                // spending CE or spawning.
                if (VeilServerHandler.consumeSuppressedRelease(serverPlayer)) {
                    sync(serverPlayer);
                    return;
                }
                // Sizes below 10 count as a cancel; 10 or more costs 15 CE and passes the size to
                // VeilServerHandler.spawn.
                if (value >= 10) {
                    if (!consumeCursedEnergy(serverPlayer, 15F, "Veil")) {
                        return;
                    }
                    VeilServerHandler.spawn(serverPlayer, value);
                } else {
                    serverPlayer.displayClientMessage(Component.literal("Veil cancelled"), true);
                }
            }
        } else if (technique == 5) {
            // A press needs the cooldown ready and at least one tick's cost of CE. When CE is
            // short, consumeCursedEnergy is called only for its "Not enough CE" message and sync,
            // since it spends nothing when the check fails.
            setRctActive(serverPlayer, false);
            if (down) {
                if (!GojoCooldownServerHandler.checkDomainAmplificationReady(serverPlayer)) {
                    sync(serverPlayer);
                    return;
                }
                if (!hasCursedEnergy(serverPlayer, MODE_CE_COST_PER_TICK)) {
                    consumeCursedEnergy(serverPlayer, MODE_CE_COST_PER_TICK, "Domain Amplification");
                    return;
                }
                // Domain Amplification and Divergent Fist are exclusive; switching ends the other
                // mode and starts its cooldown.
                if (isDivergentFistActive(serverPlayer)) {
                    setDivergentFistActive(serverPlayer, false);
                    GojoCooldownServerHandler.startDivergentFist(serverPlayer);
                }
                setDomainAmplificationActive(serverPlayer, true);
            } else if (isDomainAmplificationActive(serverPlayer)) {
                setDomainAmplificationActive(serverPlayer, false);
                GojoCooldownServerHandler.startDomainAmplification(serverPlayer);
            }
            // The technique name is shown only on press.
            if (down) {
                serverPlayer.displayClientMessage(Component.literal("Technique: " + techniqueName(technique)), true);
            }
        } else if (technique == 6) {
            // Mirror of the Domain Amplification branch with the two modes swapped.
            setRctActive(serverPlayer, false);
            if (down) {
                if (!GojoCooldownServerHandler.checkDivergentFistReady(serverPlayer)) {
                    sync(serverPlayer);
                    return;
                }
                if (!hasCursedEnergy(serverPlayer, MODE_CE_COST_PER_TICK)) {
                    consumeCursedEnergy(serverPlayer, MODE_CE_COST_PER_TICK, "Divergent Fist");
                    return;
                }
                if (isDomainAmplificationActive(serverPlayer)) {
                    setDomainAmplificationActive(serverPlayer, false);
                    GojoCooldownServerHandler.startDomainAmplification(serverPlayer);
                }
                setDivergentFistActive(serverPlayer, true);
            } else if (isDivergentFistActive(serverPlayer)) {
                setDivergentFistActive(serverPlayer, false);
                GojoCooldownServerHandler.startDivergentFist(serverPlayer);
            }
            if (down) {
                serverPlayer.displayClientMessage(Component.literal("Technique: " + techniqueName(technique)), true);
            }
        } else if (down) {
            setRctActive(serverPlayer, false);
            serverPlayer.displayClientMessage(Component.literal("Technique: " + techniqueName(technique)), true);
        }

        // Common sync for every branch that reaches the end.
        sync(serverPlayer);
    }

    /**
     * On login: records the activation default, applies or removes the baseline, refills both
     * pools, clears RCT, burnout and every mode flag, and marks the player initialized so
     * ensureInitialized does not refill again.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Makes the activation flag explicit the first time a player is seen; isGojoActive
            // already treats an unset flag as active.
            initializeActivationDefault(player);
            if (isGojoActive(player)) {
                setupGojoTeam(player);
                ensurePlayerBaseline(player, true);
            } else {
                removePlayerBaseline(player);
            }
            // Pools are always full after login, whatever was saved.
            setCursedEnergy(player, MAX_ENERGY);
            setReversedCursedTechnique(player, MAX_ENERGY);
            setRctActive(player, false);
            setBurnoutActive(player, false, 0);
            setFallingBlossomEmotionActive(player, false);
            setDomainAmplificationActive(player, false);
            setDivergentFistActive(player, false);
            setDomainActive(player, false);
            player.getPersistentData().putBoolean(INITIALIZED_KEY, true);
            sync(player);
        }
    }

    /**
     * Runs when a new player entity replaces the old one. The activation choice is read from the
     * original entity's data and written onto the new one.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag oldData = event.getOriginal().getPersistentData();
            // Same rule as isGojoActive: no recorded choice counts as active.
            boolean active = !oldData.getBoolean(GOJO_ACTIVE_SET_KEY) || oldData.getBoolean(GOJO_ACTIVE_KEY);
            setGojoActiveFlag(player, active);
            if (active) {
                ensurePlayerBaseline(player, true);
            } else {
                removePlayerBaseline(player);
            }
            // The new entity starts with full pools and every mode off, and is marked initialized.
            setCursedEnergy(player, MAX_ENERGY);
            setReversedCursedTechnique(player, MAX_ENERGY);
            setRctActive(player, false);
            setFallingBlossomEmotionActive(player, false);
            setDomainAmplificationActive(player, false);
            setDivergentFistActive(player, false);
            setDomainActive(player, false);
            player.getPersistentData().putBoolean(INITIALIZED_KEY, true);
        }
    }

    /**
     * After respawn: reapplies or removes the baseline according to activation, refills both
     * pools, clears the modes and syncs.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isGojoActive(player)) {
                ensurePlayerBaseline(player, true);
            } else {
                removePlayerBaseline(player);
            }
            setCursedEnergy(player, MAX_ENERGY);
            setReversedCursedTechnique(player, MAX_ENERGY);
            setRctActive(player, false);
            setFallingBlossomEmotionActive(player, false);
            setDomainAmplificationActive(player, false);
            setDivergentFistActive(player, false);
            setDomainActive(player, false);
            sync(player);
        }
    }

    /**
     * Four stages in a fixed order: reset the victim's sprint momentum, apply the Divergent Fist
     * or Domain Amplification effects, scale by the attacker's output, then apply the defender's
     * magic reduction. For example, 6 damage from an empty-handed Divergent Fist doubles to 12,
     * then output 95% (the mode's -5) gives 11.4.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Any positive damage ends sprint momentum, whatever its source.
        if (event.getEntity() instanceof ServerPlayer damaged && event.getAmount() > 0F) {
            resetSprintMomentum(damaged);
        }

        // Divergent Fist needs an empty main hand and doubles damage with an impact in the team
        // colour. Domain Amplification only adds a fixed-colour impact and leaves the amount
        // unchanged.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker
                && event.getEntity() instanceof LivingEntity target
                && target != attacker) {
            if (isDivergentFistActive(attacker) && attacker.getMainHandItem().isEmpty()) {
                event.setAmount(event.getAmount() * 2F);
                spawnTechniqueImpact(attacker, target, teamColor(attacker), DIVERGENT_IMPACT_SCALE, false);
            } else if (isDomainAmplificationActive(attacker)) {
                spawnTechniqueImpact(attacker, target, 0x7B16FF, DIVERGENT_IMPACT_SCALE, true);
            }
        }

        // The output multiplier applies to all positive damage a server player deals to another
        // living entity, not only while a mode is on. It reads the amount as already changed by
        // the Divergent Fist step.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker
                && event.getEntity() instanceof LivingEntity target
                && target != attacker
                && event.getAmount() > 0F) {
            event.setAmount(applyOutputDamage(attacker, event.getAmount(), false));
        }

        // The reduction below covers only active players hit by magic or indirect-magic damage.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !isGojoActive(player)
                || !isCursedTechniqueDamage(event.getSource())) {
            return;
        }

        float reduction = cursedTechniqueReduction(player);
        if (reduction <= 0F) {
            return;
        }

        // For example, 10 magic damage with a domain active (reduction 0.5) becomes 5.
        event.setAmount(event.getAmount() * (1F - reduction));
    }

    /**
     * Server-only per-tick driver. Inactive players only get a sync every 10 ticks so the client
     * sees the inactive state. Active players run, in this order: baseline, regeneration, Infinity
     * and mode drains, burnout, RCT healing, expiries, momentum and the Six Eyes target.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        ensureInitialized(player);
        initializeActivationDefault(player);
        if (!isGojoActive(player)) {
            // The sync counter is stored in NBT, so it lasts across ticks without a field; from 9
            // it becomes 10, syncs and is stored as 0.
            int inactiveSyncTick = player.getPersistentData().getInt(SYNC_TICK_KEY) + 1;
            if (inactiveSyncTick >= 10) {
                sync(player);
                inactiveSyncTick = 0;
            }
            player.getPersistentData().putInt(SYNC_TICK_KEY, inactiveSyncTick);
            return;
        }
        // Re-checks health and effects every tick without refilling health.
        ensurePlayerBaseline(player, false);
        // Regeneration runs before the drains, so a drain sees this tick's regenerated energy.
        regenerate(player);
        drainInfinity(player);
        drainAmplificationModes(player);
        processBurnout(player);
        // Healing runs only while the RCT key is held.
        if (isRctActive(player)) {
            healWithRct(player);
        }
        expireSimpleDomain(player);
        expireFallingBlossomEmotion(player);
        processSprintMomentum(player);
        syncSixEyesTarget(player);

        int syncTick = player.getPersistentData().getInt(SYNC_TICK_KEY) + 1;
        if (syncTick >= 10) {
            sync(player);
            syncTick = 0;
        }
        player.getPersistentData().putInt(SYNC_TICK_KEY, syncTick);
    }

    /**
     * Each pool regenerates 25% faster while the other is full. For example, with RCT at 100 and a
     * Black Flash multiplier of 1, CE gains 0.05 × 1.25 = 0.0625 per tick. Both values are read
     * once at the start, so the multipliers use the levels from before this tick's regeneration.
     */
    private static void regenerate(ServerPlayer player) {
        float ce = cursedEnergy(player);
        float rct = reversedCursedTechnique(player);
        float ceMultiplier = rct >= MAX_ENERGY ? 1.25F : 1F;
        float rctMultiplier = ce >= MAX_ENERGY ? 1.25F : 1F;

        // Black Flash can scale CE regeneration only; RCT is unaffected.
        ceMultiplier *= BlackFlashServerHandler.cursedEnergyRegenMultiplier(player);

        // CE does not regenerate during Limitless flight, but RCT still does.
        if (!FlightEnergyServerHandler.isFlyingWithLimitless(player)) {
            setCursedEnergy(player, ce + CE_REGEN_PER_TICK * ceMultiplier);
        }
        setReversedCursedTechnique(player, rct + RCT_REGEN_PER_TICK * rctMultiplier);
    }

    /**
     * Turns Infinity off when CE is already empty, or when this tick's cost empties it. For
     * example, 0.03 CE minus 0.05 clamps to 0 and forces it off the same tick.
     */
    private static void drainInfinity(ServerPlayer player) {
        if (!InfinityServerHandler.isActive(player)) {
            return;
        }

        if (cursedEnergy(player) <= 0F) {
            InfinityServerHandler.forceOff(player);
            sync(player);
            return;
        }

        setCursedEnergy(player, cursedEnergy(player) - INFINITY_CE_COST_PER_TICK);
        if (cursedEnergy(player) <= 0F) {
            InfinityServerHandler.forceOff(player);
            sync(player);
        }
    }

    /**
     * Same pattern as drainInfinity for the two amplification modes; deactivateAmplificationModes
     * also starts the cooldown of whichever mode was on.
     */
    private static void drainAmplificationModes(ServerPlayer player) {
        if (!isDomainAmplificationActive(player) && !isDivergentFistActive(player)) {
            return;
        }

        if (cursedEnergy(player) <= 0F) {
            deactivateAmplificationModes(player);
            sync(player);
            return;
        }

        setCursedEnergy(player, cursedEnergy(player) - MODE_CE_COST_PER_TICK);
        if (cursedEnergy(player) <= 0F) {
            deactivateAmplificationModes(player);
            sync(player);
        }
    }

    /**
     * Acts once every 20 ticks. Each step first checks that the target cooldown is still running
     * and that both pools hold the cost. It then deducts 10 from each pool and shortens the
     * cooldown. Burnout ends itself at the first step where any check fails.
     */
    private static void processBurnout(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean(BURNOUT_ACTIVE_KEY)) {
            return;
        }

        // setBurnoutActive sets the counter to 0, so the first step lands 20 ticks after
        // activation.
        int tick = data.getInt(BURNOUT_TICK_KEY) + 1;
        if (tick < 20) {
            data.putInt(BURNOUT_TICK_KEY, tick);
            return;
        }

        data.putInt(BURNOUT_TICK_KEY, 0);
        int ability = data.getInt(BURNOUT_ABILITY_KEY);
        if (!hasBurnoutTargetCooldown(player, ability)) {
            setBurnoutActive(player, false, 0);
            sync(player);
            return;
        }

        // The 0.001 tolerance absorbs float rounding, so a pool at 9.9995 still counts as holding
        // 10.
        if (!hasCursedEnergy(player, BURNOUT_COST_PER_SECOND) || reversedCursedTechnique(player) + 0.001F < BURNOUT_COST_PER_SECOND) {
            setBurnoutActive(player, false, 0);
            sync(player);
            return;
        }

        setCursedEnergy(player, cursedEnergy(player) - BURNOUT_COST_PER_SECOND);
        setReversedCursedTechnique(player, reversedCursedTechnique(player) - BURNOUT_COST_PER_SECOND);
        reduceBurnoutTargetCooldown(player, ability);
        sync(player);
    }

    /**
     * Per-step reduction passed to the cooldown handler for each target code; codes outside 1 to 4
     * reduce nothing.
     */
    private static void reduceBurnoutTargetCooldown(ServerPlayer player, int ability) {
        if (ability == 1) {
            GojoCooldownServerHandler.reduceLapseBlue(player, 40);
        } else if (ability == 2) {
            GojoCooldownServerHandler.reduceReversalRed(player, 100);
        } else if (ability == 3) {
            GojoCooldownServerHandler.reduceHollowPurple(player, 240);
        } else if (ability == 4) {
            GojoCooldownServerHandler.reduceDomainExpansion(player, 1200);
        }
    }

    /**
     * Codes outside 1 to 4 return false, so burnout with such a code is refused at start or stops
     * at its first step.
     */
    private static boolean hasBurnoutTargetCooldown(ServerPlayer player, int ability) {
        return switch (ability) {
            case 1 -> GojoCooldownServerHandler.lapseBlueRemainingTicks(player) > 0;
            case 2 -> GojoCooldownServerHandler.reversalRedRemainingTicks(player) > 0;
            case 3 -> GojoCooldownServerHandler.hollowPurpleRemainingTicks(player) > 0;
            case 4 -> GojoCooldownServerHandler.domainExpansionRemainingTicks(player) > 0;
            default -> false;
        };
    }

    /**
     * The counter does not advance at full health and resumes where it stopped. Each fifth tick
     * pays 5 from RCT, or from CE if RCT is short, for 2 health. If both pools are under 5, the
     * counter still resets but nothing heals. Restoring 40 health takes 20 heals, 100 ticks and
     * 100 pool points.
     */
    private static void healWithRct(ServerPlayer player) {
        if (player.getHealth() >= player.getMaxHealth()) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        int healTick = data.getInt(RCT_HEAL_TICK_KEY) + 1;
        if (healTick < HEAL_INTERVAL_TICKS) {
            data.putInt(RCT_HEAL_TICK_KEY, healTick);
            return;
        }

        data.putInt(RCT_HEAL_TICK_KEY, 0);
        float rct = reversedCursedTechnique(player);
        float ce = cursedEnergy(player);
        if (rct >= HEAL_COST) {
            setReversedCursedTechnique(player, rct - HEAL_COST);
            player.heal(HEAL_AMOUNT);
        } else if (ce >= HEAL_COST) {
            setCursedEnergy(player, ce - HEAL_COST);
            player.heal(HEAL_AMOUNT);
        }
    }

    /**
     * One-time setup guarded by the initialized flag: full pools and every mode off. Activation,
     * burnout and the baseline are left untouched.
     */
    private static void ensureInitialized(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.getBoolean(INITIALIZED_KEY)) {
            return;
        }

        setCursedEnergy(player, MAX_ENERGY);
        setReversedCursedTechnique(player, MAX_ENERGY);
        setRctActive(player, false);
        setFallingBlossomEmotionActive(player, false);
        setDomainAmplificationActive(player, false);
        setDivergentFistActive(player, false);
        setDomainActive(player, false);
        data.putBoolean(INITIALIZED_KEY, true);
    }

    private static void ensurePlayerBaseline(ServerPlayer player, boolean fillHealth) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        // The base is written only when it differs by more than 0.001, so the per-tick call does
        // not reset it when nothing changed.
        if (maxHealth != null && Math.abs(maxHealth.getBaseValue() - PLAYER_BASE_HEALTH) > 0.001D) {
            maxHealth.setBaseValue(PLAYER_BASE_HEALTH);
        }
        // Only login, clone, respawn and activation fill health; the tick call passes false.
        if (fillHealth) {
            player.setHealth(player.getMaxHealth());
        }

        // Resistance at amplifier 2 (level III) with -1 as its duration and hidden particles and
        // icon. It is re-added when missing, weaker, or when getDuration reports under 200.
        MobEffectInstance resistance = player.getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance == null || resistance.getAmplifier() < 2 || resistance.getDuration() < 200) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 2, false, false, false));
        }
        MobEffectInstance nightVision = player.getEffect(MobEffects.NIGHT_VISION);
        if (nightVision == null || nightVision.getDuration() < 400) {
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, false));
        }
        // Darkness and blindness are removed on every call, so while active they last at most
        // until the next tick.
        player.removeEffect(MobEffects.DARKNESS);
        player.removeEffect(MobEffects.BLINDNESS);
    }

    /**
     * Undoes ensurePlayerBaseline. Max health goes back to 20 only if the base is still exactly
     * 80, current health is cut down to the new maximum, and resistance and night vision are
     * removed whatever their source.
     */
    private static void removePlayerBaseline(ServerPlayer player) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null && Math.abs(maxHealth.getBaseValue() - PLAYER_BASE_HEALTH) < 0.001D) {
            maxHealth.setBaseValue(20D);
        }
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
        player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        player.removeEffect(MobEffects.NIGHT_VISION);
    }

    /**
     * Only writes when no choice is recorded yet, so a saved deactivation is kept.
     */
    private static void initializeActivationDefault(ServerPlayer player) {
        if (!player.getPersistentData().getBoolean(GOJO_ACTIVE_SET_KEY)) {
            setGojoActiveFlag(player, true);
        }
    }

    /**
     * Writing the "set" marker makes later isGojoActive calls read the stored flag instead of the
     * default.
     */
    private static void setGojoActiveFlag(ServerPlayer player, boolean active) {
        player.getPersistentData().putBoolean(GOJO_ACTIVE_SET_KEY, true);
        player.getPersistentData().putBoolean(GOJO_ACTIVE_KEY, active);
    }

    /**
     * Null gives false; a player with no recorded choice counts as active; otherwise the stored
     * flag decides.
     */
    public static boolean isGojoActive(ServerPlayer player) {
        return player != null
                && (!player.getPersistentData().getBoolean(GOJO_ACTIVE_SET_KEY)
                || player.getPersistentData().getBoolean(GOJO_ACTIVE_KEY));
    }

    /**
     * Returns false and changes nothing if the player is already in the requested state.
     * Activation joins the team, initializes, applies the baseline with full health and refills
     * both pools. Deactivation shuts down Infinity, the active domain, RCT, burnout, every mode,
     * flight, momentum and Black Flash state. It then removes the baseline and team membership and
     * discards the player's spells. Both paths end with a sync.
     */
    public static boolean setGojoActive(ServerPlayer player, boolean active) {
        if (isGojoActive(player) == active) {
            return false;
        }

        setGojoActiveFlag(player, active);
        if (active) {
            setupGojoTeam(player);
            ensureInitialized(player);
            ensurePlayerBaseline(player, true);
            setCursedEnergy(player, MAX_ENERGY);
            setReversedCursedTechnique(player, MAX_ENERGY);
        } else {
            InfinityServerHandler.forceOff(player);
            DomainClashServerHandler.cancelActiveDomain(player);
            setRctActive(player, false);
            setBurnoutActive(player, false, 0);
            setFallingBlossomEmotionActive(player, false);
            setDomainAmplificationActive(player, false);
            setDivergentFistActive(player, false);
            setDomainActive(player, false);
            FlightEnergyServerHandler.disableFlight(player);
            resetSprintMomentum(player);
            BlackFlashServerHandler.clearTemporaryState(player);
            removePlayerBaseline(player);
            removeFromGojoTeam(player);
            discardChargingSpells(player);
        }
        sync(player);
        return true;
    }

    /**
     * Discards every Lapse Blue, Reversal Red and Hollow Purple entity owned by the player within
     * 128 blocks, charging or not.
     */
    private static void discardChargingSpells(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        AABB search = player.getBoundingBox().inflate(128.0D);
        level.getEntitiesOfClass(LapseBlueEntity.class, search, entity -> entity.isOwner(player)).forEach(Entity::discard);
        level.getEntitiesOfClass(ReversalRedEntity.class, search, entity -> entity.isOwner(player)).forEach(Entity::discard);
        level.getEntitiesOfClass(HollowPurpleEntity.class, search, entity -> entity.isOwner(player)).forEach(Entity::discard);
    }

    /**
     * Turning RCT off zeroes the heal counter, so the next activation waits a full interval before
     * its first heal.
     */
    private static void setRctActive(ServerPlayer player, boolean active) {
        player.getPersistentData().putBoolean(RCT_ACTIVE_KEY, active);
        if (!active) {
            player.getPersistentData().putInt(RCT_HEAL_TICK_KEY, 0);
        }
    }

    /**
     * Activation stores the target code, starts the step counter at 0 and shows a message;
     * deactivation removes both keys.
     */
    private static void setBurnoutActive(ServerPlayer player, boolean active, int ability) {
        CompoundTag data = player.getPersistentData();
        data.putBoolean(BURNOUT_ACTIVE_KEY, active);
        if (active) {
            data.putInt(BURNOUT_ABILITY_KEY, ability);
            data.putInt(BURNOUT_TICK_KEY, 0);
            player.displayClientMessage(Component.literal("Burnout Technique"), true);
        } else {
            data.remove(BURNOUT_ABILITY_KEY);
            data.remove(BURNOUT_TICK_KEY);
        }
    }

    private static boolean isRctActive(ServerPlayer player) {
        return player.getPersistentData().getBoolean(RCT_ACTIVE_KEY);
    }

    /**
     * Writes the NBT boolean read by server logic and the matching entity tag together.
     */
    private static void setDomainAmplificationActive(ServerPlayer player, boolean active) {
        player.getPersistentData().putBoolean(DOMAIN_AMPLIFICATION_ACTIVE_KEY, active);
        setSyncedTag(player, DOMAIN_AMPLIFICATION_TAG, active);
    }

    /**
     * Turning the mode off also drops its deadline, so the remaining-time readout falls to 0.
     */
    private static void setFallingBlossomEmotionActive(ServerPlayer player, boolean active) {
        player.getPersistentData().putBoolean(FALLING_BLOSSOM_EMOTION_ACTIVE_KEY, active);
        if (!active) {
            player.getPersistentData().remove(FALLING_BLOSSOM_EMOTION_UNTIL_KEY);
        }
    }

    private static void setDivergentFistActive(ServerPlayer player, boolean active) {
        player.getPersistentData().putBoolean(DIVERGENT_FIST_ACTIVE_KEY, active);
        setSyncedTag(player, DIVERGENT_FIST_TAG, active);
    }

    public static boolean isDomainAmplificationActive(ServerPlayer player) {
        return player.getPersistentData().getBoolean(DOMAIN_AMPLIFICATION_ACTIVE_KEY);
    }

    public static boolean isDivergentFistActive(ServerPlayer player) {
        return player.getPersistentData().getBoolean(DIVERGENT_FIST_ACTIVE_KEY);
    }

    /**
     * Non-player attackers and non-positive amounts pass through unchanged.
     */
    public static float applyOutputDamage(LivingEntity attacker, float damage, boolean maximumOutput) {
        if (!(attacker instanceof ServerPlayer player) || damage <= 0F) {
            return damage;
        }
        return damage * outputMultiplier(player, maximumOutput);
    }

    public static float outputMultiplier(ServerPlayer player, boolean maximumOutput) {
        return currentOutputPercent(player, maximumOutput) / 100F;
    }

    /**
     * Starts from the Black Flash override when positive, else 100. Subtracts 20 for Infinity, 5
     * for Divergent Fist, 10 for Simple Domain and 15 for Falling Blossom Emotion, adds 100 for
     * maximum output, then clamps to 0 to 300. For example, Infinity plus Simple Domain gives 70,
     * or 170 at maximum output; an override of 150 with Infinity gives 130.
     */
    public static int currentOutputPercent(ServerPlayer player, boolean maximumOutput) {
        int output = BlackFlashServerHandler.outputOverride(player);
        if (output <= 0) {
            output = 100;
        }

        if (InfinityServerHandler.isActive(player)) {
            output -= 20;
        }
        if (isDivergentFistActive(player)) {
            output -= 5;
        }
        if (isSimpleDomainActive(player)) {
            output -= 10;
        }
        if (player.getPersistentData().getBoolean(FALLING_BLOSSOM_EMOTION_ACTIVE_KEY)) {
            output -= 15;
        }
        if (maximumOutput) {
            output += 100;
        }
        return Mth.clamp(output, 0, 300);
    }

    /**
     * A missing deadline reads as 0, so the difference is negative and floors to 0.
     */
    public static int fallingBlossomEmotionActiveRemainingTicks(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return 0;
        }
        return Math.max(0, (int) (player.getPersistentData().getLong(FALLING_BLOSSOM_EMOTION_UNTIL_KEY) - level.getGameTime()));
    }

    /**
     * Set from outside this class, and read here for the damage reduction and the Six Eyes output
     * readout.
     */
    public static boolean isDomainActive(ServerPlayer player) {
        return player.getPersistentData().getBoolean(DOMAIN_ACTIVE_KEY);
    }

    /**
     * Unlike the private mode setters, this syncs at once.
     */
    public static void setDomainActive(ServerPlayer player, boolean active) {
        player.getPersistentData().putBoolean(DOMAIN_ACTIVE_KEY, active);
        sync(player);
    }

    /**
     * Active only while the deadline is strictly after the current game time; a missing key reads
     * 0 and counts as inactive.
     */
    public static boolean isSimpleDomainActive(ServerPlayer player) {
        return player.level() instanceof ServerLevel level
                && player.getPersistentData().getLong(SIMPLE_DOMAIN_UNTIL_KEY) > level.getGameTime();
    }

    public static int simpleDomainActiveRemainingTicks(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return 0;
        }
        return Math.max(0, (int) (player.getPersistentData().getLong(SIMPLE_DOMAIN_UNTIL_KEY) - level.getGameTime()));
    }

    /**
     * Lasts 100 ticks from the current game time.
     */
    private static void activateSimpleDomain(ServerPlayer player) {
        player.getPersistentData().putLong(SIMPLE_DOMAIN_UNTIL_KEY, player.serverLevel().getGameTime() + 100L);
        setSyncedTag(player, SIMPLE_DOMAIN_TAG, true);
    }

    /**
     * The contains check skips players without a deadline. Once the deadline has passed, the key
     * and the tag are both removed.
     */
    private static void expireSimpleDomain(ServerPlayer player) {
        if (!player.getPersistentData().contains(SIMPLE_DOMAIN_UNTIL_KEY)) {
            return;
        }
        if (!isSimpleDomainActive(player)) {
            player.getPersistentData().remove(SIMPLE_DOMAIN_UNTIL_KEY);
            setSyncedTag(player, SIMPLE_DOMAIN_TAG, false);
        }
    }

    /**
     * Clears the mode and syncs once the 200-tick window has run out.
     */
    private static void expireFallingBlossomEmotion(ServerPlayer player) {
        if (!player.getPersistentData().getBoolean(FALLING_BLOSSOM_EMOTION_ACTIVE_KEY)) {
            return;
        }
        if (fallingBlossomEmotionActiveRemainingTicks(player) > 0) {
            return;
        }
        setFallingBlossomEmotionActive(player, false);
        sync(player);
    }

    /**
     * Public shutdown of both amplification modes; each one that was on also starts its cooldown.
     */
    public static void deactivateAmplificationModes(ServerPlayer player) {
        if (isDomainAmplificationActive(player)) {
            setDomainAmplificationActive(player, false);
            GojoCooldownServerHandler.startDomainAmplification(player);
        }
        if (isDivergentFistActive(player)) {
            setDivergentFistActive(player, false);
            GojoCooldownServerHandler.startDivergentFist(player);
        }
    }

    /**
     * Ends RCT, burnout, Falling Blossom Emotion, both amplification modes (starting their
     * cooldowns) and Simple Domain, then syncs. Simple Domain is dropped at once and no cooldown
     * is started here; Infinity is not touched.
     */
    public static void disableForEnemyDomain(ServerPlayer player) {
        setRctActive(player, false);
        setBurnoutActive(player, false, 0);
        setFallingBlossomEmotionActive(player, false);
        if (isDomainAmplificationActive(player)) {
            setDomainAmplificationActive(player, false);
            GojoCooldownServerHandler.startDomainAmplification(player);
        }
        if (isDivergentFistActive(player)) {
            setDivergentFistActive(player, false);
            GojoCooldownServerHandler.startDivergentFist(player);
        }
        player.getPersistentData().remove(SIMPLE_DOMAIN_UNTIL_KEY);
        setSyncedTag(player, SIMPLE_DOMAIN_TAG, false);
        sync(player);
    }

    private static void setSyncedTag(ServerPlayer player, String tag, boolean active) {
        if (active) {
            player.addTag(tag);
        } else {
            player.removeTag(tag);
        }
    }

    /**
     * Under Unlimited Void, momentum is cleared every tick. When sprinting and not riding, the
     * counter rises to 60 and the modifiers are rebuilt. For example, at 30 ticks speed progress
     * is 0.5, adding the base speed once, and step progress is (30 - 10) / 50 = 0.4.
     */
    private static void processSprintMomentum(ServerPlayer player) {
        if (DomainClashServerHandler.isUnderUnlimitedVoid(player)) {
            resetSprintMomentum(player);
            return;
        }

        CompoundTag data = player.getPersistentData();
        boolean sprinting = player.isSprinting() && !player.isPassenger();
        int ticks = data.getInt(SPRINT_MOMENTUM_TICKS_KEY);

        if (sprinting) {
            ticks = Math.min(SPRINT_MOMENTUM_MAX_TICKS, ticks + 1);
            data.putInt(SPRINT_MOMENTUM_TICKS_KEY, ticks);
            float speedProgress = Mth.clamp(ticks / (float) SPRINT_MOMENTUM_MAX_TICKS, 0F, 1F);
            float stepProgress = ticks <= SPRINT_STEP_START_TICKS
                    ? 0F
                    : Mth.clamp((ticks - SPRINT_STEP_START_TICKS) / (float) (SPRINT_MOMENTUM_MAX_TICKS - SPRINT_STEP_START_TICKS), 0F, 1F);
            applySprintMomentumModifiers(player, speedProgress, stepProgress);
            return;
        }

        // A non-zero counter is cleared with its modifiers; at zero the modifiers are still
        // removed, which costs nothing when none are present.
        if (ticks > 0) {
            resetSprintMomentum(player);
        } else {
            removeSprintMomentumModifiers(player);
        }
    }

    /**
     * Each modifier is removed before it is added because the same id cannot be applied twice. The
     * speed bonus is based on the attribute's base value, so other modifiers do not compound it.
     */
    private static void applySprintMomentumModifiers(ServerPlayer player, float speedProgress, float stepProgress) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SPRINT_MOMENTUM_SPEED_ID);
            if (speedProgress > 0F) {
                speed.addTransientModifier(new AttributeModifier(
                        SPRINT_MOMENTUM_SPEED_ID,
                        speed.getBaseValue() * SPRINT_SPEED_BONUS * speedProgress,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        }

        AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null) {
            step.removeModifier(SPRINT_MOMENTUM_STEP_ID);
            if (stepProgress > 0F) {
                step.addTransientModifier(new AttributeModifier(
                        SPRINT_MOMENTUM_STEP_ID,
                        SPRINT_STEP_BONUS * stepProgress,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    /**
     * Clears both the counter and the modifiers. Used on damage, deactivation and Unlimited Void.
     */
    private static void resetSprintMomentum(ServerPlayer player) {
        player.getPersistentData().remove(SPRINT_MOMENTUM_TICKS_KEY);
        removeSprintMomentumModifiers(player);
    }

    private static void removeSprintMomentumModifiers(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SPRINT_MOMENTUM_SPEED_ID);
        }

        AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null) {
            step.removeModifier(SPRINT_MOMENTUM_STEP_ID);
        }
    }

    private static void spawnHitParticles(ServerPlayer player, LivingEntity target, int color) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        float red = ((color >> 16) & 0xFF) / 255F;
        float green = ((color >> 8) & 0xFF) / 255F;
        float blue = (color & 0xFF) / 255F;
        level.sendParticles(
                new DustParticleOptions(new Vector3f(red, green, blue), 1.25F),
                target.getX(),
                target.getY(0.58D),
                target.getZ(),
                18,
                target.getBbWidth() * 0.35D,
                target.getBbHeight() * 0.22D,
                target.getBbWidth() * 0.35D,
                0.04D);
    }

    /**
     * Finds the punch point and sizes the burst from the target's box, scaled and clamped. It then
     * sends either the Domain Amplification or the Divergent Fist payload with a fresh random seed
     * and adds dust at the hit. For a target 0.6 wide and 1.8 tall, radius is max(0.42, 0.46) ×
     * 1.75 ≈ 0.81 and height is 0.576 × 1.75 ≈ 1.01.
     */
    private static void spawnTechniqueImpact(ServerPlayer player, LivingEntity target, int color, float scale, boolean domainAmplification) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 hit = punchImpactPoint(player, target);
        double x = hit.x;
        double y = hit.y;
        double z = hit.z;
        float radius = (float) Mth.clamp(Math.max(target.getBbWidth() * 0.7D, 0.46D) * scale, 0.35D, 2.2D);
        float height = (float) Mth.clamp(Math.max(target.getBbHeight() * 0.32D, 0.38D) * scale, 0.35D, 1.8D);
        BlackFlashBurstPayload payload = domainAmplification
                ? BlackFlashBurstPayload.domainAmplificationImpact(x, y, z, radius, height, level.random.nextLong())
                : BlackFlashBurstPayload.divergentImpact(x, y, z, radius, height, level.random.nextLong(), color);
        // A null excluded player means everyone within 64 blocks receives the burst, the attacker
        // included.
        PacketDistributor.sendToPlayersNear(level, null, x, y, z, 64.0D, payload);
        spawnHitParticlesAt(level, hit, target, color);
    }

    /**
     * Casts a 6-block ray from the eyes along the look vector against the target box grown by
     * 0.18. If it misses, it takes the target centre at 58% height and pulls it back toward the
     * attacker by max(0.18, 0.48 × width).
     */
    private static Vec3 punchImpactPoint(ServerPlayer player, LivingEntity target) {
        Vec3 look = player.getLookAngle().normalize();
        // A zero-length look vector falls back to the direction from the player to the target.
        if (look.lengthSqr() < 0.0001D) {
            look = target.position().subtract(player.position()).normalize();
        }
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(look.scale(6.0D));
        Vec3 clipped = target.getBoundingBox().inflate(0.18D).clip(eye, end).orElse(null);
        if (clipped != null) {
            return clipped;
        }

        Vec3 targetCenter = target.position().add(0.0D, target.getBbHeight() * 0.58D, 0.0D);
        return targetCenter.subtract(look.scale(Math.max(0.18D, target.getBbWidth() * 0.48D)));
    }

    /**
     * Splits a 0xRRGGBB colour into 0 to 1 channels; for example 0xFF8000 gives red 1.0, green
     * 128/255 ≈ 0.50 and blue 0.
     */
    private static void spawnHitParticlesAt(ServerLevel level, Vec3 position, LivingEntity target, int color) {
        float red = ((color >> 16) & 0xFF) / 255F;
        float green = ((color >> 8) & 0xFF) / 255F;
        float blue = (color & 0xFF) / 255F;
        level.sendParticles(
                new DustParticleOptions(new Vector3f(red, green, blue), 1.1F),
                position.x,
                position.y,
                position.z,
                12,
                target.getBbWidth() * 0.18D,
                target.getBbHeight() * 0.12D,
                target.getBbWidth() * 0.18D,
                0.035D);
    }

    private static int teamColor(ServerPlayer player) {
        int color = player.getTeamColor();
        // Near-black team colors fall back to a default blue
        if ((((color >> 16) & 0xFF) + ((color >> 8) & 0xFF) + (color & 0xFF)) < 24) {
            // For example, 0x050505 sums to 15 and falls back; a channel sum of 24 or more keeps
            // the team colour.
            return 0x1E8CFF;
        }
        return color;
    }

    /**
     * An active domain's 50% reduction takes precedence over Domain Amplification's 20%; with
     * neither, there is no reduction.
     */
    private static float cursedTechniqueReduction(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.getBoolean(DOMAIN_ACTIVE_KEY)) {
            return 0.5F;
        }
        if (data.getBoolean(DOMAIN_AMPLIFICATION_ACTIVE_KEY)) {
            return 0.2F;
        }
        return 0F;
    }

    /**
     * Magic and indirect-magic damage types are what this class treats as cursed technique damage.
     */
    private static boolean isCursedTechniqueDamage(DamageSource source) {
        return source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC);
    }

    /**
     * A missing key reads as 0, so callers that need a real value go through ensureInitialized
     * first.
     */
    private static float cursedEnergy(ServerPlayer player) {
        return player.getPersistentData().getFloat(CE_KEY);
    }

    private static float reversedCursedTechnique(ServerPlayer player) {
        return player.getPersistentData().getFloat(RCT_KEY);
    }

    /**
     * All CE writes go through this clamp, so overspending leaves 0 rather than a negative value.
     */
    private static void setCursedEnergy(ServerPlayer player, float value) {
        player.getPersistentData().putFloat(CE_KEY, Mth.clamp(value, 0F, MAX_ENERGY));
    }

    /**
     * The 0.001 tolerance lets 4.9995 satisfy a cost of 5.
     */
    public static boolean hasCursedEnergy(ServerPlayer player, float amount) {
        ensureInitialized(player);
        return cursedEnergy(player) + 0.001F >= amount;
    }

    /**
     * Fails with a player message and a sync when CE is short; otherwise deducts and syncs. Either
     * way the client is up to date.
     */
    public static boolean consumeCursedEnergy(ServerPlayer player, float amount, String techniqueName) {
        ensureInitialized(player);
        if (!hasCursedEnergy(player, amount)) {
            player.displayClientMessage(Component.literal("Not enough CE: " + techniqueName), true);
            sync(player);
            return false;
        }

        setCursedEnergy(player, cursedEnergy(player) - amount);
        sync(player);
        return true;
    }

    /**
     * A silent variant with no message and no sync; the caller must sync. Zero or negative amounts
     * succeed without changing the pool.
     */
    public static boolean drainCursedEnergy(ServerPlayer player, float amount) {
        ensureInitialized(player);
        if (amount <= 0F) {
            return true;
        }
        if (cursedEnergy(player) + 0.001F < amount) {
            return false;
        }
        setCursedEnergy(player, cursedEnergy(player) - amount);
        return true;
    }

    public static void resetCursedEnergy(ServerPlayer player) {
        ensureInitialized(player);
        setCursedEnergy(player, MAX_ENERGY);
        sync(player);
    }

    private static void setReversedCursedTechnique(ServerPlayer player, float value) {
        player.getPersistentData().putFloat(RCT_KEY, Mth.clamp(value, 0F, MAX_ENERGY));
    }

    public static boolean hasReversedCursedTechnique(ServerPlayer player, float amount) {
        ensureInitialized(player);
        return reversedCursedTechnique(player) + 0.001F >= amount;
    }

    /**
     * RCT counterpart of consumeCursedEnergy, with the same message-and-sync behaviour on failure.
     */
    public static boolean consumeReversedCursedTechnique(ServerPlayer player, float amount, String techniqueName) {
        ensureInitialized(player);
        if (!hasReversedCursedTechnique(player, amount)) {
            player.displayClientMessage(Component.literal("Not enough RCT: " + techniqueName), true);
            sync(player);
            return false;
        }

        setReversedCursedTechnique(player, reversedCursedTechnique(player) - amount);
        sync(player);
        return true;
    }

    /**
     * Adds a clamped share of the maximum; for example, 25 adds 25 points, and anything over 100
     * percent still adds only 100.
     */
    public static void restoreReversedCursedTechniquePercent(ServerPlayer player, float percent) {
        setReversedCursedTechnique(player, reversedCursedTechnique(player) + MAX_ENERGY * Mth.clamp(percent, 0F, 100F) / 100F);
        sync(player);
    }

    public static void resetReversedCursedTechnique(ServerPlayer player) {
        ensureInitialized(player);
        setReversedCursedTechnique(player, MAX_ENERGY);
        sync(player);
    }

    public static void syncNow(ServerPlayer player) {
        ensureInitialized(player);
        sync(player);
    }

    /**
     * Sends the owner the full pool, mode and Black Flash state, then broadcasts the visual state
     * to nearby players.
     */
    private static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new GojoEnergySyncPayload(
                isGojoActive(player),
                cursedEnergy(player),
                reversedCursedTechnique(player),
                InfinityServerHandler.isActive(player),
                player.getPersistentData().getBoolean(FALLING_BLOSSOM_EMOTION_ACTIVE_KEY),
                player.getPersistentData().getBoolean(DOMAIN_AMPLIFICATION_ACTIVE_KEY),
                player.getPersistentData().getBoolean(DIVERGENT_FIST_ACTIVE_KEY),
                player.getPersistentData().getBoolean(DOMAIN_ACTIVE_KEY),
                BlackFlashServerHandler.outputOverride(player),
                BlackFlashServerHandler.zoneRemainingTicks(player),
                (float) BlackFlashServerHandler.finalChancePercent(player)));
        syncVisualState(player);
    }

    /**
     * Everyone within 128 blocks, the player included, gets the mode flags and the remaining
     * Simple Domain and Falling Blossom Emotion ticks.
     */
    private static void syncVisualState(ServerPlayer player) {
        PacketDistributor.sendToPlayersNear(
                player.serverLevel(),
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                128.0D,
                new GojoPlayerVisualStatePayload(
                        player.getId(),
                        player.getPersistentData().getBoolean(DOMAIN_AMPLIFICATION_ACTIVE_KEY),
                        player.getPersistentData().getBoolean(DIVERGENT_FIST_ACTIVE_KEY),
                        simpleDomainActiveRemainingTicks(player),
                        fallingBlossomEmotionActiveRemainingTicks(player)));
    }

    /**
     * Runs every tick for active players. It sends either the looked-at target's readout or an
     * empty payload, which clears the client's display.
     */
    private static void syncSixEyesTarget(ServerPlayer player) {
        LivingEntity target = findLookedLivingTarget(player, SIX_EYES_RANGE);
        if (target == null) {
            PacketDistributor.sendToPlayer(player, new SixEyesTargetSyncPayload(false, "", 0F, 0F, 0F, 0F, 0, 0, 0F));
            return;
        }

        PacketDistributor.sendToPlayer(player, new SixEyesTargetSyncPayload(
                true,
                target.getDisplayName().getString(),
                target.getHealth(),
                target.getMaxHealth(),
                targetCursedEnergy(target),
                targetReversedCursedTechnique(target),
                targetCursedEnergyOutput(target),
                BlackFlashServerHandler.zoneRemainingTicks(target),
                (float) BlackFlashServerHandler.finalChancePercent(target)));
    }

    /**
     * Picks the nearest living entity whose box, grown by 0.25, is hit by a ray of the given range
     * from the eyes (20 blocks for Six Eyes). It needs line of sight and skips spell entities. The
     * search box is stretched along the look direction so entities far down the ray are included.
     */
    static LivingEntity findLookedLivingTarget(Player player, double range) {
        Level level = player.level();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(range));
        // The player's box is stretched along the ray and grown by 1, so entities near the far end
        // of the ray are fetched.
        AABB search = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0D);

        LivingEntity best = null;
        // Starts just beyond the range, so any hit within range replaces it.
        double bestDistance = range + 1.0D;
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                search,
                entity -> entity != player
                        && entity.isAlive()
                        && !isLimitlessSpell(entity)
                        && player.hasLineOfSight(entity))) {
            Vec3 clip = target.getBoundingBox().inflate(0.25D).clip(eye, end).orElse(null);
            if (clip == null) {
                continue;
            }

            // Distance to the entry point of the ray, not to the entity's centre, so a large near
            // box beats a small far one.
            double distance = eye.distanceTo(clip);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = target;
            }
        }
        return best;
    }

    /**
     * Players are read directly. Other entities are read from the same key if present, with
     * negatives floored to 0, and default to 0.
     */
    private static float targetCursedEnergy(LivingEntity target) {
        if (target instanceof ServerPlayer player) {
            return cursedEnergy(player);
        }

        CompoundTag data = target.getPersistentData();
        return data.contains(CE_KEY) ? Math.max(0F, data.getFloat(CE_KEY)) : 0F;
    }

    private static float targetReversedCursedTechnique(LivingEntity target) {
        if (target instanceof ServerPlayer player) {
            return reversedCursedTechnique(player);
        }

        CompoundTag data = target.getPersistentData();
        return data.contains(RCT_KEY) ? Math.max(0F, data.getFloat(RCT_KEY)) : 0F;
    }

    /**
     * A fixed readout table separate from currentOutputPercent: positive Black Flash override
     * first, then 125 for an active domain, 85 for Domain Amplification, otherwise 100.
     */
    private static int targetCursedEnergyOutput(LivingEntity target) {
        if (target instanceof ServerPlayer player) {
            int blackFlashOutput = BlackFlashServerHandler.outputOverride(player);
            if (blackFlashOutput > 0) {
                return blackFlashOutput;
            }
            if (player.getPersistentData().getBoolean(DOMAIN_ACTIVE_KEY)) {
                return 125;
            }
            if (player.getPersistentData().getBoolean(DOMAIN_AMPLIFICATION_ACTIVE_KEY)) {
                return 85;
            }
        }
        return 100;
    }

    /**
     * Creates the team if it does not exist, forces its colour to blue, and adds the player only
     * if they are not already a member.
     */
    private static void setupGojoTeam(ServerPlayer player) {
        Scoreboard scoreboard = player.server.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(GOJO_TEAM);
        if (team == null) {
            team = scoreboard.addPlayerTeam(GOJO_TEAM);
        }
        if (team.getColor() != ChatFormatting.BLUE) {
            team.setColor(ChatFormatting.BLUE);
        }
        if (scoreboard.getPlayersTeam(player.getScoreboardName()) != team) {
            scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
        }
    }

    /**
     * Leaves the player's membership alone unless it is in this team.
     */
    private static void removeFromGojoTeam(ServerPlayer player) {
        Scoreboard scoreboard = player.server.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(GOJO_TEAM);
        if (team != null && scoreboard.getPlayersTeam(player.getScoreboardName()) == team) {
            scoreboard.removePlayerFromTeam(player.getScoreboardName(), team);
        }
    }

    /**
     * Only a Lapse Blue owned by the player and still charging, within 96 blocks, counts.
     */
    private static boolean isChargingSpell(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }
        AABB search = player.getBoundingBox().inflate(96.0D);
        return !level.getEntitiesOfClass(LapseBlueEntity.class, search, entity -> entity.isOwner(player) && entity.isCharging())
                .isEmpty();
    }

    /**
     * The four spell entity types that are never picked as Six Eyes targets.
     */
    private static boolean isLimitlessSpell(Entity entity) {
        return entity instanceof LapseBlueEntity
                || entity instanceof ReversalRedEntity
                || entity instanceof HollowPurpleEntity
                || entity instanceof DomainExpansionEntity;
    }

    /**
     * Code 4 has no name here because handleTechniqueUse returns for it before any message;
     * unmapped codes read "Unknown".
     */
    private static String techniqueName(int technique) {
        return switch (technique) {
            case 0 -> "Simple Domain";
            case 1 -> "RCT";
            case 2 -> "Falling Blossom Emotion";
            case 3 -> "Veil";
            case 5 -> "Domain Amplification";
            case 6 -> "Divergent Fist";
            default -> "Unknown";
        };
    }
}
