// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public interface DamageTypeTags {
    TagKey<DamageType> BYPASSES_INVULNERABILITY = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", "bypasses_invulnerability"));
    TagKey<DamageType> BYPASSES_RESISTANCE = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", "bypasses_resistance"));

    /** Host: what the game's data gives each tag, of the damage types the stand-in has. */
    Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> CONTENTS = Map.of(
            BYPASSES_INVULNERABILITY, Set.of(DamageTypes.GENERIC_KILL),
            BYPASSES_RESISTANCE, Set.of(DamageTypes.GENERIC_KILL));
}
