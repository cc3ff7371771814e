// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Registered in BuiltInRegistries.SOUND_EVENT; playing one is a no-op of the level. */
public class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime").value();
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = register("entity.generic.explode");
    public static final SoundEvent GENERIC_HURT = register("entity.generic.hurt").value();
    public static final SoundEvent GENERIC_DEATH = register("entity.generic.death").value();
    public static final SoundEvent WARDEN_SONIC_BOOM = register("entity.warden.sonic_boom").value();

    private static Holder.Reference<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }
}
