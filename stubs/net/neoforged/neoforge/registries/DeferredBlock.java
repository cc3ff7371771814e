// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.registries;

public class DeferredBlock<T extends net.minecraft.world.level.block.Block> extends net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.level.block.Block, T> {
}
