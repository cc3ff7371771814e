/*
 * Runs the /gojo, /Limitless and /Chant commands through the same command path the console uses,
 * and reads their return values and messages. Each test boots a fresh game, presses reset_ability
 * and drains messages, so said() returns only what the test itself caused. A return of 1, or an
 * entity count, means success; 0 means failure with an error message.
 */
package net.galvador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.galvador.client.ChantPanelClientState;
import net.galvador.client.DomainClashClientState;
import net.galvador.client.GojoEnergyClientState;
import net.galvador.client.HandAnimatorScreen;
import net.galvador.init.LimitlessModItems;
import net.galvador.network.DomainClashServerHandler;
import net.galvador.network.GojoCooldownServerHandler;
import net.galvador.network.GojoEnergyServerHandler;
import net.minecraft.client.main.Game;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 6, jobs 4-9: /gojo, /Limitless and /Chant typed as the console does, with their messages read back. */
class CommandsTest {
    /**
     * Replaced before every test, so no test sees another's state.
     */
    private Game game;

    @BeforeEach
    void boot() {
        game = Game.boot();
        game.press("reset_ability");
        game.tick(1);
        // Drains the messages from boot so the first said() reads only this test's output.
        game.messages();
    }

    /** The chat and action-bar texts since the last call. */
    private String said() {
        // Draining as well as reading, so two calls in a row return disjoint messages.
        return game.messages().toString();
    }

    @Test
    void gojoDeactivateTwiceThenActivateAndBookWithAFullInventoryDropsIt() {
        assertEquals(1, game.command("/gojo deactivate"));
        // A second deactivate fails with 0 but still reports why.
        assertEquals(0, game.command("/gojo deactivate"));
        String said = said();
        assertTrue(said.contains("Gojo deactivated.") && said.contains("Gojo is already deactivated."), said);
        assertFalse(GojoEnergyServerHandler.isGojoActive(game.player()));
        assertEquals(1, game.command("/gojo activate"));
        assertTrue(said().contains("Gojo activated."));
        assertTrue(GojoEnergyServerHandler.isGojoActive(game.player()));

        ServerPlayer player = game.player();
        // Gives books until getFreeSlot is negative, which means no slot is free.
        while (player.getInventory().getFreeSlot() >= 0) {
            game.command("/gojo book");
        }
        // Drains the messages from the loop.
        said();
        // With a full inventory the command still succeeds and drops the book instead, so exactly
        // one guide item lies within 4 blocks.
        assertEquals(1, game.command("/gojo book"));
        assertTrue(said().contains("You received the Limitless Guide."));
        List<ItemEntity> dropped = player.serverLevel().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(4),
                e -> e.getItem().is(LimitlessModItems.GOJO_GUIDE.get()));
        assertEquals(1, dropped.size());
    }

    @Test
    void resetCommandsRestoreCooldownRctAndCeAndNeedPermissionTwo() {
        // Reversal Red from the keys: 10% CE, 10% RCT and its cooldown.
        game.press("switch_ability");
        // Reset and two switches select Reversal Red.
        game.press("switch_ability");
        game.key("use_ability", true);
        game.tick(3);
        game.key("use_ability", false);
        game.tick(1);
        ServerPlayer player = game.player();
        assertTrue(GojoCooldownServerHandler.reversalRedRemainingTicks(player) > 0);
        // Both resources fall below 95 after one cast.
        assertTrue(GojoEnergyClientState.cursedEnergy() < 95F && GojoEnergyClientState.reversedCursedTechnique() < 95F);

        // A login at permission level 0 cannot see the command at all, so it is reported as
        // unknown.
        ServerPlayer low = game.server.login("Low", 0);
        assertEquals(0, game.command(low, "/Limitless reset cooldown"));
        assertTrue(low.drainMessages().toString().contains("Unknown or incomplete command"));

        assertEquals(1, game.command("/Limitless reset cooldown"));
        assertEquals(0, GojoCooldownServerHandler.reversalRedRemainingTicks(player));
        assertEquals(1, game.command("/Limitless reset rct"));
        assertEquals(100F, GojoEnergyClientState.reversedCursedTechnique());
        // Each reset restores only its own resource, so CE is still below 95 after the RCT reset.
        assertTrue(GojoEnergyClientState.cursedEnergy() < 95F);
        assertEquals(1, game.command("/Limitless reset ce"));
        assertEquals(100F, GojoEnergyClientState.cursedEnergy());
        String said = said();
        assertTrue(said.contains("Reset cooldowns") && said.contains("Reset RCT") && said.contains("Reset CE"), said);
    }

    @Test
    void handAnimatorOpensItsScreenOnTheClient() {
        assertEquals(1, game.command("/Limitless handanimator"));
        // The command opens the screen on the client with no tick in between.
        assertInstanceOf(HandAnimatorScreen.class, game.client.screen);
        game.client.setScreen(null);
    }

    @Test
    void debugDomainEnrolsThePlayerSelectedEntitiesOrNamedOnesAndReportsMisses() {
        // With no argument only the running player is enrolled, so the count is 1.
        assertEquals(1, game.command("/Limitless debug domain"));
        assertTrue(said().contains("Debug domain popup started for 1 living entities"));
        assertTrue(DomainClashServerHandler.isWaitingParticipant(game.player()));
        assertEquals(List.of(Game.PLAYER_NAME), DomainClashClientState.panels().stream().map(p -> p.name()).toList());

        Zombie zombie = game.spawn("minecraft:zombie", 4.5, 64, 0.5);
        // @e matches both the player and the zombie, so the count is 2.
        assertEquals(2, game.command("/Limitless debug domain @e"));
        assertTrue(DomainClashServerHandler.isWaitingParticipant(zombie));
        assertEquals(2, DomainClashClientState.panels().size());

        IronGolem golem = game.spawn("minecraft:iron_golem", -4.5, 64, 0.5);
        // The names are separated by commas, and the one with a space is quoted; both are found.
        assertEquals(2, game.command("/Limitless debug domain Zombie, \"Iron Golem\""));
        assertTrue(DomainClashServerHandler.isWaitingParticipant(golem));
        said();

        // The unquoted "Nobody, Here" returns 0, and the message repeats it as written.
        assertEquals(0, game.command("/Limitless debug domain Nobody, Here"));
        // Naming Zombie again now returns 0, with a different message from the named miss above.
        assertEquals(0, game.command("/Limitless debug domain Zombie"));
        String said = said();
        assertTrue(said.contains("No living entity named Nobody, Here"), said);
        assertTrue(said.contains("No entity was found"), said);
    }

    @Test
    void blackFlashChanceSetGetBoundsAndConsoleFinal() {
        assertEquals(1, game.command("/Limitless debug blackflashchance set 25"));
        // Reads the base chance back to four decimals.
        assertEquals(1, game.command("/Limitless debug blackflashchance entity get"));
        assertTrue(said().contains(Game.PLAYER_NAME + " Black Flash: base 25.0000%"));

        // 150 is over the argument's upper bound of 100, so the command is rejected before it
        // runs.
        assertEquals(0, game.command("/Limitless debug blackflashchance set 150"));
        String said = said();
        assertTrue(said.contains("Double must not be more than 100.0, found 150.0"), said);
        game.command("/Limitless debug blackflashchance entity get");
        assertTrue(said().contains("base 25.0000%"), "the rejected value changed nothing");

        // A console source has no player, so "get final" fails with 0 and a clear message rather
        // than an unexpected error.
        CommandSourceStack console = CommandSourceStack.forConsole(game.server);
        assertEquals(0, game.commands.performPrefixedCommand(console, "/Limitless debug blackflashchance get final"));
        String consoleSaid = console.getMessages().stream().map(Component::getString).toList().toString();
        assertTrue(consoleSaid.contains("player is required"), consoleSaid);
        assertFalse(consoleSaid.contains("unexpected error"), consoleSaid);
    }

    @Test
    void chantShowsItsPanelToPlayersWithin48BlocksAndChantOnTheActionBar() {
        ServerPlayer bob = game.join("Bob");
        // 30 blocks from the main player, inside the 48-block range.
        game.command("/tp Bob 30.5 64 0.5");
        assertEquals(1, game.command(bob, "/Chant Nine Ropes"));
        // The chanting player also sees "Chant" on its action bar.
        assertTrue(bob.drainMessages().stream().anyMatch(m -> m.actionBar() && m.text().getString().equals("Chant")));
        assertTrue(ChantPanelClientState.active().stream().anyMatch(e -> e.text().equals("Nine Ropes")), "Dev is 30 blocks away");

        // At 60 blocks the main player is out of range and gets no panel.
        game.command("/tp Bob 60.5 64 0.5");
        game.command(bob, "/Chant Far Away");
        assertFalse(ChantPanelClientState.active().stream().anyMatch(e -> e.text().equals("Far Away")), "Dev is 60 blocks away");
    }
}
