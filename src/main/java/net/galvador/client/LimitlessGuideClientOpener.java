/*
 * Puts a new Limitless guide screen on the client; @OnlyIn marks the class as client-side only.
 */
package net.galvador.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class LimitlessGuideClientOpener {
    private LimitlessGuideClientOpener() {
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new LimitlessGuideScreen());
    }
}
