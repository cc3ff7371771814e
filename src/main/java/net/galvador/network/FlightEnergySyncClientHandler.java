/*
 * Client-only target of FlightEnergySyncPayload's reflective dispatch; it passes the received
 * energy value to FlightEnergyClientState.update.
 */
package net.galvador.network;

import net.galvador.client.FlightEnergyClientState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class FlightEnergySyncClientHandler {
    private FlightEnergySyncClientHandler() {
    }

    public static void handle(FlightEnergySyncPayload payload) {
        FlightEnergyClientState.update(payload.energy());
    }
}
