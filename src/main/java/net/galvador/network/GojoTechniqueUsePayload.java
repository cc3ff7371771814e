/*
 * Client-to-server packet reporting a technique input: a technique number, whether the input is
 * down, and an extra integer value. On the server, handle queues the work onto the main thread and
 * passes the sending player and the three fields to GojoEnergyServerHandler.handleTechniqueUse.
 */
package net.galvador.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GojoTechniqueUsePayload(int technique, boolean down, int value) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GojoTechniqueUsePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("limitless", "gojo_technique_use"));

    /**
     * Encodes a var-int, a boolean and a var-int in that order and rebuilds the record through its
     * canonical constructor. Reordering the record components requires matching changes here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GojoTechniqueUsePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, GojoTechniqueUsePayload::technique,
                    ByteBufCodecs.BOOL, GojoTechniqueUsePayload::down,
                    ByteBufCodecs.VAR_INT, GojoTechniqueUsePayload::value,
                    GojoTechniqueUsePayload::new
            );

    /**
     * For callers with no extra value, which is sent as 0; for example (3, true) becomes (3, true,
     * 0).
     */
    public GojoTechniqueUsePayload(int technique, boolean down) {
        this(technique, down, 0);
    }

    @Override
    public CustomPacketPayload.Type<GojoTechniqueUsePayload> type() {
        return TYPE;
    }

    /**
     * context.player() is the player whose connection delivered the packet, so the server acts on
     * the sender and not on any id inside the payload.
     */
    public static void handle(GojoTechniqueUsePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> GojoEnergyServerHandler.handleTechniqueUse(
                context.player(),
                payload.technique(),
                payload.down(),
                payload.value()
        ));
    }
}
