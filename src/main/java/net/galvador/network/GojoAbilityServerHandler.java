package net.galvador.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.galvador.entity.HollowPurpleEntity;
import net.galvador.entity.LapseBlueEntity;
import net.galvador.entity.ReversalRedEntity;
import net.galvador.init.LimitlessModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Server side of the ability keys. The action packs ability (bits 0-7), the selected technique
 * (bits 8-15) and a command (bits 16 and up): 0 plain use, 1 start, 2 release, 255 selection sync.
 */
@EventBusSubscriber(modid = "limitless")
public final class GojoAbilityServerHandler {
    private static final int COMMAND_USE = 0;
    private static final int COMMAND_START = 1;
    private static final int COMMAND_RELEASE = 2;
    private static final int COMMAND_SELECT = 255;
    private static final int INFINITY = 0;
    private static final int LAPSE_BLUE = 1;
    private static final int REVERSAL_RED = 2;
    private static final int HOLLOW_PURPLE = 3;
    private static final int INFINITE_VOID = 4;
    private static final int MAXIMUM_OUTPUT_TECHNIQUE = 4;
    private static final float SHIFT_LAPSE_BLUE_COST = 5F;
    /**
     * A Shift Lapse Blue held this long is a teleport, shorter is a pull. The client shows the
     * teleport preview from the same tick.
     */
    private static final int SHIFT_LAPSE_BLUE_HOLD_TICKS = 10;
    private static final double SHIFT_LAPSE_BLUE_PULL_RANGE = 15.0D;
    private static final double SHIFT_LAPSE_BLUE_TELEPORT_RANGE = 25.0D;
    private static final double SHIFT_LAPSE_BLUE_PULL_PER_BLOCK = 0.16D;
    private static final double SHIFT_LAPSE_BLUE_PULL_LIFT = 0.35D;
    private static final double OWNED_SPELL_SEARCH = 128.0D;
    private static final Map<UUID, Integer> SELECTED_ABILITIES = new HashMap<>();
    private static final Map<UUID, Long> SHIFT_LAPSE_BLUE_START_TICKS = new HashMap<>();
    private static final Map<UUID, Boolean> SHIFT_LAPSE_BLUE_MAXIMUM_OUTPUT = new HashMap<>();
    private static final Set<UUID> HOLLOW_NUKE_PRESSES = new HashSet<>();

    private GojoAbilityServerHandler() {
    }

    public static void handle(Player player, int action) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        int ability = action & 0xFF;
        int technique = (action >> 8) & 0xFF;
        int command = action >>> 16;
        boolean maximumOutput = technique == MAXIMUM_OUTPUT_TECHNIQUE;

        // The selection only mirrors the client's choice for the punch modifiers, so it is stored
        // whatever the mode.
        if (command == COMMAND_SELECT) {
            if (ability <= INFINITE_VOID) {
                SELECTED_ABILITIES.put(serverPlayer.getUUID(), ability);
            }
            return;
        }
        // Releases skip every gate, so a started charge always ends.
        if (command == COMMAND_RELEASE) {
            release(serverPlayer, ability);
            GojoEnergyServerHandler.syncNow(serverPlayer);
            return;
        }

        if (!GojoEnergyServerHandler.isGojoActive(serverPlayer)) {
            serverPlayer.displayClientMessage(Component.literal("Gojo is deactivated. Use /gojo activate"), true);
            return;
        }
        if (DomainClashServerHandler.blockLimitlessUse(serverPlayer)) {
            return;
        }

        if (command == COMMAND_USE) {
            if (ability == INFINITY) {
                // Infinity holds its own cooldown and messages.
                InfinityServerHandler.toggle(serverPlayer);
            } else if (ability == INFINITE_VOID) {
                // Cancelling an open domain, the cooldown and the CE cost are all decided there.
                DomainClashServerHandler.requestDomain(serverPlayer, maximumOutput && serverPlayer.isShiftKeyDown());
            }
        } else if (command == COMMAND_START) {
            if (ability == LAPSE_BLUE) {
                // A press left without its release must not turn the next release into a utility
                // cast. Shift is read once at the press, as the client latches it.
                SHIFT_LAPSE_BLUE_START_TICKS.remove(serverPlayer.getUUID());
                SHIFT_LAPSE_BLUE_MAXIMUM_OUTPUT.remove(serverPlayer.getUUID());
                if (serverPlayer.isShiftKeyDown()) {
                    startShiftLapseBlue(serverPlayer, maximumOutput);
                } else {
                    startLapseBlue(serverPlayer, maximumOutput);
                }
            } else if (ability == REVERSAL_RED) {
                startReversalRed(serverPlayer, maximumOutput);
            } else if (ability == HOLLOW_PURPLE) {
                startHollowPurple(serverPlayer, maximumOutput);
            }
        }

        GojoEnergyServerHandler.syncNow(serverPlayer);
    }

    /**
     * 0 (Infinity) until the client has sent a selection.
     */
    public static int selectedAbility(Player player) {
        return SELECTED_ABILITIES.getOrDefault(player.getUUID(), INFINITY);
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        clear();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        clear();
    }

    private static void clear() {
        SELECTED_ABILITIES.clear();
        SHIFT_LAPSE_BLUE_START_TICKS.clear();
        SHIFT_LAPSE_BLUE_MAXIMUM_OUTPUT.clear();
        HOLLOW_NUKE_PRESSES.clear();
    }

    private static void startLapseBlue(ServerPlayer player, boolean maximumOutput) {
        if (!GojoCooldownServerHandler.checkLapseBlueReady(player)) {
            return;
        }
        if (!GojoEnergyServerHandler.consumeCursedEnergy(player, maximumOutput ? 10F : 5F, "Lapse Blue")) {
            return;
        }

        ServerLevel level = player.serverLevel();
        LapseBlueEntity blue = new LapseBlueEntity(LimitlessModEntities.LAPSE_BLUE.get(), level);
        blue.configureChargingBlue(player, maximumOutput);
        level.addFreshEntity(blue);
    }

    /**
     * The utility form costs a flat 5 CE, even at Maximum Output. Nothing is spawned; the press is
     * remembered and the release decides between pull and teleport.
     */
    private static void startShiftLapseBlue(ServerPlayer player, boolean maximumOutput) {
        if (!GojoCooldownServerHandler.checkLapseBlueReady(player)) {
            return;
        }
        if (!GojoEnergyServerHandler.consumeCursedEnergy(player, SHIFT_LAPSE_BLUE_COST, "Lapse Blue")) {
            return;
        }

        SHIFT_LAPSE_BLUE_START_TICKS.put(player.getUUID(), player.serverLevel().getGameTime());
        SHIFT_LAPSE_BLUE_MAXIMUM_OUTPUT.put(player.getUUID(), maximumOutput);
    }

    /**
     * Both energies are checked before either is taken. When one is short, its consume call runs
     * only for the "Not enough" message and sync.
     */
    private static boolean consumeSpellCost(ServerPlayer player, float cursedEnergy, float reversedCursedTechnique, String name) {
        if (!GojoEnergyServerHandler.hasCursedEnergy(player, cursedEnergy)) {
            GojoEnergyServerHandler.consumeCursedEnergy(player, cursedEnergy, name);
            return false;
        }
        if (!GojoEnergyServerHandler.hasReversedCursedTechnique(player, reversedCursedTechnique)) {
            GojoEnergyServerHandler.consumeReversedCursedTechnique(player, reversedCursedTechnique, name);
            return false;
        }

        GojoEnergyServerHandler.consumeCursedEnergy(player, cursedEnergy, name);
        GojoEnergyServerHandler.consumeReversedCursedTechnique(player, reversedCursedTechnique, name);
        return true;
    }

    /**
     * Shift without Maximum Output throws a returning Red.
     */
    private static void startReversalRed(ServerPlayer player, boolean maximumOutput) {
        if (!GojoCooldownServerHandler.checkReversalRedReady(player)) {
            return;
        }
        if (!consumeSpellCost(player, maximumOutput ? 20F : 10F, 10F, "Reversal Red")) {
            return;
        }

        ServerLevel level = player.serverLevel();
        ReversalRedEntity red = new ReversalRedEntity(LimitlessModEntities.REVERSAL_RED.get(), level);
        red.configureChargingRed(player, maximumOutput, player.isShiftKeyDown() && !maximumOutput);
        level.addFreshEntity(red);
    }

    /**
     * Shift with Maximum Output starts the Hollow Nuke cutscene instead of a charge.
     */
    private static void startHollowPurple(ServerPlayer player, boolean maximumOutput) {
        if (!GojoCooldownServerHandler.checkHollowPurpleReady(player)) {
            return;
        }
        if (!consumeSpellCost(player, maximumOutput ? 40F : 20F, 20F, "Hollow Purple")) {
            return;
        }

        ServerLevel level = player.serverLevel();
        HollowPurpleEntity purple = new HollowPurpleEntity(LimitlessModEntities.HOLLOW_PURPLE.get(), level);
        if (maximumOutput && player.isShiftKeyDown()) {
            purple.configureCutscene(player);
            HOLLOW_NUKE_PRESSES.add(player.getUUID());
        } else {
            purple.configureChargingPurple(player, maximumOutput);
        }
        level.addFreshEntity(purple);
    }

    /**
     * A cooldown starts only when the matching start went through: an orb of the player's was
     * still charging, a Shift Lapse Blue press was recorded, or this press started a Hollow Nuke
     * cutscene that is still running. Owned spells are searched within 128 blocks.
     */
    private static void release(ServerPlayer player, int ability) {
        ServerLevel level = player.serverLevel();
        AABB search = player.getBoundingBox().inflate(OWNED_SPELL_SEARCH);
        if (ability == LAPSE_BLUE) {
            Long startTick = SHIFT_LAPSE_BLUE_START_TICKS.remove(player.getUUID());
            Boolean shiftMaximumOutput = SHIFT_LAPSE_BLUE_MAXIMUM_OUTPUT.remove(player.getUUID());
            if (startTick != null) {
                releaseShiftLapseBlue(player, level.getGameTime() - startTick, Boolean.TRUE.equals(shiftMaximumOutput));
                GojoCooldownServerHandler.startShiftLapseBlue(player);
                return;
            }

            List<LapseBlueEntity> blues = level.getEntitiesOfClass(LapseBlueEntity.class, search, entity -> entity.isOwner(player) && entity.isCharging());
            blues.forEach(blue -> blue.releaseFromCharge(player));
            if (!blues.isEmpty()) {
                GojoCooldownServerHandler.startLapseBlue(player);
            }
        } else if (ability == REVERSAL_RED) {
            List<ReversalRedEntity> reds = level.getEntitiesOfClass(ReversalRedEntity.class, search, entity -> entity.isOwner(player) && entity.isCharging());
            reds.forEach(red -> red.releaseFromCharge(player));
            if (!reds.isEmpty()) {
                GojoCooldownServerHandler.startReversalRed(player);
            }
        } else if (ability == HOLLOW_PURPLE) {
            // A cutscene purple is not charging and is left running. It keeps its cutscene flag
            // after turning into the nuke, so it still counts here, but only for the press that
            // started it.
            boolean nukePressed = HOLLOW_NUKE_PRESSES.remove(player.getUUID());
            List<HollowPurpleEntity> purples = level.getEntitiesOfClass(HollowPurpleEntity.class, search, entity -> entity.isOwner(player) && (entity.isCharging() || nukePressed && entity.isCutsceneMode()));
            for (HollowPurpleEntity purple : purples) {
                if (purple.isCharging()) {
                    purple.releaseFromCharge(player);
                }
            }
            if (!purples.isEmpty()) {
                GojoCooldownServerHandler.startHollowPurple(player);
            }
        }
    }

    /**
     * Maximum Output doubles both reaches: pull 15 to 30, teleport 25 to 50.
     */
    private static void releaseShiftLapseBlue(ServerPlayer player, long heldTicks, boolean maximumOutput) {
        double reachScale = maximumOutput ? 2.0D : 1.0D;
        if (heldTicks < SHIFT_LAPSE_BLUE_HOLD_TICKS) {
            LivingEntity target = GojoEnergyServerHandler.findLookedLivingTarget(player, SHIFT_LAPSE_BLUE_PULL_RANGE * reachScale);
            if (target != null) {
                pullTowards(player, target);
            }
            return;
        }

        Vec3 destination = shiftLapseBlueTeleportDestination(player, maximumOutput);
        if (destination != null) {
            player.teleportTo(destination.x, destination.y, destination.z);
            player.fallDistance = 0.0F;
        }
    }

    /**
     * Where a held Shift Lapse Blue's release puts the player, or null for nowhere: behind the
     * looked-at living target within reach, else the free cell on the face of the aimed block
     * (on top of it for a floor). The client's teleport preview marks the same spot.
     */
    public static Vec3 shiftLapseBlueTeleportDestination(Player player, boolean maximumOutput) {
        double range = SHIFT_LAPSE_BLUE_TELEPORT_RANGE * (maximumOutput ? 2.0D : 1.0D);
        LivingEntity target = GojoEnergyServerHandler.findLookedLivingTarget(player, range);
        if (target != null) {
            return behind(player, target);
        }

        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().normalize().scale(range));
        HitResult hit = player.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
            BlockPos landing = blockHit.getBlockPos().relative(blockHit.getDirection());
            return new Vec3(landing.getX() + 0.5D, landing.getY(), landing.getZ() + 0.5D);
        }
        return null;
    }

    /**
     * One impulse toward the player, growing with distance, with a small lift so the target leaves
     * the ground. hurtMarked sends the motion to a player target's client.
     */
    private static void pullTowards(ServerPlayer player, LivingEntity target) {
        Vec3 offset = player.position().subtract(target.position());
        Vec3 horizontal = new Vec3(offset.x, 0.0D, offset.z);
        double distance = horizontal.length();
        if (distance < 0.0001D) {
            return;
        }

        Vec3 pull = horizontal.normalize().scale(Math.max(0.0D, distance - 1.5D) * SHIFT_LAPSE_BLUE_PULL_PER_BLOCK);
        target.setDeltaMovement(pull.x, SHIFT_LAPSE_BLUE_PULL_LIFT, pull.z);
        target.hasImpulse = true;
        target.hurtMarked = true;
    }

    /**
     * Just past the target on the far side of the line from the player, at the target's height, so
     * the player, keeping the facing, ends up at the target's back.
     */
    private static Vec3 behind(Player player, LivingEntity target) {
        Vec3 offset = target.position().subtract(player.position());
        Vec3 direction = new Vec3(offset.x, 0.0D, offset.z);
        if (direction.lengthSqr() < 0.0001D) {
            direction = new Vec3(player.getLookAngle().x, 0.0D, player.getLookAngle().z);
        }
        if (direction.lengthSqr() < 0.0001D) {
            return null;
        }

        double gap = target.getBbWidth() * 0.5D + player.getBbWidth() * 0.5D + 0.5D;
        Vec3 behind = target.position().add(direction.normalize().scale(gap));
        return new Vec3(behind.x, target.getY(), behind.z);
    }
}
