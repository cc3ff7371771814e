/*
 * Gives each server player one guide on first login and lists the guide in the limitless:limitless
 * tab. A boolean in the player's persistent data records the grant and is carried across respawn
 * clones.
 */
package net.galvador.item;

import net.galvador.init.LimitlessModItems;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "limitless")
public final class GojoGuideCreativeTabHandler {
    private static final ResourceKey<CreativeModeTab> EXISTING_LIMITLESS_TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                    ResourceLocation.fromNamespaceAndPath("limitless", "limitless"));

    private static final String RECEIVED_GUIDE_KEY = "limitless_received_guide";

    private GojoGuideCreativeTabHandler() {
    }

    /** A mod-bus event, so LimitlessMod adds this listener to the mod bus. */
    public static void addGuideToLimitlessTab(BuildCreativeModeTabContentsEvent event) {
        // Identity comparison works because ResourceKey.create returns an interned key for the
        // same registry and id.
        if (event.getTabKey() == EXISTING_LIMITLESS_TAB) {
            event.accept(LimitlessModItems.GOJO_GUIDE.get());
        }
    }

    @SubscribeEvent
    public static void giveGuideOnFirstLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.getPersistentData().getBoolean(RECEIVED_GUIDE_KEY)) return;

        ItemStack guide = new ItemStack(LimitlessModItems.GOJO_GUIDE.get());
        // Nothing is added if an equal guide is already held. When the inventory is full, add
        // returns false and the stack is dropped.
        if (!player.getInventory().contains(guide) && !player.getInventory().add(guide)) {
            player.drop(guide, false);
        }
        // Set on every branch, so a dropped or already-held guide still counts as given.
        player.getPersistentData().putBoolean(RECEIVED_GUIDE_KEY, true);
    }

    @SubscribeEvent
    public static void preserveGuideGrantOnClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The respawned player starts with fresh persistent data, so without this copy the next
        // login would grant another guide.
        if (event.getOriginal().getPersistentData().getBoolean(RECEIVED_GUIDE_KEY)) {
            player.getPersistentData().putBoolean(RECEIVED_GUIDE_KEY, true);
        }
    }
}
