// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: a player (its permission level, messages to its chat) or the console (level 4, messages kept here). */
public class CommandSourceStack {
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final int permissionLevel;
    private final List<Component> messages = new ArrayList<>();

    private CommandSourceStack(ServerPlayer player, MinecraftServer server, int permissionLevel) {
        this.player = player;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public static CommandSourceStack forPlayer(ServerPlayer player) {
        return new CommandSourceStack(player, player.getServer(), player.getPermissionLevel());
    }

    public static CommandSourceStack forConsole(MinecraftServer server) { return new CommandSourceStack(null, server, 4); }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public Entity getEntity() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return player != null ? player.serverLevel() : server.overworld(); }

    public Vec3 getPosition() { return player != null ? player.position() : new Vec3(0.0, 0.0, 0.0); }

    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else messages.add(message);
    }

    /**
     * The broadcast flag is ignored and the supplier is always called, while the game builds the
     * message only when it will be shown and can echo it to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { sendSystemMessage(message.get()); }

    public void sendFailure(Component message) {
        sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    /** Host-side: what the console source was sent. */
    public List<Component> getMessages() { return messages; }
}
