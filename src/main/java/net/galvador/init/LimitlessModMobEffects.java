package net.galvador.init;

import net.galvador.potion.InfinityMobEffect;
import net.galvador.potion.ZoneMobEffect;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * ZONE is only a holder for limitless:zone. Call get() only after registries are populated.
 * INFINITY is limitless:infinity, which InfinityServerHandler looks up by id.
 */
public class LimitlessModMobEffects {
   public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(Registries.MOB_EFFECT, "limitless");
   public static final DeferredHolder<MobEffect, MobEffect> ZONE = REGISTRY.register("zone", ZoneMobEffect::new);
   public static final DeferredHolder<MobEffect, MobEffect> INFINITY = REGISTRY.register("infinity", InfinityMobEffect::new);
}
