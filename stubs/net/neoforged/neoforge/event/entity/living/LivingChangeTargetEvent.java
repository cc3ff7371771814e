// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private LivingEntity newTarget;

    /**
     * targetType and the original target are not kept, unlike NeoForge.
     */
    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget, ILivingTargetType targetType) {
        super(entity);
        this.newTarget = newTarget;
    }

    public LivingEntity getNewAboutToBeSetTarget() { return newTarget; }
    public void setNewAboutToBeSetTarget(LivingEntity target) { newTarget = target; }

    public interface ILivingTargetType { }

    public enum LivingTargetType implements ILivingTargetType { MOB_TARGET }
}
