// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen extends net.minecraft.client.gui.screens.Screen {
    private InventoryScreen() {
        super(Component.translatable("container.crafting"));
    }

    /** No model is drawn: the entity is recorded in the box it would fill. */
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale, float yOffset, float angleX, float angleY, LivingEntity entity) {
        graphics.recordEntity(entity.getName().getString(), x1, y1, x2, y2);
    }
}
