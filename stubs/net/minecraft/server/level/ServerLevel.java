// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    /** Particles asked for (count summed); nobody draws them. */
    public int particlesSent;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(false, dimension, seed);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    @Override public Scoreboard getScoreboard() { return server.getScoreboard(); }
    public Difficulty getDifficulty() { return server.getWorldDifficulty(); }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() { return (List<ServerPlayer>) super.players(); }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Sends nothing: it only adds count, at least 1, to particlesSent and always returns 1,
        // whereas the game sends to each nearby player and returns how many got it.
        particlesSent += Math.max(1, count);
        return 1;
    }

    /** Host: one tick of every entity, after its despawn check; players get PlayerTickEvent.Pre/Post around theirs. */
    public void tick() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.isRemoved() || entity.level() != this) continue;
            entity.checkDespawn();
            if (entity.isRemoved()) continue;
            if (entity instanceof Player player) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
                player.tick();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            } else {
                entity.tick();
            }
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    /** Host: advances the game time by one tick. */
    public void advanceTime() { gameTime++; }
}
