// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private DamageSource simple(ResourceKey<DamageType> key, String msgId, Entity direct, Entity causing) {
        // Every type gets exhaustion 0 here, while the game's data gives some, such as player and
        // mob attacks, a nonzero value.
        return new DamageSource(key, new DamageType(msgId, 0.0F), direct, causing);
    }

    public DamageSource generic() { return simple(DamageTypes.GENERIC, "generic", null, null); }
    public DamageSource genericKill() { return simple(DamageTypes.GENERIC_KILL, "genericKill", null, null); }
    public DamageSource magic() { return simple(DamageTypes.MAGIC, "magic", null, null); }
    public DamageSource fall() { return simple(DamageTypes.FALL, "fall", null, null); }
    public DamageSource playerAttack(Player player) { return simple(DamageTypes.PLAYER_ATTACK, "player", player, player); }
    public DamageSource mobAttack(LivingEntity mob) { return simple(DamageTypes.MOB_ATTACK, "mob", mob, mob); }
    public DamageSource arrow(Entity arrow, Entity owner) { return simple(DamageTypes.ARROW, "arrow", arrow, owner); }
}
