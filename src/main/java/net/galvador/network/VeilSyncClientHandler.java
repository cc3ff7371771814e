/*
 * Client-only forwarder that passes each received veil sync payload into the client-side veil
 * state.
 */
package net.galvador.network;

import net.galvador.client.VeilClientState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class VeilSyncClientHandler {
    private VeilSyncClientHandler() {}

    public static void handle(VeilSyncPayload payload) {
        VeilClientState.add(payload);
    }
}
