// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

/** The client's own player: mirrors the connected server player (see syncFrom). */
public class LocalPlayer extends net.minecraft.client.player.AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source);
    }
}
