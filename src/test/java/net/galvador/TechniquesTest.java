/*
 * Drives the technique wheel and each technique it offers through keys, mouse clicks, scrolls,
 * ticks and attacks, then reads server state through the static queries of
 * `GojoEnergyServerHandler`, `GojoCooldownServerHandler` and `InfinityServerHandler`. The wheel is
 * opened, used and closed by `pick`, and most tests then press `use_technique` for the selected
 * slot. The checks cover costs, cooldowns, toggles and how techniques end one another, using CE
 * read from persistent data through `ce`.
 */
package net.galvador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.galvador.client.GojoTechniqueWheelScreen;
import net.galvador.network.GojoCooldownServerHandler;
import net.galvador.network.GojoEnergyServerHandler;
import net.galvador.network.InfinityServerHandler;
import net.minecraft.client.main.Game;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** Jobs 17-24: the technique wheel and the techniques V uses, through keys, scrolls, ticks and attacks. */
class TechniquesTest {

    /** Opens the wheel with C, picks a technique with its digit, releases C. */
    private static void pick(Game game, int technique) {
        // `technique` is the zero-based wheel index and the digit key is index + 1. For example,
        // `pick(game, 2)` presses "3" and selects Falling Blossom Emotion. The screen check after
        // one tick makes sure the digit reaches the wheel.
        game.key("technique_menu", true);
        game.tick(1);
        assertInstanceOf(GojoTechniqueWheelScreen.class, game.client.screen);
        game.key(String.valueOf(technique + 1), true);
        game.key(String.valueOf(technique + 1), false);
        game.key("technique_menu", false);
        game.tick(1);
    }

    /**
     * Reads 0 when the key has not been stored yet.
     */
    private static float ce(ServerPlayer player) {
        return player.getPersistentData().getFloat("limitless_cursed_energy");
    }

    @Test
    void wheelOpensOnCPicksByDigitClosesOnReleaseAndHudShowsTheChoice() {
        Game game = Game.boot();
        pick(game, 2);
        assertNull(game.client.screen);
        assertEquals(2, GojoTechniqueWheelScreen.getSelectedTechniqueIndex());
        assertTrue(game.client.lastHud().texts().contains("Falling Blossom Emotion"), game.client.lastHud().texts().toString());

        // The mouse picks the slice under it, with Shift held through the wheel.
        game.key("shift", true);
        game.key("technique_menu", true);
        game.tick(1);
        // The click has to land on the slice for index 1. Shift stays held while the wheel is
        // open.
        game.client.click(427 + 130, 240);
        game.tick(1);
        assertEquals(1, GojoTechniqueWheelScreen.getSelectedTechniqueIndex());
        game.key("technique_menu", false);
        game.tick(2);
        // Two ticks after the wheel closes, Shift, which was never released, must still register
        // as sneaking.
        assertTrue(game.player().isShiftKeyDown(), "still sneaking once the wheel gives the keys back");
        // Reopened, the cursor starts in the centre: it does not re-pick the old slice over a digit.
        game.key("technique_menu", true);
        game.tick(1);
        // "5" picks index 4. Getting 4 rather than 1 shows the old mouse slice did not override
        // the digit.
        game.press("5");
        game.key("technique_menu", false);
        game.tick(1);
        assertEquals(4, GojoTechniqueWheelScreen.getSelectedTechniqueIndex());
        game.key("shift", false);
    }

    @Test
    void simpleDomainTakesFiveCeStartsCooldownAndRefusesASecondPress() {
        Game game = Game.boot();
        pick(game, 0);
        game.messages();
        game.press("use_technique");
        // 100 minus the cost of 5 gives 95. The small tolerance covers regeneration.
        assertEquals(95F, ce(game.player()), 0.2F);
        assertTrue(GojoEnergyServerHandler.isSimpleDomainActive(game.player()));
        assertTrue(GojoCooldownServerHandler.simpleDomainRemainingTicks(game.player()) > 0);
        assertTrue(game.messages().toString().contains("[action bar] Simple Domain"));

        game.tick(5);
        float before = ce(game.player());
        game.press("use_technique");
        assertTrue(game.messages().toString().contains("Simple Domain cooldown"));
        // The check is `>=` rather than equality because regeneration can raise CE between the
        // reading and the refused press.
        assertTrue(ce(game.player()) >= before, "a refused press takes no CE");
    }

    @Test
    void heldRctHealsAHurtPlayerAndSpendsRct() {
        Game game = Game.boot();
        ServerPlayer player = game.player();
        player.setHealth(60F);
        pick(game, 1);
        game.key("use_technique", true);
        game.tick(20);
        game.key("use_technique", false);
        game.tick(1);
        // 60 + 4 × 2 = 68, that is one heal of 2 for every five ticks held.
        assertEquals(68F, player.getHealth(), 0.01F, "four heals of 2 in 20 ticks");
        assertTrue(player.getPersistentData().getFloat("limitless_reversed_cursed_technique") < 85F);
        game.tick(10);
        assertEquals(68F, player.getHealth(), 0.01F, "released: no more healing");
    }

    @Test
    void shiftRctBurnsOutOnlyARunningCooldown() {
        Game game = Game.boot();
        ServerPlayer player = game.player();
        pick(game, 1);
        // Resetting and switching once selects Lapse Blue, and RCT stays selected on the wheel.
        game.press("reset_ability");
        game.press("switch_ability");
        game.messages();

        game.key("shift", true);
        // With no cooldown running, a Shift press is refused with a message instead of burning
        // anything.
        game.press("use_technique");
        game.key("shift", false);
        assertTrue(game.messages().toString().contains("No cooldown to burn out"));

        game.press("use_ability");
        game.tick(1);
        int start = GojoCooldownServerHandler.lapseBlueRemainingTicks(player);
        assertTrue(start > 150, "Lapse Blue cooldown runs: " + start);
        game.key("shift", true);
        game.key("use_technique", true);
        game.tick(21);
        game.key("use_technique", false);
        game.key("shift", false);
        game.tick(1);
        assertTrue(game.messages().toString().contains("Burnout Technique"));
        // 22 ticks passed from the reading to the check. For a start of 200 the remaining cooldown
        // must be at most 200 − 22 − 40 = 138.
        assertTrue(GojoCooldownServerHandler.lapseBlueRemainingTicks(player) <= start - 22 - 40,
                "burnout cut 40 ticks: " + GojoCooldownServerHandler.lapseBlueRemainingTicks(player));
    }

    @Test
    void fallingBlossomEmotionTogglesOnAndOffAndItsCooldownBlocksARestart() {
        Game game = Game.boot();
        ServerPlayer player = game.player();
        pick(game, 2);
        game.messages();
        game.press("use_technique");
        game.tick(1);
        assertTrue(player.getPersistentData().getBoolean("limitless_falling_blossom_emotion_active"));
        // Switching it on costs 10 CE, from 100 to 90, and lowers the output to 85%.
        assertEquals(90F, ce(player), 0.2F);
        assertEquals(85, GojoEnergyServerHandler.currentOutputPercent(player, false));
        game.press("use_technique");
        game.tick(1);
        assertFalse(player.getPersistentData().getBoolean("limitless_falling_blossom_emotion_active"));
        String said = game.messages().toString();
        assertTrue(said.contains("Falling Blossom Emotion ON") && said.contains("Falling Blossom Emotion OFF"), said);

        // The third press, right after switching it off, is blocked by the cooldown, so the
        // technique stays off.
        game.press("use_technique");
        game.tick(1);
        assertFalse(player.getPersistentData().getBoolean("limitless_falling_blossom_emotion_active"));
        assertTrue(game.messages().toString().contains("Falling Blossom Emotion cooldown"));
    }

    @Test
    void veilScrolledToFifteenFormsTakesFifteenCeAndKeepsAnOutsideZombieOut() {
        Game game = Game.boot();
        ServerPlayer player = game.player();
        // The zombie starts 24 blocks out along x, outside the 15-block veil about to be sized.
        Zombie zombie = game.spawn("minecraft:zombie", 24.5, 64, 0.5);
        pick(game, 3);
        game.messages();
        game.key("use_technique", true);
        game.tick(1);
        for (int i = 0; i < 5; i++) {
            game.scroll(1);
        }
        game.key("use_technique", false);
        game.tick(1);
        assertTrue(game.messages().toString().contains("Veil: 15 blocks"));
        // 100 − 15 = 85, so the cost equals the chosen size in blocks.
        assertEquals(85F, ce(player), 0.3F);

        double closest = Double.MAX_VALUE;
        // For 160 ticks this tracks the zombie's closest horizontal distance to (0.5, 0.5). The
        // zombie must reach the wall, under 17 blocks, but never get past it, staying at 15 or
        // more.
        for (int i = 0; i < 160; i++) {
            game.tick(1);
            closest = Math.min(closest, Math.hypot(zombie.getX() - 0.5, zombie.getZ() - 0.5));
        }
        assertTrue(closest >= 15.0, "zombie got inside the veil: " + closest);
        assertTrue(closest < 17.0, "zombie should have walked up to the veil wall: " + closest);
    }

    @Test
    void veilScrolledBelowTenIsCancelledAndCostsNothing() {
        Game game = Game.boot();
        pick(game, 3);
        game.key("use_technique", true);
        game.tick(1);
        game.scroll(-1);
        game.key("use_technique", false);
        game.tick(1);
        // The scroll made while sizing goes to the veil, so the hotbar stays on slot 0. The scroll
        // after release moves it to slot 1.
        assertEquals(0, game.player().getInventory().selected, "the sizing scroll leaves the hotbar slot");
        game.scroll(-1);
        assertEquals(1, game.player().getInventory().selected, "an unsized scroll steps it");
        String said = game.messages().toString();
        assertTrue(said.contains("Veil cancelled"), said);
        assertFalse(said.contains("blocks"), said);
        // Cancelling leaves CE at the full 100 and starts no veil cooldown.
        assertEquals(100F, ce(game.player()), 0.01F);
        assertEquals(0, GojoCooldownServerHandler.veilRemainingTicks(game.player()));
    }

    @Test
    void maximumOutputDoublesTheLapseBlueCost() {
        Game game = Game.boot();
        pick(game, 4);
        game.press("reset_ability");
        game.press("switch_ability");
        game.key("use_ability", true);
        game.tick(1);
        // Lapse Blue costs 10 CE under Maximum Output (100 → 90), twice its usual cost.
        assertEquals(90F, ce(game.player()), 0.2F);
        game.key("use_ability", false);
        game.tick(1);
    }

    @Test
    void domainAmplificationAndDivergentFistEndEachOther() {
        Game game = Game.boot();
        ServerPlayer player = game.player();
        pick(game, 5);
        game.press("use_technique");
        assertTrue(GojoEnergyServerHandler.isDomainAmplificationActive(player));
        pick(game, 6);
        game.press("use_technique");
        assertTrue(GojoEnergyServerHandler.isDivergentFistActive(player));
        // Starting Divergent Fist ends Domain Amplification and starts its cooldown.
        assertFalse(GojoEnergyServerHandler.isDomainAmplificationActive(player));
        assertTrue(GojoCooldownServerHandler.domainAmplificationRemainingTicks(player) > 0);
    }

    @Test
    void divergentFistDoublesABareHandHit() {
        Game game = Game.boot();
        // Setting the Black Flash chance to 0 keeps every hit at its normal damage, so the two
        // hits can be compared.
        game.command("/Limitless debug blackflashchance set 0");
        Zombie zombie = game.spawn("minecraft:zombie", 2.5, 64, 0.5);
        game.press("2");
        game.attack(zombie);
        float plain = 20F - zombie.getHealth();
        // Waiting 20 ticks lets the zombie's hurt cooldown and the player's attack strength
        // recover, so the second hit is not reduced.
        game.tick(20);
        pick(game, 6);
        game.press("use_technique");
        float before = zombie.getHealth();
        game.attack(zombie);
        // A plain hit of 1 becomes 1 × 2 × 0.95 = 1.9.
        assertEquals(plain * 2F * 0.95F, before - zombie.getHealth(), 0.001F, "doubled, then 95% output");
    }

    @Test
    void domainAmplificationBreaksThroughInfinityOnTheFifthAttack() {
        Game game = Game.boot();
        game.command("/Limitless debug blackflashchance set 0");
        ServerPlayer bob = game.join("Bob");
        // The key event is sent as Bob, which turns on Infinity for Bob only. The next check shows
        // the player's own Infinity stays off.
        Main.run(game, game.player(), "as Bob key use_ability press", System.out); // Infinity is selected
        assertTrue(InfinityServerHandler.isActive(bob));
        assertFalse(InfinityServerHandler.isActive(game.player()), "the key went as Bob, its release too");
        pick(game, 5);
        game.press("use_technique");
        game.messages();
        // Four hits, one tick apart, leave Bob at his full Gojo health of 80 while the combo count
        // climbs to 4.
        for (int i = 0; i < 4; i++) {
            game.attack(bob);
            game.tick(1);
        }
        assertEquals(80F, bob.getHealth(), "Infinity stops the first four hits");
        assertTrue(game.messages().toString().contains("Combo: 4"));
        game.attack(bob);
        assertTrue(game.messages().toString().contains("Combo: 5"));
        // The fifth hit takes the combo to 5 and gets through Infinity.
        assertTrue(bob.getHealth() < 80F, "at combo 5 the hit breaks through");
    }
}
