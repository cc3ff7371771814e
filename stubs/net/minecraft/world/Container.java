// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);
}
