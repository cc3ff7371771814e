// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final int vertexCount;

    MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
        this.vertexCount = vertexCount;
    }

    public int vertexCount() {
        return vertexCount;
    }

    @Override
    public void close() {
    }
}
