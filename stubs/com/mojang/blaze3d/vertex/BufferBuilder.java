// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.vertex;

import java.util.concurrent.atomic.AtomicLong;

/** Accepts vertices and counts them; nothing is uploaded. */
public class BufferBuilder implements com.mojang.blaze3d.vertex.VertexConsumer {
    /** Host: every vertex added through any builder since start (or the last reset). */
    private static final AtomicLong TOTAL_VERTICES = new AtomicLong();

    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private boolean building = true;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    public static long totalVertices() {
        return TOTAL_VERTICES.get();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        vertices++;
        TOTAL_VERTICES.incrementAndGet();
        return this;
    }

    /**
     * Color, UV, overlay, light and normal values are dropped here; Minecraft writes them into the
     * vertex and throws when an element of the format is missing.
     */
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    public MeshData build() {
        building = false;
        return vertices == 0 ? null : new MeshData(mode, format, vertices);
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
