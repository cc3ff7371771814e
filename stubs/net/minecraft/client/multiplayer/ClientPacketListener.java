// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

/** Marks the client as connected (payloads themselves travel through PacketDistributor's loopback). */
public class ClientPacketListener {
    public ClientPacketListener(Minecraft minecraft) {
    }
}
