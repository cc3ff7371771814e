// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
    public static class Items extends net.neoforged.neoforge.registries.DeferredRegister<net.minecraft.world.item.Item> {
    }
    public static class Blocks extends net.neoforged.neoforge.registries.DeferredRegister<net.minecraft.world.level.block.Block> {
    }
}
