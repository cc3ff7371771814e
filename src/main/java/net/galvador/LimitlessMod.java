package net.galvador;

import net.galvador.init.LimitlessCreativeTabRegistration;
import net.galvador.init.LimitlessModBlocks;
import net.galvador.init.LimitlessModEntities;
import net.galvador.init.LimitlessModItems;
import net.galvador.init.LimitlessModMobEffects;
import net.galvador.init.LimitlessModTabs;
import net.galvador.item.GojoGuideCreativeTabHandler;
import net.galvador.item.GojoSpawnEggHider;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point. Only the deferred registers and the three creative-tab hooks are wired here; every
 * handler class subscribes itself through @EventBusSubscriber.
 */
@Mod("limitless")
public class LimitlessMod {
    public static final Logger LOGGER = LoggerFactory.getLogger(LimitlessMod.class);

    public LimitlessMod(IEventBus modEventBus) {
        LimitlessModBlocks.REGISTRY.register(modEventBus);
        LimitlessModItems.REGISTRY.register(modEventBus);
        LimitlessModEntities.REGISTRY.register(modEventBus);
        LimitlessModMobEffects.REGISTRY.register(modEventBus);
        LimitlessModTabs.REGISTRY.register(modEventBus);

        // Adds the limitless:limitless tab to LimitlessModTabs.REGISTRY. Entries may still be added
        // after register(modEventBus), since the registry events have not fired yet.
        LimitlessCreativeTabRegistration.register();
        GojoSpawnEggHider.register(modEventBus);
        modEventBus.addListener(GojoGuideCreativeTabHandler::addGuideToLimitlessTab);
    }
}
