// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
