/*
 * Poses a humanoid model's arms, body, head and legs while the player owns a live LapseBlueEntity
 * nearby. The pose blends from a pulsing charge stance to a forward push as the blue's release
 * progresses over 18 ticks. apply finds the blue, derives the partial tick, computes release
 * progress and poses the model, then copies the arms onto the sleeves of player models.
 */
package net.galvador.client.renderer;

import java.util.UUID;

import net.galvador.entity.LapseBlueEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class LapseBlueThirdPersonAnimation {
	private static final float RELEASE_ANIMATION_TICKS = 18.0F;

	private LapseBlueThirdPersonAnimation() {
	}

	public static void apply(Player player, HumanoidModel<?> model, float ageInTicks) {
		LapseBlueEntity lapseBlue = findActiveBlue(player);
		if (lapseBlue == null)
			return;

		// The fractional part of ageInTicks serves as the partial tick, e.g. 105.4 gives 0.4.
		float partialTick = ageInTicks - Mth.floor(ageInTicks);
		float release = releaseProgress(lapseBlue, partialTick);
		poseModel(model, release, ageInTicks);

		if (model instanceof PlayerModel<?> playerModel) {
			// Runs after posing so the sleeve parts match the arms' final values.
			copyPlayerSleeves(playerModel);
		}
	}

	public static void poseModel(HumanoidModel<?> model, float release, float ageInTicks) {
		float push = smooth(release);
		// chargePulse swings between 0 and 1. focusBreath centres it on zero and fades it out as
		// push reaches 1.
		float chargePulse = Mth.sin(ageInTicks * 0.22F) * 0.5F + 0.5F;
		float focusBreath = (1.0F - push) * (chargePulse - 0.5F);
		// releaseSnap is 0 at both ends of the push and peaks at 1 when push is 0.5, giving a
		// brief extra lunge.
		float releaseSnap = Mth.sin(push * Mth.PI);

		model.rightArm.xRot = Mth.lerp(push, -1.18F, -1.5F) + focusBreath * 0.045F - releaseSnap * 0.16F;
		model.leftArm.xRot = Mth.lerp(push, -1.18F, -1.5F) - focusBreath * 0.045F - releaseSnap * 0.16F;
		model.rightArm.yRot = Mth.lerp(push, -0.48F, -0.12F) - releaseSnap * 0.08F;
		model.leftArm.yRot = Mth.lerp(push, 0.48F, 0.12F) + releaseSnap * 0.08F;
		model.rightArm.zRot = Mth.lerp(push, 0.34F, 0.06F) + releaseSnap * 0.05F;
		model.leftArm.zRot = Mth.lerp(push, -0.34F, -0.06F) - releaseSnap * 0.05F;

		model.rightArm.x = Mth.lerp(push, -5.85F, -5.1F);
		model.leftArm.x = Mth.lerp(push, 5.85F, 5.1F);
		model.rightArm.y = Mth.lerp(push, 1.55F, 1.45F) + focusBreath * 0.08F;
		model.leftArm.y = Mth.lerp(push, 1.55F, 1.45F) - focusBreath * 0.08F;
		model.rightArm.z = Mth.lerp(push, -0.72F, -1.55F) - releaseSnap * 0.24F;
		model.leftArm.z = Mth.lerp(push, -0.72F, -1.55F) - releaseSnap * 0.24F;

		model.body.xRot = Mth.lerp(push, 0.04F, 0.1F) + releaseSnap * 0.04F;
		model.body.yRot = focusBreath * 0.018F;
		// Adds to the existing head pitch instead of replacing it, so the look direction is kept.
		model.head.xRot = model.head.xRot + Mth.lerp(push, 0.06F, 0.12F);

		// Scales the existing leg swing down to 18% rather than overwriting it.
		model.rightLeg.xRot *= 0.18F;
		model.leftLeg.xRot *= 0.18F;
		model.rightLeg.zRot = Mth.lerp(push, 0.04F, 0.08F);
		model.leftLeg.zRot = Mth.lerp(push, -0.04F, -0.08F);
	}

	// Smoothstep easing over the clamped 0..1 range.
	private static float smooth(float value) {
		float clamped = Mth.clamp(value, 0.0F, 1.0F);
		return clamped * clamped * (3.0F - 2.0F * clamped);
	}

	private static void copyPlayerSleeves(PlayerModel<?> model) {
		model.rightSleeve.copyFrom(model.rightArm);
		model.leftSleeve.copyFrom(model.leftArm);
	}

	public static float releaseProgress(LapseBlueEntity lapseBlue, float partialTick) {
		// For example, 9 released ticks plus a 0.5 partial tick gives 9.5 / 18 ≈ 0.53. From 18
		// ticks on, the result clamps to 1.
		return lapseBlue.isReleased()
				? Mth.clamp((lapseBlue.getReleasedTicks() + partialTick) / RELEASE_ANIMATION_TICKS, 0.0F, 1.0F)
				: 0.0F;
	}

	// Prefers an unreleased blue owned by the player; otherwise one still inside its release animation.
	public static LapseBlueEntity findActiveBlue(Player player) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null)
			return null;

		UUID playerId = player.getUUID();
		LapseBlueEntity releasedMatch = null;
		// Searches 96 blocks around the player's box for live blues whose owner UUID equals the
		// player's.
		for (LapseBlueEntity lapseBlue : minecraft.level.getEntitiesOfClass(
				LapseBlueEntity.class,
				player.getBoundingBox().inflate(96.0),
				entity -> entity.isAlive() && entity.getOwnerUuid().map(playerId::equals).orElse(false))) {
			if (!lapseBlue.isReleased())
				return lapseBlue;
			// Released blues past the animation window are skipped. A later match overwrites an
			// earlier one.
			if (lapseBlue.getReleasedTicks() <= RELEASE_ANIMATION_TICKS) {
				releasedMatch = lapseBlue;
			}
		}
		return releasedMatch;
	}
}
