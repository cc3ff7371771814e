/*
 * Stores the latest domain clash damage sync in static fields. update replaces the leader name and
 * entry list together and stamps the wall-clock time. visible then hides the data once 1.2 seconds
 * pass without another update.
 */
package net.galvador.client;

import java.util.List;

import net.galvador.network.DomainClashDamageSyncPayload;

public final class DomainClashDamageClientState {
    private static boolean visible;
    private static String leaderName = "";
    private static List<DomainClashDamageSyncPayload.Entry> entries = List.of();
    private static long lastUpdateMillis;
    private static long firstVisibleMillis;

    private DomainClashDamageClientState() {
    }

    public static void update(DomainClashDamageSyncPayload payload) {
        boolean wasVisible = visible;
        // A payload with no entries hides the display whatever its visible flag says.
        visible = payload.visible() && !payload.entries().isEmpty();
        leaderName = payload.leaderName();
        entries = List.copyOf(payload.entries());
        lastUpdateMillis = System.currentTimeMillis();
        // The age counter starts only when the display switches from hidden to visible, so steady
        // updates do not reset it.
        if (visible && !wasVisible) {
            firstVisibleMillis = lastUpdateMillis;
        }
    }

    public static boolean visible() {
        // A shorter 1200 ms staleness window than the clash panels use, so this display drops soon
        // after syncs stop.
        return visible && !entries.isEmpty() && (System.currentTimeMillis() - lastUpdateMillis) <= 1_200L;
    }

    public static String leaderName() {
        return leaderName;
    }

    public static List<DomainClashDamageSyncPayload.Entry> entries() {
        return entries;
    }

    public static long visibleAgeMillis() {
        return Math.max(0L, System.currentTimeMillis() - firstVisibleMillis);
    }

}
