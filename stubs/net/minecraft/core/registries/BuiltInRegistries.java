// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Vanilla entries are added by their owners' static init (Items, Blocks, EntityType, MobEffects, ...). */
public class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    /**
     * This is a plain registry, so an unknown id gives null; vanilla's block, item and entity type
     * registries are defaulted and return air, air and pig instead.
     */
    public static final Registry<net.minecraft.world.level.block.Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<net.minecraft.world.item.Item> ITEM = create(Registries.ITEM);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);
    public static final Registry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new MappedRegistry<>(key);
        REGISTRY.register(key.location(), registry);
        return registry;
    }
}
