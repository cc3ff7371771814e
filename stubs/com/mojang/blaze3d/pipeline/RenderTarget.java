// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    /** Host: how often the target was bound for writing (nobody reads pixels). */
    public int binds;

    protected RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        this.width = this.viewWidth = width;
        this.height = this.viewHeight = height;
    }

    public void bindWrite(boolean setViewport) {
        binds++;
    }
}
