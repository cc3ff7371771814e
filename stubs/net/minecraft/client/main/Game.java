// Stand-in host: the game in one process (FML loading, the integrated server and the client), as the console main and the tests boot it.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public final class Game {
    public static final String PLAYER_NAME = "Dev";

    public final MinecraftServer server;
    public final Commands commands;
    public final Minecraft client;

    private Game() {
        ModLoader.load();
        server = new MinecraftServer();
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        client = Minecraft.getInstance();
        server.login(PLAYER_NAME, 2, client::connect);
    }

    /** Loads the mod (once per process), starts a server and logs in the local player (permission 2). */
    public static Game boot() {
        return new Game();
    }

    /** The local player's server side (follows a respawn). */
    public ServerPlayer player() {
        return client.serverPlayer();
    }

    public ServerPlayer player(String name) {
        return name.equalsIgnoreCase(PLAYER_NAME) ? player() : server.getPlayerList().getPlayerByName(name);
    }

    /** A second, server-side player (no client of its own). */
    public ServerPlayer join(String name) {
        return server.login(name, 2);
    }

    /** Runs a command as the local player, as typed; returns its result (0 on failure). */
    public int command(String line) {
        return command(player(), line);
    }

    public int command(ServerPlayer player, String line) {
        return commands.performPrefixedCommand(CommandSourceStack.forPlayer(player), line);
    }

    /** A key by mapping name ("use_ability"), "shift", a letter, digit or code, down or up. */
    public void key(String name, boolean down) {
        int code = Minecraft.keyCode(name);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown key: " + name);
        }
        client.keyEvent(code, down);
    }

    /** A key held for one tick and released. */
    public void press(String name) {
        key(name, true);
        tick(1);
        key(name, false);
    }

    /** Game ticks: the client tick (its packets reach the server at once), the server tick, a frame. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.tick();
            server.tickServer();
            client.renderFrame();
        }
    }

    public void scroll(double amount) {
        client.scroll(amount);
    }

    public <T extends Entity> T spawn(String type, double x, double y, double z) {
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(type));
        if (entityType == null) {
            throw new IllegalArgumentException("Unknown entity type: " + type);
        }
        Entity entity = entityType.create(player().serverLevel());
        if (entity == null) {
            throw new IllegalArgumentException("Can't spawn " + type);
        }
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        player().serverLevel().addFreshEntity(entity);
        @SuppressWarnings("unchecked")
        T spawned = (T) entity;
        return spawned;
    }

    /** A bare-hand hit by the local player. */
    public void attack(Entity target) {
        player().attack(target);
    }

    /** Uses the held item, on the server and then on the client. */
    public void use() {
        player().getMainHandItem().use(player().serverLevel(), player(), InteractionHand.MAIN_HAND);
        client.level.sync(player(), client.player);
        client.player.getMainHandItem().use(client.level, client.player, InteractionHand.MAIN_HAND);
    }

    /** Turns a player to look at a point from its eyes. */
    public static void look(Player player, double x, double y, double z) {
        double dx = x - player.getX();
        double dy = y - player.getEyeY();
        double dz = z - player.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        player.setYRot(yaw);
        player.setXRot(pitch);
        player.setYHeadRot(yaw);
    }

    /** An entity by id, type or player name. */
    public Entity entity(String idOrType) {
        for (Entity entity : player().serverLevel().getAllEntities()) {
            if (String.valueOf(entity.getId()).equals(idOrType)
                    || entity instanceof Player player && player.getScoreboardName().equalsIgnoreCase(idOrType)
                    || EntityType.getKey(entity.getType()).toString().equals(idOrType)
                    || EntityType.getKey(entity.getType()).getPath().equals(idOrType)) {
                return entity;
            }
        }
        return null;
    }

    /** Chat and action-bar messages that arrived since the last call, the server's and the client's. */
    public List<Player.Message> messages() {
        List<Player.Message> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            out.addAll(p.drainMessages());
        }
        if (client.player != null) {
            out.addAll(client.player.drainMessages());
        }
        return out;
    }
}
