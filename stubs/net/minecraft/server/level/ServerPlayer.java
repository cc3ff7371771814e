// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;

    /** Host constructor: a named player with an op permission level (0-4). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, GameProfile.offline(name));
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public MinecraftServer getServer() { return server; }
    public int getPermissionLevel() { return permissionLevel; }

    public GameType gameMode() { return gameMode; }
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        // Only mayfly, invulnerable and flying change here; the game's GameType also sets
        // instabuild for creative and turns flying on for spectator.
        getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        if (!getAbilities().mayfly) getAbilities().flying = false;
        onUpdateAbilities();
        return true;
    }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            level().removeEntity(this);
            setLevel(level);
            level.addFreshEntity(this);
        }
        connection.teleport(x, y, z, yRot, xRot);
    }
}
