// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F);

    public SoundType(float volume, float pitch) { }
}
