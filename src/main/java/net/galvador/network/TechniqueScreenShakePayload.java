/*
 * Server-to-client packet asking clients to shake the camera, described by a world position, a
 * strength, a duration in ticks and a range. The record uses a composite codec built from its
 * accessors. handle queues work onto the main thread and, on a physical client, reflectively
 * passes the payload to TechniqueScreenShakeClientHandler and from there to TechniqueCameraShake.
 */
package net.galvador.network;

import net.galvador.LimitlessMod;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The position is sent in full double precision, and the client-side shake code receives all six
 * values unchanged.
 */
public record TechniqueScreenShakePayload(double x,
                                          double y,
                                          double z,
                                          float strength,
                                          int durationTicks,
                                          float range) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TechniqueScreenShakePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("limitless", "technique_screen_shake"));

    /**
     * Encodes three doubles, a float, a var-int and a float in listed order, then rebuilds the
     * record through the canonical constructor. A 20-tick shake encodes in 24 + 4 + 1 + 4 = 33
     * bytes. Reordering record components requires matching changes here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TechniqueScreenShakePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, TechniqueScreenShakePayload::x,
                    ByteBufCodecs.DOUBLE, TechniqueScreenShakePayload::y,
                    ByteBufCodecs.DOUBLE, TechniqueScreenShakePayload::z,
                    ByteBufCodecs.FLOAT, TechniqueScreenShakePayload::strength,
                    ByteBufCodecs.VAR_INT, TechniqueScreenShakePayload::durationTicks,
                    ByteBufCodecs.FLOAT, TechniqueScreenShakePayload::range,
                    TechniqueScreenShakePayload::new
            );

    @Override
    public CustomPacketPayload.Type<TechniqueScreenShakePayload> type() {
        return TYPE;
    }

    /**
     * The work runs on the main thread, because camera state belongs to the client game thread and
     * not the network thread.
     */
    public static void handle(TechniqueScreenShakePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // On a dedicated server there is no camera, so the task returns.
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }

            // The class is named only in this string, so client renderer classes stay unlinked on
            // a server. Any exception from TechniqueCameraShake.add arrives wrapped and is logged
            // below.
            try {
                Class.forName("net.galvador.network.TechniqueScreenShakeClientHandler")
                        .getMethod("handle", TechniqueScreenShakePayload.class)
                        .invoke(null, payload);
            } catch (ReflectiveOperationException exception) {
                LimitlessMod.LOGGER.warn("Failed to handle technique screen shake packet", exception);
            }
        });
    }
}
