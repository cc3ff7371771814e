/*
 * Server-to-client packet describing a burst of block debris: a center point plus a list of
 * blocks, each with a position, block state and integer seed. write and read encode each state as
 * its numeric block-state id and cap the list at 48 entries on both sides. handle queues work onto
 * the main thread and, on a physical client, reflectively hands the payload to
 * LapseBlueBlockDebrisClientHandler, which passes it to the debris renderer.
 */
package net.galvador.network;

import java.util.ArrayList;
import java.util.List;

import net.galvador.LimitlessMod;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LapseBlueBlockDebrisPayload(double centerX,
                                          double centerY,
                                          double centerZ,
                                          List<LapseBlueBlockDebrisPayload.DebrisBlock> blocks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<LapseBlueBlockDebrisPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("limitless", "lapse_blue_block_debris"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LapseBlueBlockDebrisPayload> STREAM_CODEC =
            StreamCodec.ofMember(LapseBlueBlockDebrisPayload::write, LapseBlueBlockDebrisPayload::read);

    /**
     * Upper bound on entries per packet. A list of 60 blocks sends only its first 48, and the last
     * 12 are dropped without notice.
     */
    private static final int MAX_BLOCKS_PER_PACKET = 48;

    /**
     * Splits the Vec3 into the three stored doubles. List.copyOf takes an unmodifiable snapshot,
     * so later changes to the caller's list do not affect the payload; it throws on a null list or
     * null elements.
     */
    public LapseBlueBlockDebrisPayload(Vec3 center, List<DebrisBlock> blocks) {
        this(center.x, center.y, center.z, List.copyOf(blocks));
    }

    @Override
    public CustomPacketPayload.Type<LapseBlueBlockDebrisPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeDouble(this.centerX);
        buffer.writeDouble(this.centerY);
        buffer.writeDouble(this.centerZ);
        // The count written equals the number of entries written, which keeps read in step; for
        // example, 10 blocks write a count of 10 followed by 10 entries.
        int count = Math.min(this.blocks.size(), MAX_BLOCKS_PER_PACKET);
        buffer.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            DebrisBlock block = this.blocks.get(i);
            buffer.writeBlockPos(block.pos());
            // Block.getId turns the state into its index in the block-state id map, and
            // Block.stateById reverses it. Both sides must share the same block registry for the
            // id to restore the same state.
            buffer.writeVarInt(Block.getId(block.state()));
            buffer.writeVarInt(block.seed());
        }
    }

    /**
     * Reads the three center doubles, then the count, then each entry in the order write produced
     * them.
     */
    private static LapseBlueBlockDebrisPayload read(RegistryFriendlyByteBuf buffer) {
        double centerX = buffer.readDouble();
        double centerY = buffer.readDouble();
        double centerZ = buffer.readDouble();
        // The same cap is applied on read, so the list never allocates more than 48 slots.
        int count = Math.min(buffer.readVarInt(), MAX_BLOCKS_PER_PACKET);
        List<DebrisBlock> blocks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            BlockPos pos = buffer.readBlockPos();
            // Block.stateById yields air for an id it does not know, so an unknown id shows as an
            // air block rather than failing.
            BlockState state = Block.stateById(buffer.readVarInt());
            int seed = buffer.readVarInt();
            blocks.add(new DebrisBlock(pos, state, seed));
        }
        return new LapseBlueBlockDebrisPayload(centerX, centerY, centerZ, blocks);
    }

    /**
     * The flow matches the other client-bound payloads: main-thread work, a dist check, then a
     * reflective call.
     */
    public static void handle(LapseBlueBlockDebrisPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }

            try {
                Class.forName("net.galvador.network.LapseBlueBlockDebrisClientHandler")
                        .getMethod("handle", LapseBlueBlockDebrisPayload.class)
                        .invoke(null, payload);
            } catch (ReflectiveOperationException exception) {
                // A missing client handler or an exception inside the renderer call is logged
                // here, and that burst of debris is not shown.
                LimitlessMod.LOGGER.warn("Failed to handle Lapse Blue block debris packet", exception);
            }
        });
    }

    /**
     * Builds a new Vec3 on each call from the three stored components.
     */
    public Vec3 center() {
        return new Vec3(this.centerX, this.centerY, this.centerZ);
    }

    /**
     * One debris entry. The seed is sent as a var-int and passed to the renderer unchanged.
     */
    public record DebrisBlock(BlockPos pos, BlockState state, int seed) {
    }
}
