/*
 * Carries a burst effect's position, size, random seed, colour value and style from server to
 * clients, encoding the eight fields in declaration order. The six-argument constructor and the
 * two factories fix the style: the constructor gives style 0 with colour 0x4B0000, divergentImpact
 * gives style 1 with a caller-supplied colour, and domainAmplificationImpact gives style 2 with
 * colour 0x7B16FF. On receipt, handle defers the work to the main thread and returns early outside
 * the client distribution. Otherwise it reaches the client handler by reflection, so this class
 * holds no direct reference to it.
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

public record BlackFlashBurstPayload(
    double x,
    double y,
    double z,
    float radius,
    float height,
    long seed,
    int color,
    int style
) implements CustomPacketPayload {
    /**
     * Registry id in the limitless namespace; sender and receiver must register the same id for
     * the payload to be matched.
     */
    public static final CustomPacketPayload.Type<BlackFlashBurstPayload> TYPE =
        new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("limitless", "black_flash_burst")
        );

    /**
     * Both directions go through the private write/read pair below, so the two must keep an
     * identical field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlackFlashBurstPayload> STREAM_CODEC =
        StreamCodec.ofMember(BlackFlashBurstPayload::write, BlackFlashBurstPayload::read);

    public BlackFlashBurstPayload(double x, double y, double z, float radius, float height, long seed) {
        this(x, y, z, radius, height, seed, 0x4B0000, 0);
    }

    public static BlackFlashBurstPayload divergentImpact(
        double x,
        double y,
        double z,
        float radius,
        float height,
        long seed,
        int color
    ) {
        return new BlackFlashBurstPayload(x, y, z, radius, height, seed, color, 1);
    }

    public static BlackFlashBurstPayload domainAmplificationImpact(
        double x,
        double y,
        double z,
        float radius,
        float height,
        long seed
    ) {
        return new BlackFlashBurstPayload(x, y, z, radius, height, seed, 0x7B16FF, 2);
    }

    @Override
    public Type<BlackFlashBurstPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeFloat(radius);
        buffer.writeFloat(height);
        buffer.writeLong(seed);
        buffer.writeInt(color);
        // Style is written as a VarInt while colour is a fixed four-byte int; read must use these
        // exact encodings or every later byte shifts.
        buffer.writeVarInt(style);
    }

    /**
     * Constructor arguments are evaluated left to right, so the reads consume the buffer in the
     * same order write produced it.
     */
    private static BlackFlashBurstPayload read(RegistryFriendlyByteBuf buffer) {
        return new BlackFlashBurstPayload(
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readFloat(),
            buffer.readFloat(),
            buffer.readLong(),
            buffer.readInt(),
            buffer.readVarInt()
        );
    }

    public static void handle(BlackFlashBurstPayload payload, IPayloadContext context) {
        // enqueueWork moves the handling from the network thread onto the main thread.
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }

            try {
                // A failed lookup or an exception thrown inside the client handler (wrapped as
                // InvocationTargetException) is logged and the burst is skipped rather than
                // propagated.
                Class.forName("net.galvador.network.BlackFlashBurstClientHandler")
                    .getMethod("handle", BlackFlashBurstPayload.class)
                    .invoke(null, payload);
            } catch (ReflectiveOperationException exception) {
                LimitlessMod.LOGGER.warn("Failed to handle Black Flash burst packet", exception);
            }
        });
    }
}
