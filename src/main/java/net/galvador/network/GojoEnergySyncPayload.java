/*
 * Carries one snapshot of a player's Gojo state to the client: an active flag, cursed energy and
 * reversed cursed technique values, four technique toggles, a domain flag, an output override, a
 * zone tick count and a black flash chance. STREAM_CODEC pairs the private write and read methods.
 * handle forwards the decoded record on the client's main thread to GojoEnergySyncClientHandler.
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

public record GojoEnergySyncPayload(
        boolean gojoActive,
        float cursedEnergy,
        float reversedCursedTechnique,
        boolean infinity,
        boolean fallingBlossomEmotion,
        boolean domainAmplification,
        boolean divergentFist,
        boolean domainActive,
        int outputOverride,
        int zoneTicks,
        float blackFlashChance) implements CustomPacketPayload {
    public static final Type<GojoEnergySyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("limitless", "gojo_energy_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GojoEnergySyncPayload> STREAM_CODEC =
            StreamCodec.ofMember(GojoEnergySyncPayload::write, GojoEnergySyncPayload::read);

    @Override
    public Type<GojoEnergySyncPayload> type() {
        return TYPE;
    }

    /**
     * Encoding is mixed: booleans take one byte, floats four fixed bytes, and the two int fields
     * are VarInts. read must consume the same types in the same order, because a mismatch shifts
     * every later field instead of failing.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(gojoActive);
        buffer.writeFloat(cursedEnergy);
        buffer.writeFloat(reversedCursedTechnique);
        buffer.writeBoolean(infinity);
        buffer.writeBoolean(fallingBlossomEmotion);
        buffer.writeBoolean(domainAmplification);
        buffer.writeBoolean(divergentFist);
        buffer.writeBoolean(domainActive);
        buffer.writeVarInt(outputOverride);
        buffer.writeVarInt(zoneTicks);
        buffer.writeFloat(blackFlashChance);
    }

    private static GojoEnergySyncPayload read(RegistryFriendlyByteBuf buffer) {
        return new GojoEnergySyncPayload(
                buffer.readBoolean(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readFloat());
    }

    /**
     * Follows the cooldown payload's pattern. Work is queued to the main thread and skipped on a
     * non-client dist. The client handler is invoked by name, so no direct reference to the
     * client-only class exists here, and reflection failures are logged rather than rethrown.
     */
    public static void handle(GojoEnergySyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }
            try {
                Class.forName("net.galvador.network.GojoEnergySyncClientHandler")
                        .getMethod("handle", GojoEnergySyncPayload.class)
                        .invoke(null, payload);
            } catch (ReflectiveOperationException exception) {
                LimitlessMod.LOGGER.warn("Failed to handle Gojo energy sync packet", exception);
            }
        });
    }
}
