/*
 * Tests that drive a fresh simulated game through client keys, the technique wheel and chat
 * commands, then check the server's side: energies read from persistent data, spell entities near
 * the player, cooldown ticks and chat messages. Each test starts from Infinity with Simple Domain
 * picked and the message queue drained. The helpers wrap the key sequences that
 * GojoAbilityServerHandler decodes. Shift is held and ticked before a press, because the server
 * reads isShiftKeyDown when the start arrives.
 */
package net.galvador;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.galvador.entity.DomainExpansionEntity;
import net.galvador.entity.HollowPurpleEntity;
import net.galvador.entity.LapseBlueEntity;
import net.galvador.entity.ReversalRedEntity;
import net.galvador.network.GojoCooldownServerHandler;
import net.minecraft.client.main.Game;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 10-16: the R, X and Z keys through GojoKeyMappings to GojoAbilityServerHandler. */
class AbilitiesTest {
    /**
     * Persistent-data keys for the two energies, read and written directly. A fresh player starts
     * at 100, as the 95 left after a plain Lapse Blue shows.
     */
    private static final String CE = "limitless_cursed_energy";
    private static final String RCT = "limitless_reversed_cursed_technique";
    private Game game;

    @BeforeEach
    void boot() {
        // A new game per test, so static handler maps and energies carry nothing over.
        game = Game.boot();
        game.press("reset_ability");
        // Simple Domain is not the Maximum Output technique, so every start below pays the plain
        // cost unless a test picks 5.
        pickTechnique(1);
        game.tick(1);
        // Draining the queue here keeps boot and selection messages out of each test's assertions.
        game.messages();
    }

    /** Keys a failed test left down would carry into the next boot (client key state is static). */
    @AfterEach
    void releaseKeys() {
        game.key("shift", false);
        game.key("use_ability", false);
        game.tick(1);
    }

    /** C opens the technique wheel, a digit picks (1 = Simple Domain, 5 = Maximum Output), releasing C closes it. */
    private void pickTechnique(int digit) {
        // The tick after each key change lets the wheel open, and then close, before the next
        // step.
        game.key("technique_menu", true);
        game.tick(1);
        game.press(String.valueOf(digit));
        game.key("technique_menu", false);
        game.tick(1);
        assertNull(game.client.screen);
    }

    /** Selects an ability with R from Infinity (after X) and returns the messages the keys gave. */
    private String select(int ability) {
        // Reset lands on Infinity, then each switch steps once: 1 Lapse Blue, 2 Reversal Red, 3
        // Hollow Purple, 4 Infinite Void, the handler's ability numbers.
        game.press("reset_ability");
        for (int i = 0; i < ability; i++) {
            game.press("switch_ability");
        }
        // The tick sends the selection sync, command 255, so the server's selectedAbility matches
        // before the next press.
        game.tick(1);
        return game.messages().toString();
    }

    /** Maximum Output on the wheel, Hollow Purple selected and Shift held: Z starts the Hollow Nuke. */
    private void holdShiftWithPurpleAtMaximumOutput() {
        pickTechnique(5);
        select(3);
        // Shift must reach the server before the press, since startHollowPurple reads it once at
        // the start.
        game.key("shift", true);
        game.tick(1);
    }

    private Zombie zombie(double x, double z) {
        // y 64 is the floor the player stands on; the floor block's top is at 64.
        return game.spawn("minecraft:zombie", x, 64, z);
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        // Same 128-block reach as the handler's owned-spell search, with removed entities filtered
        // out.
        return game.player().serverLevel().getEntitiesOfClass(type, game.player().getBoundingBox().inflate(128), e -> !e.isRemoved());
    }

    @Test
    void reversalRedSelectedMakesBareHandHitsOneAndAHalfTimesStronger() {
        // With no Black Flash possible, the two hits differ only by the Reversal Red modifier.
        game.command("/Limitless debug blackflashchance base set 0");
        game.press("2"); // off the guide book's hotbar slot: a bare hand
        Zombie plain = zombie(2.5, 0.5);
        game.attack(plain);
        float plainDamage = plain.getMaxHealth() - plain.getHealth();
        assertTrue(plainDamage > 0);

        assertTrue(select(2).contains("Ability: Reversal Red"));
        Zombie red = zombie(-2.5, 0.5);
        game.attack(red);
        // The bonus comes from the server's stored selection, which select() synced before this
        // hit.
        assertEquals(plainDamage * 1.5F, red.getMaxHealth() - red.getHealth(), 1.0E-4);
    }

    @Test
    void infinityTurnsOnOnReleaseAndZeroesAZombieHit() {
        ServerPlayer player = game.player();
        Zombie zombie = zombie(1.5, 0.5);
        float health = player.getHealth();
        zombie.doHurtTarget(player);
        assertTrue(player.getHealth() < health, "without Infinity the hit lands");
        // Twenty ticks let the first hit's invulnerability frames run out, so the next zero-damage
        // hit is due to Infinity alone.
        game.tick(20);
        game.key("use_ability", true);
        game.tick(1);
        assertFalse(game.messages().toString().contains("Infinity"), "Infinity acts on release");
        game.key("use_ability", false);
        game.tick(1);
        assertTrue(game.messages().toString().contains("Infinity: ON"));

        health = player.getHealth();
        zombie.doHurtTarget(player);
        assertEquals(health, player.getHealth());

        // An arrow shot at the player stops in front of it.
        Arrow arrow = game.spawn("minecraft:arrow", 0.5, 65.5, 8.5);
        // At 1.5 blocks a tick from 8 blocks away, an unstopped arrow would reach the player
        // within about 6 ticks; 20 ticks leaves it well past that.
        arrow.setDeltaMovement(0, 0, -1.5);
        game.tick(20);
        assertFalse(arrow.isRemoved());
        assertTrue(arrow.getZ() > player.getZ() + 0.5, "frozen before it reaches the player");
        assertEquals(health, player.getHealth());

        // The kill command gets through, as through any invulnerability.
        game.command("/kill Dev");
        assertTrue(player.isDeadOrDying());
    }

    @Test
    void lapseBlueChargedAndReleasedFliesOutPullsAndDamagesAndStartsCooldown() {
        ServerPlayer player = game.player();
        select(1);
        Zombie zombie = zombie(0.5, 9.5);
        // Looking straight down +z at eye height puts the zombie in the orb's path.
        Game.look(player, 0.5, player.getEyeY(), 10.5);
        game.key("use_ability", true);
        game.tick(1);
        // 100 minus the plain cost of 5; a Maximum Output start would leave 90.
        assertEquals(95F, player.getPersistentData().getFloat(CE), 0.1F);
        game.tick(19);
        List<LapseBlueEntity> blues = all(LapseBlueEntity.class);
        assertEquals(1, blues.size());
        LapseBlueEntity blue = blues.get(0);
        assertTrue(blue.isCharging());
        assertTrue(blue.getZ() < 2.0, "held at the hand: z=" + blue.getZ());

        game.key("use_ability", false);
        // The release finds one charging owned blue within 128 blocks, releases it and starts the
        // Lapse Blue cooldown.
        game.tick(40);
        assertTrue(blue.isReleased());
        assertTrue(blue.getZ() > 5.0, "the orb flew out: z=" + blue.getZ());
        assertTrue(zombie.getZ() < 9.5, "the zombie was pulled: z=" + zombie.getZ());
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertEquals(160, GojoCooldownServerHandler.lapseBlueRemainingTicks(player), 1);
    }

    @Test
    void shiftLapseBlueTapPullsTheLookedAtZombieAndHoldTeleports() {
        ServerPlayer player = game.player();
        select(1);
        Zombie zombie = zombie(0.5, 8.5);
        Game.look(player, 0.5, 65, 8.5);
        game.key("shift", true);
        game.tick(1);
        // A press and release inside one tick is held 0 ticks, under 10, so the release pulls: the
        // horizontal gap is 8, giving (8 - 1.5) × 0.16 = 1.04 per tick toward the player with a
        // 0.35 lift.
        game.press("use_ability");
        game.tick(1);
        assertTrue(zombie.getZ() < 8.0, "pulled toward the player: z=" + zombie.getZ());
        assertEquals(0.5, player.getZ(), 1.0E-6, "a tap does not teleport");
        assertTrue(all(LapseBlueEntity.class).isEmpty(), "no orb for the utility form");
        // The utility form starts the cooldown on release even though no orb was spawned.
        assertTrue(GojoCooldownServerHandler.lapseBlueRemainingTicks(player) > 0);

        zombie.discard();
        // Without the reset, the tap's cooldown would make checkLapseBlueReady refuse the hold
        // below.
        game.command("/Limitless reset cooldown");
        game.tick(1);
        zombie(0.5, 14.5);
        Game.look(player, 0.5, 65, 14.5);
        game.key("use_ability", true);
        // Twelve ticks is past the 10-tick threshold, so the release teleports behind the zombie.
        // The gap is 0.3 + 0.3 + 0.5 = 1.1 from the zombie's half-width, the player's half-width
        // and the margin, landing near z 15.6.
        game.tick(12);
        game.key("use_ability", false);
        game.tick(1);
        assertTrue(player.getZ() > 14.5, "teleported behind the zombie: z=" + player.getZ());
    }

    @Test
    void shiftLapseBlueHeldTenTicksMarksWithAPortalParticleTheSpotItsReleaseLandsOn() {
        ServerPlayer player = game.player();
        select(1);
        game.key("shift", true);
        game.tick(1);
        // The top of the floor block 20 blocks ahead, from the lowered eyes.
        Game.look(player, 0.5, 64, 20.5);
        game.key("use_ability", true);
        // Nine ticks is one short of the hold threshold, so the client has not started the
        // preview.
        game.tick(9);
        assertTrue(game.client.level.particles().isEmpty(), "no preview before 10 ticks");
        game.tick(1);
        List<Vec3> marks = game.client.level.particles().stream().filter(p -> p.options() == ParticleTypes.PORTAL).map(ClientLevel.Particle::position).toList();
        // No living target in the aim, so the clip hits the floor's top face. The cell above it
        // gives x 0.5, y 64, z 20.5.
        assertEquals(List.of(new Vec3(0.5, 64, 20.5)), marks);
        game.key("use_ability", false);
        game.tick(1);
        // The release computes the same spot the preview marked.
        assertEquals(marks.get(0), player.position());

        // A mob in the aim: the client sees it through the open air, and the mark goes behind it.
        game.command("/Limitless reset cooldown");
        // From z 20.5 the golem is 8 blocks ahead, well inside the 25-block reach. Its 1.4 width
        // gives a gap of 0.7 + 0.3 + 0.5 = 1.5, so the mark sits near z 30.
        game.spawn("minecraft:iron_golem", 0.5, 64, 28.5);
        Game.look(player, 0.5, 65, 28.5);
        game.key("use_ability", true);
        game.tick(10);
        marks = game.client.level.particles().stream().filter(p -> p.options() == ParticleTypes.PORTAL).map(ClientLevel.Particle::position).toList();
        assertEquals(1, marks.size());
        game.key("use_ability", false);
        game.tick(1);
        assertTrue(player.getZ() > 28.5, "behind the golem: z=" + player.getZ());
        // The golem may stroll one step between the mark and the release.
        assertTrue(marks.get(0).distanceTo(player.position()) < 0.25, marks.get(0) + " vs " + player.position());
    }

    @Test
    void releasedRedAndPurpleHitWhatStandsStraightAhead() {
        ServerPlayer player = game.player();
        select(2);
        Zombie zombie = zombie(0.5, 8.5);
        Game.look(player, 0.5, player.getEyeY(), 8.5);
        // No Shift here, so Red is a plain, non-returning charge that is released at once.
        game.press("use_ability");
        game.tick(40);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "Red hit the zombie 8 blocks ahead");

        ServerPlayer bob = game.join("Bob");
        game.command("/tp Bob 0.5 64 14.5");
        select(3);
        Game.look(player, 0.5, player.getEyeY(), 14.5);
        game.press("use_ability");
        game.tick(60);
        assertTrue(bob.getHealth() < bob.getMaxHealth(), "Purple hit the player 14 blocks ahead");
    }

    @Test
    void reversalRedWithFiveRctLeftIsRefusedAndTakesNoCe() {
        ServerPlayer player = game.player();
        select(2);
        // CE covers the 10 cost but RCT is short of the 10 needed. consumeSpellCost returns before
        // taking either energy.
        player.getPersistentData().putFloat(RCT, 5F);
        float ce = player.getPersistentData().getFloat(CE);
        game.press("use_ability");
        game.tick(1);
        assertTrue(game.messages().toString().contains("Not enough RCT: Reversal Red"));
        assertEquals(ce, player.getPersistentData().getFloat(CE), 1.0E-4);
        assertTrue(all(ReversalRedEntity.class).isEmpty());
    }

    @Test
    void shiftReversalRedWithoutMaximumOutputChargesAReturningRedAndReleasesIt() {
        ServerPlayer player = game.player();
        game.command("/difficulty peaceful"); // a Monster would be discarded there, the orb is not
        select(2);
        game.key("shift", true);
        game.tick(1);
        game.key("use_ability", true);
        game.tick(1);
        List<ReversalRedEntity> reds = all(ReversalRedEntity.class);
        assertEquals(1, reds.size());
        ReversalRedEntity red = reds.get(0);
        // Shift without Maximum Output is what sets the returning mode.
        assertTrue(red.isCharging() && red.isReturningMode() && !red.isMaximumOutput());
        // Plain Red costs 10 CE and 10 RCT from 100 each.
        assertEquals(90F, player.getPersistentData().getFloat(CE), 0.1F);
        assertEquals(90F, player.getPersistentData().getFloat(RCT), 0.1F);

        game.key("use_ability", false);
        game.tick(1);
        // The release frees the returning Red without removing it, and the Reversal Red cooldown
        // starts.
        assertTrue(red.isReleased() && !red.isRemoved());
        assertEquals(500, GojoCooldownServerHandler.reversalRedRemainingTicks(player), 1);
    }

    @Test
    void underAnEnemySureHitAStartIsRefusedButAChargeStillReleases() {
        ServerPlayer player = game.player();
        game.command("/difficulty peaceful");
        select(1);
        game.key("use_ability", true);
        game.tick(5);
        LapseBlueEntity blue = all(LapseBlueEntity.class).get(0);
        // Caught by an enemy domain's sure-hit (DomainClashServerHandler's timer) mid-charge.
        player.getPersistentData().putLong("limitless_domain_sure_hit_until", player.serverLevel().getGameTime() + 200);
        // Releases skip the active and domain gates, so the blue still goes out and the cooldown
        // starts.
        game.key("use_ability", false);
        game.tick(1);
        assertTrue(blue.isReleased() && !blue.isRemoved(), "a started charge always ends");
        assertTrue(GojoCooldownServerHandler.lapseBlueRemainingTicks(player) > 190);

        select(2);
        float ce = player.getPersistentData().getFloat(CE);
        game.press("use_ability");
        game.tick(1);
        // The client shows the sure-hit as every ability's cooldown (the cooldown sync merges it).
        assertTrue(game.messages().toString().contains("Reversal Red cooldown"));
        assertTrue(all(ReversalRedEntity.class).isEmpty());
        // At least, not equal, because energy may regenerate during the tick.
        assertTrue(player.getPersistentData().getFloat(CE) >= ce, "no CE taken");
    }

    @Test
    void hollowPurpleWithShiftAndMaximumOutputStartsTheCutsceneAndReleaseLeavesItRunning() {
        ServerPlayer player = game.player();
        game.command("/difficulty peaceful");
        holdShiftWithPurpleAtMaximumOutput();
        game.key("use_ability", true);
        game.tick(2);
        List<HollowPurpleEntity> purples = all(HollowPurpleEntity.class);
        assertEquals(1, purples.size());
        HollowPurpleEntity purple = purples.get(0);
        assertTrue(purple.isCutsceneMode());
        // A cutscene purple is not a charge, so there is nothing for the release to fire.
        assertFalse(purple.isCharging());
        // Maximum Output doubles the CE cost to 40, leaving 60 of 100; RCT pays 20.
        assertEquals(60F, player.getPersistentData().getFloat(CE), 0.5F);

        // The release consumes this press's nuke record, so the running cutscene still counts and
        // the cooldown starts without releasing it.
        game.key("use_ability", false);
        game.tick(5);
        assertFalse(purple.isRemoved());
        assertTrue(purple.isCutsceneMode());
        assertFalse(purple.isReleased());
        assertTrue(purple.getCutsceneTicks() > 0);
        assertTrue(GojoCooldownServerHandler.hollowPurpleRemainingTicks(player) > 1100);
    }

    @Test
    void infiniteVoidOpensADomainAndASecondPressCancelsIt() {
        game.command("/difficulty peaceful");
        select(4);
        game.press("use_ability");
        game.tick(80);
        assertTrue(game.messages().toString().contains("Infinite Void"));
        List<DomainExpansionEntity> domains = all(DomainExpansionEntity.class);
        assertEquals(1, domains.size());

        // The second press goes to requestDomain again, which cancels the open domain.
        game.press("use_ability");
        game.tick(2);
        assertTrue(game.messages().toString().contains("Infinite Void cancelled"));
        assertTrue(domains.get(0).isRemoved());
    }

    @Test
    void aPressWhileDeactivatedIsRefused() {
        ServerPlayer player = game.player();
        game.command("/gojo deactivate");
        game.messages();
        game.press("use_ability");
        game.tick(1);
        assertTrue(game.messages().isEmpty(), "the client holds the key back while it knows Gojo is off");

        game.command("/gojo activate");
        // Gojo is active here, so the client sends the press.
        game.key("use_ability", true);
        game.tick(1);
        // The server turns Gojo off before the client hears of it: the press still goes out.
        player.getPersistentData().putBoolean("limitless_gojo_active_set", true);
        player.getPersistentData().putBoolean("limitless_gojo_active", false);
        game.messages();
        // The release sends a plain Infinity use, which the active check rejects before the
        // toggle.
        game.key("use_ability", false);
        game.tick(1);
        String messages = game.messages().toString();
        assertTrue(messages.contains("Gojo is deactivated. Use /gojo activate"), messages);
        assertFalse(messages.contains("Infinity"), messages);
    }

    @Test
    void aRefusedPurplePressWhileTheNukeRunsStartsNoCooldown() {
        ServerPlayer player = game.player();
        holdShiftWithPurpleAtMaximumOutput();
        // Press and release in one tick: the nuke starts, and its release already takes the
        // player's nuke record.
        game.press("use_ability");
        game.tick(20);
        HollowPurpleEntity purple = all(HollowPurpleEntity.class).get(0);
        game.command("/Limitless reset cooldown");
        // RCT 5 is short of the 20 Purple needs, so the next start is refused.
        player.getPersistentData().putFloat(RCT, 5F);
        game.tick(1);

        // This release finds no record and no charging purple. The running cutscene purple does
        // not count, so no cooldown starts.
        game.press("use_ability");
        game.tick(1);
        assertTrue(game.messages().toString().contains("Not enough RCT: Hollow Purple"));
        assertTrue(purple.isCutsceneMode() && !purple.isRemoved(), "the nuke still runs");
        assertEquals(0, GojoCooldownServerHandler.hollowPurpleRemainingTicks(player));
    }
}
