/*
 * Client-only target that the domain clash sync payload reaches by reflection; it passes each
 * received payload to DomainClashClientState.update.
 */
package net.galvador.network;

import net.galvador.client.DomainClashClientState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class DomainClashSyncClientHandler {
    private DomainClashSyncClientHandler() {
    }

    public static void handle(DomainClashSyncPayload payload) {
        DomainClashClientState.update(payload);
    }
}
