/*
 * Beneficial status effect with a fixed display colour; its per-tick hook returns false for every
 * duration and amplifier, so it never runs tick logic.
 */
package net.galvador.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class InfinityMobEffect extends MobEffect {
    public InfinityMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x37B7FF);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }
}
