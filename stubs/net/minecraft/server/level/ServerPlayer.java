// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
