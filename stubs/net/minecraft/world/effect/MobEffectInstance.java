// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient, visible, showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

    /** Merges a re-applied effect: a higher amplifier wins, an equal one keeps the longer duration. */
    public boolean update(MobEffectInstance other) {
        // A stronger re-applied effect simply overwrites the amplifier and duration in this stub.
        // Minecraft instead keeps the weaker but longer-lasting effect hidden underneath and
        // restores it once the stronger one runs out.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterDurationThan(other)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient; visible = other.visible; showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (other.isInfiniteDuration() || duration < other.duration);
    }

    /** One tick; returns false once the effect has run out. */
    public boolean tick(LivingEntity entity) {
        if (isInfiniteDuration()) {
            applyIfDue(entity);
            return true;
        }
        if (duration <= 0) return false;
        if (!applyIfDue(entity)) return false;
        duration--;
        return duration > 0;
    }

    private boolean applyIfDue(LivingEntity entity) {
        MobEffect e = effect.value();
        return !e.shouldApplyEffectTickThisTick(duration, amplifier) || e.applyEffectTick(entity, amplifier);
    }

    @Override public String toString() {
        Object key = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
        return (key != null ? key : effect) + " x " + (amplifier + 1) + ", Duration: " + (isInfiniteDuration() ? "infinite" : duration);
    }
}
