/*
 * Tests the mod's four entity types, the domain entity's lifetime, the two mob effects, the
 * short-domain afterimage and the warp pass by booting a fresh `Game`, driving it with keys and
 * ticks, then reading server entities and blocks. The helper `boot` selects an ability state,
 * `domain` finds the live domain entity, and `barrierBlocks` measures the barrier a domain has
 * built around a point. The last two tests reach into static fields of `DomainInteriorRenderer`
 * and `LapseBlueWarpPostProcessor` by reflection. Those fields belong to the class, not to a
 * `Game`, so what they hold is whatever the client side last put there.
 */
package net.galvador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import net.galvador.client.renderer.DomainInteriorRenderer;
import net.galvador.client.renderer.LapseBlueWarpPostProcessor;
import net.galvador.entity.DomainExpansionEntity;
import net.galvador.entity.HollowPurpleEntity;
import net.galvador.entity.LapseBlueEntity;
import net.galvador.entity.ReversalRedEntity;
import net.galvador.init.LimitlessModEntities;
import net.galvador.init.LimitlessModItems;
import net.galvador.potion.InfinityMobEffect;
import net.galvador.potion.ZoneMobEffect;
import net.minecraft.client.main.Game;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Issue 3: the four entity types, the domain entity's life, the two effects, the afterimage payload and the renderers. */
class EntityTypesTest {
    /**
     * Barrier blocks are matched by registry id rather than by a block instance, so the count
     * needs only the id to be registered.
     */
    private static final ResourceLocation BARRIER = ResourceLocation.fromNamespaceAndPath("limitless", "domain_barrier");

    /** Boots, resets the ability to Infinity and picks a technique on the wheel (C held, digit, C released). */
    private static Game boot(int techniqueDigit) {
        // The technique digit is one-based: digit 1 picks wheel index 0 and digit 5 picks index 4,
        // the same slot `TechniquesTest.pick(game, 4)` reaches with its index + 1 mapping.
        Game game = Game.boot();
        game.press("reset_ability");
        game.key("technique_menu", true);
        // One tick with the menu key held lets the wheel screen open, so the digit that follows
        // goes to the wheel and not to the hotbar.
        game.tick(1);
        game.press(String.valueOf(techniqueDigit));
        game.key("technique_menu", false);
        // The tick after release lets the wheel close and apply the choice before the caller
        // starts pressing ability keys.
        game.tick(1);
        return game;
    }

    /**
     * Returns the first domain entity the server level lists that is not removed, or null when
     * there is none. Removed entities are skipped because one that has just closed can still be
     * listed. With several live domains, which one is returned depends on the level's iteration
     * order.
     */
    private static DomainExpansionEntity domain(Game game) {
        for (Entity entity : game.player().serverLevel().getAllEntities()) {
            if (entity instanceof DomainExpansionEntity domain && !domain.isRemoved()) {
                return domain;
            }
        }
        return null;
    }

    /**
     * Scans a cube from -17 to +17 around the block that contains `center`, both ends inclusive.
     * That makes 35 blocks per side, or 42,875 positions, so a barrier reaching up to 17 blocks
     * from the centre is counted in full.
     */
    private static int barrierBlocks(ServerLevel level, Vec3 center) {
        int count = 0;
        BlockPos c = BlockPos.containing(center);
        for (BlockPos pos : BlockPos.betweenClosed(c.offset(-17, -17, -17), c.offset(17, 17, 17))) {
            if (BARRIER.equals(BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Spawns one entity from each of the four eggs at (0.5, 70, 6.5). Each check runs on its own,
     * so the unspecified iteration order of `Map.of` does not matter.
     */
    @Test
    void eachSpawnEggCreatesItsRegisteredTypeWithItsAttributes() {
        Game game = Game.boot();
        Map<Item, EntityType<?>> eggs = Map.of(
                LimitlessModItems.LAPSE_BLUE_SPAWN_EGG.get(), LimitlessModEntities.LAPSE_BLUE.get(),
                LimitlessModItems.REVERSAL_RED_SPAWN_EGG.get(), LimitlessModEntities.REVERSAL_RED.get(),
                LimitlessModItems.HOLLOW_PURPLE_SPAWN_EGG.get(), LimitlessModEntities.HOLLOW_PURPLE.get(),
                LimitlessModItems.DOMAIN_EXPANSION_SPAWN_EGG.get(), LimitlessModEntities.DOMAIN_EXPANSION.get());
        for (Map.Entry<Item, EntityType<?>> egg : eggs.entrySet()) {
            ItemStack stack = new ItemStack(egg.getKey());
            // The cast to `SpawnEggItem` and, below, to `LivingEntity` make the test fail with a
            // `ClassCastException` if an egg or its entity is not of those kinds.
            Entity entity = ((SpawnEggItem) egg.getKey()).spawn(game.player().serverLevel(), stack, 0.5, 70, 6.5);
            assertNotNull(entity, egg.getKey().toString());
            assertEquals(egg.getValue(), entity.getType());
            assertEquals(10.0F, ((LivingEntity) entity).getMaxHealth(), entity.toString());
            // The one-item stack must be used up by the spawn, its count going from 1 to 0.
            assertTrue(stack.isEmpty());
        }
        List<Class<?>> kinds = List.of(LapseBlueEntity.class, ReversalRedEntity.class, HollowPurpleEntity.class, DomainExpansionEntity.class);
        for (Class<?> kind : kinds) {
            // Exactly one entity of each class within 16 blocks of the player shows that each egg
            // spawns a single entity and none of them spawns another.
            assertEquals(1, game.player().serverLevel().getEntitiesOfClass(Entity.class, game.player().getBoundingBox().inflate(16), kind::isInstance).size(), kind.getSimpleName());
        }
        // An egg domain has no clash behind it: unstarted (-1), it hangs inert where it was put (no gravity).
        DomainExpansionEntity eggDomain = domain(game);
        assertEquals(-1, eggDomain.getVisualStartTick());
        game.tick(5);
        assertFalse(eggDomain.isRemoved());
        // Y stays at exactly 70.0 after 5 ticks, so the entity neither falls nor drifts.
        assertEquals(70.0, eggDomain.getY());
    }

    @Test
    void infiniteVoidFromTheKeysGeneratesItsBarrierAndClosesByItself() {
        // After the reset, four `switch_ability` presses reach the domain ability. The message
        // below shows the domain appears only after a 40-tick wait, so 45 ticks leaves a margin.
        Game game = boot(1);
        for (int i = 0; i < 4; i++) {
            game.press("switch_ability");
        }
        game.press("use_ability");
        game.tick(45);
        DomainExpansionEntity domain = domain(game);
        assertNotNull(domain, "domain after the 40-tick wait");
        assertFalse(domain.isShortDomain());
        assertTrue(domain.getVisualStartTick() >= 0);
        Vec3 center = domain.position();
        ServerLevel level = game.player().serverLevel();
        // The barrier is counted at spawn and again 60 ticks later. It has to grow and pass 1,000
        // blocks, which shows it is built over several ticks rather than all at once.
        int early = barrierBlocks(level, center);
        game.tick(60);
        int generated = barrierBlocks(level, center);
        assertTrue(generated > early && generated > 1000, early + " -> " + generated);

        // The loop polls in 10-tick steps and gives up after 1,300 ticks, so a domain that never
        // closes fails the assertion instead of hanging the test.
        int ticks = 0;
        while (!domain.isRemoved() && ticks < 1300) {
            game.tick(10);
            ticks += 10;
        }
        assertTrue(domain.isRemoved(), "domain closes after its lifetime");
        // Closing must clear every barrier block in the scanned cube, not just stop building.
        assertEquals(0, barrierBlocks(level, center));
    }

    @Test
    void infinityAndZoneAreFoundInTheMobEffectRegistry() {
        Game.boot();
        // `orElseThrow` fails the test when an id is missing. `value()` then resolves the holder
        // so the effect's class can be checked.
        assertInstanceOf(InfinityMobEffect.class, BuiltInRegistries.MOB_EFFECT
                .getHolder(ResourceLocation.fromNamespaceAndPath("limitless", "infinity")).orElseThrow().value());
        assertInstanceOf(ZoneMobEffect.class, BuiltInRegistries.MOB_EFFECT
                .getHolder(ResourceLocation.fromNamespaceAndPath("limitless", "zone")).orElseThrow().value());
    }

    @Test
    void aShortDomainsAfterimageCrossesTheLoopbackToDomainInteriorRenderer() throws Exception {
        // Holding Shift through `use_ability` turns the same domain ability into its short form.
        Game game = boot(5); // Maximum Output
        for (int i = 0; i < 4; i++) {
            game.press("switch_ability");
        }
        game.key("shift", true);
        game.tick(1);
        game.press("use_ability");
        game.key("shift", false);
        DomainExpansionEntity domain = null;
        // Polls one tick at a time for up to 20 ticks and stops as soon as the domain shows up,
        // because the delay before it appears is not fixed.
        for (int i = 0; i < 20 && domain == null; i++) {
            game.tick(1);
            domain = domain(game);
        }
        assertNotNull(domain, "short domain");
        assertTrue(domain.isShortDomain());
        game.tick(8);
        assertTrue(domain.isRemoved());
        // The afterimage stands where the caster is when the short domain closes.
        Vec3 center = game.player().position();
        float yaw = game.player().getYRot();

        // `get(null)` reads a static field. Its list is the renderer's store of afterimages that
        // are still being drawn.
        Field field = DomainInteriorRenderer.class.getDeclaredField("SHORT_DOMAIN_AFTERIMAGES");
        field.setAccessible(true);
        List<?> afterimages = (List<?>) field.get(null);
        assertEquals(1, afterimages.size());
        Object afterimage = afterimages.get(0);
        // Each entry is read through no-argument accessors named after its components, through
        // `read`. The centre must equal the player's position, since the player has not moved
        // since the domain closed.
        assertEquals(center, read(afterimage, "center"));
        assertEquals(60, read(afterimage, "lifetimeTicks"));
        assertEquals(yaw, (float) read(afterimage, "yaw"), 1e-4);
        // Drawn for its 60-tick life, then dropped.
        game.tick(62);
        assertTrue(afterimages.isEmpty());
    }

    /**
     * Finds the accessor on the entry's runtime class and makes it accessible, because the entry
     * type need not be public. Primitive components come back boxed; `yaw` is unboxed from a
     * `Float` by the cast at the call site.
     */
    private static Object read(Object record, String component) throws Exception {
        Method accessor = record.getClass().getDeclaredMethod(component);
        accessor.setAccessible(true);
        return accessor.invoke(record);
    }

    @Test
    void aChargingRedAndABlueInViewGiveTheWarpPassTwoSources() throws Exception {
        Game game = boot(1);
        // The blue is spawned from an egg at (2.5, 64, 8.5), in front of the player, so it is in
        // view when the frame is rendered.
        ItemStack egg = new ItemStack(LimitlessModItems.LAPSE_BLUE_SPAWN_EGG.get());
        ((SpawnEggItem) egg.getItem()).spawn(game.player().serverLevel(), egg, 2.5, 64, 8.5);
        game.press("switch_ability");
        // Two switches from the reset state select Reversal Red. Holding `use_ability` for 3 ticks
        // keeps it charging instead of firing.
        game.press("switch_ability");
        game.key("use_ability", true);
        game.tick(3);
        // `get(0)` throws if no red exists within 8 blocks, which fails the test before the
        // renderer check.
        ReversalRedEntity red = game.player().serverLevel()
                .getEntitiesOfClass(ReversalRedEntity.class, game.player().getBoundingBox().inflate(8)).get(0);
        assertTrue(game.client.renderedEntities().contains(red), "ReversalRedRenderer ran");

        Field field = LapseBlueWarpPostProcessor.class.getDeclaredField("chain");
        field.setAccessible(true);
        PostChain chain = (PostChain) field.get(null);
        assertNotNull(chain, "warp chain loaded");
        // A `WarpCount` of 2 means the pass received one source from the blue and one from the
        // charging red.
        assertEquals(2.0F, chain.uniformValue("WarpCount"));
        // Releasing the key and ticking once ends the held charge, so the test does not stop
        // mid-cast.
        game.key("use_ability", false);
        game.tick(1);
    }
}
