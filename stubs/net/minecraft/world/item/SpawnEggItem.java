// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
    }

    public EntityType<?> getType(ItemStack stack) { return defaultType; }

    /** Host call for using the egg on a spot: creates the entity through its type and adds it to the level. */
    public Entity spawn(Level level, ItemStack stack, double x, double y, double z) {
        Entity entity = getType(stack).create(level);
        if (entity == null) return null;
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        stack.shrink(1);
        return entity;
    }
}
