/*
 * Carries a chant panel's owner entity, position, yaw, text, seed, colour value, flip and expiry
 * flags, and tick timings from server to clients. The write/read pair serialise the twelve fields
 * in declaration order. handle runs on the main thread, skips non-client distributions, and
 * invokes ChantPanelClientHandler by reflection.
 */
package net.galvador.network;

import net.galvador.LimitlessMod;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ChantPanelPayload(
    int ownerEntityId,
    double x,
    double y,
    double z,
    float yaw,
    String text,
    long seed,
    int color,
    boolean flipped,
    boolean expirePrevious,
    int lifetimeTicks,
    int appearDelayTicks
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ChantPanelPayload> TYPE =
        new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("limitless", "chant_panel")
        );

    public static final StreamCodec<RegistryFriendlyByteBuf, ChantPanelPayload> STREAM_CODEC =
        StreamCodec.ofMember(ChantPanelPayload::write, ChantPanelPayload::read);

    /**
     * Limit passed to both writeUtf and readUtf; writeUtf throws on longer text, so senders must
     * trim beforehand, and readUtf rejects longer incoming text.
     */
    private static final int MAX_TEXT_LENGTH = 240;

    @Override
    public Type<ChantPanelPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        // The entity id and both tick counts use VarInt, so small non-negative values take fewer
        // bytes; read must match these encodings and this order.
        buffer.writeVarInt(ownerEntityId);
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeFloat(yaw);
        buffer.writeUtf(text, MAX_TEXT_LENGTH);
        buffer.writeLong(seed);
        buffer.writeInt(color);
        buffer.writeBoolean(flipped);
        buffer.writeBoolean(expirePrevious);
        buffer.writeVarInt(lifetimeTicks);
        buffer.writeVarInt(appearDelayTicks);
    }

    private static ChantPanelPayload read(RegistryFriendlyByteBuf buffer) {
        // Reads run left to right in write's order; any mismatch would shift every later field.
        return new ChantPanelPayload(
            buffer.readVarInt(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readFloat(),
            buffer.readUtf(MAX_TEXT_LENGTH),
            buffer.readLong(),
            buffer.readInt(),
            buffer.readBoolean(),
            buffer.readBoolean(),
            buffer.readVarInt(),
            buffer.readVarInt()
        );
    }

    public static void handle(ChantPanelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }

            // Reflection failures, including exceptions thrown inside the client handler, are
            // logged as a warning and the panel is dropped.
            try {
                Class.forName("net.galvador.network.ChantPanelClientHandler")
                    .getMethod("handle", ChantPanelPayload.class)
                    .invoke(null, payload);
            } catch (ReflectiveOperationException exception) {
                LimitlessMod.LOGGER.warn("Failed to handle chant panel packet", exception);
            }
        });
    }
}
