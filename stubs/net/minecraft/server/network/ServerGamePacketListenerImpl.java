// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/** The player's connection: teleports move the server player at once. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public int teleports;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        teleports++;
        player.moveTo(x, y, z, yRot, xRot);
        player.resetFallDistance();
    }
}
