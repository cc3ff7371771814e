// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.shaders;

import java.util.Arrays;

public class Uniform extends AbstractUniform implements AutoCloseable {
    private final float[] values;

    public Uniform(String name, String type, int count, float[] defaults) {
        this.values = Arrays.copyOf(defaults == null ? new float[0] : defaults, Math.max(1, count));
    }

    /** Host: the values last set (or the JSON defaults). */
    public float[] values() {
        return values.clone();
    }

    private void put(float... v) {
        System.arraycopy(v, 0, values, 0, Math.min(v.length, values.length));
    }

    @Override
    public void set(float x) {
        put(x);
    }

    @Override
    public void set(float x, float y, float z) {
        put(x, y, z);
    }

    @Override
    public void close() {
    }
}
