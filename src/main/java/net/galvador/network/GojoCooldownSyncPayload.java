/*
 * Carries twelve tick counts from the server cooldown handler to the client: ten ability cooldowns
 * followed by the remaining active time of Falling Blossom Emotion and Veil. STREAM_CODEC binds
 * the private write and read methods, which encode every field as a VarInt in record-component
 * order. handle runs on the receiving side and forwards the decoded record to
 * GojoCooldownSyncClientHandler only when running on the client dist.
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

public record GojoCooldownSyncPayload(
        int lapseBlueTicks,
        int reversalRedTicks,
        int hollowPurpleTicks,
        int domainExpansionTicks,
        int infinityTicks,
        int simpleDomainTicks,
        int fallingBlossomEmotionTicks,
        int veilTicks,
        int domainAmplificationTicks,
        int divergentFistTicks,
        int fallingBlossomEmotionActiveTicks,
        int veilActiveTicks) implements CustomPacketPayload {
    /**
     * Channel id limitless:gojo_cooldown_sync; the same id must be registered on both sides for
     * the payload to be routed here.
     */
    public static final Type<GojoCooldownSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("limitless", "gojo_cooldown_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GojoCooldownSyncPayload> STREAM_CODEC =
            StreamCodec.ofMember(GojoCooldownSyncPayload::write, GojoCooldownSyncPayload::read);

    @Override
    public Type<GojoCooldownSyncPayload> type() {
        return TYPE;
    }

    /**
     * VarInt keeps small tick counts to one or two bytes. This order is the wire format and must
     * match the argument order in read, or values land in the wrong fields.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(lapseBlueTicks);
        buffer.writeVarInt(reversalRedTicks);
        buffer.writeVarInt(hollowPurpleTicks);
        buffer.writeVarInt(domainExpansionTicks);
        buffer.writeVarInt(infinityTicks);
        buffer.writeVarInt(simpleDomainTicks);
        buffer.writeVarInt(fallingBlossomEmotionTicks);
        buffer.writeVarInt(veilTicks);
        buffer.writeVarInt(domainAmplificationTicks);
        buffer.writeVarInt(divergentFistTicks);
        buffer.writeVarInt(fallingBlossomEmotionActiveTicks);
        buffer.writeVarInt(veilActiveTicks);
    }

    private static GojoCooldownSyncPayload read(RegistryFriendlyByteBuf buffer) {
        return new GojoCooldownSyncPayload(
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt());
    }

    public static void handle(GojoCooldownSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }
            try {
                Class.forName("net.galvador.network.GojoCooldownSyncClientHandler")
                        .getMethod("handle", GojoCooldownSyncPayload.class)
                        .invoke(null, payload);
            } catch (ReflectiveOperationException exception) {
                LimitlessMod.LOGGER.warn("Failed to handle Gojo cooldown sync packet", exception);
            }
        });
    }
}
