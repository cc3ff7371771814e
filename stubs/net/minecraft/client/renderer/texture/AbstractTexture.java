// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A texture read from the classpath; only its size in bytes is kept, pixels are never decoded. */
public class AbstractTexture implements AutoCloseable {
    private final ResourceLocation location;
    private final int bytes;

    AbstractTexture(ResourceLocation location, int bytes) {
        this.location = location;
        this.bytes = bytes;
    }

    public ResourceLocation location() {
        return location;
    }

    /** Host: -1 for the missing texture. */
    public int bytes() {
        return bytes;
    }

    public boolean isMissing() {
        return bytes < 0;
    }

    @Override
    public void close() {
    }
}
