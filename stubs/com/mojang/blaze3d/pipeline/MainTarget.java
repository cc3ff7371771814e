// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.pipeline;

public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super(width, height);
    }
}
