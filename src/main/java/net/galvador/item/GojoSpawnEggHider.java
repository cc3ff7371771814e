/*
 * Strips the four technique spawn eggs while tab contents are built, through one mod-bus listener
 * that register() adds.
 */
package net.galvador.item;

import net.galvador.init.LimitlessModItems;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Removes the technique spawn eggs from every creative tab, including search.
 *
 * Existing inventories and world summon behavior are left untouched.
 */
public final class GojoSpawnEggHider {

    private GojoSpawnEggHider() {
    }

    public static void register(IEventBus modEventBus) {
        // LOWEST priority makes this run after normal-priority listeners such as LimitlessModTabs,
        // so eggs they add are removed again.
        modEventBus.addListener(
                EventPriority.LOWEST,
                BuildCreativeModeTabContentsEvent.class,
                GojoSpawnEggHider::removeTechniqueSpawnEggs
        );
    }

    public static void removeTechniqueSpawnEggs(BuildCreativeModeTabContentsEvent event) {
        remove(event, new ItemStack(LimitlessModItems.LAPSE_BLUE_SPAWN_EGG.get()));
        remove(event, new ItemStack(LimitlessModItems.REVERSAL_RED_SPAWN_EGG.get()));
        remove(event, new ItemStack(LimitlessModItems.HOLLOW_PURPLE_SPAWN_EGG.get()));
        remove(event, new ItemStack(LimitlessModItems.DOMAIN_EXPANSION_SPAWN_EGG.get()));
    }

    private static void remove(BuildCreativeModeTabContentsEvent event, ItemStack stack) {
        // PARENT_AND_SEARCH_TABS drops the stack from both the tab being built and the search tab.
        // The event fires once per tab, so each tab gets this removal.
        event.remove(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }
}
