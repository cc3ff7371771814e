/*
 * A single-stack guide item with a fixed English name whose use opens a client screen through a
 * class looked up by name.
 */
package net.galvador.item;

import net.galvador.LimitlessMod;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class GojoGuideItem extends Item {
    public GojoGuideItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("Limitless Guide");
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the client opens the screen. Reaching the opener by reflection keeps client classes
        // out of this item's references, and a failure is logged, not thrown.
        if (level.isClientSide()) {
            try {
                Class<?> opener = Class.forName("net.galvador.client.LimitlessGuideClientOpener");
                opener.getMethod("open").invoke(null);
            } catch (ReflectiveOperationException exception) {
                LimitlessMod.LOGGER.warn("Failed to open the Limitless Guide", exception);
            }
        }

        // SUCCESS on the client, CONSUME on the server, and the stack is returned unchanged.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}
