/*
 * Drives one shared game session through tests run in a fixed order, each checking what the client
 * renders. The tests cover arm poses captured by a RenderPlayerEvent.Post listener, the vertex
 * counts of technique layers, the chant text drawn in the world, the full-screen overlay that
 * replaces the HUD, and one frame holding every ability entity. The game is booted once, with Gojo
 * mode on, and shared by every test, so whatever one test leaves behind carries into the next;
 * @Order fixes that sequence. Two helpers wrap the wheel's key sequence and measure one frame's
 * vertex count by difference.
 */
package net.galvador;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.galvador.client.GojoKeyMappings;
import net.galvador.client.VeilClientState;
import net.galvador.client.renderer.BlackFlashBurstShaders;
import net.galvador.client.renderer.HollowNukeShaders;
import net.galvador.entity.DomainExpansionEntity;
import net.galvador.entity.HollowPurpleEntity;
import net.galvador.entity.LapseBlueEntity;
import net.galvador.entity.ReversalRedEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Game;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** What the stand-in client draws in the world: player layers, chant panels, entities and effects, the Infinite Void overlay. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientRenderTest {
    /**
     * Created once in boot and never replaced, so each ordered test sees the state the one before
     * it left.
     */
    private static Game game;

    @BeforeAll
    static void boot() {
        game = Game.boot();
        // Gojo mode is switched on once for the whole class, and two ticks run before any test
        // renders.
        game.command("/gojo activate");
        game.tick(2);
    }

    /** Picks a technique on the wheel by its digit key (1-7), as a player does. */
    private static void selectTechnique(String digit) {
        // Centring the pointer first matters because the wheel also picks the slice under the
        // mouse, while the centre keeps the current choice; a pointer left elsewhere could
        // override the digit.
        game.client.mouseMove(game.client.getWindow().getGuiScaledWidth() / 2.0, game.client.getWindow().getGuiScaledHeight() / 2.0);
        game.key("technique_menu", true);
        // One tick with the menu key held opens the wheel before the digit is sent.
        game.tick(1);
        game.key(digit, true);
        game.key(digit, false);
        // Releasing the menu key closes the wheel, and the last tick lets the choice take effect.
        game.key("technique_menu", false);
        game.tick(1);
    }

    /** Vertices one frame emits. */
    private static long frameVertices() {
        // The counter is global and only ever grows, so the difference taken around a single
        // renderFrame counts just this frame, whatever earlier frames emitted.
        long before = BufferBuilder.totalVertices();
        game.client.renderFrame();
        return BufferBuilder.totalVertices() - before;
    }

    @Test
    @Order(0)
    void aSecondPlayerChargingRedIsDrawnInDevsFrameInRedsPoseWithTheSleevesFollowing() {
        // Maps each player's scoreboard name to right-arm x, right-arm z and right-sleeve z,
        // overwritten on every render of that player, so it holds the latest frame's pose.
        Map<String, float[]> arms = new HashMap<>();
        NeoForge.EVENT_BUS.addListener((RenderPlayerEvent.Post event) -> {
            PlayerModel<?> model = event.getRenderer().getModel();
            arms.put(event.getEntity().getScoreboardName(), new float[] {model.rightArm.x, model.rightArm.z, model.rightSleeve.z});
        });
        // Dev's own first-person Blue poses the one player model first; Bob's plain pose must not keep it.
        for (String line : List.of("key reset_ability", "key switch_ability", "key use_ability down", "tick 5", "key use_ability up", "tick 40",
                "join Bob", "/tp Bob 0.5 64 4.5", "key switch_ability", "tick 1")) {
            // Every script line runs as the main player unless it begins with "as", as it does
            // below for the second player's keys.
            Main.run(game, game.player(), line, System.out);
        }
        // A right-arm x of -5.0, with arm and sleeve z both zero, is the plain pose expected
        // before any charge.
        assertArrayEquals(new float[] {-5.0F, 0.0F, 0.0F}, arms.get("Bob"), "the plain pose");
        Main.run(game, game.player(), "as Bob key use_ability down", System.out);
        game.tick(1);
        // ReversalRedThirdPersonAnimation holds the right arm out in front, and the sleeve goes with it.
        assertArrayEquals(new float[] {-5.08F, -1.95F, -1.95F}, arms.get("Bob"));
        // Releasing and waiting 40 ticks ends the charge so it does not show up in the next
        // ordered test's frames.
        Main.run(game, game.player(), "as Bob key use_ability up", System.out);
        game.tick(40);
    }

    @Test
    @Order(1)
    void fallingBlossomEmotionAndDomainAmplificationDrawTheirLayersOnlyWhileOnAndVisible() {
        // The baseline with no technique on; every later count in this test is compared with it.
        long off = frameVertices();
        // use_technique toggles the chosen technique, so the press at 112 switches technique 3 off
        // again.
        selectTechnique("3");
        game.press("use_technique");
        game.tick(2);
        // Two 12 x 24 quad shells around the body.
        assertEquals(off + 2 * 12 * 24 * 4, frameVertices());
        game.command("/effect give Dev minecraft:invisibility");
        game.tick(2);
        // The technique is still on here, yet invisibility leaves the frame at the baseline.
        assertEquals(off, frameVertices());
        game.command("/effect clear Dev minecraft:invisibility");
        game.press("use_technique");
        game.tick(2);
        // With invisibility cleared, the count stays at the baseline only because the second press
        // has switched the technique off.
        assertEquals(off, frameVertices());

        selectTechnique("6");
        game.press("use_technique");
        game.tick(2);
        // Only a rise is checked, because the test fixes no vertex count for technique 6.
        assertTrue(frameVertices() > off);
        // The fist aura puts back the render state it changed.
        assertTrue(RenderSystem.isDepthMaskEnabled() && RenderSystem.isCullEnabled() && !RenderSystem.isBlendEnabled());
        game.press("use_technique");
        game.tick(2);
        assertEquals(off, frameVertices());
    }

    @Test
    @Order(2)
    void chantPanelDrawsItsTextInTheWorldFadingInAndIsGoneAfterItsLifetime() {
        // The panel is created by the command and shows up client-side after one tick.
        game.command("/Chant Nine Ropes");
        game.tick(1);
        List<Font.WorldText> texts = game.client.font.worldTexts();
        assertEquals(List.of("Nine Ropes"), texts.stream().map(Font.WorldText::text).toList());
        // The top byte of the ARGB colour is alpha, read unsigned with >>> 24; a value under 255
        // on the first tick means the text is still fading in.
        assertTrue(texts.get(0).color() >>> 24 < 255, texts.toString());
        game.tick(39);
        // After 40 ticks in total the text is fully opaque.
        assertEquals(255, game.client.font.worldTexts().get(0).color() >>> 24);
        game.tick(45);
        // By 85 ticks in total the panel has expired and no world text is left.
        assertTrue(game.client.font.worldTexts().isEmpty(), game.client.font.worldTexts().toString());
    }

    @Test
    @Order(3)
    void infiniteVoidOverlayReplacesTheHudWhileAllThreeEffectsAreAt254() throws InterruptedException {
        ServerPlayer player = game.player();
        for (Holder<MobEffect> effect : List.of(MobEffects.MOVEMENT_SLOWDOWN, MobEffects.WEAKNESS, MobEffects.DIG_SLOWDOWN)) {
            // Each effect is given for 200 ticks at amplifier 254, the level the overlay requires.
            player.addEffect(new MobEffectInstance(effect, 200, 254));
        }
        game.tick(2);
        // Every vanilla GUI layer is cancelled while the overlay is shown.
        assertEquals(Minecraft.VANILLA_GUI_LAYERS, game.client.cancelledGuiLayers());
        // A single fill covering the whole 854 x 480 screen in an opaque colour (alpha FF).
        assertTrue(game.client.lastHud().drawn().contains(new GuiGraphics.Drawn("fill", "", 0, 0, 854, 480, 0xFF01030A)), "opaque void background over the whole screen");
        // The equations fade in on the wall clock (0.45 s).
        Thread.sleep(600);
        game.tick(1);
        assertTrue(game.client.lastHud().texts().stream().anyMatch(t -> t.contains("=")), game.client.lastHud().texts().toString());
        // No font the overlay asked for was missing.
        assertTrue(game.client.font.missingFonts().isEmpty(), game.client.font.missingFonts().toString());

        // Removing just one of the three effects is enough to restore the HUD and drop the fill.
        player.removeEffect(MobEffects.WEAKNESS);
        game.tick(2);
        assertTrue(game.client.cancelledGuiLayers().isEmpty());
        assertTrue(game.client.lastHud().drawn().stream().noneMatch(d -> d.color() == 0xFF01030A));
        // The other two are removed so they do not carry into the next test.
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.DIG_SLOWDOWN);
    }

    /** Last: the domain, veil and orbs it leaves would change the other tests' frames. */
    @Test
    @Order(4)
    void frameWithEveryEntityAndEffectDrawsAndLoadsEveryResourceItNames() {
        // Clearing cooldowns lets Infinite Void be cast at once, whatever earlier tests used.
        game.command("/Limitless reset cooldown");
        // Infinite Void (ability 4, Shift+R steps back to it) opens a domain on press, after the 40-tick clash wait.
        game.press("reset_ability");
        game.key("shift", true);
        game.press("switch_ability");
        game.key("shift", false);
        game.press("use_ability");
        // 45 ticks is more than the 40-tick clash wait, so the domain is open before the
        // techniques that follow.
        game.tick(45);
        selectTechnique("4");
        // Technique 4 is held for two ticks and then released; the single active veil checked
        // below comes from this.
        game.key("use_technique", true);
        game.tick(2);
        game.key("use_technique", false);
        selectTechnique("1");
        game.press("use_technique");
        game.tick(2);
        // CE and RCT go back to full before the three abilities are cast.
        game.command("/Limitless reset ce");
        game.command("/Limitless reset rct");
        // Hollow Purple and Reversal Red launched, Lapse Blue held charging.
        for (int ability = 3; ability >= 1; ability--) {
            game.press("reset_ability");
            for (int i = 0; i < ability; i++) {
                game.press("switch_ability");
            }
            game.key("use_ability", true);
            game.tick(4);
            if (ability > 1) {
                game.key("use_ability", false);
                game.tick(1);
            }
        }
        // A chance of 100 makes the bare-hand hit on the zombie a certain Black Flash.
        game.command("/Limitless debug blackflashchance set 100");
        // A bare-hand hit (the login guide leaves the hand).
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.attack(game.spawn("minecraft:zombie", 0.5, 64, 2.5));
        assertEquals(1, VeilClientState.active().size());
        assertTrue(GojoKeyMappings.isSimpleDomainActive());

        // The bind count is recorded before the frame so the warp chain's single extra bind can be
        // counted.
        int binds = game.client.getMainRenderTarget().binds;
        game.client.renderFrame();
        Set<Class<?>> drawn = game.client.renderedEntities().stream().map(Object::getClass).collect(Collectors.toSet());
        assertTrue(drawn.containsAll(Set.of(LapseBlueEntity.class, ReversalRedEntity.class, HollowPurpleEntity.class, DomainExpansionEntity.class)), drawn.toString());
        assertEquals(binds + 1, game.client.getMainRenderTarget().binds, "the Lapse Blue warp chain ran");
        assertTrue(BlackFlashBurstShaders.blackFlashBurst().getUniform("BurstIntensity").values()[0] > 0.0F, "a Black Flash burst drew");
        assertNotNull(HollowNukeShaders.hollowNuke());
        for (Entity entity : game.client.renderedEntities()) {
            if (!(entity instanceof Player)) {
                // Fetching each non-player entity's texture puts any that fail to load into
                // failed(), which is checked below.
                game.client.getTextureManager().getTexture(game.client.getEntityRenderDispatcher().getRenderer(entity).getTextureLocation(entity));
            }
        }
        assertTrue(game.client.getTextureManager().failed().isEmpty(), game.client.getTextureManager().failed().toString());
        // Releases the Lapse Blue that has been charging since the loop.
        game.key("use_ability", false);
        game.tick(1);
    }
}
