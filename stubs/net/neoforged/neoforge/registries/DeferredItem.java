// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.registries;

public class DeferredItem<T extends net.minecraft.world.item.Item> extends net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.item.Item, T> {
}
