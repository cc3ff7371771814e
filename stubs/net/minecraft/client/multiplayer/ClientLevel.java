// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

/**
 * The client's view of a server level: blocks and scoreboard are read from it, the entity list is
 * refreshed by sync each client tick (non-player entities are shared, players are client copies).
 */
public class ClientLevel extends net.minecraft.world.level.Level {
    private final ServerLevel server;
    private final Map<UUID, RemotePlayer> remotePlayers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    /** Host: a particle added since the client tick began, where it was added. */
    public record Particle(ParticleOptions options, Vec3 position) {
    }

    public ClientLevel(ServerLevel server) {
        super(true, server.dimension(), 0L);
        this.server = server;
    }

    /** Host: refreshes game time and the entity list from the server level, and lets the last tick's particles go. */
    public void sync(ServerPlayer connected, LocalPlayer localPlayer) {
        particles.clear();
        gameTime = server.getGameTime();
        entities.clear();
        Map<UUID, RemotePlayer> seen = new HashMap<>();
        for (Entity entity : server.getAllEntities()) {
            if (entity instanceof ServerPlayer serverPlayer) {
                AbstractClientPlayer mirror;
                if (serverPlayer == connected) {
                    mirror = localPlayer;
                } else {
                    RemotePlayer remote = remotePlayers.get(serverPlayer.getUUID());
                    if (remote == null) {
                        remote = new RemotePlayer(this, serverPlayer);
                    } else {
                        remote.syncFrom(serverPlayer);
                    }
                    seen.put(serverPlayer.getUUID(), remote);
                    mirror = remote;
                }
                if (mirror == localPlayer) {
                    localPlayer.syncFrom(serverPlayer);
                }
                entities.put(mirror.getId(), mirror);
            } else {
                entities.put(entity.getId(), entity);
            }
        }
        if (!entities.containsKey(localPlayer.getId())) {
            localPlayer.syncFrom(connected);
        }
        remotePlayers.clear();
        remotePlayers.putAll(seen);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(new Particle(particle, new Vec3(x, y, z)));
    }

    /** Host: the particles added this client tick. */
    public List<Particle> particles() {
        return particles;
    }

    public Iterable<Entity> entitiesForRendering() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof AbstractClientPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return server.getBlockEntity(pos);
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }
}
