/*
 * Holds the client's flight energy in one static field that starts at 100 and is clamped to 0..100
 * on every update.
 */
package net.galvador.client;

import net.minecraft.util.Mth;

public final class FlightEnergyClientState {
    private static float energy = 100.0F;

    private FlightEnergyClientState() {
    }

    public static void update(float nextEnergy) {
        energy = Mth.clamp(nextEnergy, 0.0F, 100.0F);
    }

    public static float energy() {
        return energy;
    }
}
