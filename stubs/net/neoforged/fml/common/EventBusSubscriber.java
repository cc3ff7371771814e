// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.fml.common;

import java.lang.annotation.*;
import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    String modid() default "";

    /** Ignored by the stand-in loader like by FML 21.1: each method is routed by its event type. */
    Bus bus() default Bus.GAME;

    public enum Bus {
        GAME, MOD
    }
}
