// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /**
     * The server argument is ignored here, unlike the game, which keeps it.
     */
    public PlayerList(MinecraftServer server) { }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Host: adds or replaces (same UUID) a player. */
    public void add(ServerPlayer player) {
        players.removeIf(p -> p.getUUID().equals(player.getUUID()));
        players.add(player);
    }

    public void remove(ServerPlayer player) { players.remove(player); }
}
