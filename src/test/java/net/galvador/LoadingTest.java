/*
 * Boots the game the way the mod loader would and checks what loading leaves behind. That covers
 * registry entries, with a renderer for each entity type, network payload ids, key mappings and
 * command roots. It also checks the creative tabs: the mod's tab holds the guide, and no tab lists
 * the four technique eggs. The last test follows one player through logout, login, death and
 * respawn to show the guide is handed out only on the first login.
 */
package net.galvador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.galvador.init.LimitlessModEntities;
import net.galvador.init.LimitlessModItems;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Game;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** Issue 2, jobs 1-3: the mod loads as NeoForge would, fills its creative tab and gives the guide once. */
class LoadingTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("limitless", path);
    }

    /**
     * Adds up stack counts across every inventory slot. Two guides count as 2 whether they are
     * stacked together or in separate slots, so an expected 1 catches both kinds of duplicate.
     */
    private static int guides(ServerPlayer player) {
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(LimitlessModItems.GOJO_GUIDE.get())) {
                count += stack.getCount();
            }
        }
        return count;
    }

    @Test
    void registriesPayloadsKeysRenderersAndCommandsAreRegistered() {
        Game game = Game.boot();
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("domain_barrier")));
        for (String item : List.of("gojo_guide", "domain_barrier", "lapse_blue_spawn_egg", "reversal_red_spawn_egg",
                "hollow_purple_spawn_egg", "domain_expansion_spawn_egg")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        }
        for (String entity : List.of("lapse_blue", "reversal_red", "hollow_purple", "domain_expansion")) {
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id(entity)), entity);
            // The entity id is resolved to its type and then looked up in the renderer provider
            // map. Null means no renderer was registered for that type.
            assertNotNull(EntityRenderers.providers().get(BuiltInRegistries.ENTITY_TYPE.get(id(entity))), entity + " renderer");
        }
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(id("zone")));
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(id("infinity")));
        for (String payload : List.of("gojo_ability", "gojo_technique_use", "lapse_blue_block_debris", "gojo_energy_sync",
                "gojo_cooldown_sync", "six_eyes_target_sync", "domain_clash_sync", "domain_clash_damage_sync",
                "hand_animator_open", "chant_panel", "veil_sync", "short_domain_afterimage", "flight_energy_sync",
                "technique_screen_shake", "black_flash_burst", "gojo_player_visual_state")) {
            assertNotNull(NetworkRegistry.get(id(payload)), payload);
        }
        for (String key : List.of("switch_ability", "use_ability", "use_technique", "reset_ability", "technique_menu")) {
            assertNotNull(KeyMapping.byName(key), key);
        }
        // `containsAll` compares strings exactly, so the roots are case-sensitive: `Limitless` and
        // `Chant` are capitalised and `gojo` is not.
        assertTrue(game.commands.getDispatcher().rootLiterals().containsAll(List.of("gojo", "Limitless", "Chant")));
    }

    @Test
    void limitlessTabHoldsTheGuideAndNoTabShowsTheTechniqueEggs() {
        Game.boot();
        CreativeModeTab limitless = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("limitless"));
        assertNotNull(limitless, "tab limitless:limitless");
        assertTrue(limitless.getDisplayItems().stream().anyMatch(s -> s.is(LimitlessModItems.GOJO_GUIDE.get())));
        List<Item> eggs = List.of(LimitlessModItems.LAPSE_BLUE_SPAWN_EGG.get(), LimitlessModItems.REVERSAL_RED_SPAWN_EGG.get(),
                LimitlessModItems.HOLLOW_PURPLE_SPAWN_EGG.get(), LimitlessModItems.DOMAIN_EXPANSION_SPAWN_EGG.get());
        int tabs = 0;
        // Goes through every registered tab, the mod's own included, and asserts that none of them
        // contains any of the four eggs.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tabs++;
            for (Item egg : eggs) {
                assertFalse(tab.contains(new ItemStack(egg)), egg + " in " + tab);
            }
        }
        // At least two tabs must have been checked, so the egg check covered more than the mod's
        // own tab.
        assertTrue(tabs >= 2, "Spawn Eggs and limitless tabs");
    }

    @Test
    void firstLoginGivesOneGuideAndNeitherARespawnNorALaterLoginGivesAnother() {
        Game game = Game.boot();
        // The boot logs the player in for the first time, which must put exactly one guide in the
        // inventory.
        assertEquals(1, guides(game.player()));

        // The guide is gone, then the player comes back: the saved flag keeps it from returning.
        game.player().getInventory().clearContent();
        game.server.logout(game.player());
        // Logging in again under the same name builds a new player. The guide must not come back
        // even though the inventory was emptied.
        game.server.login(Game.PLAYER_NAME, 2, game.client::connect);
        assertEquals(0, guides(game.player()));

        // Death: the respawned player gets no guide, and the flag survives the Clone into the next login.
        game.player().kill();
        game.server.respawn(game.player());
        // One tick after the respawn lets any per-tick handling on the new player run before the
        // inventory is counted.
        game.tick(1);
        assertEquals(0, guides(game.player()));
        game.server.logout(game.player());
        game.server.login(Game.PLAYER_NAME, 2, game.client::connect);
        assertEquals(0, guides(game.player()));
    }
}
