/*
 * Client-only receiver that unpacks every GojoEnergySyncPayload field and passes all eleven, in
 * record order, to GojoEnergyClientState.update; GojoEnergySyncPayload.handle reaches it through
 * reflection.
 */
package net.galvador.network;

import net.galvador.client.GojoEnergyClientState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class GojoEnergySyncClientHandler {
    private GojoEnergySyncClientHandler() {
    }

    /**
     * Argument order must match update's parameter list; several neighbours share a type, so a
     * swap would still compile.
     */
    public static void handle(GojoEnergySyncPayload payload) {
        GojoEnergyClientState.update(
                payload.gojoActive(),
                payload.cursedEnergy(),
                payload.reversedCursedTechnique(),
                payload.infinity(),
                payload.fallingBlossomEmotion(),
                payload.domainAmplification(),
                payload.divergentFist(),
                payload.domainActive(),
                payload.outputOverride(),
                payload.zoneTicks(),
                payload.blackFlashChance());
    }
}
