/*
 * Holds the last domain clash sync received from the server in static fields for client rendering.
 * update replaces the whole snapshot at once and stamps it with wall-clock time. The getters then
 * age that snapshot: they hide it 2.6 seconds after the last update and count the remaining ticks
 * down between syncs.
 */
package net.galvador.client;

import java.util.List;

import net.galvador.network.DomainClashSyncPayload;

public final class DomainClashClientState {
    private static boolean visible;
    private static int remainingTicks;
    private static double centerX;
    private static double centerY;
    private static double centerZ;
    private static List<DomainClashSyncPayload.Panel> panels = List.of();
    private static long lastUpdateMillis;
    private static long firstVisibleMillis;

    private DomainClashClientState() {
    }

    public static void update(DomainClashSyncPayload payload) {
        boolean wasVisible = visible;
        // An empty panel list counts as hidden even when the payload asks to be shown.
        visible = payload.visible() && !payload.panels().isEmpty();
        remainingTicks = Math.max(0, payload.remainingTicks());
        centerX = payload.centerX();
        centerY = payload.centerY();
        centerZ = payload.centerZ();
        panels = List.copyOf(payload.panels());
        lastUpdateMillis = System.currentTimeMillis();
        // The first-visible time resets only on a hidden-to-visible change, so repeated syncs keep
        // visibleAgeMillis growing.
        if (visible && !wasVisible) {
            firstVisibleMillis = lastUpdateMillis;
        }
    }

    public static boolean visible() {
        // Treats the snapshot as stale once 2600 ms pass with no update.
        return visible && !panels.isEmpty() && (System.currentTimeMillis() - lastUpdateMillis) <= 2_600L;
    }

    public static List<DomainClashSyncPayload.Panel> panels() {
        return panels;
    }

    public static int remainingTicks() {
        // Assumes 50 ms per tick; with 100 ticks remaining and 1000 ms since the sync, 20 ticks
        // have elapsed and 80 are reported.
        long elapsedTicks = Math.max(0L, (System.currentTimeMillis() - lastUpdateMillis) / 50L);
        return Math.max(0, remainingTicks - (int) elapsedTicks);
    }

    public static long visibleAgeMillis() {
        return Math.max(0L, System.currentTimeMillis() - firstVisibleMillis);
    }

    public static double centerX() {
        return centerX;
    }

    public static double centerY() {
        return centerY;
    }

    public static double centerZ() {
        return centerZ;
    }

}
