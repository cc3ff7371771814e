/*
 * Passes a decoded screen-shake packet to TechniqueCameraShake.add.
 * TechniqueScreenShakePayload.handle reaches it through reflection, and only on a client.
 */
package net.galvador.network;

import net.galvador.client.renderer.TechniqueCameraShake;

public final class TechniqueScreenShakeClientHandler {
    private TechniqueScreenShakeClientHandler() {
    }

    public static void handle(TechniqueScreenShakePayload payload) {
        TechniqueCameraShake.add(payload);
    }
}
