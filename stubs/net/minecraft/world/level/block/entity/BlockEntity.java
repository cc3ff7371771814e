// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** No block of the stand-in world has one; kept for the mod's snapshot code. */
public abstract class BlockEntity {
    private CompoundTag data = new CompoundTag();

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) { return data.copy(); }
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { data = tag.copy(); }
}
