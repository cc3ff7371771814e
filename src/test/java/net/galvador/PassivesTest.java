/*
 * Checks what a Gojo player gets with no key pressed, using only ticks, the sprint and jump keys
 * and other players' actions. It covers the health, resistance and night vision baseline that
 * `/gojo deactivate` removes, cursed energy regeneration and its copy on the client, sprint
 * momentum, the flight meter, and the Six Eyes HUD line for a zombie the player looks at. The
 * tests read the server's values from the player's persistent data through `data`.
 */
package net.galvador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.galvador.client.GojoEnergyClientState;
import net.minecraft.client.main.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Jobs 25-28: what a Gojo player has without pressing anything, driven by ticks and the game's sprint and jump keys. */
class PassivesTest {

    /**
     * Keys are stored with a `limitless_` prefix. A missing key reads as 0 through `getFloat`.
     */
    private static float data(ServerPlayer player, String key) {
        return player.getPersistentData().getFloat("limitless_" + key);
    }

    @Test
    void gojoPlayerHasTheBaselineUntilDeactivated() {
        Game game = Game.boot();
        ServerPlayer player = game.player();
        // Blindness is applied before the first tick so the same tick that sets up the baseline
        // must also remove it. An amplifier of 2 is Resistance III, and health is filled to the
        // new maximum of 80.
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0));
        game.tick(1);
        assertEquals(80F, player.getMaxHealth());
        assertEquals(80F, player.getHealth());
        assertEquals(2, player.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
        assertFalse(player.hasEffect(MobEffects.BLINDNESS), "blindness is removed");

        game.command("/gojo deactivate");
        game.tick(1);
        // Deactivating puts both the maximum and the current health back to 20, not just the cap.
        assertEquals(20F, player.getMaxHealth());
        assertEquals(20F, player.getHealth());
        assertFalse(player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertFalse(player.hasEffect(MobEffects.NIGHT_VISION));
    }

    @Test
    void cursedEnergyRegeneratesOverTicksAndSyncsToTheClient() {
        Game game = Game.boot();
        ServerPlayer player = game.player();
        // Simple Domain costs 5 of the 100 CE, so the value right after the press is about 95.
        game.press("use_technique"); // the wheel starts on Simple Domain: 5 CE
        float spent = data(player, "cursed_energy");
        assertEquals(95F, spent, 0.2F);
        game.tick(40);
        // 40 ticks × 0.05 × 1.25 = 2.5, so 95 becomes 97.5.
        assertEquals(spent + 40 * 0.05F * 1.25F, data(player, "cursed_energy"), 0.01F, "1.25x while RCT is full");
        game.tick(10);
        // The tolerance allows for the client copy lagging the server. Ten ticks of regeneration
        // at 0.0625 each come to 0.625, which is under 0.7.
        assertEquals(data(player, "cursed_energy"), GojoEnergyClientState.cursedEnergy(), 0.7F);
    }

    @Test
    void immenseSpeedBuildsWhileSprintingAndIsLostOnDamage() {
        Game game = Game.boot();
        ServerPlayer player = game.player();
        double walk = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        game.key("sprint", true);
        game.tick(1);
        // The expected sprint speed is walk speed × 1.3.
        double sprintOnly = walk * 1.3;
        game.tick(29);
        // After 30 ticks of sprinting the speed must be more than 1.95 × walk, that is sprint ×
        // 1.5. The step height reaches 0.6 + 0.4 = 1.0.
        assertTrue(player.getAttributeValue(Attributes.MOVEMENT_SPEED) > sprintOnly * 1.5, "momentum adds speed");
        assertEquals(1.0, player.getAttributeValue(Attributes.STEP_HEIGHT), 0.001, "0.6 + 0.4 after 30 ticks");

        game.join("Bob").attack(player);
        // One hit from Bob drops all momentum: speed falls back to the bare sprint value and step
        // height to 0.6.
        assertEquals(sprintOnly, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.0001);
        assertEquals(0.6, player.getAttributeValue(Attributes.STEP_HEIGHT), 0.001);
    }

    @Test
    void flightDrainsTheWingMeterAndCeThenRefills() {
        Game game = Game.boot();
        ServerPlayer player = game.player();
        // The first ticks grant `mayfly` before the double jump is tried.
        game.tick(5);
        assertTrue(player.getAbilities().mayfly);
        game.press("jump");
        game.press("jump");
        assertTrue(player.getAbilities().flying, "a double jump flies");
        game.tick(29);
        // Roughly 30 ticks of flight leave the meter at 50. CE falls by 30 × 0.05 = 1.5, to 98.5,
        // because there is no regeneration while flying.
        assertEquals(50F, data(player, "flight_energy"), 0.5F);
        assertEquals(100F - 30 * 0.05F, data(player, "cursed_energy"), 0.05F, "1% CE/s and no regeneration in flight");
        game.tick(31);
        // After about 60 ticks of flight in total the meter is empty, which ends both flying and
        // the permission to fly.
        assertFalse(player.getAbilities().flying, "an empty meter ends flight");
        assertFalse(player.getAbilities().mayfly);
        game.tick(150);
        // 150 ticks give the player time to fall back to y 64. `mayfly` stays off because the
        // meter is not yet full.
        assertEquals(64.0, player.getY(), 1.0E-6, "landed");
        assertFalse(player.getAbilities().mayfly, "flight comes back only with a full meter");
        game.tick(151);
        // 301 ticks after the meter emptied it is full again, and flight is allowed.
        assertTrue(player.getAbilities().mayfly);
    }

    @Test
    void sixEyesShowsTheLookedAtZombieWithinTwentyBlocks() {
        Game game = Game.boot();
        ServerPlayer player = game.player();
        game.join("Bob"); // stands where Dev stands: a look from inside its box does not find it
        // This zombie is 24 blocks from the player, past the 20-block reach, so no name appears.
        // The look aims at y 65, inside the zombie's box.
        game.spawn("minecraft:zombie", 0.5, 64, 24.5);
        Game.look(player, 0.5, 65, 24.5);
        game.tick(2);
        assertFalse(game.client.lastHud().texts().contains("Name: Zombie"), "beyond 20 blocks");

        // The second zombie, 12 blocks away, is within reach. Its full vanilla health of 20 is
        // shown.
        game.spawn("minecraft:zombie", 0.5, 64, 12.5);
        Game.look(player, 0.5, 65, 12.5);
        game.tick(2);
        List<String> hud = game.client.lastHud().texts();
        assertTrue(hud.contains("Name: Zombie") && hud.contains("Health: 20/20"), hud.toString());
    }
}
