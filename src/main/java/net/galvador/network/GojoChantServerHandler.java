/*
 * Sends floating chant text panels to players near a caster, echoes most of them to chat, and
 * turns a count of completed chants into scale and damage multipliers. Each tick a caller passes a
 * running tick count and the number of panels already spawned to updateChants or
 * updateMaximumHollowPurpleChants. The method spawns whatever panels the elapsed ticks now allow
 * and returns the new count, which the caller must keep and pass back next time. Every spawning
 * path ends in the eight-argument spawnChantPanel, which places the panel beside the player and
 * broadcasts a ChantPanelPayload. No mutable state is kept here.
 */
package net.galvador.network;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GojoChantServerHandler {

	/**
	 * styleForChants matches these arrays by reference, so only these exact instances get their
	 * colours; a copy with the same words gets the Infinity style.
	 */
	public static final String[] BLUE_CHANTS = new String[]{"Phase", "Twilight", "Eyes of Wisdom"};
	public static final String[] RED_CHANTS = new String[]{"Phase", "Paramita", "Pillars of Light"};
	public static final String[] PURPLE_CHANTS = new String[]{"Nine Ropes", "Polarized Light", "Crow and Declaration", "Between front and back"};
	public static final double BLUE_SIDE = 1.0D;
	public static final double RED_SIDE = -1.0D;
	/**
	 * 3 + 3 + 4 + 2 = 12, the count updateMaximumHollowPurpleChants returns once the closing pair
	 * has spawned.
	 */
	public static final int MAXIMUM_HOLLOW_PURPLE_CHANT_COUNT = BLUE_CHANTS.length + RED_CHANTS.length + PURPLE_CHANTS.length + 2;

	private static final int CHANT_INTERVAL_TICKS = 20;
	private static final int CHANT_LIFETIME_TICKS = 80;
	/**
	 * The maximum sequence spawns one panel per 10 ticks, twice the pace of updateChants.
	 */
	private static final int MAXIMUM_CHANT_INTERVAL_TICKS = 10;
	private static final int FINAL_PAIR_PURPLE_DELAY_TICKS = 1;
	/**
	 * Each completed chant adds 0.1 to the multiplier, so 3 chants give 1.3.
	 */
	private static final float CHANT_BONUS_PER_STEP = 0.1F;
	private static final float CHANT_VISUAL_EASE = 0.22F;
	/**
	 * The ChatFormatting colours the chat echo, and the int is the panel colour sent in the
	 * payload.
	 */
	private static final ChantStyle BLUE_STYLE = new ChantStyle(ChatFormatting.AQUA, 4119807);
	private static final ChantStyle RED_STYLE = new ChantStyle(ChatFormatting.RED, 16724016);
	private static final ChantStyle PURPLE_STYLE = new ChantStyle(ChatFormatting.LIGHT_PURPLE, 13065471);
	private static final ChantStyle INFINITY_STYLE = new ChantStyle(ChatFormatting.WHITE, 16119285);

	private GojoChantServerHandler() {
	}

	/**
	 * Also shows "Chant" on the action bar, since displayClientMessage with true targets the
	 * overlay rather than chat.
	 */
	public static void spawnCommandChant(ServerPlayer player, String text) {
		spawnChantPanel(player, text, BLUE_SIDE, INFINITY_STYLE, true);
		player.displayClientMessage(Component.literal("Chant"), true);
	}

	public static void spawnChantPanel(ServerPlayer player, String text, double sideSign) {
		// The public variant always uses the Infinity style, echoes to chat, replaces earlier
		// panels, and lasts the default 80 ticks with no delay.
		spawnChantPanel(player, text, sideSign, INFINITY_STYLE, true, true, CHANT_LIFETIME_TICKS, 0);
	}

	private static void spawnChantPanel(ServerPlayer player, String text, double sideSign, ChantStyle style, boolean sendChatMessage) {
		spawnChantPanel(player, text, sideSign, style, sendChatMessage, true, CHANT_LIFETIME_TICKS, 0);
	}

	private static void spawnChantPanel(
			ServerPlayer player,
			String text,
			double sideSign,
			ChantStyle style,
			boolean sendChatMessage,
			boolean replacePrevious,
			int lifetimeTicks,
			int delayTicks
	) {
		// Nothing is sent for a null player or blank text, but the update loops still count that
		// index as spawned.
		if (player == null || text == null || text.isBlank()) {
			return;
		}

		String normalizedText = text.trim();
		// Zero counts as the blue side, and the payload's flag also tests sideSign < 0, so the
		// position and the flag agree.
		Vec3 side = sideVector(player).scale(sideSign >= 0.0D ? BLUE_SIDE : RED_SIDE);
		// For a player 1.8 blocks tall the panel sits 1.15 blocks to the side and about 1.3 blocks
		// above the feet.
		Vec3 anchor = player.position()
				.add(side.scale(1.15D))
				.add(0.0D, player.getBbHeight() * 0.72D, 0.0D);

		// The excluded player is null, so the caster receives the panel too; the radius of 48 is
		// measured from the anchor, and each panel gets a fresh random seed from the level.
		PacketDistributor.sendToPlayersNear(
				player.serverLevel(),
				null,
				anchor.x,
				anchor.y,
				anchor.z,
				48.0D,
				new ChantPanelPayload(
						player.getId(),
						anchor.x,
						anchor.y,
						anchor.z,
						player.getYRot(),
						normalizedText,
						player.serverLevel().random.nextLong(),
						style.color(),
						sideSign < 0.0D,
						replacePrevious,
						lifetimeTicks,
						delayTicks
				)
		);

		if (sendChatMessage) {
			player.sendSystemMessage(Component.literal(normalizedText).withStyle(style.chatColor()));
		}
	}

	public static int updateChants(ServerPlayer player, int chantTicks, int spawnedChants, String[] chants, double sideSign, boolean alternateSides) {
		ChantStyle style = styleForChants(chants);
		// For example, 45 ticks with 1 chant spawned allows 2, so chants[1] is spawned and 2
		// returned; after a gap, several panels can spawn in one call.
		int allowedSpawns = Math.min(chantTicks / CHANT_INTERVAL_TICKS, chants.length);

		while (spawnedChants < allowedSpawns) {
			// With sideSign 1 and alternating on, indexes 0, 1 and 2 go to the blue, red and blue
			// sides.
			double side = alternateSides && spawnedChants % 2 == 1 ? -sideSign : sideSign;
			spawnChantPanel(player, chants[spawnedChants], side, style, true);
			spawnedChants++;
		}

		return spawnedChants;
	}

	public static int updateMaximumHollowPurpleChants(ServerPlayer player, int chantTicks, int spawnedChants) {
		// The three parallel arrays give each index its text, side and style, so they must stay
		// the same length and order.
		String[] orderedChants = new String[]{
				BLUE_CHANTS[0], BLUE_CHANTS[1], BLUE_CHANTS[2],
				RED_CHANTS[0], RED_CHANTS[1], RED_CHANTS[2],
				PURPLE_CHANTS[0], PURPLE_CHANTS[1], PURPLE_CHANTS[2], PURPLE_CHANTS[3]
		};
		double[] sides = new double[]{
				BLUE_SIDE, BLUE_SIDE, BLUE_SIDE,
				RED_SIDE, RED_SIDE, RED_SIDE,
				BLUE_SIDE, RED_SIDE, BLUE_SIDE, RED_SIDE
		};
		ChantStyle[] styles = new ChantStyle[]{
				BLUE_STYLE, BLUE_STYLE, BLUE_STYLE,
				RED_STYLE, RED_STYLE, RED_STYLE,
				PURPLE_STYLE, PURPLE_STYLE, PURPLE_STYLE, PURPLE_STYLE
		};
		int allowedSpawns = Math.min(chantTicks / MAXIMUM_CHANT_INTERVAL_TICKS, orderedChants.length);

		while (spawnedChants < allowedSpawns) {
			spawnChantPanel(player, orderedChants[spawnedChants], sides[spawnedChants], styles[spawnedChants], true);
			spawnedChants++;
		}

		// At 100 ticks the tenth panel and the closing pair come in the same call; the count then
		// becomes 12, so this never matches again.
		if (spawnedChants == orderedChants.length && chantTicks >= orderedChants.length * MAXIMUM_CHANT_INTERVAL_TICKS) {
			spawnHollowPurpleFinal(player);
			// The final "Hollow" and "Purple" panels count as two more chants.
			spawnedChants += 2;
		}

		return spawnedChants;
	}

	public static void spawnHollowPurpleFinal(ServerPlayer player) {
		if (player != null) {
			// The closing pair's panels skip the chat echo, so this one message stands for both.
			player.sendSystemMessage(Component.literal("Hollow Purple").withStyle(PURPLE_STYLE.chatColor()));
		}

		// Hollow goes on the red side with the replace flag set; Purple follows on the blue side
		// one tick later without it.
		spawnChantPanel(player, "Hollow", RED_SIDE, PURPLE_STYLE, false, true, CHANT_LIFETIME_TICKS, 0);
		spawnChantPanel(player, "Purple", BLUE_SIDE, PURPLE_STYLE, false, false, CHANT_LIFETIME_TICKS, FINAL_PAIR_PURPLE_DELAY_TICKS);
	}

	public static void spawnMaximumHollowPurpleFinal(ServerPlayer player) {
		// Unlike the timed sequence, all ten panels are sent at once, followed by the closing
		// pair.
		for (String chant : BLUE_CHANTS) {
			spawnChantPanel(player, chant, BLUE_SIDE, BLUE_STYLE, true);
		}

		for (String chant : RED_CHANTS) {
			spawnChantPanel(player, chant, RED_SIDE, RED_STYLE, true);
		}

		for (int i = 0; i < PURPLE_CHANTS.length; i++) {
			// Purple chants alternate blue, red, blue, red by index.
			double side = i % 2 == 0 ? BLUE_SIDE : RED_SIDE;
			spawnChantPanel(player, PURPLE_CHANTS[i], side, PURPLE_STYLE, true);
		}

		spawnHollowPurpleFinal(player);
	}

	public static float damageMultiplier(int completedChants) {
		return chantMultiplier(completedChants);
	}

	public static float chantMultiplier(int completedChants) {
		// Negative counts clamp to zero, so the result is never below 1; 12 chants give 2.2.
		return 1.0F + Math.max(0, completedChants) * CHANT_BONUS_PER_STEP;
	}

	public static float smoothChantVisualScale(float previousScale, float baseScale, int completedChants) {
		float targetScale = baseScale * chantMultiplier(completedChants);
		// With previous 1.0, base 1.0 and 2 chants, the target is 1.2 and the result 1.0 + 0.22 ×
		// 0.2 = 1.044; callers feed each result back in as previousScale.
		float smoothedScale = Mth.lerp(CHANT_VISUAL_EASE, previousScale, targetScale);

		// Snapping within 0.003 lets the scale settle exactly on the target instead of creeping
		// toward it forever.
		if (Math.abs(smoothedScale - targetScale) < 0.003F) {
			return targetScale;
		}

		return smoothedScale;
	}

	// Horizontal vector perpendicular to the player's look direction.
	private static Vec3 sideVector(ServerPlayer player) {
		Vec3 look = player.getLookAngle();
		// Dropping y keeps the vector horizontal; its dot product with the look direction is z·x −
		// x·z = 0.
		Vec3 side = new Vec3(look.z, 0.0D, -look.x);
		// Looking almost straight up or down leaves a near-zero vector, so a fixed X axis is used
		// instead.
		if (side.lengthSqr() < 0.0001D) {
			side = new Vec3(-1.0D, 0.0D, 0.0D);
		}

		return side.normalize();
	}

	private static ChantStyle styleForChants(String[] chants) {
		if (chants == BLUE_CHANTS) {
			return BLUE_STYLE;
		}
		if (chants == RED_CHANTS) {
			return RED_STYLE;
		}
		if (chants == PURPLE_CHANTS) {
			return PURPLE_STYLE;
		}
		return INFINITY_STYLE;
	}

	private record ChantStyle(ChatFormatting chatColor, int color) {
	}

}
