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
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        boolean hasCollision = true;
        boolean isAir;
        boolean liquid;
        RenderShape renderShape = RenderShape.MODEL;

        public static Properties of() { return new Properties(); }

        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        public Properties air() { isAir = true; hasCollision = false; renderShape = RenderShape.INVISIBLE; return this; }
        public Properties liquid() { liquid = true; hasCollision = false; return this; }
    }
}
