/*
 * Poses a player's third-person humanoid model while that player owns a live ReversalRedEntity
 * nearby. apply finds that entity and turns its released tick count plus the partial tick into a
 * 0–1 release fraction. poseModel then sets arm and body angles from three inputs: that fraction,
 * a charging pulse, and a carry-and-punch progress that is only non-zero while the entity is
 * returning with a caught target. Head and leg angles are adjusted from whatever values they hold
 * on entry, so the result depends on the pose already set. For player models, the sleeves are then
 * copied from the posed arms.
 */
package net.galvador.client.renderer;

import java.util.UUID;

import net.galvador.entity.ReversalRedEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class ReversalRedThirdPersonAnimation {
    /**
     * Length of the release transition in ticks; also the point after which carry time is counted
     * and the non-returning cutoff in findActiveRed.
     */
    private static final float RELEASE_ANIMATION_TICKS = 10.0F;

    private ReversalRedThirdPersonAnimation() {
    }

    public static void apply(Player player, HumanoidModel<?> model, float ageInTicks) {
        ReversalRedEntity red = findActiveRed(player);
        // Fractional part of ageInTicks, used as the partial tick; for example 103.4 gives 0.4.
        float partialTick = ageInTicks - Mth.floor(ageInTicks);
        if (red == null) {
            return;
        }

        // Example: 4 released ticks with partial 0.5 give 4.5 / 10 = 0.45; from 10 ticks on the
        // fraction stays at 1.
        float release = red.isReleased() ? Mth.clamp((red.getReleasedTicks() + partialTick) / RELEASE_ANIMATION_TICKS, 0.0F, 1.0F) : 0.0F;

        poseModel(red, model, release, ageInTicks, partialTick);
        if (model instanceof PlayerModel<?> playerModel) {
            copyPlayerSleeves(playerModel);
        }
    }

    private static void poseModel(ReversalRedEntity red, HumanoidModel<?> model, float release, float ageInTicks, float partialTick) {
        // snap is 0 at both ends of the release and peaks at 1 at release 0.5, because sin of pi
        // times the smoothed value rises and falls once.
        float snap = Mth.sin(smooth(release) * (float) Math.PI);
        float pulse = (Mth.sin(ageInTicks * 0.18F) * 0.5F + 0.5F) * (1.0F - release);
        float returnPunch = returningPunchProgress(red, partialTick);
        // carryWindup is 1 while a caught target is carried before the punch and falls to 0 as the
        // punch completes.
        float carryWindup = red.isReturningMode() && red.hasCaughtTarget() ? (1.0F - returnPunch) : 0.0F;
        float punchSnap = Mth.sin(smooth(returnPunch) * (float) Math.PI);
        ModelPart rightArm = model.rightArm;
        // Each value is a fixed base pose plus weighted offsets. With release at 1 (snap and pulse
        // near 0), full windup gives xRot -1.58 + 0.48 = -1.10, and a finished punch gives -1.58 -
        // 0.34 = -1.92.
        rightArm.xRot = -1.58F - snap * 0.18F + pulse * 0.025F + carryWindup * 0.48F - returnPunch * 0.34F - punchSnap * 0.20F;
        rightArm.yRot = -0.1F - snap * 0.04F - carryWindup * 0.52F + returnPunch * 0.18F;
        rightArm.zRot = 0.02F + carryWindup * 0.34F - returnPunch * 0.18F;
        rightArm.x = -5.08F;
        rightArm.y = 1.44F + pulse * 0.04F - carryWindup * 0.18F;
        rightArm.z = -1.95F - snap * 0.22F + carryWindup * 0.42F - returnPunch * 0.86F - punchSnap * 0.24F;

        ModelPart leftArm = model.leftArm;
        leftArm.xRot = -0.3F + pulse * 0.035F - carryWindup * 0.18F;
        leftArm.yRot = 0.18F + carryWindup * 0.16F;
        leftArm.zRot = -0.12F - carryWindup * 0.18F;
        leftArm.x = 5.0F;
        leftArm.y = 2.0F;
        leftArm.z = -0.1F;

        model.body.xRot = 0.06F + snap * 0.035F + punchSnap * 0.08F;
        model.body.yRot = -0.035F - carryWindup * 0.08F + returnPunch * 0.10F;
        // Head and legs are adjusted, not replaced; the legs keep 20% of their incoming swing.
        model.head.xRot += 0.08F;
        model.rightLeg.xRot *= 0.2F;
        model.leftLeg.xRot *= 0.2F;
    }

    /**
     * Smoothstep 3t² - 2t³ on the clamped input; 0.5 maps to 0.5 and 0.25 to 0.15625.
     */
    private static float smooth(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static float returningPunchProgress(ReversalRedEntity red, float partialTick) {
        if (!red.isReturningMode() || !red.hasCaughtTarget()) {
            return 0.0F;
        }
        // Carry time starts after the 10-tick release. The first 6 ticks hold the windup, then the
        // punch spans 8 ticks: 20 released ticks give carry 10 and progress (10 - 6) / 8 = 0.5.
        float carryTicks = Math.max(0.0F, red.getReleasedTicks() + partialTick - RELEASE_ANIMATION_TICKS);
        return Mth.clamp((carryTicks - 6.0F) / 8.0F, 0.0F, 1.0F);
    }

    private static void copyPlayerSleeves(PlayerModel<?> model) {
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }

    /**
     * Searches 96 blocks around the player's box for living entities this player owns. An
     * unreleased one is returned at once. Otherwise the result is the last released one seen that
     * is still within its window (80 ticks in returning mode, 10 otherwise), or null if none is in
     * its window or there is no level.
     */
    private static ReversalRedEntity findActiveRed(Player player) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return null;
        }
        UUID playerId = player.getUUID();
        ReversalRedEntity releasedMatch = null;
        for (ReversalRedEntity red : minecraft.level.getEntitiesOfClass(
            ReversalRedEntity.class,
            player.getBoundingBox().inflate(96.0D),
            entity -> entity.isAlive() && entity.getOwnerUuid().map(playerId::equals).orElse(false)
        )) {
            if (!red.isReleased()) {
                return red;
            }
            if (red.isReturningMode() && red.getReleasedTicks() <= 80) {
                releasedMatch = red;
            } else if (red.getReleasedTicks() <= RELEASE_ANIMATION_TICKS) {
                releasedMatch = red;
            }
        }
        return releasedMatch;
    }
}
