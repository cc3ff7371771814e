// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        ;
    }
}
