// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A texture read from the classpath; only its size in bytes is kept, pixels are never decoded. */
public class AbstractTexture implements AutoCloseable {
    AbstractTexture(ResourceLocation location, int bytes) {
    }

    @Override
    public void close() {
    }
}
