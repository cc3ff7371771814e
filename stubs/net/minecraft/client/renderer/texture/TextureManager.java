// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureManager implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureManager.class);
    private final ResourceProvider resources;
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Set<ResourceLocation> failed = new LinkedHashSet<>();

    public TextureManager(ResourceProvider resources) {
        this.resources = resources;
    }

    /** Loads the texture on first use; a missing file is logged and replaced by the missing texture, as in the game. */
    public AbstractTexture getTexture(ResourceLocation location) {
        return byPath.computeIfAbsent(location, id -> {
            try (InputStream in = resources.open(id)) {
                return new AbstractTexture(id, in.readAllBytes().length);
            } catch (IOException e) {
                if (failed.add(id)) {
                    LOGGER.warn("Failed to load texture: {}", id, e);
                }
                return new AbstractTexture(id, -1);
            }
        });
    }

    /** Host: textures that failed to load. */
    public Set<ResourceLocation> failed() {
        return failed;
    }

    @Override
    public void close() {
        byPath.clear();
    }
}
