// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    public static class BufferSource implements net.minecraft.client.renderer.MultiBufferSource {
    }
}
