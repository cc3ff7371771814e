/*
 * Keeps the client's copy of synced ability cooldowns and active timers and counts them down
 * locally between server updates. update stores each payload field, floored at zero, and records
 * the time. Every getter passes its stored count through decayed, so all timers fall together from
 * that one timestamp. The public MAX constants are not read in this class. format turns a tick
 * count into display text.
 */
package net.galvador.client;

import java.util.Locale;

import net.galvador.network.GojoCooldownSyncPayload;

public final class GojoCooldownClientState {
    public static final int LAPSE_BLUE_MAX_TICKS = 200;
    public static final int REVERSAL_RED_MAX_TICKS = 500;
    public static final int HOLLOW_PURPLE_MAX_TICKS = 1200;
    public static final int DOMAIN_EXPANSION_MAX_TICKS = 6000;
    public static final int INFINITY_MAX_TICKS = 100;
    public static final int SIMPLE_DOMAIN_MAX_TICKS = 200;
    public static final int FALLING_BLOSSOM_EMOTION_MAX_TICKS = 300;
    public static final int VEIL_MAX_TICKS = 1800;
    public static final int DOMAIN_AMPLIFICATION_MAX_TICKS = 100;
    public static final int DIVERGENT_FIST_MAX_TICKS = 100;
    public static final int FALLING_BLOSSOM_EMOTION_ACTIVE_MAX_TICKS = 200;

    private static int lapseBlueTicks;
    private static int reversalRedTicks;
    private static int hollowPurpleTicks;
    private static int domainExpansionTicks;
    private static int infinityTicks;
    private static int simpleDomainTicks;
    private static int fallingBlossomEmotionTicks;
    private static int veilTicks;
    private static int domainAmplificationTicks;
    private static int divergentFistTicks;
    private static int fallingBlossomEmotionActiveTicks;
    private static int veilActiveTicks;
    /**
     * All timers share this timestamp. Before the first update every stored count is zero, so
     * decayed returns 0 whatever the timestamp.
     */
    private static long lastUpdateMillis;

    private GojoCooldownClientState() {
    }

    public static void update(GojoCooldownSyncPayload payload) {
        lapseBlueTicks = Math.max(0, payload.lapseBlueTicks());
        reversalRedTicks = Math.max(0, payload.reversalRedTicks());
        hollowPurpleTicks = Math.max(0, payload.hollowPurpleTicks());
        domainExpansionTicks = Math.max(0, payload.domainExpansionTicks());
        infinityTicks = Math.max(0, payload.infinityTicks());
        simpleDomainTicks = Math.max(0, payload.simpleDomainTicks());
        fallingBlossomEmotionTicks = Math.max(0, payload.fallingBlossomEmotionTicks());
        veilTicks = Math.max(0, payload.veilTicks());
        domainAmplificationTicks = Math.max(0, payload.domainAmplificationTicks());
        divergentFistTicks = Math.max(0, payload.divergentFistTicks());
        fallingBlossomEmotionActiveTicks = Math.max(0, payload.fallingBlossomEmotionActiveTicks());
        veilActiveTicks = Math.max(0, payload.veilActiveTicks());
        // The time is recorded once after all fields are set, so every value decays from the same
        // moment.
        lastUpdateMillis = System.currentTimeMillis();
    }

    public static int lapseBlueTicks() {
        return decayed(lapseBlueTicks);
    }

    public static int reversalRedTicks() {
        return decayed(reversalRedTicks);
    }

    public static int hollowPurpleTicks() {
        return decayed(hollowPurpleTicks);
    }

    public static int domainExpansionTicks() {
        return decayed(domainExpansionTicks);
    }

    public static int infinityTicks() {
        return decayed(infinityTicks);
    }

    public static int simpleDomainTicks() {
        return decayed(simpleDomainTicks);
    }

    public static int fallingBlossomEmotionTicks() {
        return decayed(fallingBlossomEmotionTicks);
    }

    public static int veilTicks() {
        return decayed(veilTicks);
    }

    public static int domainAmplificationTicks() {
        return decayed(domainAmplificationTicks);
    }

    public static int divergentFistTicks() {
        return decayed(divergentFistTicks);
    }

    public static int fallingBlossomEmotionActiveTicks() {
        return decayed(fallingBlossomEmotionActiveTicks);
    }

    public static int veilActiveTicks() {
        return decayed(veilActiveTicks);
    }

    public static boolean veilActive() {
        return veilActiveTicks() > 0;
    }

    /**
     * Returns 1 above 20 ticks, then falls linearly to 0 over the last second. For example, 10
     * ticks gives 0.5.
     */
    public static float fallingBlossomEmotionFade() {
        int ticks = fallingBlossomEmotionActiveTicks();
        if (ticks <= 0) {
            return 0.0F;
        }
        if (ticks > 20) {
            return 1.0F;
        }
        return Math.max(0.0F, Math.min(1.0F, ticks / 20.0F));
    }

    /**
     * Minute form rounds up to whole seconds. 1200 ticks shows "1:00", and 1201 shows "1:01".
     */
    public static String format(int ticks) {
        float seconds = Math.max(0, ticks) / 20.0F;
        if (seconds >= 60.0F) {
            int totalSeconds = Math.max(0, (ticks + 19) / 20);
            return String.format(Locale.ROOT, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
        }
        // Cutting at 9.95 sends values that one decimal would round to "10.0" to whole-second form
        // instead. 199 ticks shows "10s", and 198 shows "9.9s".
        if (seconds >= 9.95F) {
            return String.format(Locale.ROOT, "%.0fs", seconds);
        }
        return String.format(Locale.ROOT, "%.1fs", seconds);
    }

    // Counts the synced value down locally at 50 ms per tick since the last update
    private static int decayed(int serverTicks) {
        if (serverTicks <= 0) {
            return 0;
        }
        // Whole 50 ms steps are counted, and a clock that moved backwards counts as zero. Example:
        // 1.2 s after an update of 100 ticks returns 76.
        long elapsedTicks = Math.max(0L, (System.currentTimeMillis() - lastUpdateMillis) / 50L);
        return Math.max(0, serverTicks - (int) elapsedTicks);
    }
}
