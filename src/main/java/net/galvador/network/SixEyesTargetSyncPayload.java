/*
 * Server-to-client packet carrying a readout for one target: whether a target is present, its
 * name, health and max health, further float and int measures, and a black-flash chance. write and
 * read hand-encode the nine fields in a fixed order. handle queues work onto the main thread and,
 * on a physical client, reflectively forwards the payload to SixEyesTargetSyncClientHandler, which
 * stores it in SixEyesClientState.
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
 * All nine fields are always written, whatever present holds. A sender must still supply a
 * non-null name when present is false, because writeUtf cannot encode null.
 */
public record SixEyesTargetSyncPayload(boolean present,
                                       String name,
                                       float health,
                                       float maxHealth,
                                       float cursedEnergy,
                                       float reversedCursedTechnique,
                                       int cursedEnergyOutput,
                                       int zoneTicks,
                                       float blackFlashChance) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SixEyesTargetSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("limitless", "six_eyes_target_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SixEyesTargetSyncPayload> STREAM_CODEC =
            StreamCodec.ofMember(SixEyesTargetSyncPayload::write, SixEyesTargetSyncPayload::read);

    @Override
    public CustomPacketPayload.Type<SixEyesTargetSyncPayload> type() {
        return TYPE;
    }

    /**
     * The order here is the wire format: a boolean, a string, four floats, two var-ints, then a
     * float. read must follow exactly the same sequence.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(this.present);
        // writeUtf writes a var-int byte length followed by UTF-8 bytes. The no-argument readUtf
        // on the client accepts at most 32767 characters.
        buffer.writeUtf(this.name);
        buffer.writeFloat(this.health);
        buffer.writeFloat(this.maxHealth);
        buffer.writeFloat(this.cursedEnergy);
        buffer.writeFloat(this.reversedCursedTechnique);
        // These two values are integers and go out as var-ints, unlike the float fields around
        // them; changing their type means changing both write and read.
        buffer.writeVarInt(this.cursedEnergyOutput);
        buffer.writeVarInt(this.zoneTicks);
        buffer.writeFloat(this.blackFlashChance);
    }

    /**
     * Constructor arguments are evaluated left to right, so each buffer read lands in the record
     * component at the same position as its write.
     */
    private static SixEyesTargetSyncPayload read(RegistryFriendlyByteBuf buffer) {
        return new SixEyesTargetSyncPayload(
                buffer.readBoolean(),
                buffer.readUtf(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readFloat()
        );
    }

    /**
     * The payload is forwarded whole, so the client state receives every field, including those
     * that may be unused when present is false.
     */
    public static void handle(SixEyesTargetSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A dedicated server cannot load the client-only handler, so the task returns before
            // the lookup.
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }

            // Failures in the lookup, or exceptions raised inside SixEyesClientState.update,
            // arrive as ReflectiveOperationException and are logged instead of propagating.
            try {
                Class.forName("net.galvador.network.SixEyesTargetSyncClientHandler")
                        .getMethod("handle", SixEyesTargetSyncPayload.class)
                        .invoke(null, payload);
            } catch (ReflectiveOperationException exception) {
                LimitlessMod.LOGGER.warn("Failed to handle Six Eyes target sync packet", exception);
            }
        });
    }
}
