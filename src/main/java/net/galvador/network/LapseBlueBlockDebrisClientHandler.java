/*
 * Client-only receiver that passes the whole decoded debris packet to
 * LapseBlueBlockDebrisRenderer.add. LapseBlueBlockDebrisPayload.handle reaches it through
 * reflection.
 */
package net.galvador.network;

import net.galvador.client.renderer.LapseBlueBlockDebrisRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class LapseBlueBlockDebrisClientHandler {
    private LapseBlueBlockDebrisClientHandler() {
    }

    public static void handle(LapseBlueBlockDebrisPayload payload) {
        LapseBlueBlockDebrisRenderer.add(payload);
    }
}
