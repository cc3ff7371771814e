// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends net.minecraft.network.FriendlyByteBuf {
}
