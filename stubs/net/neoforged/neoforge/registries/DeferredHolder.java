// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Knows its id from the start; its value once the registry event has filled the registry. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder.Reference<R> bound;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    private Holder.Reference<R> bind() {
        if (bound == null) {
            Registry<R> registry = (Registry<R>) net.minecraft.core.registries.BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) bound = registry.getHolder(key.location()).orElse(null);
            // A missing registry also ends in this NullPointerException, where NeoForge throws
            // IllegalStateException for an absent registry.
            if (bound == null) throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return bound;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() { return (T) bind().value(); }

    @Override
    public R value() { return bind().value(); }

    public ResourceLocation getId() { return key.location(); }

    @Override
    public ResourceKey<R> getKey() { return key; }

    @Override
    public boolean equals(Object o) {
        // Skips NeoForge's check that the other holder is a reference holder.
        return o == this || (o instanceof Holder<?> h && h.getKey() == key);
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
