/*
 * Client-only receiver that replaces whatever screen is open with a new HandAnimatorScreen. The
 * payload carries no data; the parameter exists only to match the reflective method lookup.
 */
package net.galvador.network;

import net.galvador.client.HandAnimatorScreen;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class HandAnimatorOpenClientHandler {
    private HandAnimatorOpenClientHandler() {
    }

    public static void handle(HandAnimatorOpenPayload payload) {
        Minecraft.getInstance().setScreen(new HandAnimatorScreen());
    }
}
