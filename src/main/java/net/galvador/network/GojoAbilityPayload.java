/*
 * Carries a single integer action, encoded as a VarInt, and passes it together with the sending
 * player to GojoAbilityServerHandler.handle on the main thread.
 */
package net.galvador.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GojoAbilityPayload(int action) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GojoAbilityPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("limitless", "gojo_ability"));
    /**
     * Both codecs share the same VarInt encoding; mapStream(buffer -> buffer) only retypes the
     * stream, so one works with a plain FriendlyByteBuf and the other with a
     * RegistryFriendlyByteBuf.
     */
    public static final StreamCodec<FriendlyByteBuf, GojoAbilityPayload> STREAM_CODEC = ByteBufCodecs.VAR_INT
            .<FriendlyByteBuf>mapStream(buffer -> buffer)
            .map(GojoAbilityPayload::new, GojoAbilityPayload::action);
    public static final StreamCodec<RegistryFriendlyByteBuf, GojoAbilityPayload> PLAY_STREAM_CODEC = ByteBufCodecs.VAR_INT
            .<RegistryFriendlyByteBuf>mapStream(buffer -> buffer)
            .map(GojoAbilityPayload::new, GojoAbilityPayload::action);

    @Override
    public CustomPacketPayload.Type<GojoAbilityPayload> type() {
        return TYPE;
    }

    public static void handle(GojoAbilityPayload payload, IPayloadContext context) {
        // enqueueWork defers the call so the server handler runs on the main thread rather than on
        // the network thread.
        context.enqueueWork(() -> GojoAbilityServerHandler.handle(context.player(), payload.action()));
    }
}
