// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** The registry key, or null for a direct holder. Holders with the same key are equal. */
    ResourceKey<T> getKey();

    public static class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public ResourceKey<T> getKey() { return key; }

        @Override
        public T value() { return value; }

        @Override
        public boolean equals(Object o) {
            return o == this || (o instanceof Holder<?> h && h.getKey() != null && h.getKey() == key);
        }

        @Override
        public int hashCode() { return key.hashCode(); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
