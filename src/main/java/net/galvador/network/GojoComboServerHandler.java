/*
 * Counts consecutive hits a player lands on one living target, keeping the count, target UUID and
 * last hit tick in the player's persistent NBT and showing the count on the action bar. Ordinary
 * hits are counted after damage lands. While domain amplification is active, hits on a target with
 * Infinity active are counted instead when the attack is made or when damage comes in. Any reader
 * gets the count through combo, which treats it as zero once 60 ticks pass without a hit.
 */
package net.galvador.network;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

@EventBusSubscriber(modid = "limitless")
public final class GojoComboServerHandler {

	/**
	 * At 5 consecutive hits the action bar turns light purple and
	 * hasDomainAmplificationBreakthrough becomes true while amplification lasts.
	 */
	public static final int DOMAIN_AMPLIFICATION_BREAKTHROUGH_COMBO = 5;

	private static final int COMBO_WINDOW_TICKS = 60;
	private static final String COMBO_COUNT_KEY = "limitless_combo_count";
	private static final String COMBO_TARGET_KEY = "limitless_combo_target";
	private static final String COMBO_LAST_TICK_KEY = "limitless_combo_last_tick";

	private GojoComboServerHandler() {
	}

	@SubscribeEvent
	public static void onLivingDamage(LivingDamageEvent.Post event) {
		if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
			return;
		}

		// Self-damage and hits reduced to zero or less never count.
		if (event.getEntity() == player || event.getNewDamage() <= 0.0F) {
			return;
		}

		// Under domain amplification, hits on an Infinity target are skipped: onAttackEntity
		// counts a player's attack on one, so it is not counted twice.
		if (GojoEnergyServerHandler.isDomainAmplificationActive(player) && InfinityServerHandler.isActive(event.getEntity())) {
			return;
		}

		recordHit(player, event.getEntity());
	}

	@SubscribeEvent
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
			return;
		}

		if (event.getEntity() == player || event.getAmount() <= 0.0F || !GojoEnergyServerHandler.isDomainAmplificationActive(player)) {
			return;
		}

		// Once the breakthrough is reached, incoming damage on an Infinity target is no longer
		// counted here.
		if (InfinityServerHandler.isActive(event.getEntity()) && !hasDomainAmplificationBreakthrough(player)) {
			recordHit(player, event.getEntity());
		}
	}

	/**
	 * Under domain amplification, a player's attack on an Infinity user is counted here, as the
	 * attack is made; onLivingDamage skips such hits.
	 */
	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			recordDomainAmplificationAttack(player, event.getTarget());
		}
	}

	public static int combo(ServerPlayer player) {
		// Read-only: an expired combo reads as 0 but the stored values stay until the next hit.
		CompoundTag data = player.getPersistentData();
		long gameTime = player.serverLevel().getGameTime();
		long lastHitTick = data.getLong(COMBO_LAST_TICK_KEY);
		// With a last hit at tick 1000, tick 1060 still returns the count and tick 1061 returns 0;
		// a player with no stored tick reads 0 for it and so usually gets 0.
		if (gameTime - lastHitTick > COMBO_WINDOW_TICKS) {
			return 0;
		}
		return data.getInt(COMBO_COUNT_KEY);
	}

	public static boolean hasDomainAmplificationBreakthrough(ServerPlayer player) {
		return GojoEnergyServerHandler.isDomainAmplificationActive(player)
				&& combo(player) >= DOMAIN_AMPLIFICATION_BREAKTHROUGH_COMBO;
	}

	public static void recordDomainAmplificationAttack(ServerPlayer player, Entity target) {
		if (target instanceof LivingEntity livingEntity
				&& target != player
				&& GojoEnergyServerHandler.isDomainAmplificationActive(player)
				&& InfinityServerHandler.isActive(target)) {
			recordHit(player, livingEntity);
		}
	}

	private static void recordHit(ServerPlayer player, LivingEntity target) {
		CompoundTag data = player.getPersistentData();
		long gameTime = player.serverLevel().getGameTime();
		String targetId = target.getStringUUID();
		// Targets match by UUID string; with nothing stored the stored string is empty, so the
		// first hit never matches.
		boolean sameTarget = targetId.equals(data.getString(COMBO_TARGET_KEY));
		boolean withinWindow = gameTime - data.getLong(COMBO_LAST_TICK_KEY) <= COMBO_WINDOW_TICKS;
		// A count of 3 on the same target 40 ticks later becomes 4; another target or a gap over
		// 60 ticks restarts at 1.
		int nextCombo = sameTarget && withinWindow ? data.getInt(COMBO_COUNT_KEY) + 1 : 1;

		data.putString(COMBO_TARGET_KEY, targetId);
		data.putLong(COMBO_LAST_TICK_KEY, gameTime);
		data.putInt(COMBO_COUNT_KEY, nextCombo);

		player.displayClientMessage(
				Component.literal("Combo: " + nextCombo).withStyle(nextCombo >= DOMAIN_AMPLIFICATION_BREAKTHROUGH_COMBO ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA),
				true
		);
	}

}
