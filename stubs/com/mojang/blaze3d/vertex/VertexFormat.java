// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        TRIANGLE_STRIP(3), TRIANGLE_FAN(3), QUADS(4);

        Mode(int primitiveLength) {
        }
    }
}
