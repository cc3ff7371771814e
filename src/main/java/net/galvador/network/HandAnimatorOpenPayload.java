/*
 * Empty server-to-client signal that tells the client to open the hand-animator screen. It has no
 * fields, so its codec writes nothing and reads back a fresh instance. handle queues work onto the
 * main thread and, on a physical client, reflectively calls HandAnimatorOpenClientHandler.handle.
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

public record HandAnimatorOpenPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HandAnimatorOpenPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("limitless", "hand_animator_open"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HandAnimatorOpenPayload> STREAM_CODEC =
            StreamCodec.ofMember(HandAnimatorOpenPayload::write, HandAnimatorOpenPayload::read);

    @Override
    public CustomPacketPayload.Type<HandAnimatorOpenPayload> type() {
        return TYPE;
    }

    /**
     * Writes zero bytes, because the payload's type id alone carries the meaning.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
    }

    /**
     * Consumes nothing, mirroring write; adding a field to the record requires changing both
     * methods together.
     */
    private static HandAnimatorOpenPayload read(RegistryFriendlyByteBuf buffer) {
        return new HandAnimatorOpenPayload();
    }

    /**
     * The lookup is by class name so that client screen classes stay unlinked on a dedicated
     * server.
     */
    public static void handle(HandAnimatorOpenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // On a dedicated server no screen exists, so the task stops here.
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }

            try {
                Class.forName("net.galvador.network.HandAnimatorOpenClientHandler")
                        .getMethod("handle", HandAnimatorOpenPayload.class)
                        .invoke(null, payload);
            } catch (ReflectiveOperationException exception) {
                // This also catches exceptions thrown while constructing or setting the screen,
                // which reach this point wrapped in InvocationTargetException.
                LimitlessMod.LOGGER.warn("Failed to open hand animator", exception);
            }
        });
    }
}
