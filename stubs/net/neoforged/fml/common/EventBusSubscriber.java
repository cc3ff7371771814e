// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.fml.common;

import java.lang.annotation.*;
import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    String modid() default "";

    /** The bus all of the class's listeners join, as in FML 21.1: the game bus unless MOD is named. */
    Bus bus() default Bus.GAME;

    public enum Bus {
        GAME, MOD
    }
}
