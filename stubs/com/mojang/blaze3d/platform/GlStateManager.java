// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        ZERO, ONE, SRC_COLOR, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_ALPHA, DST_COLOR
    }
    public enum DestFactor {
        ZERO, ONE, SRC_COLOR, ONE_MINUS_SRC_COLOR, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_ALPHA
    }
}
