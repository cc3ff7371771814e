// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);

    default Resource getResourceOrThrow(ResourceLocation location) throws FileNotFoundException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }

    default InputStream open(ResourceLocation location) throws IOException {
        return getResourceOrThrow(location).open();
    }

    /** Host: resources are the files assets/<namespace>/<path> on the classpath. */
    static ResourceProvider classpath() {
        return location -> {
            String path = "assets/" + location.getNamespace() + "/" + location.getPath();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null || loader.getResource(path) == null) {
                loader = ResourceProvider.class.getClassLoader();
            }
            if (loader.getResource(path) == null) {
                return Optional.empty();
            }
            ClassLoader found = loader;
            return Optional.of(new Resource(() -> {
                InputStream in = found.getResourceAsStream(path);
                if (in == null) {
                    throw new FileNotFoundException(location.toString());
                }
                return in;
            }));
        };
    }
}
