/*
 * Client-side receiver, marked @OnlyIn(Dist.CLIENT), that passes each decoded cooldown payload
 * unchanged to GojoCooldownClientState.update.
 */
package net.galvador.network;

import net.galvador.client.GojoCooldownClientState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class GojoCooldownSyncClientHandler {
    private GojoCooldownSyncClientHandler() {
    }

    public static void handle(GojoCooldownSyncPayload payload) {
        GojoCooldownClientState.update(payload);
    }
}
