/*
 * Server-to-client packet carrying visual flags and tick counters for one player, identified by
 * entity id. The record is hand-encoded through write and read. On receipt, handle queues work
 * onto the main thread; on a physical client it loads the client handler by its class name and
 * invokes it reflectively. Because the client class is named only in a string, its client-only
 * imports stay out of dedicated-server class loading.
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

public record GojoPlayerVisualStatePayload(int entityId,
                                           boolean domainAmplification,
                                           boolean divergentFist,
                                           int simpleDomainTicks,
                                           int fallingBlossomEmotionTicks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GojoPlayerVisualStatePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("limitless", "gojo_player_visual_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GojoPlayerVisualStatePayload> STREAM_CODEC =
            StreamCodec.ofMember(GojoPlayerVisualStatePayload::write, GojoPlayerVisualStatePayload::read);

    @Override
    public CustomPacketPayload.Type<GojoPlayerVisualStatePayload> type() {
        return TYPE;
    }

    /**
     * Field order here is the wire format, and read must consume the same types in the same order
     * or every later field is misread. A var-int takes one byte for 0 to 127, so a tick count of
     * 40 costs one byte, while a negative value costs five.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(this.entityId);
        buffer.writeBoolean(this.domainAmplification);
        buffer.writeBoolean(this.divergentFist);
        buffer.writeVarInt(this.simpleDomainTicks);
        buffer.writeVarInt(this.fallingBlossomEmotionTicks);
    }

    private static GojoPlayerVisualStatePayload read(RegistryFriendlyByteBuf buffer) {
        return new GojoPlayerVisualStatePayload(
                buffer.readVarInt(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readVarInt(),
                buffer.readVarInt()
        );
    }

    /**
     * enqueueWork moves the update off the network thread onto the main thread, where game and
     * client state may be touched.
     */
    public static void handle(GojoPlayerVisualStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A dedicated server cannot load the @OnlyIn(Dist.CLIENT) handler class, so the work
            // returns before looking it up.
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }

            // A failing handler is wrapped in InvocationTargetException, which is a
            // ReflectiveOperationException. Exceptions thrown inside the client handler are
            // therefore caught here as well, together with a missing class or method.
            try {
                Class.forName("net.galvador.network.GojoPlayerVisualStateClientHandler")
                        .getMethod("handle", GojoPlayerVisualStatePayload.class)
                        .invoke(null, payload);
            } catch (ReflectiveOperationException exception) {
                // The packet is dropped after the warning, and the client keeps its previous
                // visual state for that entity.
                LimitlessMod.LOGGER.warn("Failed to handle Gojo visual state packet", exception);
            }
        });
    }
}
