package net.galvador.init;

import net.galvador.entity.DomainExpansionEntity;
import net.galvador.entity.HollowPurpleEntity;
import net.galvador.entity.LapseBlueEntity;
import net.galvador.entity.ReversalRedEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Each holder is typed by its entity class, because the entity constructors and the spawn
 * placement calls need the exact EntityType. The ids double as the spawn eggs' names.
 */
@EventBusSubscriber(modid = "limitless", bus = EventBusSubscriber.Bus.MOD)
public class LimitlessModEntities {

    /* =========================
       DEFERRED REGISTER
       ========================= */
    public static final DeferredRegister<EntityType<?>> REGISTRY =
            DeferredRegister.create(Registries.ENTITY_TYPE, "limitless");

    /* =========================
       TRACKING
       ========================= */

    // In chunks. Ten chunks (160 blocks) keeps the domain dome visible from 72 blocks and the
    // nuke shake felt from 90, as long as the server's view distance allows it.
    private static final int TRACKING_RANGE_CHUNKS = 10;

    /* =========================
       ENTITIES
       ========================= */
    public static final DeferredHolder<EntityType<?>, EntityType<LapseBlueEntity>> LAPSE_BLUE =
            register(
                    "lapse_blue",
                    EntityType.Builder.<LapseBlueEntity>of(LapseBlueEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(TRACKING_RANGE_CHUNKS)
            );

    public static final DeferredHolder<EntityType<?>, EntityType<ReversalRedEntity>> REVERSAL_RED =
            register(
                    "reversal_red",
                    EntityType.Builder.<ReversalRedEntity>of(ReversalRedEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(TRACKING_RANGE_CHUNKS)
            );

    public static final DeferredHolder<EntityType<?>, EntityType<HollowPurpleEntity>> HOLLOW_PURPLE =
            register(
                    "hollow_purple",
                    EntityType.Builder.<HollowPurpleEntity>of(HollowPurpleEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(TRACKING_RANGE_CHUNKS)
            );

    /**
     * The domain entity only marks the centre; its dome is drawn by DomainInteriorRenderer.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DomainExpansionEntity>> DOMAIN_EXPANSION =
            register(
                    "domain_expansion",
                    EntityType.Builder.<DomainExpansionEntity>of(DomainExpansionEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(TRACKING_RANGE_CHUNKS)
            );

    /* =========================
       HELPERS
       ========================= */
    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String name, EntityType.Builder<T> builder) {
        // build runs inside the supplier, once the registry event asks for the entry.
        return REGISTRY.register(name, () -> builder.build(name));
    }

    /* =========================
       EVENTS
       ========================= */

    // A living entity can't be created without its attributes.
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(LAPSE_BLUE.get(), LapseBlueEntity.createAttributes().build());
        event.put(REVERSAL_RED.get(), ReversalRedEntity.createAttributes().build());
        event.put(HOLLOW_PURPLE.get(), HollowPurpleEntity.createAttributes().build());
        event.put(DOMAIN_EXPANSION.get(), DomainExpansionEntity.createAttributes().build());
    }

    // The domain has no placement rule: it only ever appears through DomainClashServerHandler.
    @SubscribeEvent
    public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        LapseBlueEntity.init(event);
        ReversalRedEntity.init(event);
        HollowPurpleEntity.init(event);
    }
}
