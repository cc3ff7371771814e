/*
 * Network message carrying a veil's center, radius, lifetime in ticks and a random seed. The codec
 * writes and reads the fields in a fixed order. On receipt the handler moves to the main thread
 * and, only on the client, calls VeilSyncClientHandler through reflection.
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

public record VeilSyncPayload(double x, double y, double z, int radius, int lifetimeTicks, long seed) implements CustomPacketPayload {
    public static final Type<VeilSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("limitless", "veil_sync"));
    /**
     * Links the two methods below; read must take the fields in exactly the order write puts them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VeilSyncPayload> STREAM_CODEC = StreamCodec.ofMember(
            (payload, buffer) -> payload.write(buffer), buffer -> read(buffer));

    @Override
    public Type<VeilSyncPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeDouble(this.x);
        buffer.writeDouble(this.y);
        buffer.writeDouble(this.z);
        // Radius and lifetime are written as var-ints, the coordinates as full doubles and the
        // seed as a full long.
        buffer.writeVarInt(this.radius);
        buffer.writeVarInt(this.lifetimeTicks);
        buffer.writeLong(this.seed);
    }

    private static VeilSyncPayload read(RegistryFriendlyByteBuf buffer) {
        return new VeilSyncPayload(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readVarInt(), buffer.readVarInt(), buffer.readLong());
    }

    public static void handle(VeilSyncPayload payload, IPayloadContext context) {
        // enqueueWork runs the body on the main game thread instead of the network thread.
        context.enqueueWork(() -> {
            // Guards the reflective call so it runs only on a client dist.
            if (FMLEnvironment.dist != Dist.CLIENT) return;
            // Resolved reflectively so the client-only handler is never loaded on a dedicated server
            try {
                Class.forName("net.galvador.network.VeilSyncClientHandler")
                        .getMethod("handle", VeilSyncPayload.class)
                        .invoke(null, payload);
            } catch (ReflectiveOperationException exception) {
                LimitlessMod.LOGGER.warn("Failed to handle Veil sync packet", exception);
            }
        });
    }
}
