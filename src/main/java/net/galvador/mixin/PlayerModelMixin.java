package net.galvador.mixin;

import net.galvador.client.renderer.LapseBlueThirdPersonAnimation;
import net.galvador.client.renderer.ReversalRedThirdPersonAnimation;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Poses a player who owns a live Lapse Blue or Reversal Red after the game's own posing, so the
 * third-person animations win over the walk and look pose.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void limitless$poseTechniques(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo callback) {
        if (entity instanceof Player player) {
            PlayerModel<?> model = (PlayerModel<?>) (Object) this;
            LapseBlueThirdPersonAnimation.apply(player, model, ageInTicks);
            ReversalRedThirdPersonAnimation.apply(player, model, ageInTicks);
        }
    }
}
