/*
 * Runs player-owned veils on the server: spawn checks the radius and the cooldown, records an
 * ActiveVeil in a shared static list and sends its shape to nearby clients. A second spawn call
 * while a veil is live turns that veil off instead of making a new one. Each server tick drops
 * veils that have expired or whose dimension is gone, and pushes living entities that were not
 * inside at creation out past the edge of each live veil. disableActive also sets a persistent
 * flag that consumeSuppressedRelease reads once and clears. The list is cleared when the server
 * starts and when it stops.
 */
package net.galvador.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.galvador.init.LimitlessModEntities;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "limitless")
public final class VeilServerHandler {
    private VeilServerHandler() {}

    /**
     * Requests below this are cancelled outright, not raised to it, while requests above
     * MAX_RADIUS are clamped down to it.
     */
    private static final int MIN_RADIUS = 10;
    private static final int MAX_RADIUS = 30;
    /**
     * 1200 ticks, which is one minute at the standard 20 ticks per second.
     */
    private static final int LIFETIME_TICKS = 20 * 60;
    private static final String SUPPRESS_RELEASE_KEY = "limitless_veil_suppress_release";
    /**
     * Lookups scan in insertion order and act on the first veil that matches both owner and
     * dimension.
     */
    private static final List<ActiveVeil> ACTIVE_VEILS = new ArrayList<>();

    /**
     * Example: a request of 8 is cancelled, and a request of 45 becomes radius 30 with its center
     * 10.5 blocks above the player's feet.
     */
    public static void spawn(ServerPlayer player, int requestedRadius) {
        if (requestedRadius < MIN_RADIUS) {
            player.displayClientMessage(Component.literal("Veil cancelled"), true);
            return;
        }

        // Runs before the cooldown check, so turning a live veil off is never blocked by the
        // cooldown.
        if (hasActive(player)) {
            disableActive(player);
            return;
        }
        if (!GojoCooldownServerHandler.checkVeilReady(player)) return;

        int radius = Mth.clamp(requestedRadius, MIN_RADIUS, MAX_RADIUS);
        Vec3 center = player.position().add(0, radius * 0.35, 0);
        // Entities caught inside at creation are stored by UUID and are never pushed by this veil.
        Set<UUID> initialInside = collectInitialInside((ServerLevel) player.level(), center, radius);
        // expiresAt is an absolute game time, so the tick handler only compares it with the level
        // clock.
        ACTIVE_VEILS.add(new ActiveVeil(player.level().dimension(), player.getUUID(), center, radius, ((ServerLevel) player.level()).getGameTime() + LIFETIME_TICKS, initialInside));
        VeilSyncPayload payload = new VeilSyncPayload(center.x, center.y, center.z, radius, LIFETIME_TICKS,
                ((ServerLevel) player.level()).random.nextLong());
        // Clients within radius plus 96 blocks of the center receive it, so 126 blocks at the
        // largest radius.
        PacketDistributor.sendToPlayersNear((ServerLevel) player.level(), null, center.x, center.y, center.z,
                radius + 96.0, payload);
        GojoCooldownServerHandler.startVeil(player);
        player.displayClientMessage(Component.literal("Veil: " + radius + " blocks"), true);
    }

    /**
     * Removes at most one veil, the first that matches owner and dimension, and returns false when
     * the player is not in a ServerLevel or no such veil exists.
     */
    public static boolean disableActive(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return false;

        for (Iterator<ActiveVeil> iterator = ACTIVE_VEILS.iterator(); iterator.hasNext();) {
            ActiveVeil veil = iterator.next();

            if (!veil.owner.equals(player.getUUID()) || veil.dimension != player.level().dimension()) continue;

            iterator.remove();
            // Nearby clients get the same center and radius with a lifetime and seed of 0.
            PacketDistributor.sendToPlayersNear(level, null, veil.center.x, veil.center.y, veil.center.z,
                    veil.radius + 96.0, new VeilSyncPayload(veil.center.x, veil.center.y, veil.center.z, veil.radius, 0, 0));
            // Stays set until consumeSuppressedRelease or clearSuppressedRelease removes it.
            player.getPersistentData().putBoolean(SUPPRESS_RELEASE_KEY, true);
            player.displayClientMessage(Component.literal("Veil disabled"), true);
            GojoCooldownServerHandler.sync(player);
            return true;
        }

        return false;
    }

    /**
     * One-shot read: returns true at most once for each time disableActive sets the flag.
     */
    public static boolean consumeSuppressedRelease(ServerPlayer player) {
        if (!player.getPersistentData().getBoolean(SUPPRESS_RELEASE_KEY)) return false;
        player.getPersistentData().remove(SUPPRESS_RELEASE_KEY);
        return true;
    }

    public static void clearSuppressedRelease(ServerPlayer player) {
        player.getPersistentData().remove(SUPPRESS_RELEASE_KEY);
    }

    /**
     * Clamped at 0, so a veil that is past expiry but not yet removed by the tick handler counts
     * as inactive.
     */
    public static int activeRemainingTicks(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return 0;
        for (ActiveVeil veil : ACTIVE_VEILS)
            if (veil.owner.equals(player.getUUID()) && veil.dimension == player.level().dimension())
                return Math.max(0, (int) (veil.expiresAt - level.getGameTime()));
        return 0;
    }

    private static boolean hasActive(ServerPlayer player) {
        return activeRemainingTicks(player) > 0;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The list is static, so without these clears, veils could carry over from one server
        // session to the next in the same JVM.
        ACTIVE_VEILS.clear();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ACTIVE_VEILS.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (Iterator<ActiveVeil> iterator = ACTIVE_VEILS.iterator(); iterator.hasNext();) {
            ActiveVeil veil = iterator.next();
            ServerLevel level = event.getServer().getLevel(veil.dimension);

            // Removing through the iterator keeps the loop valid while it drops expired veils or
            // veils whose level is no longer loaded.
            if (level == null || level.getGameTime() >= veil.expiresAt) {
                iterator.remove();
                continue;
            }

            enforceBoundary(level, veil);
        }
    }

    /**
     * Uses a cube query for the box around the sphere, then a 3D distance filter, so only entities
     * within radius of the center by straight-line distance are recorded.
     */
    private static Set<UUID> collectInitialInside(ServerLevel level, Vec3 center, int radius) {
        Set<UUID> inside = new HashSet<>();
        double radiusSqr = radius * radius;

        AABB area = AABB.ofSize(center, radius * 2.0D, radius * 2.0D, radius * 2.0D);
        for (Entity entity : level.getEntities((Entity) null, area,
                candidate -> candidate instanceof LivingEntity && candidate.isAlive()
                        && !isLimitlessSpell(candidate) && candidate.position().distanceToSqr(center) <= radiusSqr))
            inside.add(entity.getUUID());

        return inside;
    }

    /**
     * The region tested is a cylinder: mid-height within radius vertically and horizontal distance
     * below radius. The query box is 2.15 times the radius wide, so it reaches 10.75 blocks each
     * way at radius 10.
     */
    private static void enforceBoundary(ServerLevel level, ActiveVeil veil) {
        final double radius = veil.radius;

        AABB area = AABB.ofSize(veil.center, radius * 2.15D, radius * 2.15D, radius * 2.15D);
        for (Entity entity : level.getEntities((Entity) null, area,
                candidate -> candidate instanceof LivingEntity && candidate.isAlive()
                        && !isLimitlessSpell(candidate) && !veil.initialInside.contains(candidate.getUUID()))) {
            double yDistance = Math.abs(entity.getY(0.5D) - veil.center.y);
            if (yDistance > radius) continue;

            Vec3 horizontal = new Vec3(entity.getX() - veil.center.x, 0.0D, entity.getZ() - veil.center.z);
            double distance = horizontal.length();
            if (distance >= radius) continue;

            // Entities standing exactly at the center are pushed out along their look direction
            if (distance < 1.0E-4D) {
                horizontal = entity.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
            }
            // When the look direction is nearly vertical, the horizontal part is still about zero,
            // so the push falls back to +X.
            if (horizontal.lengthSqr() < 1.0E-4D) {
                horizontal = new Vec3(1.0D, 0.0D, 0.0D);
            }
            Vec3 direction = horizontal.normalize();

            // Example: a 0.6-wide entity gives 0.36, which is raised to 0.45, so at radius 10 it
            // is placed 10.45 blocks out; only X and Z change.
            double targetRadius = radius + Math.max(0.45D, entity.getBbWidth() * 0.6D);
            entity.setPos(veil.center.x + direction.x * targetRadius, entity.getY(), veil.center.z + direction.z * targetRadius);

            Vec3 motion = entity.getDeltaMovement();
            // This is the part of the velocity that points toward the center, and only that part
            // is removed. Example: direction (1,0,0) with motion (-0.3,0,0.1) gives inward 0.3,
            // and the new motion is (0,0,0.1).
            double inward = motion.x * -direction.x + motion.z * -direction.z;
            if (inward > 0.0D)
                entity.setDeltaMovement(motion.add(direction.x * inward, 0.0D, direction.z * inward));
            // Marks the entity so the server sends its changed velocity to clients.
            entity.hurtMarked = true;
        }
    }

    /**
     * Spell entity types are left out of both the initial snapshot and the boundary push.
     */
    private static boolean isLimitlessSpell(Entity entity) {
        return entity.getType() == LimitlessModEntities.LAPSE_BLUE.get()
                || entity.getType() == LimitlessModEntities.REVERSAL_RED.get()
                || entity.getType() == LimitlessModEntities.HOLLOW_PURPLE.get()
                || entity.getType() == LimitlessModEntities.DOMAIN_EXPANSION.get();
    }

    private record ActiveVeil(ResourceKey<Level> dimension, UUID owner, Vec3 center, int radius, long expiresAt,
                              Set<UUID> initialInside) {
    }
}
