/*
 * Sends the player's current flight energy from server to client as a single float. The codec
 * writes and reads only that float. handle schedules work on the main thread that, only on the
 * client distribution, invokes FlightEnergySyncClientHandler by class name, so the server never
 * loads client code.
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

public record FlightEnergySyncPayload(float energy) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FlightEnergySyncPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("limitless", "flight_energy_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FlightEnergySyncPayload> STREAM_CODEC = StreamCodec.ofMember(FlightEnergySyncPayload::write, FlightEnergySyncPayload::read);

    @Override
    public CustomPacketPayload.Type<FlightEnergySyncPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeFloat(energy);
    }

    private static FlightEnergySyncPayload read(RegistryFriendlyByteBuf buffer) {
        return new FlightEnergySyncPayload(buffer.readFloat());
    }

    public static void handle(FlightEnergySyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                try {
                    // A missing class or method, or an exception thrown by the handler, is logged
                    // as a warning and the payload is otherwise ignored.
                    Class.forName("net.galvador.network.FlightEnergySyncClientHandler")
                            .getMethod("handle", FlightEnergySyncPayload.class)
                            .invoke(null, payload);
                } catch (ReflectiveOperationException exception) {
                    LimitlessMod.LOGGER.warn("Failed to handle flight energy sync packet", exception);
                }
            }
        });
    }
}
