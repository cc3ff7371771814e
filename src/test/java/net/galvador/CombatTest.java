/*
 * Covers melee and ability combat: Black Flash damage and its effects, the combo counter, chants
 * completed while charging Lapse Blue, and a clash between two Infinite Voids. Each test boots its
 * own game, so no state passes from one test to another. Packet counts are read before and after
 * an action, and messages are drained before the action, so each assertion sees only what that
 * action caused.
 */
package net.galvador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.galvador.entity.LapseBlueEntity;
import net.galvador.init.LimitlessModMobEffects;
import net.galvador.network.BlackFlashBurstPayload;
import net.galvador.network.ChantPanelPayload;
import net.galvador.network.GojoEnergyServerHandler;
import net.minecraft.client.main.Game;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Jobs 29, 30 and 16's clash: Black Flash, the combo counter, chants and a domain clash between two players. */
class CombatTest {

    /** A zombie, and the player with an empty hand (the guide book sits in the first hotbar slot). */
    private static Zombie target(Game game, double x, double z) {
        // Spawned at the ground height the tests use, y 64.
        Zombie zombie = game.spawn("minecraft:zombie", x, 64, z);
        // Slot 2 is empty, so the attacks that follow are bare-handed.
        game.press("2");
        return zombie;
    }

    @Test
    void blackFlashAtFullChanceDealsTwoAndAHalfTimesStartsZoneAndSendsTheBurst() {
        Game game = Game.boot();
        ServerPlayer player = game.player();
        // The command returns 1 on success.
        assertEquals(1, game.command("/Limitless debug blackflashchance set 100"));
        Zombie zombie = target(game, 2.5, 0.5);
        // The running packet count is recorded so exactly one new burst can be checked.
        long bursts = PacketDistributor.sentToClientCount(BlackFlashBurstPayload.TYPE);
        // Drains earlier messages so the check below sees only this attack's.
        game.messages();
        game.attack(zombie);
        // 1 x 2.5, and the Zone the flash grants (120% output) already counts for this hit.
        assertEquals(20F - 2.5F * 1.2F, zombie.getHealth(), 0.001F);
        assertTrue(game.messages().toString().contains("Black Flash!"));
        assertTrue(player.hasEffect(LimitlessModMobEffects.ZONE));
        assertEquals(120, GojoEnergyServerHandler.currentOutputPercent(player, false), "Zone output");
        assertEquals(bursts + 1, PacketDistributor.sentToClientCount(BlackFlashBurstPayload.TYPE));
    }

    @Test
    void comboCountsHitsOnTheSameTargetAndRestartsOnAnother() {
        Game game = Game.boot();
        // A chance of 0 keeps any Black Flash from interfering with the combo messages.
        game.command("/Limitless debug blackflashchance set 0");
        Zombie first = target(game, 2.5, 0.5);
        Zombie second = target(game, -1.5, 0.5);
        game.messages();
        game.attack(first);
        game.tick(11);
        game.attack(first);
        // Two hits on the same zombie make a combo of 2.
        assertTrue(game.messages().toString().contains("[action bar] Combo: 2"));
        game.attack(second);
        // Hitting a different target restarts the count at 1.
        assertTrue(game.messages().toString().contains("[action bar] Combo: 1"));
        assertTrue(first.getHealth() < 20F && second.getHealth() < 20F);
    }

    @Test
    void chargingLapseBlueCompletesChantsThatRaiseItsDamage() {
        Game game = Game.boot();
        game.press("reset_ability");
        // Reset and one switch select Lapse Blue.
        game.press("switch_ability");
        long panels = PacketDistributor.sentToClientCount(ChantPanelPayload.TYPE);
        game.messages();
        game.key("use_ability", true);
        // 65 ticks of charging are enough to complete all three chants.
        game.tick(65);
        // The box spans 20 blocks each way around the spawn, enough to find the single charging
        // orb.
        List<LapseBlueEntity> blues = game.player().serverLevel().getEntitiesOfClass(LapseBlueEntity.class, new AABB(-20, 50, -20, 20, 80, 20), blue -> true);
        assertEquals(1, blues.size());
        assertEquals(3, blues.get(0).getCompletedChants());
        // Three completed chants give a damage multiplier of 1.3.
        assertEquals(1.3F, blues.get(0).chantDamageMultiplier(), 0.001F);
        assertEquals(panels + 3, PacketDistributor.sentToClientCount(ChantPanelPayload.TYPE), "three chant panels");
        String said = game.messages().toString();
        assertTrue(said.contains("Phase") && said.contains("Twilight") && said.contains("Eyes of Wisdom"), said);
        game.key("use_ability", false);
        game.tick(1);
        // The same entity is released when the key comes up, and it keeps the multiplier.
        assertTrue(blues.get(0).isReleased());
        assertEquals(1.3F, blues.get(0).chantDamageMultiplier(), 0.001F, "the bonus carries into the release");
    }

    @Test
    void twoInfiniteVoidsCloseTogetherClashAndTheOneWhoDealsMoreDamageWins() {
        Game game = Game.boot();
        ServerPlayer dev = game.player();
        ServerPlayer bob = game.join("Bob");
        // The second player stands four blocks away, close enough for the two domains to clash.
        game.command("/tp Bob 4.5 64 0.5");
        game.press("reset_ability");
        game.key("shift", true);
        game.press("switch_ability"); // Shift + R steps back from Infinity to Infinite Void
        game.key("shift", false);
        game.tick(1);
        // The main player casts first; the second player casts one tick later.
        game.press("use_ability");
        game.tick(1);
        Main.run(game, dev, "as Bob key use_ability press", System.out);
        // 44 more ticks take both casts past the 40-tick clash wait, so both domains are active.
        game.tick(44);
        assertTrue(dev.getMessages().toString().contains("Domain Clash"), dev.getMessages().toString());
        assertTrue(bob.getMessages().toString().contains("Domain Clash"), bob.getMessages().toString());
        assertTrue(GojoEnergyServerHandler.isDomainActive(dev) && GojoEnergyServerHandler.isDomainActive(bob));

        game.tick(60); // the barrier generates before hits count
        // Three bare-hand hits, 11 ticks apart, make the main player the one who dealt more
        // damage.
        for (int i = 0; i < 3; i++) {
            game.attack(bob);
            game.tick(11);
        }
        // A further 200 ticks let the clash resolve.
        game.tick(200);
        assertTrue(dev.getMessages().toString().contains("Domain Clash Won"), dev.getMessages().toString());
        assertTrue(bob.getMessages().toString().contains("Domain Clash Lost"), bob.getMessages().toString());
        assertFalse(dev.getMessages().toString().contains("Domain Clash Lost"));
    }
}
