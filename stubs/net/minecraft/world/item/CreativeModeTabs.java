// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla tabs the stand-in has (registered on class init). */
public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = register("spawn_eggs", "itemGroup.spawnEggs");

    private static ResourceKey<CreativeModeTab> register(String name, String title) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
        BuiltInRegistries.CREATIVE_MODE_TAB.register(key.location(), CreativeModeTab.builder().title(Component.translatable(title)).build());
        return key;
    }
}
