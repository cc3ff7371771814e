// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_NO_ITEM_USED, CONSUME, CONSUME_PARTIAL, PASS, FAIL
}
