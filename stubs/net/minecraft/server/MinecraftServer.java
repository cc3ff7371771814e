// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.server;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The integrated server: one overworld, its players and a scoreboard. */
public class MinecraftServer {
    public static final double SPAWN_X = 0.5, SPAWN_Y = Level.GROUND_LEVEL, SPAWN_Z = 0.5;

    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private int tickCount;
    private Difficulty difficulty = Difficulty.NORMAL;
    /** Host: players logged out, by name, whose data the next login of that name loads (the player save). */
    private final java.util.Map<String, ServerPlayer> savedPlayers = new java.util.HashMap<>();

    public MinecraftServer() { this(0L); }

    public MinecraftServer(long seed) {
        overworld = new ServerLevel(this, Level.OVERWORLD, seed);
    }

    public ServerLevel overworld() { return overworld; }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return overworld.dimension().equals(dimension) ? overworld : null; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public Difficulty getWorldDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    /** Host: ServerTickEvent.Pre, the level's entities (players inside PlayerTickEvent.Pre/Post), ServerTickEvent.Post, then time. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        overworld.advanceTime();
    }

    /** Host: logs a player in at the spawn point and posts PlayerLoggedInEvent. */
    public ServerPlayer login(String name, int permissionLevel) {
        return login(name, permissionLevel, joined -> { });
    }

    /** Host: as above; connect (a client joining) runs before PlayerLoggedInEvent, so the login's payloads reach it as in the game. */
    public ServerPlayer login(String name, int permissionLevel, java.util.function.Consumer<ServerPlayer> connect) {
        ServerPlayer player = new ServerPlayer(this, overworld, name, permissionLevel);
        ServerPlayer saved = savedPlayers.remove(name);
        if (saved != null) {
            // A returning player loads what was saved at logout: persistent data and inventory.
            player.getPersistentData().merge(saved.getPersistentData());
            for (int i = 0; i < saved.getInventory().getContainerSize(); i++) player.getInventory().setItem(i, saved.getInventory().getItem(i).copy());
        }
        player.moveTo(SPAWN_X, SPAWN_Y, SPAWN_Z, 0.0F, 0.0F);
        overworld.addFreshEntity(player);
        playerList.add(player);
        connect.accept(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Host: logs a player out (PlayerLoggedOutEvent) and removes it. */
    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.remove(player);
        savedPlayers.put(player.getScoreboardName(), player);
        player.discard();
    }

    /** Host: replaces a (dead) player by a new one at spawn; posts Clone(new, old, wasDeath) then PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer player = new ServerPlayer(this, overworld, old.getScoreboardName(), old.getPermissionLevel());
        player.setGameMode(old.gameMode());
        player.moveTo(SPAWN_X, SPAWN_Y, SPAWN_Z, 0.0F, 0.0F);
        old.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        overworld.addFreshEntity(player);
        playerList.add(player);
        // The client's connection carries over to the new player object.
        if (PacketDistributor.connectedPlayer() == old) PacketDistributor.connect(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }
}
