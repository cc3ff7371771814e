/*
 * Tracks visual effect state for each entity, keyed by entity id in a static HashMap. Each entry
 * holds two toggles and two countdowns, stamped with the level's game time when they arrived. The
 * tick getters subtract the game ticks elapsed since that stamp, so countdowns run down between
 * updates without new data. The fade and scale helpers turn those remaining ticks into 0–1
 * factors. An entry with both toggles off and nothing left to count is removed by update straight
 * away and by prune once it has expired. Unknown ids read as an all-off entry.
 */
package net.galvador.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

public final class GojoPlayerVisualStateClientState {
    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    private GojoPlayerVisualStateClientState() {
    }

    /**
     * Each call replaces any earlier entry for the id completely; fields are not merged.
     */
    public static void update(int entityId, boolean domainAmplification, boolean divergentFist, int simpleDomainTicks, int fallingBlossomEmotionTicks) {
        long now = gameTime();

        // When nothing is active, the id is removed so that stale entities do not pile up in the
        // map.
        if (!domainAmplification && !divergentFist && simpleDomainTicks <= 0 && fallingBlossomEmotionTicks <= 0) {
            ENTRIES.remove(entityId);
            return;
        }

        // Negative tick counts are stored as 0, and the entry is stamped with the current game
        // time.
        ENTRIES.put(entityId, new Entry(
                domainAmplification,
                divergentFist,
                Math.max(0, simpleDomainTicks),
                Math.max(0, fallingBlossomEmotionTicks),
                now
        ));
    }

    public static boolean domainAmplification(int entityId) {
        return entry(entityId).domainAmplification();
    }

    public static boolean divergentFist(int entityId) {
        return entry(entityId).divergentFist();
    }

    public static int simpleDomainTicks(int entityId) {
        Entry entry = entry(entityId);
        if (entry.simpleDomainTicks() <= 0) {
            return 0;
        }

        // Remaining ticks are the stored value minus the ticks elapsed since updatedAt. For
        // example, 30 stored at time 1000 and read at 1010 gives 20. Negative elapsed time, such
        // as after gameTime falls back to 0, counts as zero.
        return Math.max(
                0,
                entry.simpleDomainTicks() - (int) Math.max(0L, gameTime() - entry.updatedAt())
        );
    }

    public static float simpleDomainScale(int entityId, float partialTick) {
        int ticks = simpleDomainTicks(entityId);
        if (ticks <= 0) {
            return 0.0F;
        }

        // The scale stays at full size until the last 12 ticks, then shrinks linearly. partialTick
        // smooths the shrink between ticks, so 6 ticks with partialTick 0.5 gives 5.5 / 12 ≈ 0.46.
        if (ticks > 12) {
            return 1.0F;
        }

        return Mth.clamp((ticks - partialTick) / 12.0F, 0.0F, 1.0F);
    }

    public static int fallingBlossomEmotionTicks(int entityId) {
        Entry entry = entry(entityId);
        if (entry.fallingBlossomEmotionTicks() <= 0) {
            return 0;
        }

        return Math.max(
                0,
                entry.fallingBlossomEmotionTicks() - (int) Math.max(0L, gameTime() - entry.updatedAt())
        );
    }

    public static float fallingBlossomEmotionFade(int entityId) {
        int ticks = fallingBlossomEmotionTicks(entityId);
        if (ticks <= 0) {
            return 0.0F;
        }

        // The fade holds at 1 until the last 20 ticks, then falls linearly without partialTick, so
        // 10 ticks gives 0.5.
        if (ticks > 20) {
            return 1.0F;
        }

        return Mth.clamp(ticks / 20.0F, 0.0F, 1.0F);
    }

    /**
     * Applies the same removal test as update, but to decayed countdowns. An entry with either
     * toggle still on is kept however old it is.
     */
    public static void prune() {
        long now = gameTime();
        Iterator<Map.Entry<Integer, Entry>> iterator = ENTRIES.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next().getValue();
            int elapsed = (int) Math.max(0L, now - entry.updatedAt());
            if (!entry.domainAmplification()
                    && !entry.divergentFist()
                    && entry.simpleDomainTicks() - elapsed <= 0
                    && entry.fallingBlossomEmotionTicks() - elapsed <= 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Missing ids return the shared EMPTY entry rather than null, so callers need no null checks.
     */
    private static Entry entry(int entityId) {
        Entry entry = ENTRIES.get(entityId);
        return entry == null ? Entry.EMPTY : entry;
    }

    /**
     * Returns 0 when no level is loaded.
     */
    private static long gameTime() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }

    /**
     * updatedAt is the game time at which the ticks were received; every countdown is measured
     * from it.
     */
    private record Entry(
            boolean domainAmplification,
            boolean divergentFist,
            int simpleDomainTicks,
            int fallingBlossomEmotionTicks,
            long updatedAt
    ) {
        private static final Entry EMPTY = new Entry(false, false, 0, 0, 0L);
    }
}
