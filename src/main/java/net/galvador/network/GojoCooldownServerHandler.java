/*
 * Keeps per-player ability cooldowns on the server and mirrors them to the owning client. Each
 * cooldown is stored in the player's persistent NBT as the absolute game-time tick at which it
 * ends, so remaining time comes from subtracting the current game time rather than counting down
 * every tick. Ability code calls a check method before casting and a start method after. Start,
 * reduce (when it writes), reset and the lockout each push a fresh GojoCooldownSyncPayload, and a
 * tick handler also resends it every ten ticks. An Unlimited Void timer read from
 * DomainClashServerHandler blocks every check while positive and raises each of the ten synced
 * cooldowns to at least its value.
 */
package net.galvador.network;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "limitless")
public final class GojoCooldownServerHandler {
    /**
     * NBT keys holding, per ability, the game time at which its cooldown ends; an absent key reads
     * as 0 through getLong, which remainingTicks turns into no cooldown.
     */
    private static final String LAPSE_BLUE_UNTIL_KEY = "limitless_lapse_blue_cooldown_until";
    private static final String REVERSAL_RED_UNTIL_KEY = "limitless_reversal_red_cooldown_until";
    private static final String HOLLOW_PURPLE_UNTIL_KEY = "limitless_hollow_purple_cooldown_until";
    private static final String DOMAIN_EXPANSION_UNTIL_KEY = "limitless_domain_expansion_cooldown_until";
    private static final String INFINITY_UNTIL_KEY = "limitless_infinity_cooldown_until";
    private static final String SIMPLE_DOMAIN_UNTIL_KEY = "limitless_simple_domain_cooldown_until";
    private static final String FALLING_BLOSSOM_EMOTION_UNTIL_KEY = "limitless_falling_blossom_emotion_cooldown_until";
    private static final String VEIL_UNTIL_KEY = "limitless_veil_cooldown_until";
    private static final String DOMAIN_AMPLIFICATION_UNTIL_KEY = "limitless_domain_amplification_cooldown_until";
    private static final String DIVERGENT_FIST_UNTIL_KEY = "limitless_divergent_fist_cooldown_until";
    /**
     * Counter of ticks since the last periodic sync, kept in the same persistent data so the count
     * carries from one tick to the next without a field on this class.
     */
    private static final String SYNC_TICK_KEY = "limitless_cooldown_sync_tick";
    /**
     * Cooldown lengths in game ticks; formatTicks treats 20 ticks as one second, so 200 here shows
     * as 10s.
     */
    private static final int LAPSE_BLUE_COOLDOWN_TICKS = 200;
    /**
     * Shares the Lapse Blue key with the normal cast, so whichever start call runs last decides
     * the end time.
     */
    private static final int SHIFT_LAPSE_BLUE_COOLDOWN_TICKS = 100;
    private static final int REVERSAL_RED_COOLDOWN_TICKS = 500;
    private static final int HOLLOW_PURPLE_COOLDOWN_TICKS = 1200;
    private static final int DOMAIN_EXPANSION_COOLDOWN_TICKS = 6000;
    private static final int INFINITY_COOLDOWN_TICKS = 100;
    private static final int SIMPLE_DOMAIN_COOLDOWN_TICKS = 200;
    private static final int FALLING_BLOSSOM_EMOTION_COOLDOWN_TICKS = 300;
    private static final int VEIL_COOLDOWN_TICKS = 1800;
    private static final int DOMAIN_AMPLIFICATION_COOLDOWN_TICKS = 100;
    private static final int DIVERGENT_FIST_COOLDOWN_TICKS = 100;
    /**
     * Minimum remaining time that startDomainLossLockout forces onto five abilities; it only
     * lengthens shorter cooldowns.
     */
    private static final int DOMAIN_LOSS_LOCKOUT_TICKS = 200;

    private GojoCooldownServerHandler() {
    }

    public static boolean checkLapseBlueReady(ServerPlayer player) {
        return checkReady(player, LAPSE_BLUE_UNTIL_KEY, "Lapse Blue");
    }

    public static void startLapseBlue(ServerPlayer player) {
        start(player, LAPSE_BLUE_UNTIL_KEY, LAPSE_BLUE_COOLDOWN_TICKS);
    }

    public static void startShiftLapseBlue(ServerPlayer player) {
        start(player, LAPSE_BLUE_UNTIL_KEY, SHIFT_LAPSE_BLUE_COOLDOWN_TICKS);
    }

    public static boolean checkReversalRedReady(ServerPlayer player) {
        return checkReady(player, REVERSAL_RED_UNTIL_KEY, "Reversal Red");
    }

    public static void startReversalRed(ServerPlayer player) {
        start(player, REVERSAL_RED_UNTIL_KEY, REVERSAL_RED_COOLDOWN_TICKS);
    }

    public static boolean checkHollowPurpleReady(ServerPlayer player) {
        return checkReady(player, HOLLOW_PURPLE_UNTIL_KEY, "Hollow Purple");
    }

    public static void startHollowPurple(ServerPlayer player) {
        start(player, HOLLOW_PURPLE_UNTIL_KEY, HOLLOW_PURPLE_COOLDOWN_TICKS);
    }

    public static boolean checkDomainExpansionReady(ServerPlayer player) {
        return checkReady(player, DOMAIN_EXPANSION_UNTIL_KEY, "Infinite Void");
    }

    public static void startDomainExpansion(ServerPlayer player) {
        start(player, DOMAIN_EXPANSION_UNTIL_KEY, DOMAIN_EXPANSION_COOLDOWN_TICKS);
    }

    public static void reduceDomainExpansion(ServerPlayer player, int ticks) {
        reduce(player, DOMAIN_EXPANSION_UNTIL_KEY, ticks);
    }

    public static void reduceLapseBlue(ServerPlayer player, int ticks) {
        reduce(player, LAPSE_BLUE_UNTIL_KEY, ticks);
    }

    public static void reduceReversalRed(ServerPlayer player, int ticks) {
        reduce(player, REVERSAL_RED_UNTIL_KEY, ticks);
    }

    public static void reduceHollowPurple(ServerPlayer player, int ticks) {
        reduce(player, HOLLOW_PURPLE_UNTIL_KEY, ticks);
    }

    /**
     * Deleting the keys makes remainingTicks read 0 for each ability. SYNC_TICK_KEY is left alone,
     * so the periodic schedule continues, and the closing sync sends the cleared values at once.
     */
    public static void resetAll(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.remove(LAPSE_BLUE_UNTIL_KEY);
        data.remove(REVERSAL_RED_UNTIL_KEY);
        data.remove(HOLLOW_PURPLE_UNTIL_KEY);
        data.remove(DOMAIN_EXPANSION_UNTIL_KEY);
        data.remove(INFINITY_UNTIL_KEY);
        data.remove(SIMPLE_DOMAIN_UNTIL_KEY);
        data.remove(FALLING_BLOSSOM_EMOTION_UNTIL_KEY);
        data.remove(VEIL_UNTIL_KEY);
        data.remove(DOMAIN_AMPLIFICATION_UNTIL_KEY);
        data.remove(DIVERGENT_FIST_UNTIL_KEY);
        sync(player);
    }

    /**
     * Makes Lapse Blue, Reversal Red, Hollow Purple, Domain Expansion and Infinity end no sooner
     * than 200 ticks from now, leaving the other five abilities untouched. For example, a Hollow
     * Purple ending in 900 ticks keeps its time, while a Lapse Blue ending in 50 ticks is pushed
     * to 200. ensureAtLeast does not sync, so a single sync after all five writes sends them
     * together.
     */
    public static void startDomainLossLockout(ServerPlayer player) {
        ensureAtLeast(player, LAPSE_BLUE_UNTIL_KEY, DOMAIN_LOSS_LOCKOUT_TICKS);
        ensureAtLeast(player, REVERSAL_RED_UNTIL_KEY, DOMAIN_LOSS_LOCKOUT_TICKS);
        ensureAtLeast(player, HOLLOW_PURPLE_UNTIL_KEY, DOMAIN_LOSS_LOCKOUT_TICKS);
        ensureAtLeast(player, DOMAIN_EXPANSION_UNTIL_KEY, DOMAIN_LOSS_LOCKOUT_TICKS);
        ensureAtLeast(player, INFINITY_UNTIL_KEY, DOMAIN_LOSS_LOCKOUT_TICKS);
        sync(player);
    }

    public static boolean checkInfinityReady(ServerPlayer player) {
        return checkReady(player, INFINITY_UNTIL_KEY, "Infinity");
    }

    public static void startInfinity(ServerPlayer player) {
        start(player, INFINITY_UNTIL_KEY, INFINITY_COOLDOWN_TICKS);
    }

    public static boolean checkSimpleDomainReady(ServerPlayer player) {
        return checkReady(player, SIMPLE_DOMAIN_UNTIL_KEY, "Simple Domain");
    }

    public static void startSimpleDomain(ServerPlayer player) {
        start(player, SIMPLE_DOMAIN_UNTIL_KEY, SIMPLE_DOMAIN_COOLDOWN_TICKS);
    }

    public static boolean checkFallingBlossomEmotionReady(ServerPlayer player) {
        return checkReady(player, FALLING_BLOSSOM_EMOTION_UNTIL_KEY, "Falling Blossom Emotion");
    }

    public static void startFallingBlossomEmotion(ServerPlayer player) {
        start(player, FALLING_BLOSSOM_EMOTION_UNTIL_KEY, FALLING_BLOSSOM_EMOTION_COOLDOWN_TICKS);
    }

    public static boolean checkVeilReady(ServerPlayer player) {
        return checkReady(player, VEIL_UNTIL_KEY, "Veil");
    }

    public static void startVeil(ServerPlayer player) {
        start(player, VEIL_UNTIL_KEY, VEIL_COOLDOWN_TICKS);
    }

    public static boolean checkDomainAmplificationReady(ServerPlayer player) {
        return checkReady(player, DOMAIN_AMPLIFICATION_UNTIL_KEY, "Domain Amplification");
    }

    public static void startDomainAmplification(ServerPlayer player) {
        start(player, DOMAIN_AMPLIFICATION_UNTIL_KEY, DOMAIN_AMPLIFICATION_COOLDOWN_TICKS);
    }

    public static boolean checkDivergentFistReady(ServerPlayer player) {
        return checkReady(player, DIVERGENT_FIST_UNTIL_KEY, "Divergent Fist");
    }

    public static void startDivergentFist(ServerPlayer player) {
        start(player, DIVERGENT_FIST_UNTIL_KEY, DIVERGENT_FIST_COOLDOWN_TICKS);
    }

    public static int lapseBlueRemainingTicks(ServerPlayer player) {
        return remainingTicks(player, LAPSE_BLUE_UNTIL_KEY);
    }

    public static int reversalRedRemainingTicks(ServerPlayer player) {
        return remainingTicks(player, REVERSAL_RED_UNTIL_KEY);
    }

    public static int hollowPurpleRemainingTicks(ServerPlayer player) {
        return remainingTicks(player, HOLLOW_PURPLE_UNTIL_KEY);
    }

    public static int domainExpansionRemainingTicks(ServerPlayer player) {
        return remainingTicks(player, DOMAIN_EXPANSION_UNTIL_KEY);
    }

    public static int infinityRemainingTicks(ServerPlayer player) {
        return remainingTicks(player, INFINITY_UNTIL_KEY);
    }

    public static int simpleDomainRemainingTicks(ServerPlayer player) {
        return remainingTicks(player, SIMPLE_DOMAIN_UNTIL_KEY);
    }

    public static int fallingBlossomEmotionRemainingTicks(ServerPlayer player) {
        return remainingTicks(player, FALLING_BLOSSOM_EMOTION_UNTIL_KEY);
    }

    public static int veilRemainingTicks(ServerPlayer player) {
        return remainingTicks(player, VEIL_UNTIL_KEY);
    }

    public static int domainAmplificationRemainingTicks(ServerPlayer player) {
        return remainingTicks(player, DOMAIN_AMPLIFICATION_UNTIL_KEY);
    }

    public static int divergentFistRemainingTicks(ServerPlayer player) {
        return remainingTicks(player, DIVERGENT_FIST_UNTIL_KEY);
    }

    /**
     * Arguments follow the record's component order. Each cooldown is sent as the larger of its
     * own remaining ticks and the Unlimited Void ticks, so own 40 with void 120 sends 120,
     * matching the block checkReady enforces. The two active-duration values come from
     * GojoEnergyServerHandler and VeilServerHandler and are sent without that merge.
     */
    public static void sync(ServerPlayer player) {
        int unlimitedVoidTicks = DomainClashServerHandler.unlimitedVoidRemainingTicks(player);
        PacketDistributor.sendToPlayer(player, new GojoCooldownSyncPayload(
                effectiveRemaining(lapseBlueRemainingTicks(player), unlimitedVoidTicks),
                effectiveRemaining(reversalRedRemainingTicks(player), unlimitedVoidTicks),
                effectiveRemaining(hollowPurpleRemainingTicks(player), unlimitedVoidTicks),
                effectiveRemaining(domainExpansionRemainingTicks(player), unlimitedVoidTicks),
                effectiveRemaining(infinityRemainingTicks(player), unlimitedVoidTicks),
                effectiveRemaining(simpleDomainRemainingTicks(player), unlimitedVoidTicks),
                effectiveRemaining(fallingBlossomEmotionRemainingTicks(player), unlimitedVoidTicks),
                effectiveRemaining(veilRemainingTicks(player), unlimitedVoidTicks),
                effectiveRemaining(domainAmplificationRemainingTicks(player), unlimitedVoidTicks),
                effectiveRemaining(divergentFistRemainingTicks(player), unlimitedVoidTicks),
                GojoEnergyServerHandler.fallingBlossomEmotionActiveRemainingTicks(player),
                VeilServerHandler.activeRemainingTicks(player)));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Sends the stored state on join; otherwise the client would wait up to ten ticks for the
        // periodic push.
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        // getInt returns 0 for a missing key, so a new player first syncs on the tenth tick.
        // Reaching 10 sends and restarts the count at 0, giving one sync every ten ticks.
        int tick = data.getInt(SYNC_TICK_KEY) + 1;
        if (tick >= 10) {
            sync(player);
            tick = 0;
        }
        data.putInt(SYNC_TICK_KEY, tick);
    }

    /**
     * The Unlimited Void test comes first and refuses even when the ability's own cooldown has
     * elapsed. In that case the message shows the void's remaining time rather than the ability's.
     * Both refusal paths print above the hotbar (overlay flag true) and sync so the client display
     * agrees. The method returns true only when the void timer is zero and the own end time has
     * passed.
     */
    private static boolean checkReady(ServerPlayer player, String key, String displayName) {
        int unlimitedVoidTicks = DomainClashServerHandler.unlimitedVoidRemainingTicks(player);
        if (unlimitedVoidTicks > 0) {
            player.displayClientMessage(Component.literal(displayName + " cooldown: " + formatTicks(unlimitedVoidTicks)), true);
            sync(player);
            return false;
        }

        int remaining = remainingTicks(player, key);
        if (remaining <= 0) {
            return true;
        }

        player.displayClientMessage(Component.literal(displayName + " cooldown: " + formatTicks(remaining)), true);
        sync(player);
        return false;
    }

    /**
     * Overwrites the end time unconditionally, so a longer cooldown already stored is replaced;
     * ensureAtLeast is the variant that only lengthens.
     */
    private static void start(ServerPlayer player, String key, int ticks) {
        player.getPersistentData().putLong(key, player.serverLevel().getGameTime() + ticks);
        sync(player);
    }

    /**
     * Writes now + ticks only when the stored end is earlier; a missing key reads 0 and is
     * therefore replaced. Callers sync afterwards.
     */
    private static void ensureAtLeast(ServerPlayer player, String key, int ticks) {
        long targetUntil = player.serverLevel().getGameTime() + ticks;
        if (player.getPersistentData().getLong(key) < targetUntil) {
            player.getPersistentData().putLong(key, targetUntil);
        }
    }

    /**
     * Pulls the end time earlier by ticks but never before the current game time. With now 900 and
     * end 1000, reducing by 30 gives 970 (70 left), while reducing by 150 gives max(900, 850) =
     * 900, which means ready. Non-positive amounts and unset or removed keys return without
     * writing or syncing.
     */
    private static void reduce(ServerPlayer player, String key, int ticks) {
        if (ticks <= 0) {
            return;
        }
        long until = player.getPersistentData().getLong(key);
        if (until <= 0L) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        player.getPersistentData().putLong(key, Math.max(now, until - ticks));
        sync(player);
    }

    /**
     * Yields 0 when the player is not in a ServerLevel, when the key is absent, or once the end
     * time has passed; end 1000 at game time 940 gives 60.
     */
    private static int remainingTicks(ServerPlayer player, String key) {
        if (!(player.level() instanceof ServerLevel level)) {
            return 0;
        }

        long until = player.getPersistentData().getLong(key);
        return Math.max(0, (int) (until - level.getGameTime()));
    }

    private static int effectiveRemaining(int ownCooldownTicks, int unlimitedVoidTicks) {
        return Math.max(ownCooldownTicks, unlimitedVoidTicks);
    }

    /**
     * Converts ticks to seconds at 20 per second. Values from 9.95 s upward print as whole
     * seconds, and lower values print with one decimal. So 198 ticks is 9.9 s and prints 9.9s, 199
     * ticks prints 10s, and 1200 ticks prints 60s. Locale.ROOT keeps the decimal separator a dot
     * regardless of server locale.
     */
    private static String formatTicks(int ticks) {
        float seconds = ticks / 20.0F;
        if (seconds >= 9.95F) {
            return String.format(Locale.ROOT, "%.0fs", seconds);
        }
        return String.format(Locale.ROOT, "%.1fs", seconds);
    }
}
