/*
 * Describes a domain clash for the client: a visibility flag, the remaining ticks, a centre
 * position and a list of panels, each tied to an entity id with a name and a team colour. The
 * record is built from either raw coordinates or a Vec3 and serialised field by field through
 * write and read. On arrival it is handed to DomainClashSyncClientHandler on the client's main
 * thread, and center() turns the three stored doubles back into a vector.
 */
package net.galvador.network;

import java.util.ArrayList;
import java.util.List;

import net.galvador.LimitlessMod;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DomainClashSyncPayload(boolean visible, int remainingTicks, double centerX, double centerY, double centerZ, List<Panel> panels) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DomainClashSyncPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("limitless", "domain_clash_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DomainClashSyncPayload> STREAM_CODEC = StreamCodec.ofMember(DomainClashSyncPayload::write, DomainClashSyncPayload::read);

    /**
     * Copies panels into an unmodifiable list, so a null list or a null panel throws a
     * NullPointerException.
     */
    public DomainClashSyncPayload {
        panels = List.copyOf(panels);
    }

    /**
     * The vector is split into three doubles because the record stores and encodes each coordinate
     * separately.
     */
    public DomainClashSyncPayload(boolean visible, int remainingTicks, Vec3 center, List<Panel> panels) {
        this(visible, remainingTicks, center.x, center.y, center.z, panels);
    }

    @Override
    public CustomPacketPayload.Type<DomainClashSyncPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(visible);
        buffer.writeVarInt(remainingTicks);
        buffer.writeDouble(centerX);
        buffer.writeDouble(centerY);
        buffer.writeDouble(centerZ);
        // The panel count comes before the panels so read can presize its list and loop exactly
        // that many times.
        buffer.writeVarInt(panels.size());
        for (Panel panel : panels) {
            buffer.writeVarInt(panel.entityId());
            buffer.writeUtf(panel.name());
            buffer.writeInt(panel.teamColor());
        }
    }

    /**
     * Mirrors write exactly: the flag, VarInt ticks, three doubles, then the count and a VarInt
     * id, string and int for each panel. Any reordering would misalign every later field.
     */
    private static DomainClashSyncPayload read(RegistryFriendlyByteBuf buffer) {
        boolean visible = buffer.readBoolean();
        int remainingTicks = buffer.readVarInt();
        double centerX = buffer.readDouble();
        double centerY = buffer.readDouble();
        double centerZ = buffer.readDouble();
        int count = buffer.readVarInt();
        List<Panel> panels = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            panels.add(new Panel(buffer.readVarInt(), buffer.readUtf(), buffer.readInt()));
        }
        return new DomainClashSyncPayload(visible, remainingTicks, centerX, centerY, centerZ, panels);
    }

    public static void handle(DomainClashSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                try {
                    // The handler is resolved by name only on the client distribution, so a
                    // dedicated server never loads the client-only class, and reflective failures
                    // are logged.
                    Class.forName("net.galvador.network.DomainClashSyncClientHandler")
                            .getMethod("handle", DomainClashSyncPayload.class)
                            .invoke(null, payload);
                } catch (ReflectiveOperationException exception) {
                    LimitlessMod.LOGGER.warn("Failed to handle domain clash sync packet", exception);
                }
            }
        });
    }

    /**
     * Builds a new Vec3 from the stored coordinates on each call.
     */
    public Vec3 center() {
        return new Vec3(this.centerX, this.centerY, this.centerZ);
    }

    public record Panel(int entityId, String name, int teamColor) {
    }
}
