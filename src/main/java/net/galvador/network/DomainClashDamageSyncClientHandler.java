/*
 * Client-only step that passes a received domain clash damage payload to the client state's update
 * method.
 */
package net.galvador.network;

import net.galvador.client.DomainClashDamageClientState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class DomainClashDamageSyncClientHandler {
    private DomainClashDamageSyncClientHandler() {
    }

    public static void handle(DomainClashDamageSyncPayload payload) {
        DomainClashDamageClientState.update(payload);
    }
}
