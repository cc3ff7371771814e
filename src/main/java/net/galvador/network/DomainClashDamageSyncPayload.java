/*
 * Carries a domain clash damage summary from server to client: a visibility flag, a leader name
 * and an ordered list of entries, each with a name, a team colour and a damage value. STREAM_CODEC
 * pairs the instance write with the static read, and read must consume fields in exactly the order
 * write produced them. On receipt, handle moves to the main thread and, only on the client
 * distribution, calls a client handler that it finds by class name.
 */
package net.galvador.network;

import java.util.ArrayList;
import java.util.List;

import net.galvador.LimitlessMod;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DomainClashDamageSyncPayload(boolean visible, String leaderName, List<Entry> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DomainClashDamageSyncPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("limitless", "domain_clash_damage_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DomainClashDamageSyncPayload> STREAM_CODEC = StreamCodec.ofMember(DomainClashDamageSyncPayload::write, DomainClashDamageSyncPayload::read);

    /**
     * List.copyOf makes the entries unmodifiable and throws a NullPointerException for a null list
     * or null entries, so neither a decoded nor a sent list can change afterwards.
     */
    public DomainClashDamageSyncPayload {
        entries = List.copyOf(entries);
    }

    @Override
    public CustomPacketPayload.Type<DomainClashDamageSyncPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(visible);
        buffer.writeUtf(leaderName);
        // The entry count goes first as a VarInt so read knows how many name, colour and damage
        // triples follow.
        buffer.writeVarInt(entries.size());
        for (Entry entry : entries) {
            buffer.writeUtf(entry.name());
            buffer.writeInt(entry.teamColor());
            buffer.writeFloat(entry.damage());
        }
    }

    private static DomainClashDamageSyncPayload read(RegistryFriendlyByteBuf buffer) {
        boolean visible = buffer.readBoolean();
        String leaderName = buffer.readUtf();
        int count = buffer.readVarInt();
        List<Entry> entries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            entries.add(new Entry(buffer.readUtf(), buffer.readInt(), buffer.readFloat()));
        }
        return new DomainClashDamageSyncPayload(visible, leaderName, entries);
    }

    public static void handle(DomainClashDamageSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                try {
                    // The handler is looked up reflectively so this class never references it
                    // directly, and any lookup or invocation failure is logged rather than
                    // rethrown.
                    Class.forName("net.galvador.network.DomainClashDamageSyncClientHandler")
                            .getMethod("handle", DomainClashDamageSyncPayload.class)
                            .invoke(null, payload);
                } catch (ReflectiveOperationException exception) {
                    LimitlessMod.LOGGER.warn("Failed to handle domain clash damage packet", exception);
                }
            }
        });
    }

    public record Entry(String name, int teamColor, float damage) {
    }
}
