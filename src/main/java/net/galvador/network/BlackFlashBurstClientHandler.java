/*
 * Client-side step that passes a received burst payload straight to the burst renderer.
 */
package net.galvador.network;

import net.galvador.client.renderer.BlackFlashBurstRenderer;

public final class BlackFlashBurstClientHandler {
    private BlackFlashBurstClientHandler() {
    }

    public static void handle(BlackFlashBurstPayload payload) {
        BlackFlashBurstRenderer.addBurst(payload);
    }
}
