// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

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
    /**
     * Reads the fixed DamageTypeTags.CONTENTS table, not loaded tag data, so any other tag gives
     * false.
     */
    public boolean is(TagKey<DamageType> tag) { return DamageTypeTags.CONTENTS.getOrDefault(tag, Set.of()).contains(typeKey); }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }

    @Override public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
