/*
 * Runs a server-side flight meter for each player, stored as a float in the player's persistent
 * NBT and mirrored to the client through FlightEnergySyncPayload. Login seeds the value and
 * respawn carries it over. Each post-tick either drains the meter while flying or recharges it
 * while grounded, and revokes flight when either energy or cursed energy runs out. Flight is only
 * metered while GojoEnergyServerHandler reports the player active and DomainClashServerHandler
 * does not report Unlimited Void; creative and spectator players are left alone, and syncs are
 * throttled by a per-player tick counter.
 */
package net.galvador.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "limitless")
public final class FlightEnergyServerHandler {
    private static final String ENERGY_KEY = "limitless_flight_energy";
    private static final String SYNC_TICK_KEY = "limitless_flight_sync_tick";

    private static final float MAX_ENERGY = 100.0F;
    /**
     * At 100/60 per tick a full meter empties after 60 ticks of flight, and at 100/300 per tick
     * recharge fills an empty meter in 300 ticks.
     */
    private static final float DRAIN_PER_TICK = MAX_ENERGY / 60.0F;
    private static final float RECHARGE_PER_TICK = MAX_ENERGY / 300.0F;
    private static final float CE_DRAIN_PER_TICK = 0.05F;

    private FlightEnergyServerHandler() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ensureInitialized(player);
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Energy is copied from the old player entity, and defaults to full when that entity
            // never had a value.
            float original = event.getOriginal().getPersistentData().contains(ENERGY_KEY)
                    ? event.getOriginal().getPersistentData().getFloat(ENERGY_KEY)
                    : MAX_ENERGY;
            setEnergy(player, original);
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        ensureInitialized(player);
        // Creative and spectator flight is not metered: the client is shown a full meter while the
        // stored energy stays untouched.
        if (player.isCreative() || player.isSpectator()) {
            syncOccasionally(player, MAX_ENERGY);
            return;
        }

        if (!GojoEnergyServerHandler.isGojoActive(player)) {
            disableFlight(player);
            syncOccasionally(player, energy(player));
            return;
        }

        if (DomainClashServerHandler.isUnderUnlimitedVoid(player)) {
            disableFlight(player);
            syncOccasionally(player, energy(player));
            return;
        }

        float energy = energy(player);
        boolean abilityChanged = false;
        if (player.getAbilities().flying) {
            energy = Math.max(0.0F, energy - DRAIN_PER_TICK);
            boolean cursedEnergyPaid = GojoEnergyServerHandler.drainCursedEnergy(player, CE_DRAIN_PER_TICK);
            // Flight ends when either the meter reaches zero or the cursed energy payment fails,
            // and both flags are cleared so the player cannot take off again straight away.
            if (energy <= 0.0F || !cursedEnergyPaid) {
                player.getAbilities().flying = false;
                player.getAbilities().mayfly = false;
                abilityChanged = true;
                if (!cursedEnergyPaid) {
                    player.displayClientMessage(Component.literal("Not enough CE: Flight"), true);
                    GojoEnergyServerHandler.syncNow(player);
                }
            }
            // Resetting this on every tick while flying keeps fall distance from building up in
            // the air.
            player.fallDistance = 0.0F;
        } else {
            energy = Math.min(MAX_ENERGY, energy + RECHARGE_PER_TICK);
            // Flight is granted again only after a full recharge, and the 0.001 margin absorbs
            // float rounding from the repeated small additions.
            boolean allowFlight = energy >= MAX_ENERGY - 0.001F && GojoEnergyServerHandler.hasCursedEnergy(player, CE_DRAIN_PER_TICK);
            if (player.getAbilities().mayfly != allowFlight) {
                player.getAbilities().mayfly = allowFlight;
                abilityChanged = true;
            }
        }

        setEnergy(player, energy);
        if (abilityChanged) {
            player.onUpdateAbilities();
        }
        syncOccasionally(player, energy);
    }

    public static boolean isFlyingWithLimitless(ServerPlayer player) {
        return player != null && !player.isCreative() && !player.isSpectator() && player.getAbilities().flying;
    }

    private static void ensureInitialized(Player player) {
        if (!player.getPersistentData().contains(ENERGY_KEY)) {
            setEnergy(player, MAX_ENERGY);
        }
    }

    private static float energy(Player player) {
        // Clamped on read so a stored value outside the range cannot reach the drain or sync
        // maths.
        return Mth.clamp(player.getPersistentData().getFloat(ENERGY_KEY), 0.0F, MAX_ENERGY);
    }

    private static void setEnergy(Player player, float value) {
        player.getPersistentData().putFloat(ENERGY_KEY, Mth.clamp(value, 0.0F, MAX_ENERGY));
    }

    private static void syncOccasionally(ServerPlayer player, float energy) {
        CompoundTag data = player.getPersistentData();
        // A missing counter reads as 0, so the first send happens on the fifth call and then on
        // every fifth call after that; for example, a counter of 4 becomes 5, sends, and stores 0.
        int nextTick = data.getInt(SYNC_TICK_KEY) + 1;
        if (nextTick >= 5) {
            nextTick = 0;
            sync(player, energy);
        }
        data.putInt(SYNC_TICK_KEY, nextTick);
    }

    private static void sync(ServerPlayer player) {
        sync(player, energy(player));
    }

    private static void sync(ServerPlayer player, float energy) {
        PacketDistributor.sendToPlayer(player, new FlightEnergySyncPayload(energy));
    }

    public static void disableFlight(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        // onUpdateAbilities is only called when a flag actually changes, which avoids a redundant
        // abilities update on every tick.
        if (player.getAbilities().flying || player.getAbilities().mayfly) {
            player.getAbilities().flying = false;
            player.getAbilities().mayfly = false;
            player.onUpdateAbilities();
        }
    }
}
