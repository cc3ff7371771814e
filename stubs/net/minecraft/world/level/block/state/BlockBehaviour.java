// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        float destroyTime;
        boolean hasCollision = true;
        boolean isAir;
        boolean liquid;
        RenderShape renderShape = RenderShape.MODEL;

        public static Properties of() { return new Properties(); }

        /**
         * Sound, light level and, in strength, explosion resistance are dropped here, while the
         * game keeps them on the properties.
         */
        public Properties sound(SoundType s) { return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { return this; }
        public Properties air() { isAir = true; hasCollision = false; renderShape = RenderShape.INVISIBLE; return this; }
    }
}
