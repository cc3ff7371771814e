/*
 * Owns the creative-tab register for namespace limitless and, on the mod bus, appends the four
 * spawn eggs to the vanilla spawn-egg tab.
 */
package net.galvador.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class LimitlessModTabs {
    public static final DeferredRegister<CreativeModeTab> REGISTRY =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "limitless");

    @SubscribeEvent
    public static void buildTabContentsVanilla(BuildCreativeModeTabContentsEvent tabData) {
        // Only the vanilla spawn-egg tab is filled. If GojoSpawnEggHider.register was called, its
        // LOWEST-priority listener runs after this one and removes these eggs again.
        if (tabData.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            tabData.accept(LimitlessModItems.LAPSE_BLUE_SPAWN_EGG.get());
            tabData.accept(LimitlessModItems.REVERSAL_RED_SPAWN_EGG.get());
            tabData.accept(LimitlessModItems.HOLLOW_PURPLE_SPAWN_EGG.get());
            tabData.accept(LimitlessModItems.DOMAIN_EXPANSION_SPAWN_EGG.get());
        }
    }
}
