// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final SyncedDataHolder holder;
    private final Object[] values;
    private final boolean[] dirty;

    private SynchedEntityData(SyncedDataHolder holder, Object[] values) {
        this.holder = holder;
        this.values = values;
        this.dirty = new boolean[values.length];
    }

    /** Ids continue from the nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(clazz)) {
            id = LAST_ID.get(clazz) + 1;
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) { id = LAST_ID.get(c) + 1; break; }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        LAST_ID.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        int id = accessor.id();
        if (id >= values.length || values[id] == null) throw new IllegalArgumentException("Unknown data accessor " + id);
        return (T) values[id];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        T old = get(accessor);
        if (force || !Objects.equals(old, value)) {
            // The value is copied on every set here; vanilla stores the given object and copies
            // only when packing values to send.
            values[accessor.id()] = accessor.serializer().copy(value);
            dirty[accessor.id()] = true;
            holder.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private Object[] values = new Object[8];

        public Builder(SyncedDataHolder holder) { this.holder = holder; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (id >= values.length) values = java.util.Arrays.copyOf(values, Math.max(id + 1, values.length * 2));
            if (values[id] != null) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            values[id] = Objects.requireNonNull(value);
            return this;
        }

        /**
         * Gaps are allowed here and trailing unset ids are trimmed; vanilla sizes the table from
         * the class's defined ids and throws if any stays unset.
         */
        public SynchedEntityData build() {
            int n = 0;
            for (int i = 0; i < values.length; i++) if (values[i] != null) n = i + 1;
            return new SynchedEntityData(holder, java.util.Arrays.copyOf(values, n));
        }
    }
}
