/*
 * Declares the item register for namespace limitless and its entries: four spawn eggs, one per
 * entity holder in LimitlessModEntities, a block item for the domain barrier, and the guide, which
 * stacks to one. Static fields initialise in text order, so REGISTRY must stay first or every
 * register call would hit null. Entries join the register in that same order, and each supplier
 * runs only when the item registry fires.
 */
package net.galvador.init;

import net.galvador.item.GojoGuideItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class LimitlessModItems {

    /* =========================
       DEFERRED REGISTER
       ========================= */
    public static final DeferredRegister.Items REGISTRY =
            DeferredRegister.createItems("limitless");

    /* =========================
       SPAWN EGGS
       ========================= */
    public static final DeferredItem<Item> LAPSE_BLUE_SPAWN_EGG =
            REGISTRY.register(
                    "lapse_blue_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            LimitlessModEntities.LAPSE_BLUE,
                            -1,
                            -1,
                            new Item.Properties()
                    )
            );

    /**
     * Passing the entity holder rather than its value lets the egg resolve the type lazily. Both
     * colour arguments are -1, with every bit set, as in each egg here.
     */
    public static final DeferredItem<Item> REVERSAL_RED_SPAWN_EGG =
            REGISTRY.register(
                    "reversal_red_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            LimitlessModEntities.REVERSAL_RED,
                            -1,
                            -1,
                            new Item.Properties()
                    )
            );

    public static final DeferredItem<Item> HOLLOW_PURPLE_SPAWN_EGG =
            REGISTRY.register(
                    "hollow_purple_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            LimitlessModEntities.HOLLOW_PURPLE,
                            -1,
                            -1,
                            new Item.Properties()
                    )
            );

    public static final DeferredItem<Item> DOMAIN_EXPANSION_SPAWN_EGG =
            REGISTRY.register(
                    "domain_expansion_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            LimitlessModEntities.DOMAIN_EXPANSION,
                            -1,
                            -1,
                            new Item.Properties()
                    )
            );

    /* =========================
       BLOCK ITEMS
       ========================= */

    // Domain Barrier item
    public static final DeferredItem<Item> DOMAIN_BARRIER =
            block(LimitlessModBlocks.DOMAIN_BARRIER);

    /* =========================
       HELPERS
       ========================= */
    private static DeferredItem<Item> block(DeferredHolder<Block, Block> block) {
        // Reuses the block's path as the item id, so limitless:domain_barrier names both.
        // block.get() sits inside the supplier because the block exists only once block
        // registration has run, and that happens before items. getId() works at once because a
        // holder knows its id from creation.
        return REGISTRY.register(
                block.getId().getPath(),
                () -> new BlockItem(block.get(), new Item.Properties())
        );
    }

    /* =========================
       GOJO GUIDE
       ========================= */
    public static final DeferredItem<Item> GOJO_GUIDE =
            REGISTRY.register(
                    "gojo_guide",
                    () -> new GojoGuideItem(new Item.Properties()
                            .stacksTo(1))
            );
}
