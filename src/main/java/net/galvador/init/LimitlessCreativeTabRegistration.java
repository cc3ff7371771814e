/*
 * Registers the creative tab limitless:limitless in LimitlessModTabs.REGISTRY, with a static flag
 * so that repeated register() calls add nothing more, and keeps the holder for tab(). Its display
 * callback adds no items, so entries come from contents-build listeners such as
 * GojoGuideCreativeTabHandler.
 */
package net.galvador.init;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class LimitlessCreativeTabRegistration {
    private static boolean registered;
    private static DeferredHolder<CreativeModeTab, CreativeModeTab> limitlessTab;

    private LimitlessCreativeTabRegistration() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        limitlessTab = LimitlessModTabs.REGISTRY.register("limitless", () -> CreativeModeTab.builder()
                .title(Component.translatable("item_group.limitless.limitless"))
                .icon(() -> new ItemStack(Items.KNOWLEDGE_BOOK))
                .displayItems((parameters, output) -> {

                })
                .build());
    }

    /**
     * Null until register() has run.
     */
    public static DeferredHolder<CreativeModeTab, CreativeModeTab> tab() {
        return limitlessTab;
    }
}
