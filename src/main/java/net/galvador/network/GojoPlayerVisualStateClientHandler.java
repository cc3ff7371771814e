/*
 * Client-only receiver that copies a decoded visual-state packet into
 * GojoPlayerVisualStateClientState. GojoPlayerVisualStatePayload.handle finds it by name through
 * reflection, so server code never links to it.
 */
package net.galvador.network;

import net.galvador.client.GojoPlayerVisualStateClientState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class GojoPlayerVisualStateClientHandler {
    private GojoPlayerVisualStateClientHandler() {
    }

    public static void handle(GojoPlayerVisualStatePayload payload) {
        GojoPlayerVisualStateClientState.update(
                payload.entityId(),
                payload.domainAmplification(),
                payload.divergentFist(),
                payload.simpleDomainTicks(),
                payload.fallingBlossomEmotionTicks()
        );
    }
}
