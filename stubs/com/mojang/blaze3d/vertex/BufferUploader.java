// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** Host: draw calls and vertices drawn. */
    private static long draws;
    private static long drawnVertices;

    public static void drawWithShader(MeshData mesh) {
        draws++;
        drawnVertices += mesh.vertexCount();
        mesh.close();
    }
}
