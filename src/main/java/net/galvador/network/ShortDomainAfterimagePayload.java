/*
 * Carries a position, a yaw, a lifetime in ticks and a seed as one custom payload, and routes it
 * to a client-side handler. STREAM_CODEC pairs the private write and read methods. handle defers
 * its work to the context's queue, drops the packet on any side other than the client, and
 * otherwise calls the handler class's static handle method by name.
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

/**
 * Wire layout: x, y, z as doubles, yaw as a float, lifetime as a varint, then the seed as a long;
 * read must use the same order.
 */
public record ShortDomainAfterimagePayload(double x, double y, double z, float yaw, int lifetimeTicks, long seed) implements CustomPacketPayload {
    /**
     * Every instance reports this one id from type(), which is how the payload is matched to its
     * codec and handler on the wire.
     */
    public static final Type<ShortDomainAfterimagePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("limitless", "short_domain_afterimage"));
    /**
     * ofMember takes the encoder as (value, buffer), which fits the instance method write, while
     * the static read builds a fresh record from the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShortDomainAfterimagePayload> STREAM_CODEC = StreamCodec.ofMember(
            (payload, buffer) -> payload.write(buffer), buffer -> read(buffer));

    @Override
    public Type<ShortDomainAfterimagePayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeDouble(this.x);
        buffer.writeDouble(this.y);
        buffer.writeDouble(this.z);
        buffer.writeFloat(this.yaw);
        // A varint keeps small lifetimes to one or two bytes; a negative value still round-trips
        // but takes five bytes.
        buffer.writeVarInt(this.lifetimeTicks);
        buffer.writeLong(this.seed);
    }

    private static ShortDomainAfterimagePayload read(RegistryFriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so these reads run in exactly the
        // order write used: x, y, z, yaw, lifetime, seed.
        return new ShortDomainAfterimagePayload(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readFloat(), buffer.readVarInt(), buffer.readLong());
    }

    public static void handle(ShortDomainAfterimagePayload payload, IPayloadContext context) {
        // enqueueWork runs the body on the main game thread rather than the network thread, so the
        // client handler can safely touch game state.
        context.enqueueWork(() -> {
            // Any side other than the physical client returns here, before the class lookup below
            // is attempted.
            if (FMLEnvironment.dist != Dist.CLIENT) return;
            // Resolved reflectively so the client-only handler is never loaded on a dedicated server
            try {
                Class.forName("net.galvador.network.ShortDomainAfterimageClientHandler")
                        .getMethod("handle", ShortDomainAfterimagePayload.class)
                        .invoke(null, payload);
            } catch (ReflectiveOperationException exception) {
                // A missing class or method, or an exception thrown inside the handler (wrapped as
                // InvocationTargetException), is logged, and the packet is dropped rather than
                // rethrown.
                LimitlessMod.LOGGER.warn("Failed to handle short domain afterimage packet", exception);
            }
        });
    }
}
