// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Loopback in one process. The host connects the local player's server player; payloads to the server run with
 * that player, payloads to it run on the client with Minecraft.getInstance().player; other server players have no
 * client, so what is sent to them is dropped. Each payload is encoded with its registered codec and decoded again.
 */
public final class PacketDistributor {
    private static ServerPlayer connected;
    private static long sentToServer;
    private static long sentToClient;
    private static final java.util.Map<net.minecraft.resources.ResourceLocation, Long> sentToClientByType = new java.util.HashMap<>();

    private PacketDistributor() {
    }

    /** Host-side: the local player's connection, after login. */
    public static void connect(ServerPlayer player) { connected = player; }

    public static ServerPlayer connectedPlayer() { return connected; }

    /** Host-side: payloads of one type delivered to the client so far. */
    public static long sentToClientCount(CustomPacketPayload.Type<?> type) { return sentToClientByType.getOrDefault(type.id(), 0L); }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) {
            NetworkRegistry.Entry<?> entry = entry(p);
            if (!entry.toServer()) throw new UnsupportedOperationException("Payload " + p.type().id() + " may not be sent to the server");
            if (connected == null) throw new UnsupportedOperationException("Cannot send payload " + p.type().id() + " to the server: no connection");
            ServerPlayer player = connected;
            sentToServer++;
            deliver(entry, p, player);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) {
            NetworkRegistry.Entry<?> entry = entry(p);
            if (!entry.toClient()) throw new UnsupportedOperationException("Payload " + p.type().id() + " may not be sent to a client");
            // Players other than the connected one have no client here and are skipped silently;
            // NeoForge sends to each player's own connection.
            if (connected == null || player != connected) continue;
            sentToClient++;
            sentToClientByType.merge(p.type().id(), 1L, Long::sum);
            // The handler runs right away, inside the sender's call, not later on the receiving
            // side as over NeoForge's network.
            deliver(entry, p, Minecraft.getInstance().player);
        }
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (Player p : new ArrayList<>(level.players())) {
            if (p instanceof ServerPlayer player && player != excluded && player.distanceToSqr(x, y, z) < radius * radius) sendToPlayer(player, payload, payloads);
        }
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload[] payloads) {
        List<CustomPacketPayload> list = new ArrayList<>();
        list.add(payload);
        list.addAll(List.of(payloads));
        return list;
    }

    private static NetworkRegistry.Entry<?> entry(CustomPacketPayload payload) {
        NetworkRegistry.Entry<?> entry = NetworkRegistry.get(payload.type().id());
        if (entry == null) throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered");
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(NetworkRegistry.Entry<T> entry, CustomPacketPayload payload, Player player) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        entry.codec().encode(buffer, (T) payload);
        T decoded = entry.codec().decode(buffer);
        if (buffer.isReadable()) {
            throw new IllegalStateException("Payload " + entry.type().id() + " left " + buffer.readableBytes() + " bytes unread by its codec");
        }
        entry.handler().handle(decoded, new IPayloadContext() {
            @Override
            public Player player() { return player; }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs the task at once on the caller's thread, where NeoForge queues it for the
                // game thread.
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
