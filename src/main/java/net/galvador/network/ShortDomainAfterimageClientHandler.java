/*
 * Client-only receiver that unpacks a short-domain afterimage packet (position, yaw, lifetime in
 * ticks and seed) into a call to DomainInteriorRenderer.addShortDomainAfterimage.
 */
package net.galvador.network;

import net.galvador.client.renderer.DomainInteriorRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ShortDomainAfterimageClientHandler {
    private ShortDomainAfterimageClientHandler() {
    }

    public static void handle(ShortDomainAfterimagePayload payload) {
        DomainInteriorRenderer.addShortDomainAfterimage(payload.x(), payload.y(), payload.z(), payload.yaw(), payload.lifetimeTicks(), payload.seed());
    }
}
