// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.common;

public class DeferredSpawnEggItem extends net.minecraft.world.item.SpawnEggItem {
}
