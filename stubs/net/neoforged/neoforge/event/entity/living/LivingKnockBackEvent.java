// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingKnockBackEvent extends LivingEvent implements ICancellableEvent {
    private float strength;
    private double ratioX, ratioZ;

    /**
     * Original strength and ratios are not kept, unlike NeoForge's getOriginal getters.
     */
    public LivingKnockBackEvent(LivingEntity target, float strength, double ratioX, double ratioZ) {
        super(target);
        this.strength = strength;
        this.ratioX = ratioX;
        this.ratioZ = ratioZ;
    }

    public float getStrength() { return strength; }
    public void setStrength(float strength) { this.strength = strength; }
    public double getRatioX() { return ratioX; }
    public void setRatioX(double ratioX) { this.ratioX = ratioX; }
    public double getRatioZ() { return ratioZ; }
    public void setRatioZ(double ratioZ) { this.ratioZ = ratioZ; }
}
