/*
 * Runs domain expansions and domain clashes on the server. A caster passes a series of gates in
 * requestDomain. It then joins a nearby active domain, joins a pending clash within JOIN_RANGE, or
 * opens a new pending clash. The server tick counts each pending clash down and pushes a popup to
 * nearby players. When the wait ends it spawns a DomainExpansionEntity and records an
 * ActiveDomain, which holds a snapshot of every block in the dome. tickDomainBarrier then runs
 * each domain: it grows the barrier wave, locks non-participants with sure-hit effects, or scores
 * the clash from the damage events. Closing a domain restores the blocks, moves entities out and
 * starts cooldowns; both static collections are emptied on server start and stop.
 */
package net.galvador.network;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.galvador.entity.DomainExpansionEntity;
import net.galvador.entity.HollowPurpleEntity;
import net.galvador.entity.LapseBlueEntity;
import net.galvador.entity.ReversalRedEntity;
import net.galvador.init.LimitlessModBlocks;
import net.galvador.init.LimitlessModEntities;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "limitless")
public final class DomainClashServerHandler {
	/**
	 * Ticks a pending clash waits for more casters before it resolves; at 20 ticks per second this
	 * is 2 seconds.
	 */
	private static final int WAIT_TICKS = 40;
	/**
	 * A full domain lasts 1200 ticks, which is 60 seconds, counted from its start tick.
	 */
	private static final int DOMAIN_LIFETIME_TICKS = 20 * 60;
	/**
	 * Length of the barrier reveal wave. Clash scoring and damage crediting only begin after this
	 * many ticks.
	 */
	private static final int DOMAIN_GENERATE_TICKS = 60;
	/**
	 * Once generation ends, a clash is scored after 200 more ticks (10 seconds). With full
	 * generation, that is at age 260.
	 */
	private static final int DOMAIN_CLASH_FIGHT_TICKS = 200;
	/**
	 * The short variants replace the wait, lifetime, generation and victim-effect lengths when a
	 * short caster is involved; see waitTicksFor, domainGenerateTicks and applyDomainSureHit.
	 */
	private static final int SHORT_DOMAIN_WAIT_TICKS = 10;
	private static final int SHORT_DOMAIN_LIFETIME_TICKS = 4;
	private static final int SHORT_DOMAIN_GENERATE_TICKS = 1;
	private static final int SHORT_DOMAIN_EFFECT_TICKS = 200;
	private static final double DOMAIN_RADIUS = 15D;
	/**
	 * A solo domain is centred 15 - 6 = 9 blocks ahead of its caster, so the caster stands 6
	 * blocks inside the wall.
	 */
	private static final double DOMAIN_CASTER_WALL_DISTANCE = 6D;
	/**
	 * A new caster joins an unexpired pending clash only if its participant-average centre is
	 * within this distance.
	 */
	private static final double JOIN_RANGE = 10D;
	/**
	 * Players within this distance of any pending caster see the clash popup. It is also the reach
	 * for joining an overlapping active domain.
	 */
	private static final double POPUP_VIEW_RANGE = 32D;
	private static final double DEBUG_ENTITY_RANGE = 64D;
	/**
	 * Keys in entity persistent data. A missing long or double reads back as 0, and the code
	 * treats 0 as unset.
	 */
	private static final String DOMAIN_EXPIRE_TICK_KEY = "limitless_domain_expire_tick";
	private static final String DOMAIN_START_TICK_KEY = "limitless_domain_start_tick";
	private static final String DOMAIN_REVEAL_X_KEY = "limitless_domain_reveal_x";
	private static final String DOMAIN_REVEAL_Y_KEY = "limitless_domain_reveal_y";
	private static final String DOMAIN_REVEAL_Z_KEY = "limitless_domain_reveal_z";
	private static final String DOMAIN_BARRIER_REMOVED_KEY = "limitless_domain_barrier_removed";
	private static final String DOMAIN_LOCKED_KEY = "limitless_domain_locked";
	private static final String DOMAIN_LOCK_X_KEY = "limitless_domain_lock_x";
	private static final String DOMAIN_LOCK_Y_KEY = "limitless_domain_lock_y";
	private static final String DOMAIN_LOCK_Z_KEY = "limitless_domain_lock_z";
	private static final String DOMAIN_LOCK_YAW_KEY = "limitless_domain_lock_yaw";
	private static final String DOMAIN_LOCK_PITCH_KEY = "limitless_domain_lock_pitch";
	private static final String DOMAIN_SURE_HIT_UNTIL_KEY = "limitless_domain_sure_hit_until";
	private static final String DOMAIN_CLASH_RESOLVED_KEY = "limitless_domain_clash_resolved";
	/**
	 * Clashes still in their wait window, kept across all dimensions and walked in order by
	 * onServerTick.
	 */
	private static final List<PendingDomainClash> PENDING_CLASHES = new ArrayList<>();
	/**
	 * Keyed by the domain entity's UUID. A domain entity with no entry here is torn down by
	 * tickDomainBarrier.
	 */
	private static final Map<UUID, ActiveDomain> ACTIVE_DOMAINS = new LinkedHashMap<>();

	private DomainClashServerHandler() {
	}

	public static void requestDomain(LivingEntity caster) {
		requestDomain(caster, false);
	}

	/**
	 * Gates run in order and any failure returns early: the caster must be eligible and not
	 * already waiting. A player who is already in a domain cancels it instead, before the cooldown
	 * and energy checks, so cancelling is free. Otherwise the player needs the cooldown ready and
	 * enough cursed energy. Active domains are tried before pending clashes.
	 */
	public static void requestDomain(LivingEntity caster, boolean shortDomain) {
		if (caster.level() instanceof ServerLevel level) {
			if (!canJoinDomainClash(caster)) {
				return;
			}
			// Only players can ask for a short domain; for mobs the flag is dropped.
			boolean shortRequested = shortDomain && caster instanceof net.minecraft.server.level.ServerPlayer;

			if (isWaitingParticipant(caster)) {
				return;
			}
			if (caster instanceof net.minecraft.server.level.ServerPlayer player && cancelActiveDomain(player)) {
				return;
			}
			if (caster instanceof net.minecraft.server.level.ServerPlayer player && !GojoCooldownServerHandler.checkDomainExpansionReady(player)) {
				return;
			}
			// A short domain costs 60 energy and a full one costs 30.
			if (caster instanceof net.minecraft.server.level.ServerPlayer player && !GojoEnergyServerHandler.consumeCursedEnergy(player, shortRequested ? 60F : 30F, "Infinite Void")) {
				return;
			}

			if (joinActiveDomainClash(level, caster, shortRequested)) {
				return;
			}
			if (joinOverlappingActiveDomainClash(level, caster, shortRequested)) {
				return;
			}

			long now = level.getGameTime();
			PendingDomainClash existing = findContainingClash(level, caster, now);
			if (existing != null) {
				existing.noteShort(caster, shortRequested);
				existing.expiresAt = now + waitTicksFor(existing);
				syncClash(level, existing, now);
				return;
			}
			// Takes the caster out of every pending clash first, so it can never be counted in two
			// clashes. A clash this leaves empty is dropped on the next tick.
			removeFromOtherPendingClashes(caster);
			PendingDomainClash clash = findJoinableClash(level, caster, now);
			if (clash == null) {
				// The expiry given here is overwritten below by waitTicksFor once the caster's
				// short flag is recorded.
				clash = new PendingDomainClash(level.dimension(), now + (shortRequested ? SHORT_DOMAIN_WAIT_TICKS : WAIT_TICKS));
				PENDING_CLASHES.add(clash);
			}
			clash.add(caster);
			clash.noteShort(caster, shortRequested);
			// Each join restarts the countdown. Once any short caster is in the clash, the wait
			// becomes 10 ticks from the latest join.
			clash.expiresAt = now + waitTicksFor(clash);
			syncClash(level, clash, now);
			if (caster instanceof net.minecraft.server.level.ServerPlayer player) {
				player.displayClientMessage(net.minecraft.network.chat.Component.literal("Infinite Void"), true);
			}
		}
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// The Limitless tree needs permission level 2. Chant has no permission requirement.
		event.getDispatcher().register(debugRoot("Limitless"));
		event.getDispatcher().register(chantRoot());
	}

	@SubscribeEvent
	public static void onServerStarting(ServerStartingEvent event) {
		// The static collections outlive a single server in the same process, so entries from an
		// earlier world are dropped here.
		PENDING_CLASHES.clear();
		ACTIVE_DOMAINS.clear();
	}

	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		PENDING_CLASHES.clear();
		ACTIVE_DOMAINS.clear();
	}

	/**
	 * Runs after every server tick. Vanished active domains are torn down first, then sure-hit
	 * victims are updated in every level, and then pending clashes are advanced.
	 */
	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		cleanupMissingActiveDomains(event.getServer());
		for (ServerLevel level : event.getServer().getAllLevels()) {
			tickUnlimitedVoidVictims(level);
		}

		Iterator<PendingDomainClash> iterator = PENDING_CLASHES.iterator();
		while (iterator.hasNext()) {
			PendingDomainClash clash = iterator.next();
			// A clash whose dimension is no longer loaded is discarded without spawning anything.
			ServerLevel level = event.getServer().getLevel(clash.dimension);
			if (level == null) {
				iterator.remove();
				continue;
			}

			long now = level.getGameTime();
			// Participants that died or can no longer be found are pruned before the expiry check,
			// so completeClash only sees live casters.
			clash.removeMissing(level);
			if (clash.participants.isEmpty()) {
				iterator.remove();
				continue;
			}

			if (now >= clash.expiresAt) {
				Vec3 center = clash.center(level);
				// The popup is hidden for every player in the level, not just nearby ones, before
				// the domain spawns.
				sendHide(level, center);
				completeClash(level, clash, center);
				iterator.remove();
				continue;
			}

			syncClash(level, clash, now);
		}
	}

	/**
	 * Casters waiting in a pending clash take no damage, and victims of Unlimited Void deal none.
	 * The amount is read after it may have been zeroed, and recordClashDamage ignores amounts of 0
	 * or less, so blocked hits never score.
	 */
	@SubscribeEvent
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		if (isWaitingParticipant(event.getEntity()) || isUnlimitedVoidVictimAttack(event.getSource().getEntity(), event.getSource().getDirectEntity())) {
			event.setAmount(0F);
		}
		recordClashDamage(event.getEntity(), event.getSource().getEntity(), event.getSource().getDirectEntity(), event.getAmount());
	}

	@SubscribeEvent
	public static void onInvulnerabilityCheck(EntityInvulnerabilityCheckEvent event) {
		// Uses the same two conditions as onIncomingDamage, applied at the invulnerability stage.
		if (event.getEntity() instanceof LivingEntity living && (isWaitingParticipant(living) || isUnlimitedVoidVictimAttack(event.getSource().getEntity(), event.getSource().getDirectEntity()))) {
			event.setInvulnerable(true);
		}
	}

	@SubscribeEvent
	public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
		// Victims can still move sideways when they jump, but upward speed is capped at 0, so the
		// jump has no lift.
		if (!isUnderUnlimitedVoid(event.getEntity())) {
			return;
		}
		Vec3 motion = event.getEntity().getDeltaMovement();
		event.getEntity().setDeltaMovement(motion.x, Math.min(0D, motion.y), motion.z);
		event.getEntity().fallDistance = 0F;
		event.getEntity().hurtMarked = true;
	}

	@SubscribeEvent
	public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
		if (!isUnderUnlimitedVoid(event.getEntity())) {
			return;
		}
		// Cancels any target change a victim's AI tries to make.
		event.setNewAboutToBeSetTarget(null);
	}

	public static boolean isWaitingParticipant(LivingEntity entity) {
		if (entity.level() instanceof ServerLevel level) {
			long now = level.getGameTime();
			for (PendingDomainClash clash : PENDING_CLASHES) {
				// A clash only holds its participants until it expires. An expired clash still in
				// the list, waiting for the tick to complete it, no longer counts.
				if (clash.dimension.equals(level.dimension()) && now < clash.expiresAt && clash.contains(entity)) {
					return true;
				}
			}
		}
		return false;
	}

	public static int unlimitedVoidRemainingTicks(LivingEntity entity) {
		if (entity.level() instanceof ServerLevel level) {
			long until = entity.getPersistentData().getLong(DOMAIN_SURE_HIT_UNTIL_KEY);
			// For example, a stored tick of 1220 at game time 1000 gives 220. A missing key reads
			// as 0 and yields 0.
			return Math.max(0, (int) (until - level.getGameTime()));
		}
		return 0;
	}

	public static boolean isUnderUnlimitedVoid(LivingEntity entity) {
		return unlimitedVoidRemainingTicks(entity) > 0;
	}

	/**
	 * A hit is blocked when the attacker, the direct entity or a projectile's owner is under
	 * Unlimited Void.
	 */
	private static boolean isUnlimitedVoidVictimAttack(Entity attacker, Entity directAttacker) {
		if (attacker instanceof LivingEntity attackerLiving && isUnderUnlimitedVoid(attackerLiving)) {
			return true;
		}
		if (directAttacker instanceof LivingEntity directLiving && isUnderUnlimitedVoid(directLiving)) {
			return true;
		}
		return directAttacker instanceof net.minecraft.world.entity.projectile.Projectile projectile
				&& projectile.getOwner() instanceof LivingEntity ownerLiving
				&& isUnderUnlimitedVoid(ownerLiving);
	}

	/**
	 * Returns true to make the caller refuse the ability, after showing the remaining time. For
	 * example, 150 ticks is shown as "7.5s".
	 */
	public static boolean blockLimitlessUse(net.minecraft.server.level.ServerPlayer player) {
		int remaining = unlimitedVoidRemainingTicks(player);
		if (remaining <= 0) {
			return false;
		}
		player.displayClientMessage(net.minecraft.network.chat.Component.literal("Unlimited Void cooldown: " + formatTicks(remaining)), true);
		GojoCooldownServerHandler.sync(player);
		return true;
	}

	/**
	 * Entry point for damage that should be credited to a known owner UUID rather than read from a
	 * damage source.
	 */
	public static void recordAbilityClashDamage(LivingEntity target, UUID ownerUuid, float amount) {
		if (ownerUuid == null || !(target.level() instanceof ServerLevel level) || amount <= 0F) {
			return;
		}
		recordClashDamageFor(level, target, ownerUuid, amount);
	}

	private static void recordClashDamage(LivingEntity target, Entity attacker, Entity directAttacker, float amount) {
		if (!(target.level() instanceof ServerLevel level) || amount <= 0F) {
			return;
		}

		UUID attackerId = clashDamageOwner(attacker, directAttacker);
		if (attackerId == null) {
			return;
		}
		recordClashDamageFor(level, target, attackerId, amount);
	}

	/**
	 * A living attacker is credited directly. Otherwise the owner of a Lapse Blue, Reversal Red or
	 * Hollow Purple entity is used, checking the direct entity before the attacker. Anything else
	 * earns no clash credit.
	 */
	private static UUID clashDamageOwner(Entity attacker, Entity directAttacker) {
		if (attacker instanceof LivingEntity) {
			return attacker.getUUID();
		}
		if (directAttacker instanceof LapseBlueEntity directLapseBlue) {
			return directLapseBlue.getOwnerUuid().orElse(null);
		}
		if (directAttacker instanceof ReversalRedEntity directReversalRed) {
			return directReversalRed.getOwnerUuid().orElse(null);
		}
		if (directAttacker instanceof HollowPurpleEntity directHollowPurple) {
			return directHollowPurple.getOwnerUuid().orElse(null);
		}
		if (attacker instanceof LapseBlueEntity attackerLapseBlue) {
			return attackerLapseBlue.getOwnerUuid().orElse(null);
		}
		if (attacker instanceof ReversalRedEntity attackerReversalRed) {
			return attackerReversalRed.getOwnerUuid().orElse(null);
		}
		if (attacker instanceof HollowPurpleEntity attackerHollowPurple) {
			return attackerHollowPurple.getOwnerUuid().orElse(null);
		}
		return null;
	}

	/**
	 * Credit goes only to unresolved multi-participant domains the attacker belongs to, after
	 * generation has finished, and only when the target stands inside that dome. A target inside
	 * several overlapping domains credits each of them.
	 */
	private static void recordClashDamageFor(ServerLevel level, LivingEntity target, UUID attackerId, float amount) {
		for (ActiveDomain activeDomain : ACTIVE_DOMAINS.values()) {
			if (activeDomain.participants.size() <= 1 || !activeDomain.participants.contains(attackerId)) {
				continue;
			}
			Entity domainEntity = level.getEntity(activeDomain.domainId);
			if (!(domainEntity instanceof DomainExpansionEntity domain)
					|| domain.getPersistentData().getBoolean(DOMAIN_CLASH_RESOLVED_KEY)
					|| level.getGameTime() - domain.getPersistentData().getLong(DOMAIN_START_TICK_KEY) < domainGenerateTicks(domain)) {
				continue;
			}
			if (isInsideDomain(target.position(), domain.position())) {
				activeDomain.damageByCaster.merge(attackerId, amount, Float::sum);
			}
		}
	}

	/**
	 * Builds /Limitless with reset, handanimator and debug branches. Most leaves act on the
	 * executing player and throw if the source is not a player.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> debugRoot(String name) {
		var debug = Commands.literal("debug");
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(name)
				.requires(source -> source.hasPermission(2));
		root.then(Commands.literal("reset")
				.then(Commands.literal("cooldown")
						.executes(context -> {
							var player = context.getSource().getPlayerOrException();
							GojoCooldownServerHandler.resetAll(player);
							context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Reset cooldowns"), false);
							return 1;
						}))
				.then(Commands.literal("rct")
						.executes(context -> {
							var player = context.getSource().getPlayerOrException();
							GojoEnergyServerHandler.resetReversedCursedTechnique(player);
							context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Reset RCT"), false);
							return 1;
						}))
				.then(Commands.literal("ce")
						.executes(context -> {
							var player = context.getSource().getPlayerOrException();
							GojoEnergyServerHandler.resetCursedEnergy(player);
							context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Reset CE"), false);
							return 1;
						})));
		root.then(Commands.literal("handanimator")
				.executes(context -> {
					var player = context.getSource().getPlayerOrException();
					PacketDistributor.sendToPlayer(player, new HandAnimatorOpenPayload());
					return 1;
				}));

		var domainDebug = Commands.literal("domain");
		domainDebug.executes(context -> {
			var player = context.getSource().getPlayerOrException();
			// With no argument, only the executing player gets a debug pending clash.
			int started = requestDebugDomains(List.of(player));
			context.getSource().sendSuccess(
					() -> net.minecraft.network.chat.Component.literal("Debug domain popup started for " + started + " living entities"),
					false
			);
			return started;
		});
		domainDebug.then(Commands.argument("entities", EntityArgument.entities())
				.executes(context -> {
					List<LivingEntity> livingEntities = new ArrayList<>();
					for (Entity entity : EntityArgument.getEntities(context, "entities")) {
						// Selectors can match items and experience orbs; only eligible living
						// entities are kept.
						if (entity instanceof LivingEntity living && canJoinDomainClash(living)) {
							livingEntities.add(living);
						}
					}
					if (livingEntities.isEmpty()) {
						context.getSource().sendFailure(net.minecraft.network.chat.Component.literal(
								"No living entities selected. Items and XP are ignored."
						));
						return 0;
					}
					// Further limited to entities in the source's level within 64 blocks of the
					// source position.
					livingEntities = onlyLoadedNearSource(context.getSource(), livingEntities);
					if (livingEntities.isEmpty()) {
						context.getSource().sendFailure(net.minecraft.network.chat.Component.literal(
								"No loaded living entities nearby. Items and XP are ignored."
						));
						return 0;
					}

					int started = requestDebugDomains(livingEntities);
					context.getSource().sendSuccess(
						() -> net.minecraft.network.chat.Component.literal("Debug domain popup started for " + started + " living entities"),
						false
				);
				return started;
			}));
		domainDebug.then(Commands.argument("entity_name", StringArgumentType.greedyString())
				.executes(context -> {
					String entityName = StringArgumentType.getString(context, "entity_name");
					// The text may list several comma-separated names; see findLivingByNames.
					List<LivingEntity> livingEntities = findLivingByNames(context.getSource().getLevel(), entityName);
					if (livingEntities.isEmpty()) {
						context.getSource().sendFailure(net.minecraft.network.chat.Component.literal(
								"No living entity named " + entityName
						));
						return 0;
					}
					livingEntities = onlyLoadedNearSource(context.getSource(), livingEntities);
					if (livingEntities.isEmpty()) {
						context.getSource().sendFailure(net.minecraft.network.chat.Component.literal(
								"No loaded living entities nearby. Items and XP are ignored."
						));
						return 0;
					}

					int started = requestDebugDomains(livingEntities);
					context.getSource().sendSuccess(
							() -> net.minecraft.network.chat.Component.literal("Debug domain popup started for " + started + " living entities"),
							false
					);
					return started;
				}));
		debug.then(domainDebug);

		debug.then(Commands.literal("blackflashchance")
				.then(Commands.literal("set")
						.then(Commands.argument("percentage", DoubleArgumentType.doubleArg(0D, 100D))
								.executes(context -> {
									double percentage = DoubleArgumentType.getDouble(context, "percentage");
									// Shorthand for "entity set" on the default target.
									return setEntityBlackFlashChance(context.getSource(), defaultBlackFlashTargets(context.getSource()), percentage);
								})))
				.then(Commands.literal("base")
						.then(Commands.literal("set")
								.then(Commands.argument("percentage", DoubleArgumentType.doubleArg(0D, 100D))
										.executes(context -> {
											double percentage = DoubleArgumentType.getDouble(context, "percentage");
											BlackFlashServerHandler.setBaseChancePercent(context.getSource().getLevel(), percentage);
											context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
													"Black Flash base chance set to " + formatChance(percentage)
											), false);
											return 1;
										}))))
				.then(Commands.literal("entity")
						.then(Commands.literal("set")
								.then(Commands.argument("percentage", DoubleArgumentType.doubleArg(0D, 100D))
										.executes(context -> setEntityBlackFlashChance(context.getSource(), defaultBlackFlashTargets(context.getSource()), DoubleArgumentType.getDouble(context, "percentage")))))
						.then(Commands.literal("get")
								.executes(context -> getEntityBlackFlashChance(context.getSource(), defaultBlackFlashTargets(context.getSource()))))
						.then(Commands.literal("clear")
								.executes(context -> clearEntityBlackFlashChance(context.getSource(), defaultBlackFlashTargets(context.getSource()))))
						.then(Commands.argument("targets", EntityArgument.entities())
								.then(Commands.literal("set")
										.then(Commands.argument("percentage", DoubleArgumentType.doubleArg(0D, 100D))
												.executes(context -> setEntityBlackFlashChance(context.getSource(), EntityArgument.getEntities(context, "targets"), DoubleArgumentType.getDouble(context, "percentage")))))
								.then(Commands.literal("get")
										.executes(context -> getEntityBlackFlashChance(context.getSource(), EntityArgument.getEntities(context, "targets"))))
								.then(Commands.literal("clear")
										.executes(context -> clearEntityBlackFlashChance(context.getSource(), EntityArgument.getEntities(context, "targets"))))))
				.then(Commands.literal("get")
						.then(Commands.literal("base")
								.executes(context -> {
									context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
											"Black Flash base chance: " + formatChance(BlackFlashServerHandler.baseChancePercent(context.getSource().getLevel()))
									), false);
									return 1;
								}))
						.then(Commands.literal("final")
								.executes(context -> {
									// The default target list always has one entry, either the
									// living source entity or the player.
									LivingEntity target = defaultBlackFlashTargets(context.getSource()).get(0);
									context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
											target.getDisplayName().getString() + " Black Flash final chance: " + formatChance(BlackFlashServerHandler.finalChancePercent(target))
									), false);
									return 1;
								}))));
		return root.then(debug);
	}

	private static LiteralArgumentBuilder<CommandSourceStack> chantRoot() {
		// Passes the rest of the command line, spaces included, as the chant text.
		return Commands.literal("Chant")
				.then(Commands.argument("text", StringArgumentType.greedyString())
						.executes(context -> {
							var player = context.getSource().getPlayerOrException();
							GojoChantServerHandler.spawnCommandChant(player, StringArgumentType.getString(context, "text"));
							return 1;
						}));
	}

	private static String formatChance(double percentage) {
		// Four decimals with a root locale, so 12.5 prints as "12.5000%" whatever the server
		// language is.
		return String.format(java.util.Locale.ROOT, "%.4f%%", percentage);
	}

	/**
	 * Uses the source entity when it is living. Otherwise it asks for a player, which throws a
	 * command error for console sources.
	 */
	private static List<LivingEntity> defaultBlackFlashTargets(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
		Entity sourceEntity = source.getEntity();
		if (sourceEntity instanceof LivingEntity living) {
			return List.of(living);
		}
		return List.of(source.getPlayerOrException());
	}

	/**
	 * Non-living entities in the selection are skipped and not counted. The returned count is the
	 * command's result value.
	 */
	private static int setEntityBlackFlashChance(CommandSourceStack source, Collection<? extends Entity> targets, double percentage) {
		int changed = 0;
		for (Entity entity : targets) {
			if (entity instanceof LivingEntity living) {
				BlackFlashServerHandler.setEntityChancePercent(living, percentage);
				changed++;
			}
		}
		int finalChanged = changed;
		source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(
				"Black Flash entity chance set to " + formatChance(percentage) + " for " + finalChanged + " living entities"
		), false);
		return changed;
	}

	/**
	 * Sends one line per living entity and reports a failure when none was found.
	 */
	private static int getEntityBlackFlashChance(CommandSourceStack source, Collection<? extends Entity> targets) {
		int shown = 0;
		for (Entity entity : targets) {
			if (entity instanceof LivingEntity living) {
				shown++;
				net.minecraft.network.chat.Component name = living.getDisplayName();
				double base = BlackFlashServerHandler.entityBaseChancePercent(living);
				double finalChance = BlackFlashServerHandler.finalChancePercent(living);
				source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(
						name.getString() + " Black Flash: base " + formatChance(base) + ", final " + formatChance(finalChance)
				), false);
			}
		}
		if (shown == 0) {
			source.sendFailure(net.minecraft.network.chat.Component.literal("No living entities selected"));
		}
		return shown;
	}

	private static int clearEntityBlackFlashChance(CommandSourceStack source, Collection<? extends Entity> targets) {
		int changed = 0;
		for (Entity entity : targets) {
			if (entity instanceof LivingEntity living) {
				BlackFlashServerHandler.clearEntityChancePercent(living);
				changed++;
			}
		}
		int finalChanged = changed;
		source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(
				"Black Flash entity chance cleared for " + finalChanged + " living entities"
		), false);
		return changed;
	}

	/**
	 * Drops entities from other levels, ineligible entities, and anything beyond 64 blocks of the
	 * source position.
	 */
	private static List<LivingEntity> onlyLoadedNearSource(CommandSourceStack source, List<LivingEntity> entities) {
		ServerLevel level = source.getLevel();
		Vec3 sourcePos = source.getPosition();
		double rangeSqr = DEBUG_ENTITY_RANGE * DEBUG_ENTITY_RANGE;
		List<LivingEntity> loaded = new ArrayList<>();
		for (LivingEntity living : entities) {
			if (living.level() != level || !canJoinDomainClash(living)) {
				continue;
			}
			if (living.distanceToSqr(sourcePos) <= rangeSqr) {
				loaded.add(living);
			}
		}
		return loaded;
	}

	/**
	 * Skips the energy, cooldown and join rules. All given casters in one level are put into one
	 * new clash with the full 40-tick wait, after closing any domain they are in and removing them
	 * from other pending clashes. Returns how many were added.
	 */
	private static int requestDebugDomains(Collection<LivingEntity> casters) {
		Map<ServerLevel, List<LivingEntity>> byLevel = new LinkedHashMap<>();
		for (LivingEntity caster : casters) {
			if (!canJoinDomainClash(caster) || !(caster.level() instanceof ServerLevel level)) {
				continue;
			}
			byLevel.computeIfAbsent(level, ignored -> new ArrayList<>()).add(caster);
		}

		int started = 0;
		for (Map.Entry<ServerLevel, List<LivingEntity>> entry : byLevel.entrySet()) {
			ServerLevel level = entry.getKey();
			List<LivingEntity> levelCasters = entry.getValue();
			if (levelCasters.isEmpty()) {
				continue;
			}

			long now = level.getGameTime();
			PendingDomainClash clash = new PendingDomainClash(level.dimension(), now + WAIT_TICKS);
			for (LivingEntity caster : levelCasters) {
				closeDomainsInvolving(level, caster);
				removeFromOtherPendingClashes(caster);
				clash.add(caster);
				started++;
			}
			PENDING_CLASHES.add(clash);
			syncClash(level, clash, now);
		}
		return started;
	}

	private static int waitTicksFor(PendingDomainClash clash) {
		return clash.hasShortDomain() ? SHORT_DOMAIN_WAIT_TICKS : WAIT_TICKS;
	}

	/**
	 * Splits on commas, trims each piece, and strips one pair of surrounding quotes. A lone quote
	 * character is left as is, because it is shorter than 2. Each piece takes the first
	 * not-yet-chosen living entity whose name, display name or UUID string matches, ignoring case.
	 * So "Zombie,Zombie" selects two different zombies.
	 */
	private static List<LivingEntity> findLivingByNames(ServerLevel level, String names) {
		List<LivingEntity> matches = new ArrayList<>();
		String[] requestedNames = names.split(",");
		for (String requestedName : requestedNames) {
			String normalized = requestedName.trim();
			if (normalized.startsWith("\"") && normalized.endsWith("\"") && normalized.length() >= 2) {
				normalized = normalized.substring(1, normalized.length() - 1);
			}

			for (Entity entity : level.getAllEntities()) {
				if (entity instanceof LivingEntity living
						&& (living.getName().getString().equalsIgnoreCase(normalized)
						|| living.getDisplayName().getString().equalsIgnoreCase(normalized)
						|| living.getStringUUID().equalsIgnoreCase(normalized))
						&& !matches.contains(living)) {
					matches.add(living);
					break;
				}
			}
		}
		return matches;
	}

	/**
	 * Picks the closest unexpired clash in the same dimension. The bound starts at 10 squared, and
	 * because the test uses <=, a later clash at equal distance replaces an earlier one.
	 */
	private static PendingDomainClash findJoinableClash(ServerLevel level, LivingEntity caster, long now) {
		PendingDomainClash best = null;
		double bestDistanceSqr = JOIN_RANGE * JOIN_RANGE;
		for (PendingDomainClash clash : PENDING_CLASHES) {
			if (!clash.dimension.equals(level.dimension()) || now >= clash.expiresAt) {
				continue;
			}
			Vec3 center = clash.center(level);
			double distanceSqr = caster.position().distanceToSqr(center);
			if (distanceSqr <= bestDistanceSqr) {
				bestDistanceSqr = distanceSqr;
				best = clash;
			}
		}
		return best;
	}

	private static PendingDomainClash findContainingClash(ServerLevel level, LivingEntity caster, long now) {
		for (PendingDomainClash clash : PENDING_CLASHES) {
			if (clash.dimension.equals(level.dimension()) && now < clash.expiresAt && clash.contains(caster)) {
				return clash;
			}
		}
		return null;
	}

	/**
	 * Clears the caster from every pending clash, including one it is about to rejoin. Callers add
	 * it back afterwards.
	 */
	private static void removeFromOtherPendingClashes(LivingEntity caster) {
		for (PendingDomainClash clash : PENDING_CLASHES) {
			clash.participants.remove(caster.getUUID());
			clash.shortCasters.remove(caster.getUUID());
		}
	}

	/**
	 * Looks for tracked domains whose dome contains the caster. The search box is the radius plus
	 * 4 blocks, and joins the first one that accepts.
	 */
	private static boolean joinActiveDomainClash(ServerLevel level, LivingEntity caster, boolean shortDomain) {
		for (DomainExpansionEntity domain : level.getEntitiesOfClass(
				DomainExpansionEntity.class,
				caster.getBoundingBox().inflate(DOMAIN_RADIUS + 4D),
				candidate -> {
					ActiveDomain active = ACTIVE_DOMAINS.get(candidate.getUUID());
					return active != null && isInsideDomain(caster.position(), candidate.position());
				}
		)) {
			ActiveDomain activeDomain = ACTIVE_DOMAINS.get(domain.getUUID());
			if (joinDomainClash(level, caster, domain, activeDomain, shortDomain)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles a tracked domain whose entity can no longer be found in its level, for example
	 * because it was discarded or unloaded. It performs the closeDomain teardown without the
	 * entity, and also clears the barrier blocks by position.
	 */
	private static void cleanupMissingActiveDomains(MinecraftServer server) {
		Iterator<Map.Entry<UUID, ActiveDomain>> iterator = ACTIVE_DOMAINS.entrySet().iterator();
		while (iterator.hasNext()) {
			ActiveDomain activeDomain = iterator.next().getValue();
			ServerLevel level = server.getLevel(activeDomain.dimension);
			if (level == null) {
				iterator.remove();
				continue;
			}
			if (level.getEntity(activeDomain.domainId) instanceof DomainExpansionEntity) {
				continue;
			}

			hideActiveClashBar(level);
			unlockDomainVictims(level, activeDomain.center);
			removeDomainBarrier(level, activeDomain.center);
			restoreDomainBlocks(level, activeDomain);
			moveEntitiesToSafeDomainExit(level, activeDomain.center);
			startDomainCooldownForParticipants(level, activeDomain.participants);
			for (UUID participant : activeDomain.participants) {
				Entity entity = level.getEntity(participant);
				if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
					applyDomainEndPenalty(player);
				}
			}
			iterator.remove();
		}
	}

	private static void closeDomainsInvolving(ServerLevel level, LivingEntity caster) {
		// The box is inflated by 96 blocks, enough to find a domain whose participant has moved
		// well outside it.
		for (DomainExpansionEntity domain : level.getEntitiesOfClass(
				DomainExpansionEntity.class,
				caster.getBoundingBox().inflate(DOMAIN_RADIUS + 81D),
				entity -> {
					ActiveDomain active = ACTIVE_DOMAINS.get(entity.getUUID());
					return active != null && active.participants.contains(caster.getUUID());
				}
		)) {
			closeDomain(level, domain);
		}
	}

	/**
	 * Catches casters standing outside a dome but within 32 blocks of its centre. The 36-block box
	 * only narrows the query before the exact distance test.
	 */
	private static boolean joinOverlappingActiveDomainClash(ServerLevel level, LivingEntity caster, boolean shortDomain) {
		double overlapRangeSqr = Mth.square(POPUP_VIEW_RANGE);
		for (DomainExpansionEntity domain : level.getEntitiesOfClass(
				DomainExpansionEntity.class,
				caster.getBoundingBox().inflate(36D),
				candidate -> {
					ActiveDomain active = ACTIVE_DOMAINS.get(candidate.getUUID());
					return active != null && caster.position().distanceToSqr(candidate.position()) <= overlapRangeSqr;
				}
		)) {
			ActiveDomain activeDomain = ACTIVE_DOMAINS.get(domain.getUUID());
			if (joinDomainClash(level, caster, domain, activeDomain, shortDomain)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false for a caster already in the domain. Otherwise every participant's damage is
	 * reset to 0, so a newcomer starts the fight on equal terms. Lock and sure-hit state are
	 * cleared in case the newcomer was one of the domain's victims. The resolved flag is turned
	 * off, which turns a solo or won domain back into an active clash.
	 */
	private static boolean joinDomainClash(ServerLevel level, LivingEntity caster, DomainExpansionEntity domain, ActiveDomain activeDomain, boolean shortDomain) {
		if (activeDomain == null || activeDomain.participants.contains(caster.getUUID())) {
			return false;
		}

		removeFromOtherPendingClashes(caster);
		activeDomain.participants.add(caster.getUUID());
		if (shortDomain) {
			activeDomain.shortCasters.add(caster.getUUID());
		}
		resetClashDamage(activeDomain);
		clearDomainLock(caster);
		clearDomainSureHitEffects(caster);

		long now = level.getGameTime();
		domain.getPersistentData().putBoolean(DOMAIN_CLASH_RESOLVED_KEY, false);
		// Backdating the start tick by the full generation time makes the age equal
		// DOMAIN_GENERATE_TICKS on the next tick, so the barrier wave is skipped and the fight
		// starts at fightAge 0. A domain still generating keeps its start tick and finishes its
		// wave first. This only lines up because the short flag is cleared below. A short domain
		// would use 1 generation tick, and fightAge would start at 59.
		long startTick = domain.getPersistentData().getLong(DOMAIN_START_TICK_KEY);
		domain.getPersistentData().putLong(DOMAIN_START_TICK_KEY, now - startTick < domainGenerateTicks(domain) ? startTick : now - DOMAIN_GENERATE_TICKS);
		domain.setClashParticipantCount(activeDomain.participants.size());
		domain.setShortDomain(false);
		// Restarts the client-side visual timing at the join tick.
		domain.setVisualStartTick((int) now);
		placeClashParticipants(level, domain.position(), activeDomain.participants);
		assignClashTargets(level, activeDomain);
		syncActiveClashBar(level, domain.position(), activeDomain);
		if (caster instanceof net.minecraft.server.level.ServerPlayer player) {
			GojoEnergyServerHandler.setDomainActive(player, true);
			player.displayClientMessage(net.minecraft.network.chat.Component.literal("Domain Clash"), true);
		}
		return true;
	}

	/**
	 * Sends a popup with one panel per live caster and the ticks left until the clash resolves.
	 * Players near any caster get the visible payload and the rest get a hide payload. Nothing is
	 * sent when no caster is left.
	 */
	private static void syncClash(ServerLevel level, PendingDomainClash clash, long now) {
		Vec3 center = clash.center(level);
		int remainingTicks = Math.max(0, (int) (clash.expiresAt - now));
		List<DomainClashSyncPayload.Panel> panels = new ArrayList<>();

		for (UUID uuid : clash.participants) {
			Entity entity = level.getEntity(uuid);
			if (entity instanceof LivingEntity living && canJoinDomainClash(living)) {
				panels.add(new DomainClashSyncPayload.Panel(
						living.getId(),
						living.getDisplayName().getString(),
						readableTeamColor(living.getTeamColor())
				));
			}
		}

		if (!panels.isEmpty()) {
			// Both payloads carry the same centre, so a player who moves out of range gets the
			// popup closed.
			syncToClosePlayers(level, clash, new DomainClashSyncPayload(true, remainingTicks, center, panels), new DomainClashSyncPayload(false, 0, center, List.of()));
		}
	}

	private static void sendHide(ServerLevel level, Vec3 center) {
		DomainClashSyncPayload payload = new DomainClashSyncPayload(false, 0, center, List.of());
		for (net.minecraft.server.level.ServerPlayer player : level.players()) {
			PacketDistributor.sendToPlayer(player, payload);
		}
	}

	private static void syncToClosePlayers(ServerLevel level, PendingDomainClash clash, DomainClashSyncPayload visiblePayload, DomainClashSyncPayload hidePayload) {
		for (net.minecraft.server.level.ServerPlayer player : level.players()) {
			PacketDistributor.sendToPlayer(player, isCloseToAnyCaster(level, clash, player) ? visiblePayload : hidePayload);
		}
	}

	/**
	 * Measures distance to each caster, not to the clash centre, so a widely spread clash stays
	 * visible to players near any single caster.
	 */
	private static boolean isCloseToAnyCaster(ServerLevel level, PendingDomainClash clash, net.minecraft.server.level.ServerPlayer player) {
		double rangeSqr = POPUP_VIEW_RANGE * POPUP_VIEW_RANGE;
		for (UUID uuid : clash.participants) {
			Entity entity = level.getEntity(uuid);
			if (entity instanceof LivingEntity living && canJoinDomainClash(living) && player.distanceToSqr(living) <= rangeSqr) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns an expired pending clash into a live domain. The entity is built first, but it is only
	 * added to the world when a live participant remains.
	 */
	private static void completeClash(ServerLevel level, PendingDomainClash clash, Vec3 center) {
		DomainExpansionEntity domain = new DomainExpansionEntity(LimitlessModEntities.DOMAIN_EXPANSION.get(), level);
		Vec3 revealOrigin = center;
		Vec3 domainCenter = center;
		Entity firstCaster = firstLivingParticipant(level, clash);
		if (firstCaster == null) {
			return;
		}
		float domainYaw = firstCaster.getYRot();
		List<UUID> participants = activeParticipants(level, clash);
		if (participants.isEmpty()) {
			return;
		}
		// With a single caster, the reveal starts at the caster and the dome is pushed 9 blocks
		// along the flattened look direction. A caster looking straight up or down has almost no
		// horizontal look, so it falls back to +Z. With several casters, the dome sits at their
		// average position.
		if (firstCaster instanceof LivingEntity living && clash.participants.size() == 1) {
			Vec3 horizontalLook = living.getLookAngle();
			horizontalLook = new Vec3(horizontalLook.x, 0D, horizontalLook.z);
			if (horizontalLook.lengthSqr() < 0.0001D) {
				horizontalLook = new Vec3(0D, 0D, 1D);
			}
			horizontalLook = horizontalLook.normalize();
			revealOrigin = living.position();
			domainCenter = revealOrigin.add(horizontalLook.scale(DOMAIN_RADIUS - DOMAIN_CASTER_WALL_DISTANCE));
		}
		domain.moveTo(domainCenter.x, domainCenter.y, domainCenter.z, domainYaw, 0F);
		domain.setNoAi(true);
		domain.setNoGravity(true);
		domain.setClashParticipantCount(participants.size());
		// A short domain is used only when exactly one caster remains and that caster asked for
		// short. A short request inside a real clash is not enough.
		boolean shortSoloDomain = participants.size() == 1 && clash.shortCasters.contains(participants.get(0));
		domain.setShortDomain(shortSoloDomain);
		domain.setVisualStartTick((int) level.getGameTime());
		domain.getPersistentData().putLong(DOMAIN_EXPIRE_TICK_KEY, level.getGameTime() + (shortSoloDomain ? SHORT_DOMAIN_LIFETIME_TICKS : DOMAIN_LIFETIME_TICKS));
		domain.getPersistentData().putLong(DOMAIN_START_TICK_KEY, level.getGameTime());
		domain.getPersistentData().putDouble(DOMAIN_REVEAL_X_KEY, revealOrigin.x);
		domain.getPersistentData().putDouble(DOMAIN_REVEAL_Y_KEY, revealOrigin.y);
		domain.getPersistentData().putDouble(DOMAIN_REVEAL_Z_KEY, revealOrigin.z);
		// The block snapshot is taken here, before any barrier is placed. The entry is registered
		// before the entity joins the world, so tickDomainBarrier finds it instead of discarding
		// the domain.
		ACTIVE_DOMAINS.put(domain.getUUID(), createActiveDomain(level, domain.getUUID(), firstCaster.getUUID(), participants, domainCenter, clash.shortCasters));
		level.addFreshEntity(domain);
		ActiveDomain activeDomain = ACTIVE_DOMAINS.get(domain.getUUID());
		if (participants.size() == 1) {
			// A solo domain locks victims on its first tick. A multi-caster domain instead lines
			// the casters up on a circle and starts the damage bar.
			applyDomainSureHit(level, activeDomain, domainCenter, 0L);
		}
		if (participants.size() > 1) {
			placeClashParticipants(level, domainCenter, participants);
			assignClashTargets(level, activeDomain);
			syncActiveClashBar(level, domainCenter, activeDomain);
		}
		for (UUID uuid : clash.participants) {
			Entity entity = level.getEntity(uuid);
			if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
				GojoEnergyServerHandler.setDomainActive(player, true);
				player.displayClientMessage(net.minecraft.network.chat.Component.literal(clash.participants.size() > 1 ? "Domain Clash" : "Domain Expanded"), true);
			}
		}
	}

	private static void placeClashParticipants(ServerLevel level, Vec3 center, List<UUID> participants) {
		// The count is at least 1 only to guard the division. The circle radius is 9, inside the
		// 15-block dome.
		int count = Math.max(1, participants.size());
		double radius = 9D;
		double y = domainFloorTopY(center);
		for (int i = 0; i < participants.size(); i++) {
			Entity entity = level.getEntity(participants.get(i));
			if (!(entity instanceof LivingEntity living)) {
				continue;
			}

			clearDomainLock(living);
			clearDomainSureHitEffects(living);
			// Spread participants evenly on a circle, each facing the center
			double angle = -Math.PI / 2D + 6.2831855F * i / count;
			double x = center.x + Math.cos(angle) * radius;
			double z = center.z + Math.sin(angle) * radius;
			// The angle is converted to degrees, then 90 is subtracted because yaw 0 faces +Z. For
			// example, the first of two casters sits at (cx, cz - 9), so atan2(9, 0) gives 90
			// degrees and the yaw is 0, facing +Z toward the centre. The second sits at (cx, cz +
			// 9).
			float yaw = (float) (Mth.atan2(center.z - z, center.x - x) * 57.295776F) - 90F;
			living.teleportTo(x, y, z);
			living.setYRot(yaw);
			living.setXRot(0F);
			living.setDeltaMovement(Vec3.ZERO);
			living.fallDistance = 0F;
			if (living instanceof net.minecraft.server.level.ServerPlayer player) {
				// Players also get a connection teleport so their client position and facing match
				// the server.
				player.connection.teleport(x, y, z, yaw, 0F);
			}
		}
	}

	/**
	 * Only mobs are steered. Each live mob participant targets a random other live participant.
	 * This is re-run every 10 fight ticks, so the choice can change.
	 */
	private static void assignClashTargets(ServerLevel level, ActiveDomain activeDomain) {
		if (activeDomain == null || activeDomain.participants.size() <= 1) {
			return;
		}

		for (UUID uuid : activeDomain.participants) {
			Entity entity = level.getEntity(uuid);
			if (!(entity instanceof Mob mob) || !mob.isAlive()) {
				continue;
			}

			List<LivingEntity> targets = new ArrayList<>();
			for (UUID otherUuid : activeDomain.participants) {
				if (otherUuid.equals(uuid)) {
					continue;
				}
				Entity other = level.getEntity(otherUuid);
				if (other instanceof LivingEntity target && target.isAlive()) {
					targets.add(target);
				}
			}
			if (!targets.isEmpty()) {
				mob.setTarget(targets.get(level.random.nextInt(targets.size())));
			}
		}
	}

	/**
	 * Returns the first eligible participant in join order. That caster becomes the domain owner
	 * and sets the domain's yaw.
	 */
	private static Entity firstLivingParticipant(ServerLevel level, PendingDomainClash clash) {
		for (UUID uuid : clash.participants) {
			Entity entity = level.getEntity(uuid);
			if (entity instanceof LivingEntity living && canJoinDomainClash(living)) {
				return entity;
			}
		}
		return null;
	}

	private static List<UUID> activeParticipants(ServerLevel level, PendingDomainClash clash) {
		List<UUID> participants = new ArrayList<>();
		for (UUID uuid : clash.participants) {
			Entity entity = level.getEntity(uuid);
			if (entity instanceof LivingEntity living && canJoinDomainClash(living)) {
				participants.add(uuid);
			}
		}
		return participants;
	}

	/**
	 * Team colours whose channels add up to less than 32 are swapped for a fixed fallback colour,
	 * so names stay readable on the popup. For example, black 0x000000 returns 0x2BCBFF. Other
	 * colours just lose their alpha byte.
	 */
	private static int readableTeamColor(int color) {
		int red = (color >> 16) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = color & 0xFF;
		if (red + green + blue < 32) {
			return 0x2BCBFF;
		}
		return color & 0x00FFFFFF;
	}

	/**
	 * Converts at 20 ticks per second. From 9.95 seconds up, whole seconds are shown, so 199 ticks
	 * shows as "10s" instead of "10.0s", while 198 ticks shows as "9.9s".
	 */
	private static String formatTicks(int ticks) {
		float seconds = ticks / 20.0F;
		if (seconds >= 9.95F) {
			return String.format(java.util.Locale.ROOT, "%.0fs", seconds);
		}
		return String.format(java.util.Locale.ROOT, "%.1fs", seconds);
	}

	public static boolean shouldDomainEntityExpire(Entity entity) {
		long expireTick = entity.getPersistentData().getLong(DOMAIN_EXPIRE_TICK_KEY);
		// A missing or zero expire tick means the entity never expires by this rule.
		return expireTick > 0L && entity.level() instanceof ServerLevel level && level.getGameTime() >= expireTick;
	}

	private static int domainGenerateTicks(DomainExpansionEntity domain) {
		return domain.isShortDomain() ? SHORT_DOMAIN_GENERATE_TICKS : DOMAIN_GENERATE_TICKS;
	}

	/**
	 * Runs one domain through its life. Phases are checked in order: missing setup, missing
	 * tracking entry, expiry, rescues, deaths, departures, a participant walking out, the
	 * generation wave, solo or resolved sure-hit, and finally clash scoring. Any step that closes
	 * or resolves the domain ends the tick.
	 */
	public static void tickDomainBarrier(DomainExpansionEntity domain) {
		if (!(domain.level() instanceof ServerLevel level)) {
			return;
		}

		long startTick = domain.getPersistentData().getLong(DOMAIN_START_TICK_KEY);
		// A domain with no start tick has not been set up by completeClash and is left alone.
		if (startTick <= 0L) {
			return;
		}

		Vec3 center = domain.position();
		ActiveDomain activeDomain = ACTIVE_DOMAINS.get(domain.getUUID());
		if (activeDomain == null) {
			// An untracked domain, for example after the static map was cleared, leaves no barrier
			// behind. Its blocks are not restored, because the snapshot is gone.
			removeDomainBarrier(level, center);
			domain.discard();
			return;
		}
		if (shouldDomainEntityExpire(domain)) {
			closeDomain(level, domain);
			return;
		}

		rescueEntitiesStuckInDomainBarrier(level, center);
		removeFallingBlocksInDomain(level, center);
		if (handleDeadDomainParticipants(level, domain, activeDomain, center)) {
			return;
		}
		// Departures are checked before participantLeftDomain. In an unresolved clash, a caster
		// who walks out is dropped from the clash. In a solo or resolved domain, walking out
		// closes the whole domain.
		if (handleDepartedClashParticipants(level, domain, activeDomain, center)) {
			return;
		}
		if (participantLeftDomain(level, activeDomain, center)) {
			closeDomain(level, domain);
			return;
		}

		long age = Math.max(0L, level.getGameTime() - startTick);
		int generateTicks = domainGenerateTicks(domain);
		if (age < generateTicks) {
			// Short domains skip straight to full progress. For example, age 15 of 60 gives 0.25,
			// which eases to 0.15625, while age 30 gives 0.5 both before and after easing.
			double progress = domain.isShortDomain() ? 1D : Mth.clamp((double) age / generateTicks, 0D, 1D);
			// Smoothstep easing for the reveal wave
			progress = progress * progress * (3D - (2D * progress));
			Vec3 revealOrigin = domainRevealOrigin(domain);
			placeDomainBarrierWave(level, activeDomain, center, revealOrigin, progress);
			freezeGeneratingDomainEntities(level, center, revealOrigin, progress);
			if (activeDomain != null && activeDomain.participants.size() == 1) {
				applyDomainSureHit(level, activeDomain, center, age);
			}
			return;
		}

		if (activeDomain == null || activeDomain.participants.size() <= 1 || domain.getPersistentData().getBoolean(DOMAIN_CLASH_RESOLVED_KEY)) {
			applyDomainSureHit(level, activeDomain, center, age);
			return;
		}

		tickRealDomainClash(level, domain, activeDomain, center, age);
	}

	/**
	 * Searches 96 blocks for a tracked domain the player belongs to and acts on the first one
	 * found. In an unresolved multi-caster clash the player only withdraws; any other domain is
	 * closed outright. Returns false when nothing was found, clearing a leftover domain-active
	 * flag on the way.
	 */
	public static boolean cancelActiveDomain(net.minecraft.server.level.ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return false;
		}

		for (DomainExpansionEntity domain : level.getEntitiesOfClass(
				DomainExpansionEntity.class,
				player.getBoundingBox().inflate(DOMAIN_RADIUS + 81D),
				entity -> {
					ActiveDomain active = ACTIVE_DOMAINS.get(entity.getUUID());
					return active != null && active.participants.contains(player.getUUID());
				}
		)) {
			ActiveDomain activeDomain = ACTIVE_DOMAINS.get(domain.getUUID());
			if (activeDomain != null && activeDomain.participants.size() > 1 && !domain.getPersistentData().getBoolean(DOMAIN_CLASH_RESOLVED_KEY)) {
				withdrawFromDomainClash(level, domain, activeDomain, player);
				player.displayClientMessage(net.minecraft.network.chat.Component.literal("Infinite Void cancelled"), true);
				return true;
			}

			closeDomain(level, domain);
			player.displayClientMessage(net.minecraft.network.chat.Component.literal("Infinite Void cancelled"), true);
			return true;
		}
		if (GojoEnergyServerHandler.isDomainActive(player)) {
			GojoEnergyServerHandler.setDomainActive(player, false);
		}
		return false;
	}

	/**
	 * True when any live participant stands outside the dome. Participants that are dead or can't
	 * be found are ignored here.
	 */
	private static boolean participantLeftDomain(ServerLevel level, ActiveDomain activeDomain, Vec3 center) {
		if (activeDomain == null) {
			return false;
		}
		for (UUID participant : activeDomain.participants) {
			Entity entity = level.getEntity(participant);
			if (entity instanceof LivingEntity living && living.isAlive() && !isInsideDomain(living.position(), center)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops live participants standing outside the dome of an unresolved clash. Each one loses its
	 * damage and short flag and gets the cooldown and penalty. Then the clash is closed, won by
	 * the last caster left, or reshuffled for the rest.
	 */
	private static boolean handleDepartedClashParticipants(ServerLevel level, DomainExpansionEntity domain, ActiveDomain activeDomain, Vec3 center) {
		if (activeDomain == null || activeDomain.participants.size() <= 1 || domain.getPersistentData().getBoolean(DOMAIN_CLASH_RESOLVED_KEY)) {
			return false;
		}

		boolean changed = false;
		Iterator<UUID> iterator = activeDomain.participants.iterator();
		while (iterator.hasNext()) {
			UUID uuid = iterator.next();
			Entity entity = level.getEntity(uuid);
			if (!(entity instanceof LivingEntity living) || !living.isAlive() || isInsideDomain(living.position(), center)) {
				continue;
			}

			iterator.remove();
			activeDomain.damageByCaster.remove(uuid);
			activeDomain.shortCasters.remove(uuid);
			clearDomainLock(living);
			clearDomainSureHitEffects(living);
			if (living instanceof net.minecraft.server.level.ServerPlayer player) {
				GojoCooldownServerHandler.startDomainExpansion(player);
				applyDomainEndPenalty(player);
				player.displayClientMessage(net.minecraft.network.chat.Component.literal("Domain Clash left"), true);
			}
			changed = true;
		}

		if (!changed) {
			return false;
		}
		if (activeDomain.participants.isEmpty()) {
			closeDomain(level, domain);
			return true;
		}
		if (activeDomain.participants.size() == 1) {
			resolveDomainClashWinner(level, domain, activeDomain, center, activeDomain.participants.get(0));
			return true;
		}
		domain.setClashParticipantCount(activeDomain.participants.size());
		placeClashParticipants(level, center, activeDomain.participants);
		assignClashTargets(level, activeDomain);
		syncActiveClashBar(level, center, activeDomain);
		return false;
	}

	/**
	 * Treats the dome as a sphere of radius 15.65 above the centre's height. Below it, down to
	 * 1.75 blocks, the height offset counts as 0, giving a short cylinder. For example, offset
	 * (15, 0, 4) gives 225 + 16 = 241, which is at most 244.92, so it is inside.
	 */
	private static boolean isInsideDomain(Vec3 position, Vec3 center) {
		Vec3 offset = position.subtract(center);
		if (offset.y < -1.75D || offset.y > DOMAIN_RADIUS + 1.5D) {
			return false;
		}
		double y = Math.max(0D, offset.y);
		return offset.x * offset.x + y * y + offset.z * offset.z <= Mth.square(DOMAIN_RADIUS + 0.65D);
	}

	private static double domainFloorTopY(Vec3 center) {
		// The top surface of the block the centre is in, lifted 0.01 so entities placed there do
		// not sink into the floor.
		return Math.floor(center.y) + 0.01D;
	}

	/**
	 * Records every block state in the dome volume, plus full block-entity NBT where there is one.
	 * Each participant starts with 0 damage. Participants and short casters are copied into new
	 * mutable collections, so changes to the clash do not touch the pending clash's lists.
	 */
	private static ActiveDomain createActiveDomain(ServerLevel level, UUID domainId, UUID owner, List<UUID> participants, Vec3 center, Set<UUID> shortCasters) {
		Map<BlockPos, SavedBlock> savedBlocks = new LinkedHashMap<>();
		forEachDomainVolumeBlock(center, pos -> {
			BlockPos immutable = pos.immutable();
			BlockState state = level.getBlockState(immutable);
			CompoundTag blockEntityTag = null;
			BlockEntity blockEntity = state.hasBlockEntity() ? level.getBlockEntity(immutable) : null;
			if (blockEntity != null) {
				blockEntityTag = blockEntity.saveWithFullMetadata(level.registryAccess());
			}
			savedBlocks.put(immutable, new SavedBlock(state, blockEntityTag));
		});
		Map<UUID, Float> damageByCaster = new LinkedHashMap<>();
		for (UUID participant : participants) {
			damageByCaster.put(participant, 0F);
		}
		return new ActiveDomain(domainId, owner, new ArrayList<>(participants), savedBlocks, new HashSet<>(), damageByCaster, new HashSet<>(shortCasters), level.dimension(), center);
	}

	private static void resetClashDamage(ActiveDomain activeDomain) {
		activeDomain.damageByCaster.clear();
		for (UUID participant : activeDomain.participants) {
			activeDomain.damageByCaster.put(participant, 0F);
		}
	}

	/**
	 * The barrier-removed flag makes repeated calls do nothing. A tracked domain is undone by
	 * restoring its snapshot, which covers the floor and shell positions as well. An untracked one
	 * only has its barrier blocks cleared. Every listed participant gets the cooldown and the end
	 * penalty, winners included.
	 */
	private static void closeDomain(ServerLevel level, DomainExpansionEntity domain) {
		if (domain.getPersistentData().getBoolean(DOMAIN_BARRIER_REMOVED_KEY)) {
			return;
		}
		boolean shortDomain = domain.isShortDomain();
		Vec3 afterimageCenter = domain.position();
		float afterimageYaw = domain.getYRot();
		domain.getPersistentData().putBoolean(DOMAIN_BARRIER_REMOVED_KEY, true);
		hideActiveClashBar(level);
		ActiveDomain activeDomain = ACTIVE_DOMAINS.remove(domain.getUUID());
		if (activeDomain != null) {
			// The afterimage of a short domain plays at its owner's position, not at the offset
			// dome centre.
			if (shortDomain) {
				Entity owner = level.getEntity(activeDomain.owner);
				if (owner instanceof LivingEntity livingOwner) {
					afterimageCenter = livingOwner.position();
					afterimageYaw = livingOwner.getYRot();
				}
			}
			unlockDomainVictims(level, domain.position());
			restoreDomainBlocks(level, activeDomain);
			moveEntitiesToSafeDomainExit(level, activeDomain.center);
			startDomainCooldownForParticipants(level, activeDomain.participants);
			for (UUID participant : activeDomain.participants) {
				Entity entity = level.getEntity(participant);
				if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
					applyDomainEndPenalty(player);
				}
			}
		} else {
			removeDomainBarrier(level, domain.position());
			moveEntitiesToSafeDomainExit(level, domain.position());
		}
		if (shortDomain) {
			playShortDomainAfterimage(level, afterimageCenter, afterimageYaw);
		}
		domain.discard();
	}

	private static void playShortDomainAfterimage(ServerLevel level, Vec3 center, float yaw) {
		// Reaches players within 96 blocks and sends a fresh random seed each time.
		net.neoforged.neoforge.network.PacketDistributor.sendToPlayersNear(
				level,
				null,
				center.x,
				center.y,
				center.z,
				POPUP_VIEW_RANGE * 3D,
				new ShortDomainAfterimagePayload(center.x, center.y, center.z, yaw, 60, level.random.nextLong())
		);
	}

	private static void startDomainCooldownForParticipants(ServerLevel level, List<UUID> participants) {
		for (UUID participant : participants) {
			Entity entity = level.getEntity(participant);
			if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
				GojoCooldownServerHandler.startDomainExpansion(player);
			}
		}
	}

	/**
	 * Switches Infinity off, clears the domain-active flag and starts the loss lockout. This is
	 * applied both when a player loses and whenever a domain ends.
	 */
	private static void applyDomainEndPenalty(net.minecraft.server.level.ServerPlayer player) {
		InfinityServerHandler.forceOff(player);
		GojoEnergyServerHandler.setDomainActive(player, false);
		GojoCooldownServerHandler.startDomainLossLockout(player);
	}

	/**
	 * Applied every tick while a solo or resolved domain runs. Each call renews the victim's end
	 * tick, so a victim stays affected for 220 ticks after its last refresh, or 200 for a short
	 * solo domain. Participants are skipped. Players with Simple Domain active are only released
	 * from their lock.
	 */
	private static void applyDomainSureHit(ServerLevel level, ActiveDomain activeDomain, Vec3 center, long age) {
		if (activeDomain == null) {
			return;
		}
		int effectTicks = activeDomain.participants.size() == 1 && activeDomain.shortCasters.contains(activeDomain.participants.get(0))
				? SHORT_DOMAIN_EFFECT_TICKS
				: 220;
		// The box is only a broad query. The exact dome test follows, since the box corners lie
		// outside the sphere.
		AABB box = new AABB(
				center.x - DOMAIN_RADIUS,
				center.y - 0.75D,
				center.z - DOMAIN_RADIUS,
				center.x + DOMAIN_RADIUS,
				center.y + DOMAIN_RADIUS + 1.5D,
				center.z + DOMAIN_RADIUS
		);
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, entity -> entity.isAlive() && canBeAffectedByUnlimitedVoid(entity))) {
			if (!isInsideDomain(living.position(), center)) {
				continue;
			}
			if (activeDomain.participants.contains(living.getUUID())) {
				continue;
			}
			if (hasSimpleDomainProtection(living)) {
				clearDomainLock(living);
				continue;
			}

			disableDomainVictimModes(living);
			applyDomainSureHitEffects(living, effectTicks);
			lockDomainVictim(living);
		}
	}

	/**
	 * Runs the fight phase. Targets are re-assigned every 10 ticks and the bar is refreshed every
	 * 5. At fightAge 200 the highest damage total wins, and a tie collapses the domain. With full
	 * generation, that decision comes at age 260.
	 */
	private static void tickRealDomainClash(ServerLevel level, DomainExpansionEntity domain, ActiveDomain activeDomain, Vec3 center, long age) {
		long fightAge = age - domainGenerateTicks(domain);
		if (fightAge < DOMAIN_CLASH_FIGHT_TICKS) {
			if (fightAge % 10L == 0L) {
				assignClashTargets(level, activeDomain);
			}
			if (fightAge % 5L == 0L) {
				syncActiveClashBar(level, center, activeDomain);
			}
			return;
		}

		UUID winner = winnerOrTie(activeDomain);
		if (winner == null) {
			collapseDomainClash(level, domain, activeDomain);
			return;
		}

		resolveDomainClashWinner(level, domain, activeDomain, center, winner);
	}

	/**
	 * A participant that can't be found, such as one unloaded or logged out, counts as dead along
	 * with real deaths. Dead players get the cooldown and penalty. Then, as with departures, the
	 * domain is closed, handed to the last caster left, or reshuffled.
	 */
	private static boolean handleDeadDomainParticipants(ServerLevel level, DomainExpansionEntity domain, ActiveDomain activeDomain, Vec3 center) {
		if (activeDomain == null) {
			return false;
		}

		boolean changed = false;
		Iterator<UUID> iterator = activeDomain.participants.iterator();
		while (iterator.hasNext()) {
			UUID uuid = iterator.next();
			Entity entity = level.getEntity(uuid);
			if (entity instanceof LivingEntity living && living.isAlive()) {
				continue;
			}

			if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
				GojoCooldownServerHandler.startDomainExpansion(player);
				applyDomainEndPenalty(player);
			}
			iterator.remove();
			activeDomain.damageByCaster.remove(uuid);
			changed = true;
		}

		if (!changed) {
			return false;
		}
		if (activeDomain.participants.isEmpty()) {
			closeDomain(level, domain);
			return true;
		}
		if (activeDomain.participants.size() == 1) {
			resolveDomainClashWinner(level, domain, activeDomain, center, activeDomain.participants.get(0));
			return true;
		}
		domain.setClashParticipantCount(activeDomain.participants.size());
		placeClashParticipants(level, center, activeDomain.participants);
		assignClashTargets(level, activeDomain);
		syncActiveClashBar(level, center, activeDomain);
		return false;
	}

	/**
	 * Takes the cancelling player out of the clash with the cooldown and penalty. The remaining
	 * casters either get the domain or keep fighting after being placed on the circle again.
	 */
	private static void withdrawFromDomainClash(ServerLevel level, DomainExpansionEntity domain, ActiveDomain activeDomain, net.minecraft.server.level.ServerPlayer player) {
		UUID removed = player.getUUID();
		activeDomain.participants.remove(removed);
		activeDomain.damageByCaster.remove(removed);
		GojoCooldownServerHandler.startDomainExpansion(player);
		applyDomainEndPenalty(player);
		clearDomainLock(player);
		clearDomainSureHitEffects(player);
		if (activeDomain.participants.isEmpty()) {
			closeDomain(level, domain);
			return;
		}
		if (activeDomain.participants.size() == 1) {
			resolveDomainClashWinner(level, domain, activeDomain, domain.position(), activeDomain.participants.get(0));
			return;
		}
		domain.setClashParticipantCount(activeDomain.participants.size());
		placeClashParticipants(level, domain.position(), activeDomain.participants);
		assignClashTargets(level, activeDomain);
		syncActiveClashBar(level, domain.position(), activeDomain);
	}

	/**
	 * Every player caster is told the clash collapsed. closeDomain then starts cooldowns and
	 * applies the penalty again.
	 */
	private static void collapseDomainClash(ServerLevel level, DomainExpansionEntity domain, ActiveDomain activeDomain) {
		for (UUID uuid : activeDomain.participants) {
			Entity entity = level.getEntity(uuid);
			if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
				applyDomainEndPenalty(player);
				player.displayClientMessage(net.minecraft.network.chat.Component.literal("Domain Clash collapsed"), true);
			}
		}
		closeDomain(level, domain);
	}

	/**
	 * Turns the clash into the winner's solo domain. The start tick and the resolved flag are
	 * reset, so tickDomainBarrier replays the generation phase as a solo domain and then applies
	 * sure-hit. The winner gets a fresh lifetime: 1200 ticks, or 4 if the winner asked for short.
	 * Losing players get the cooldown and penalty.
	 */
	private static void resolveDomainClashWinner(ServerLevel level, DomainExpansionEntity domain, ActiveDomain activeDomain, Vec3 center, UUID winner) {
		boolean shortWinner = activeDomain.shortCasters.contains(winner);
		List<UUID> losers = new ArrayList<>(activeDomain.participants);
		losers.remove(winner);
		activeDomain.participants.clear();
		activeDomain.participants.add(winner);
		activeDomain.damageByCaster.keySet().removeIf(uuid -> !uuid.equals(winner));
		domain.setClashParticipantCount(1);
		domain.setShortDomain(shortWinner);
		domain.setVisualStartTick((int) level.getGameTime());
		domain.getPersistentData().putBoolean(DOMAIN_CLASH_RESOLVED_KEY, true);
		domain.getPersistentData().putLong(DOMAIN_START_TICK_KEY, level.getGameTime());
		domain.getPersistentData().putLong(DOMAIN_EXPIRE_TICK_KEY, level.getGameTime() + (shortWinner ? SHORT_DOMAIN_LIFETIME_TICKS : DOMAIN_LIFETIME_TICKS));
		hideActiveClashBar(level);

		applyDomainSureHit(level, activeDomain, center, domainGenerateTicks(domain));

		Entity winnerEntity = level.getEntity(winner);
		if (winnerEntity instanceof net.minecraft.server.level.ServerPlayer winnerPlayer) {
			winnerPlayer.displayClientMessage(net.minecraft.network.chat.Component.literal("Domain Clash Won"), true);
		}
		for (UUID loser : losers) {
			Entity entity = level.getEntity(loser);
			if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
				GojoCooldownServerHandler.startDomainExpansion(player);
				applyDomainEndPenalty(player);
				player.displayClientMessage(net.minecraft.network.chat.Component.literal("Domain Clash Lost"), true);
			}
		}
	}

	/**
	 * A strictly higher total takes the lead and clears any tie. A total within 0.001 of the
	 * current best marks a tie. For example, totals 10, 10, 12 give the third caster the win,
	 * while 12, 10, 12 is a tie. A missing entry counts as 0.
	 */
	private static UUID winnerOrTie(ActiveDomain activeDomain) {
		UUID winner = null;
		float bestDamage = Float.NEGATIVE_INFINITY;
		boolean tie = false;
		for (UUID uuid : activeDomain.participants) {
			float damage = activeDomain.damageByCaster.getOrDefault(uuid, 0F);
			if (winner == null || damage > bestDamage) {
				winner = uuid;
				bestDamage = damage;
				tie = false;
			} else if (Math.abs(damage - bestDamage) < 0.001F) {
				tie = true;
			}
		}
		return tie ? null : winner;
	}

	/**
	 * Uses the same leader and tie rule as winnerOrTie, but only over live participants. The bar
	 * is sent to players inside the dome or within 48 blocks of its centre.
	 */
	private static void syncActiveClashBar(ServerLevel level, Vec3 center, ActiveDomain activeDomain) {
		if (activeDomain == null || activeDomain.participants.size() <= 1) {
			return;
		}

		List<DomainClashDamageSyncPayload.Entry> entries = new ArrayList<>();
		UUID leader = null;
		float bestDamage = Float.NEGATIVE_INFINITY;
		boolean tie = false;
		for (UUID uuid : activeDomain.participants) {
			Entity entity = level.getEntity(uuid);
			if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
				continue;
			}
			float damage = activeDomain.damageByCaster.getOrDefault(uuid, 0F);
			entries.add(new DomainClashDamageSyncPayload.Entry(
					living.getDisplayName().getString(),
					readableTeamColor(living.getTeamColor()),
					damage
			));
			if (leader == null || damage > bestDamage) {
				leader = uuid;
				bestDamage = damage;
				tie = false;
			} else if (Math.abs(damage - bestDamage) < 0.001F) {
				tie = true;
			}
		}
		if (entries.isEmpty()) {
			return;
		}

		String leaderName = "No damage";
		if (tie) {
			leaderName = "Tie";
		} else if (leader != null) {
			Entity entity = level.getEntity(leader);
			if (entity instanceof LivingEntity living) {
				leaderName = living.getDisplayName().getString();
			}
		}

		DomainClashDamageSyncPayload payload = new DomainClashDamageSyncPayload(true, leaderName, entries);
		for (net.minecraft.server.level.ServerPlayer player : level.players()) {
			if (!isInsideDomain(player.position(), center) && !(player.distanceToSqr(center) <= Mth.square(POPUP_VIEW_RANGE * 1.5D))) {
				continue;
			}
			PacketDistributor.sendToPlayer(player, payload);
		}
	}

	/**
	 * Sent to every player in the level, because the bar has no owner to target.
	 */
	private static void hideActiveClashBar(ServerLevel level) {
		DomainClashDamageSyncPayload payload = new DomainClashDamageSyncPayload(false, "", List.of());
		for (net.minecraft.server.level.ServerPlayer player : level.players()) {
			PacketDistributor.sendToPlayer(player, payload);
		}
	}

	private static boolean hasSimpleDomainProtection(LivingEntity living) {
		return living instanceof net.minecraft.server.level.ServerPlayer player
				&& GojoEnergyServerHandler.isSimpleDomainActive(player);
	}

	/**
	 * Records the end tick that drives locking and blocking, then adds hidden effects at amplifier
	 * 254 with no particles or icon. Re-adding them each tick keeps their length in step with the
	 * end tick.
	 */
	private static void applyDomainSureHitEffects(LivingEntity living, int durationTicks) {
		if (living.level() instanceof ServerLevel level) {
			living.getPersistentData().putLong(DOMAIN_SURE_HIT_UNTIL_KEY, level.getGameTime() + durationTicks);
		}
		living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, durationTicks, 254, false, false, false));
		living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, durationTicks, 254, false, false, false));
		living.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, durationTicks, 254, false, false, false));
	}

	private static void disableDomainVictimModes(LivingEntity living) {
		if (living instanceof net.minecraft.server.level.ServerPlayer player) {
			InfinityServerHandler.forceOff(player);
			GojoEnergyServerHandler.disableForEnemyDomain(player);
			GojoCooldownServerHandler.sync(player);
		}
	}

	private static boolean canBeAffectedByUnlimitedVoid(LivingEntity entity) {
		// Creative and spectator players are never locked or frozen.
		return canJoinDomainClash(entity)
				&& !(entity instanceof net.minecraft.server.level.ServerPlayer player && (player.isCreative() || player.isSpectator()));
	}

	/**
	 * Checks every entity in the level each tick. Victims whose end tick has passed, or who have
	 * become ineligible, are released. The rest stay locked in place, and mobs lose all
	 * aggression.
	 */
	private static void tickUnlimitedVoidVictims(ServerLevel level) {
		long now = level.getGameTime();
		for (Entity entity : level.getAllEntities()) {
			if (!(entity instanceof LivingEntity living)) {
				continue;
			}
			CompoundTag data = living.getPersistentData();
			long until = data.getLong(DOMAIN_SURE_HIT_UNTIL_KEY);
			if (until <= 0L) {
				continue;
			}
			if (now >= until || !canBeAffectedByUnlimitedVoid(living)) {
				clearUnlimitedVoidVictim(living);
				continue;
			}
			lockDomainVictim(living);
			if (entity instanceof Mob mob) {
				clearUnlimitedVoidMobTarget(mob);
			}
		}
	}

	private static void clearUnlimitedVoidMobTarget(Mob mob) {
		mob.setTarget(null);
		mob.setAggressive(false);
		mob.stopUsingItem();
		if (mob instanceof Creeper creeper) {
			// A swell direction of -1 makes a creeper start shrinking instead of swelling toward
			// an explosion.
			creeper.setSwellDir(-1);
		}
		mob.setLastHurtByMob(null);
		mob.setLastHurtByPlayer(null);
		mob.setLastHurtMob(null);
		mob.getNavigation().stop();
		// Sets the move target to the mob's own position with speed 0, so it stops walking.
		mob.getMoveControl().setWantedPosition(mob.getX(), mob.getY(), mob.getZ(), 0D);
	}

	private static void clearUnlimitedVoidVictim(LivingEntity living) {
		living.getPersistentData().remove(DOMAIN_SURE_HIT_UNTIL_KEY);
		clearDomainLock(living);
	}

	/**
	 * The first call stores the current yaw and pitch, and every later call puts them back. Upward
	 * motion is cancelled and flight is taken away, including mayfly. Players are also resent
	 * their own position with the stored rotation, which snaps their camera back.
	 */
	private static void lockDomainVictim(LivingEntity living) {
		CompoundTag data = living.getPersistentData();
		if (!data.getBoolean(DOMAIN_LOCKED_KEY)) {
			data.putBoolean(DOMAIN_LOCKED_KEY, true);
			data.putFloat(DOMAIN_LOCK_YAW_KEY, living.getYRot());
			data.putFloat(DOMAIN_LOCK_PITCH_KEY, living.getXRot());
		}

		float yaw = data.getFloat(DOMAIN_LOCK_YAW_KEY);
		float pitch = data.getFloat(DOMAIN_LOCK_PITCH_KEY);
		Vec3 motion = living.getDeltaMovement();
		if (living instanceof net.minecraft.server.level.ServerPlayer player) {
			if (motion.y > 0D) {
				living.setDeltaMovement(motion.x, 0D, motion.z);
				living.fallDistance = 0F;
			}
			if (player.getAbilities().flying || player.getAbilities().mayfly) {
				player.getAbilities().flying = false;
				player.getAbilities().mayfly = false;
				player.onUpdateAbilities();
			}
			living.setYRot(yaw);
			living.setXRot(pitch);
			living.hurtMarked = true;
			player.connection.teleport(player.getX(), player.getY(), player.getZ(), yaw, pitch);
		} else {
			if (motion.y > 0D) {
				living.setDeltaMovement(motion.x, 0D, motion.z);
				living.fallDistance = 0F;
			}
			living.setYRot(yaw);
			living.setXRot(pitch);
			living.hurtMarked = true;
		}
	}

	/**
	 * Only releases entities that carry the lock flag and have no sure-hit time left. Victims
	 * still counting down stay locked after the domain ends.
	 */
	private static void unlockDomainVictims(ServerLevel level, Vec3 center) {
		AABB box = new AABB(
				center.x - DOMAIN_RADIUS - 2D,
				center.y - 2D,
				center.z - DOMAIN_RADIUS - 2D,
				center.x + DOMAIN_RADIUS + 2D,
				center.y + DOMAIN_RADIUS + 3D,
				center.z + DOMAIN_RADIUS + 2D
		);
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, entity -> entity.getPersistentData().getBoolean(DOMAIN_LOCKED_KEY))) {
			if (!isUnderUnlimitedVoid(living)) {
				clearDomainLock(living);
			}
		}
	}

	private static void clearDomainLock(LivingEntity living) {
		CompoundTag data = living.getPersistentData();
		data.remove(DOMAIN_LOCKED_KEY);
		data.remove(DOMAIN_LOCK_X_KEY);
		data.remove(DOMAIN_LOCK_Y_KEY);
		data.remove(DOMAIN_LOCK_Z_KEY);
		data.remove(DOMAIN_LOCK_YAW_KEY);
		data.remove(DOMAIN_LOCK_PITCH_KEY);
	}

	private static void clearDomainSureHitEffects(LivingEntity living) {
		clearUnlimitedVoidVictim(living);
		living.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
		living.removeEffect(MobEffects.WEAKNESS);
		living.removeEffect(MobEffects.DIG_SLOWDOWN);
	}

	/**
	 * Moves every live, non-spectator entity inside the dome to a safe spot found by
	 * findSafeDomainExit. One with no safe spot is left where it is.
	 */
	private static void moveEntitiesToSafeDomainExit(ServerLevel level, Vec3 center) {
		AABB box = new AABB(
				center.x - DOMAIN_RADIUS - 2D,
				center.y - 3D,
				center.z - DOMAIN_RADIUS - 2D,
				center.x + DOMAIN_RADIUS + 2D,
				center.y + DOMAIN_RADIUS + 4D,
				center.z + DOMAIN_RADIUS + 2D
		);
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, entity -> entity.isAlive() && !entity.isSpectator())) {
			if (!isInsideDomain(living.position(), center)) {
				continue;
			}

			Vec3 safe = findSafeDomainExit(level, living);
			if (safe != null) {
				teleportToDomainExit(living, safe);
			}
		}
	}

	/**
	 * First tries the surface straight above, if it is no more than 10 blocks up. Otherwise it
	 * checks square rings of radius 1 to 10 around the entity, testing only the ring's edge cells
	 * at their block centres. Ring 1 has 8 cells and ring 2 has 16. Returns null when none fits.
	 */
	private static Vec3 findSafeDomainExit(ServerLevel level, LivingEntity living) {
		BlockPos current = living.blockPosition();
		int surfaceY = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, current.getX(), current.getZ());
		Vec3 direct = new Vec3(living.getX(), surfaceY, living.getZ());
		if (surfaceY - living.getY() <= 10D && isSafeDomainExit(level, living, direct)) {
			return direct;
		}

		for (int radius = 1; radius <= 10; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
						continue;
					}
					int x = current.getX() + dx;
					int z = current.getZ() + dz;
					int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
					Vec3 candidate = new Vec3(x + 0.5D, y, z + 0.5D);
					if (isSafeDomainExit(level, living, candidate)) {
						return candidate;
					}
				}
			}
		}
		return null;
	}

	private static boolean isSafeDomainExit(ServerLevel level, LivingEntity living, Vec3 feet) {
		// The block 0.08 below the feet must have a collision shape, so the entity lands on
		// something solid.
		BlockPos below = BlockPos.containing(feet.x, feet.y - 0.08D, feet.z);
		if (level.getBlockState(below).getCollisionShape(level, below).isEmpty()) {
			return false;
		}
		// The entity's box is moved to the candidate and shrunk by 0.02, so touching neighbouring
		// blocks still passes the collision check.
		AABB moved = living.getBoundingBox().move(feet.x - living.getX(), feet.y - living.getY(), feet.z - living.getZ()).deflate(0.02D);
		return level.noCollision(living, moved);
	}

	private static void teleportToDomainExit(LivingEntity living, Vec3 safe) {
		living.setDeltaMovement(Vec3.ZERO);
		living.fallDistance = 0F;
		living.hurtMarked = true;
		if (living instanceof net.minecraft.server.level.ServerPlayer player) {
			player.connection.teleport(safe.x, safe.y, safe.z, player.getYRot(), player.getXRot());
		} else {
			living.teleportTo(safe.x, safe.y, safe.z);
		}
	}

	/**
	 * Any block entity now at the position is removed before the saved state is set. The saved NBT
	 * is loaded from a copy, so the snapshot itself is left unchanged.
	 */
	private static void restoreDomainBlocks(ServerLevel level, ActiveDomain activeDomain) {
		for (Map.Entry<BlockPos, SavedBlock> entry : activeDomain.savedBlocks.entrySet()) {
			BlockPos pos = entry.getKey();
			SavedBlock saved = entry.getValue();
			if (level.getBlockState(pos).hasBlockEntity()) {
				level.removeBlockEntity(pos);
			}
			level.setBlock(pos, saved.state, Block.UPDATE_ALL);
			if (saved.blockEntityTag != null) {
				BlockEntity blockEntity = level.getBlockEntity(pos);
				if (blockEntity != null) {
					blockEntity.loadWithComponents(saved.blockEntityTag.copy(), level.registryAccess());
				}
			}
		}
	}

	private static Vec3 domainRevealOrigin(DomainExpansionEntity domain) {
		double x = domain.getPersistentData().getDouble(DOMAIN_REVEAL_X_KEY);
		double y = domain.getPersistentData().getDouble(DOMAIN_REVEAL_Y_KEY);
		double z = domain.getPersistentData().getDouble(DOMAIN_REVEAL_Z_KEY);
		// All-zero coordinates mean no reveal origin was stored, as for an entity never set up by
		// completeClash. The domain's own position is used instead.
		if (x == 0D && y == 0D && z == 0D) {
			return domain.position();
		}
		return new Vec3(x, y, z);
	}

	/**
	 * The reveal reaches up to 36 blocks, 2.4 times the radius, from the reveal origin. From a
	 * solo caster 9 blocks off-centre, that covers the far wall and the top. For example, progress
	 * 0.5 reaches 18 blocks. The interior is cleared first, then floor and shell blocks inside the
	 * reach become barrier.
	 */
	private static void placeDomainBarrierWave(ServerLevel level, ActiveDomain activeDomain, Vec3 center, Vec3 revealOrigin, double progress) {
		double maxRevealDistance = DOMAIN_RADIUS * 2.4D;
		double revealDistanceSqr = Mth.square(maxRevealDistance * progress);
		BlockState barrier = LimitlessModBlocks.DOMAIN_BARRIER.get().defaultBlockState();
		clearDomainInteriorWave(level, activeDomain, revealOrigin, revealDistanceSqr);

		forEachDomainFloorBlock(center, pos -> {
			if (Vec3.atCenterOf(pos).distanceToSqr(revealOrigin) > revealDistanceSqr) {
				return;
			}
			BlockState current = level.getBlockState(pos);
			if (!current.is(LimitlessModBlocks.DOMAIN_BARRIER.get())) {
				level.setBlock(pos, barrier, Block.UPDATE_ALL);
			}
		});
		forEachDomainShellBlock(center, pos -> {
			if (Vec3.atCenterOf(pos).distanceToSqr(revealOrigin) > revealDistanceSqr) {
				return;
			}
			BlockState current = level.getBlockState(pos);
			if (!current.is(LimitlessModBlocks.DOMAIN_BARRIER.get())) {
				level.setBlock(pos, barrier, Block.UPDATE_ALL);
			}
		});
	}

	/**
	 * Sets each snapshotted block inside the reach to air, once per position. clearedBlocks makes
	 * later ticks skip positions already done. This also clears shell positions just before the
	 * barrier is placed on them.
	 */
	private static void clearDomainInteriorWave(ServerLevel level, ActiveDomain activeDomain, Vec3 revealOrigin, double revealDistanceSqr) {
		if (activeDomain == null) {
			return;
		}

		for (BlockPos pos : activeDomain.savedBlocks.keySet()) {
			if (activeDomain.clearedBlocks.contains(pos) || Vec3.atCenterOf(pos).distanceToSqr(revealOrigin) > revealDistanceSqr) {
				continue;
			}

			BlockState state = level.getBlockState(pos);
			BlockEntity blockEntity = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
			if (blockEntity != null) {
				level.removeBlockEntity(pos);
			}
			if (!state.isAir()) {
				level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			}
			activeDomain.clearedBlocks.add(pos);
		}
	}

	/**
	 * Only barrier blocks are removed. Other blocks on the floor or shell positions are left.
	 */
	private static void removeDomainBarrier(ServerLevel level, Vec3 center) {
		forEachDomainFloorBlock(center, pos -> {
			if (level.getBlockState(pos).is(LimitlessModBlocks.DOMAIN_BARRIER.get())) {
				level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			}
		});

		forEachDomainShellBlock(center, pos -> {
			if (level.getBlockState(pos).is(LimitlessModBlocks.DOMAIN_BARRIER.get())) {
				level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			}
		});
	}

	/**
	 * Freezes eligible entities inside the dome once the wave reaches them. The reach gets 1.75
	 * extra blocks, so entities just ahead of the wave are caught too. The query goes down 7
	 * blocks so entities below the floor are pulled up to its top. Motion is zeroed every tick of
	 * generation.
	 */
	private static void freezeGeneratingDomainEntities(ServerLevel level, Vec3 center, Vec3 revealOrigin, double progress) {
		double maxRevealDistance = DOMAIN_RADIUS * 2.4D;
		double revealDistanceSqr = Mth.square(maxRevealDistance * progress + 1.75D);
		AABB box = new AABB(
				center.x - DOMAIN_RADIUS,
				center.y - 7D,
				center.z - DOMAIN_RADIUS,
				center.x + DOMAIN_RADIUS,
				center.y + DOMAIN_RADIUS + 2D,
				center.z + DOMAIN_RADIUS
		);
		double radiusSqr = DOMAIN_RADIUS * DOMAIN_RADIUS;

		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, DomainClashServerHandler::canFreezeInGeneratingDomain)) {
			Vec3 offset = living.position().subtract(center);
			if (Vec3.atCenterOf(living.blockPosition()).distanceToSqr(revealOrigin) > revealDistanceSqr) {
				continue;
			}
			if (offset.y < -7D || offset.y > DOMAIN_RADIUS + 2D) {
				continue;
			}
			if (offset.x * offset.x + Math.max(0D, offset.y) * Math.max(0D, offset.y) + offset.z * offset.z > radiusSqr) {
				continue;
			}

			double safeFloorY = domainFloorTopY(center);
			// An entity more than 0.18 below the floor top, or less than 0.82 above the centre's
			// height, is placed on the floor top.
			if (living.getY() < safeFloorY - 0.18D || offset.y < 0.82D) {
				living.teleportTo(living.getX(), safeFloorY, living.getZ());
			}
			living.setDeltaMovement(Vec3.ZERO);
			living.fallDistance = 0F;
			living.hurtMarked = true;
			if (living instanceof net.minecraft.server.level.ServerPlayer player) {
				player.connection.teleport(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
			}
		}
	}

	/**
	 * Finds entities sunk below the floor, within 15.75 blocks horizontally, or overlapping
	 * barrier blocks. Each is pulled inward along its own direction to at most 13.45 blocks from
	 * the centre. Its height is clamped between the floor top and 14 blocks above the centre. An
	 * entity exactly on the centre axis is pushed along +X.
	 */
	private static void rescueEntitiesStuckInDomainBarrier(ServerLevel level, Vec3 center) {
		AABB box = new AABB(
				center.x - DOMAIN_RADIUS - 1.5D,
				center.y - 1D,
				center.z - DOMAIN_RADIUS - 1.5D,
				center.x + DOMAIN_RADIUS + 1.5D,
				center.y + DOMAIN_RADIUS + 2D,
				center.z + DOMAIN_RADIUS + 1.5D
		);
		double safeFloorY = domainFloorTopY(center);
		double maxY = center.y + DOMAIN_RADIUS - 1D;
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, DomainClashServerHandler::canFreezeInGeneratingDomain)) {
			Vec3 offset = living.position().subtract(center);
			double horizontal = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
			boolean inFloor = living.getY() < safeFloorY - 0.22D && horizontal <= DOMAIN_RADIUS + 0.75D;
			boolean inBarrier = intersectsDomainBarrier(level, living);
			if (!inFloor && !inBarrier) {
				continue;
			}

			Vec3 direction = new Vec3(offset.x, 0D, offset.z);
			if (direction.lengthSqr() < 0.0001D) {
				direction = new Vec3(1D, 0D, 0D);
			}
			direction = direction.normalize();
			double targetHorizontal = Math.min(horizontal, DOMAIN_RADIUS - 1.55D);
			double targetY = Mth.clamp(living.getY(), safeFloorY, maxY);
			Vec3 target = center.add(direction.scale(targetHorizontal));
			living.teleportTo(target.x, targetY, target.z);
			living.setDeltaMovement(Vec3.ZERO);
			living.fallDistance = 0F;
			living.hurtMarked = true;
			if (living instanceof net.minecraft.server.level.ServerPlayer player) {
				player.connection.teleport(target.x, targetY, target.z, player.getYRot(), player.getXRot());
			}
		}
	}

	private static void removeFallingBlocksInDomain(ServerLevel level, Vec3 center) {
		AABB box = new AABB(
				center.x - DOMAIN_RADIUS - 2D,
				center.y - 3D,
				center.z - DOMAIN_RADIUS - 2D,
				center.x + DOMAIN_RADIUS + 2D,
				center.y + DOMAIN_RADIUS + 3D,
				center.z + DOMAIN_RADIUS + 2D
		);
		// Falling blocks inside the dome are removed so they cannot land inside or on the
		// structure.
		for (FallingBlockEntity falling : level.getEntitiesOfClass(FallingBlockEntity.class, box, Entity::isAlive)) {
			if (isInsideDomain(falling.position(), center)) {
				falling.discard();
			}
		}
	}

	private static boolean intersectsDomainBarrier(ServerLevel level, LivingEntity living) {
		if (living.isSpectator()) {
			return false;
		}

		// The box is narrowed 0.075 on each side, its bottom raised 0.34 and its top lowered 0.08.
		// Standing on the barrier floor or lightly brushing a wall therefore does not count as
		// stuck.
		AABB box = living.getBoundingBox().deflate(0.075D, 0D, 0.075D);
		box = new AABB(box.minX, box.minY + 0.34D, box.minZ, box.maxX, box.maxY - 0.08D, box.maxZ);
		BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
		for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
			for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
				for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
					mutable.set(x, y, z);
					if (level.getBlockState(mutable).is(LimitlessModBlocks.DOMAIN_BARRIER.get())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean canFreezeInGeneratingDomain(LivingEntity entity) {
		return entity.isAlive() && !entity.isSpectator() && canBeAffectedByUnlimitedVoid(entity);
	}

	/**
	 * Covers blocks whose offset distance lies between 14.35 and 15.45, from one block below the
	 * centre up to the top. For example, (15, 0, 0) and (0, 15, 0) both give 225, which falls
	 * between 205.92 and 238.70.
	 */
	private static void forEachDomainShellBlock(Vec3 center, Consumer<BlockPos> consumer) {
		BlockPos origin = BlockPos.containing(center.x, center.y, center.z);
		int radius = Mth.ceil(DOMAIN_RADIUS);
		double outerSqr = Mth.square(DOMAIN_RADIUS + 0.45D);
		double innerSqr = Mth.square(DOMAIN_RADIUS - 0.65D);
		for (int x = -radius; x <= radius; x++) {
			for (int y = -1; y <= radius; y++) {
				for (int z = -radius; z <= radius; z++) {
					double distSqr = x * x + y * y + z * z;
					if (distSqr < innerSqr || distSqr > outerSqr) {
						continue;
					}
					consumer.accept(origin.offset(x, y, z));
				}
			}
		}
	}

	/**
	 * A single layer one block below the centre, covering blocks within 15.2 horizontally.
	 */
	private static void forEachDomainFloorBlock(Vec3 center, Consumer<BlockPos> consumer) {
		BlockPos origin = BlockPos.containing(center.x, center.y, center.z);
		int radius = Mth.ceil(DOMAIN_RADIUS);
		double radiusSqr = Mth.square(DOMAIN_RADIUS + 0.2D);
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				if (x * x + z * z > radiusSqr) {
					continue;
				}
				consumer.accept(origin.offset(x, -1, z));
			}
		}
	}

	/**
	 * The snapshot volume is every block within 15.5, from one block below the centre upward. It
	 * contains every floor and shell position, so restoring it also removes the barrier.
	 */
	private static void forEachDomainVolumeBlock(Vec3 center, Consumer<BlockPos> consumer) {
		BlockPos origin = BlockPos.containing(center.x, center.y, center.z);
		int radius = Mth.ceil(DOMAIN_RADIUS);
		double radiusSqr = Mth.square(DOMAIN_RADIUS + 0.5D);
		for (int x = -radius; x <= radius; x++) {
			for (int y = -1; y <= radius; y++) {
				for (int z = -radius; z <= radius; z++) {
					if (x * x + y * y + z * z > radiusSqr) {
						continue;
					}
					consumer.accept(origin.offset(x, y, z));
				}
			}
		}
	}

	private static boolean canJoinDomainClash(LivingEntity entity) {
		// Only live entities that are not domains or technique projectiles can take part in a
		// clash or be counted as a caster.
		return entity.isAlive()
				&& !(entity instanceof DomainExpansionEntity)
				&& !(entity instanceof LapseBlueEntity)
				&& !(entity instanceof ReversalRedEntity)
				&& !(entity instanceof HollowPurpleEntity);
	}

	/**
	 * A clash in its wait window, tied to one dimension. Participants are kept in join order,
	 * which decides the owner and the circle positions later.
	 */
	private static final class PendingDomainClash {
		private final ResourceKey<Level> dimension;
		private final List<UUID> participants = new ArrayList<>();
		private final Set<UUID> shortCasters = new HashSet<>();
		/**
		 * Pushed back on every join, and read by the tick loop to decide when to complete the
		 * clash.
		 */
		private long expiresAt;

		private PendingDomainClash(ResourceKey<Level> dimension, long expiresAt) {
			this.dimension = dimension;
			this.expiresAt = expiresAt;
		}

		private void add(LivingEntity entity) {
			UUID uuid = entity.getUUID();
			if (!participants.contains(uuid)) {
				participants.add(uuid);
			}
		}

		private void noteShort(LivingEntity entity, boolean shortDomain) {
			if (shortDomain) {
				shortCasters.add(entity.getUUID());
			}
		}

		private boolean hasShortDomain() {
			return !shortCasters.isEmpty();
		}

		private boolean contains(LivingEntity entity) {
			return participants.contains(entity.getUUID());
		}

		/**
		 * Drops UUIDs that no longer resolve to an eligible living entity, together with their
		 * short flag.
		 */
		private void removeMissing(ServerLevel level) {
			participants.removeIf(uuid -> {
				Entity entity = level.getEntity(uuid);
				boolean remove = !(entity instanceof LivingEntity living) || !canJoinDomainClash(living);
				if (remove) {
					shortCasters.remove(uuid);
				}
				return remove;
			});
		}

		/**
		 * Returns the average position of eligible participants. With none it gives the world
		 * origin, which is why callers prune participants first.
		 */
		private Vec3 center(ServerLevel level) {
			double x = 0D;
			double y = 0D;
			double z = 0D;
			int count = 0;
			for (UUID uuid : participants) {
				Entity entity = level.getEntity(uuid);
				if (entity instanceof LivingEntity living && canJoinDomainClash(living)) {
					x += living.getX();
					y += living.getY();
					z += living.getZ();
					count++;
				}
			}
			if (count <= 0) {
				return Vec3.ZERO;
			}
			return new Vec3(x / count, y / count, z / count);
		}
	}

	/**
	 * The live record of one domain. owner is the first caster and decides where a short
	 * afterimage plays. center is fixed when the domain is created. participants, damageByCaster
	 * and shortCasters are changed in place as the clash changes. clearedBlocks grows during the
	 * reveal wave.
	 */
	private record ActiveDomain(UUID domainId, UUID owner, List<UUID> participants, Map<BlockPos, SavedBlock> savedBlocks, Set<BlockPos> clearedBlocks, Map<UUID, Float> damageByCaster, Set<UUID> shortCasters, ResourceKey<Level> dimension, Vec3 center) {
	}

	/**
	 * One snapshotted position: its block state and, when present, the block entity's full NBT.
	 */
	private record SavedBlock(BlockState state, CompoundTag blockEntityTag) {
	}
}
