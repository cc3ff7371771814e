// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    public record Type<T extends CustomPacketPayload>(net.minecraft.resources.ResourceLocation id) {
    }
}
