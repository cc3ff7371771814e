// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    /** Host: how often the target was bound for writing (nobody reads pixels). */
    public int binds;

    protected RenderTarget(int width, int height) {
    }

    public void bindWrite(boolean setViewport) {
        binds++;
    }
}
