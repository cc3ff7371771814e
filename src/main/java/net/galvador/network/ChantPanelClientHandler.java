/*
 * Client-only step that unpacks every field of a received chant panel payload into the client
 * panel state, in the order ChantPanelClientState.add takes them. The payload class reaches it by
 * reflection, and @OnlyIn keeps it to the client distribution.
 */
package net.galvador.network;

import net.galvador.client.ChantPanelClientState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ChantPanelClientHandler {
    private ChantPanelClientHandler() {
    }

    public static void handle(ChantPanelPayload payload) {
        ChantPanelClientState.add(
            payload.ownerEntityId(),
            payload.x(),
            payload.y(),
            payload.z(),
            payload.yaw(),
            payload.text(),
            payload.seed(),
            payload.color(),
            payload.flipped(),
            payload.expirePrevious(),
            payload.lifetimeTicks(),
            payload.appearDelayTicks()
        );
    }
}
