/*
 * Client-only receiver that copies all nine fields of a Six Eyes target packet, in record order,
 * into SixEyesClientState.update. SixEyesTargetSyncPayload.handle reaches it through reflection.
 */
package net.galvador.network;

import net.galvador.client.SixEyesClientState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SixEyesTargetSyncClientHandler {
    private SixEyesTargetSyncClientHandler() {
    }

    public static void handle(SixEyesTargetSyncPayload payload) {
        SixEyesClientState.update(payload.present(), payload.name(), payload.health(), payload.maxHealth(), payload.cursedEnergy(), payload.reversedCursedTechnique(), payload.cursedEnergyOutput(), payload.zoneTicks(), payload.blackFlashChance());
    }
}
