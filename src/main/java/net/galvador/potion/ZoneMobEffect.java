package net.galvador.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Marker for Black Flash's Zone. BlackFlashServerHandler keeps the real deadline in persistent
 * data; the effect only shows it. The colour matches the HUD's Zone line.
 */
public class ZoneMobEffect extends MobEffect {
    public ZoneMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFE68A);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }
}
