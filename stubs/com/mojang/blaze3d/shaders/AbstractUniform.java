// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.shaders;

/** What safeGetUniform hands out for a name the shader lacks: every set is ignored. */
public class AbstractUniform {
    public void set(float x) {
    }

    public void set(float x, float y, float z) {
    }
}
