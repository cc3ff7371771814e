// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.nbt;

import java.util.*;

/** Named values: numbers (booleans as bytes), strings and nested tags. Missing keys read 0/false/"". */
public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }

    public void remove(String key) { values.remove(key); }

    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

    public void putInt(String key, int value) { values.put(key, value); }

    public void putLong(String key, long value) { values.put(key, value); }

    public void putFloat(String key, float value) { values.put(key, value); }

    public void putDouble(String key, double value) { values.put(key, value); }

    public void putString(String key, String value) { values.put(key, Objects.requireNonNull(value)); }

    private Number number(String key) { return values.get(key) instanceof Number n ? n : 0; }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public int getInt(String key) { return number(key).intValue(); }

    public long getLong(String key) { return number(key).longValue(); }

    public float getFloat(String key) { return number(key).floatValue(); }

    public double getDouble(String key) { return number(key).doubleValue(); }

    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }

    /** The nested tag, or a new empty one (not stored) when missing. */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return copy;
    }

    /** Host: copies every entry of other into this tag (loading a saved player). */
    public CompoundTag merge(CompoundTag other) {
        other.values.forEach((k, v) -> values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return this;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
