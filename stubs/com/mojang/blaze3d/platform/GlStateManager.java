// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        SRC_ALPHA
    }
    public enum DestFactor {
        ONE, ONE_MINUS_SRC_ALPHA
    }
}
