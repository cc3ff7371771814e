// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Records each registration in a host-side store (natural spawning is not simulated). */
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public record Placement(SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPredicate<?> predicate, Operation operation) { }

    /**
     * Host-side static store with no counterpart on NeoForge's event.
     */
    public static final Map<EntityType<?>, Placement> PLACEMENTS = new LinkedHashMap<>();

    public RegisterSpawnPlacementsEvent() { }

    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPredicate<T> predicate, Operation operation) {
        Placement old = PLACEMENTS.get(type);
        if (old != null && operation == Operation.OR) {
            @SuppressWarnings("unchecked") SpawnPredicate<T> prev = (SpawnPredicate<T>) old.predicate();
            SpawnPredicate<T> next = predicate;
            predicate = (t, l, r, p, rand) -> prev.test(t, l, r, p, rand) || next.test(t, l, r, p, rand);
        } else if (old != null && operation == Operation.AND) {
            @SuppressWarnings("unchecked") SpawnPredicate<T> prev = (SpawnPredicate<T>) old.predicate();
            SpawnPredicate<T> next = predicate;
            predicate = (t, l, r, p, rand) -> prev.test(t, l, r, p, rand) && next.test(t, l, r, p, rand);
        }
        PLACEMENTS.put(type, new Placement(placementType, heightmap, predicate, operation));
    }

    public enum Operation { REPLACE, OR, AND }

    /**
     * NeoForge takes vanilla's SpawnPlacements.SpawnPredicate instead; this copy has the same test
     * parameters.
     */
    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }
}
