// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> typeKey;
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> typeKey, DamageType type, Entity directEntity, Entity causingEntity) {
        this.typeKey = typeKey;
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public boolean is(ResourceKey<DamageType> key) { return typeKey == key || typeKey.equals(key); }
    public ResourceKey<DamageType> typeKey() { return typeKey; }
    public DamageType type() { return type; }
    public String getMsgId() { return type.msgId(); }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public boolean isDirect() { return causingEntity == directEntity; }
    public Vec3 getSourcePosition() { return directEntity != null ? directEntity.position() : null; }
    /** Host: kinds that ignore Resistance (the kill command). */
    public boolean bypassesResistance() { return is(DamageTypes.GENERIC_KILL); }

    @Override public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
