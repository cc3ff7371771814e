/*
 * Checks client screens and the HUD through one game booted once and shared by every test. No
 * method order is fixed, so each test puts back what it changes: it reactivates Gojo mode, resets
 * cooldowns, empties the hand, or returns the selection to technique 1. Before each test the
 * screen is closed and the mouse is centred. Helpers read the text and draw lists from the last
 * HUD or screen frame, and click a drawn string by finding its draw entry.
 */
package net.galvador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.galvador.client.GojoTechniqueWheelScreen;
import net.galvador.client.HandAnimationConfig;
import net.galvador.client.HandAnimatorScreen;
import net.galvador.client.LimitlessGuideScreen;
import net.galvador.init.LimitlessModItems;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Game;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client jobs as the stand-in frames them: HUD, technique wheel, guide and Hand Animator screens. */
class ClientTest {
    /**
     * Booted once and shared, so a test that changes mode, selection or items must put them back.
     */
    private static Game game;

    @BeforeAll
    static void boot() {
        game = Game.boot();
        // Unlike the render tests, no activation happens here; the HUD test switches Gojo mode on
        // itself.
        game.tick(2);
    }

    /** No screen left open by a failed test; the mouse rests at the centre (the wheel selects by hover). */
    @BeforeEach
    void closeScreen() {
        // Runs before every test so a screen left open by a failing test cannot catch the next
        // test's keys.
        game.client.setScreen(null);
        game.client.mouseMove(game.client.getWindow().getGuiScaledWidth() / 2.0, game.client.getWindow().getGuiScaledHeight() / 2.0);
    }

    private static List<String> hud() {
        // Reads the strings drawn in the most recent HUD frame only, not an accumulated log.
        return game.client.lastHud().texts();
    }

    /** Clicks the centre of the first string drawn on the open screen that equals text. */
    private static void click(String text) {
        // Takes the first text draw whose string matches exactly; if there is none, the
        // AssertionError lists every text on the screen.
        GuiGraphics.Drawn d = game.client.lastScreen().drawn().stream()
                .filter(x -> x.kind().equals("text") && x.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no \"" + text + "\" on " + game.client.lastScreen().texts()));
        // The click lands two units right and two down from the string's drawn position, and the
        // test fails, naming the text, when click returns false.
        assertTrue(game.client.click(d.x() + 2, d.y() + 2), text);
        // One tick lets the screen change that the click triggered take effect.
        game.tick(1);
    }

    /** Across the view, where the last frame drew each first-person arm. */
    private static List<Float> drawnHandsX() {
        // Gives the x of each first-person arm drawn in the last frame.
        return game.client.drawnHands().stream().map(hand -> hand.position().x).toList();
    }

    @Test
    void hudShowsEnergyFlightAbilityAndTechniqueAndLapseBlueCooldownOnlyInGojoMode() {
        // Switched on here because boot leaves the mode as it is; reset then one switch selects
        // Lapse Blue.
        game.command("/gojo activate");
        game.press("reset_ability");
        game.press("switch_ability");
        game.tick(2);
        List<String> hud = hud();
        assertTrue(hud.containsAll(List.of("CE", "RCT", "Output: 100%", "Zone: 0:00", "Ability", "Lapse Blue", "Cost: 5% CE")), hud.toString());
        assertTrue(hud.stream().anyMatch(s -> s.startsWith("Black Flash: ")), hud.toString());
        assertTrue(hud.contains(GojoTechniqueWheelScreen.getSelectedTechnique()), hud.toString());
        // Exactly 20 draws use the wing texture.
        assertEquals(20, game.client.lastHud().drawn().stream().filter(d -> d.text().equals("limitless:textures/screens/wing.png")).count());

        game.key("use_ability", true);
        game.tick(3);
        game.key("use_ability", false);
        game.tick(3);
        // The pattern matches a cooldown such as "Lapse Blue 10s" or "Lapse Blue 9.5s", whole
        // seconds with at most one decimal.
        assertTrue(hud().stream().anyMatch(s -> s.matches("Lapse Blue \\d+(\\.\\d)?s")), hud().toString());

        game.command("/gojo deactivate");
        game.tick(2);
        assertTrue(hud().isEmpty(), hud().toString());
        // Once Gojo mode is off, both the HUD's texts and its draw list are empty.
        assertTrue(game.client.lastHud().drawn().isEmpty(), game.client.lastHud().drawn().toString());
        // Mode and cooldowns are restored for the tests that follow.
        game.command("/gojo activate");
        game.command("/Limitless reset cooldown");
        game.tick(2);
    }

    @Test
    void techniqueWheelOpensOnCSelectsVeilWithKey4AndClosesOnRelease() {
        game.key("technique_menu", true);
        game.tick(1);
        assertTrue(game.client.screen instanceof GojoTechniqueWheelScreen);
        // The digit picks Veil while the wheel is open.
        game.key("4", true);
        game.key("4", false);
        game.tick(1);
        assertEquals("Veil", GojoTechniqueWheelScreen.getSelectedTechnique());
        assertTrue(game.client.lastScreen().texts().contains("Veil"), game.client.lastScreen().texts().toString());
        // The HUD shows the new choice while the wheel is still open.
        assertTrue(hud().contains("Veil"), hud().toString());
        game.key("technique_menu", false);
        game.tick(1);
        assertNull(game.client.screen);
        // Closing the wheel keeps the selection.
        assertTrue(hud().contains("Veil"), hud().toString());
    }

    @Test
    void guideOpensOnUseAndItsButtonsReachLapseBlueAndBack() {
        // The guide is placed in the main hand, and use opens its screen.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LimitlessModItems.GOJO_GUIDE.get()));
        game.tick(1);
        game.use();
        game.tick(1);
        assertTrue(game.client.screen instanceof LimitlessGuideScreen, String.valueOf(game.client.screen));
        assertTrue(game.client.lastScreen().texts().contains("Choose a Character"));
        click("SATORU GOJO");
        click("Techniques");
        click("Lapse Blue");
        List<String> article = game.client.lastScreen().texts();
        assertEquals("Lapse Blue", article.get(0));
        // The article's lines are joined with spaces so a phrase split across drawn lines still
        // matches.
        assertTrue(String.join(" ", article).contains("10-second cooldown"), article.toString());
        click("< Back");
        assertEquals("Techniques", game.client.lastScreen().texts().get(0));
        assertTrue(game.client.lastScreen().texts().contains("Lapse Blue"));
        // The screen is closed and the hand emptied so other tests start bare-handed.
        game.client.setScreen(null);
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void handAnimatorSliderEditsReversalRedResetRestoresAndCopyExportFillsClipboard() {
        // A snapshot of the transform, compared by value later to prove that Reset restores it.
        HandAnimationConfig.Transform initial = HandAnimationConfig.reversalRed();
        game.command("/Limitless handanimator");
        game.tick(1);
        assertTrue(game.client.screen instanceof HandAnimatorScreen, String.valueOf(game.client.screen));
        assertTrue(HandAnimationConfig.previewActive());
        // The live preview: the Reversal Red hand is drawn where the transform puts it.
        assertEquals(List.of(initial.x()), drawnHandsX());
        GuiGraphics.Drawn x = game.client.lastScreen().drawn().stream()
                .filter(d -> d.kind().equals("text") && d.text().startsWith("X: ")).findFirst().orElseThrow();
        // The click lands 60 units left of the "X: " label, on the X slider, and changes x but
        // leaves y alone.
        game.client.click(x.x() - 60, x.y() + 2);
        game.tick(1);
        assertNotEquals(initial.x(), HandAnimationConfig.reversalRed().x());
        assertEquals(initial.y(), HandAnimationConfig.reversalRed().y());
        assertEquals(List.of(HandAnimationConfig.reversalRed().x()), drawnHandsX(), "the drawn hand follows the X slider");
        click("Reset");
        assertEquals(initial, HandAnimationConfig.reversalRed());
        click("Copy Export");
        assertEquals(HandAnimationConfig.exportReversalRed(), game.client.keyboardHandler.getClipboard());
        // The export text begins with the default x of 0.692.
        assertTrue(game.client.keyboardHandler.getClipboard().startsWith("reversal_red_hand { x=0.692"));
        click("Done");
        assertNull(game.client.screen);
        // Done closes the screen and turns the live preview off.
        assertFalse(HandAnimationConfig.previewActive());
    }

    @Test
    void wheelHoverPicksTheSliceUnderTheMouseAndTheCentreKeepsIt() {
        int cx = game.client.getWindow().getGuiScaledWidth() / 2, cy = game.client.getWindow().getGuiScaledHeight() / 2;
        game.key("technique_menu", true);
        game.tick(1);
        // 130 units straight up from the centre is the Simple Domain slice.
        game.client.mouseMove(cx, cy - 130);
        game.tick(1);
        assertEquals("Simple Domain", GojoTechniqueWheelScreen.getSelectedTechnique());
        // Up and to the left is the Divergent Fist slice.
        game.client.mouseMove(cx - 60, cy - 110);
        game.tick(1);
        assertEquals("Divergent Fist", GojoTechniqueWheelScreen.getSelectedTechnique());
        // (40, 40) lies about 56.6 units from the centre, in the zone that keeps the last slice,
        // so the selection stays Divergent Fist.
        game.client.mouseMove(cx + 40, cy + 40);
        game.tick(1);
        assertEquals("Divergent Fist", GojoTechniqueWheelScreen.getSelectedTechnique());
        game.key("technique_menu", false);
        game.tick(1);
    }

    @Test
    void maximumOutputDoublesShownOutputAndCostAndInfinityTakesTwenty() {
        game.press("reset_ability");
        game.key("technique_menu", true);
        game.tick(1);
        // Technique 5 is Maximum Output, which doubles the output shown to 200%.
        game.key("5", true);
        game.key("5", false);
        game.key("technique_menu", false);
        game.tick(1);
        game.press("switch_ability");
        game.tick(1);
        // The Lapse Blue cost doubles with it, from 5% to 10% CE.
        assertTrue(hud().containsAll(List.of("Maximum Output", "Output: 200%", "Lapse Blue", "Cost: 10% CE")), hud().toString());
        game.press("reset_ability");
        // After reset, using the ability starts Infinity, and output drops from 200% to 180%.
        game.press("use_ability");
        game.tick(2);
        assertTrue(hud().containsAll(List.of("Output: 180%", "Infinity", "Cost: 1%/s")), hud().toString());
        // The second press stops Infinity; technique 1 then brings output back to 100%.
        game.press("use_ability");
        game.key("technique_menu", true);
        game.tick(1);
        game.key("1", true);
        game.key("1", false);
        game.key("technique_menu", false);
        game.tick(2);
        assertTrue(hud().contains("Output: 100%"), hud().toString());
    }
}
