// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** Reads assets/<ns>/shaders/core/<name>.json (and checks its programs exist); no GL program is made. */
public class ShaderInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        // Only parses the JSON and checks program files exist; the game also compiles and links
        // the GL program for the format.
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "shaders/core/" + location.getPath() + ".json");
        JsonObject root = readJson(provider, json);
        requireProgram(provider, location.getNamespace(), root.get("vertex"), "shaders/core/", ".vsh");
        requireProgram(provider, location.getNamespace(), root.get("fragment"), "shaders/core/", ".fsh");
        readUniforms(root, uniforms);
    }

    /** Host: a built-in vanilla shader (vanilla assets are not part of the stand-in). */
    ShaderInstance(String name, VertexFormat format) {
    }

    /** Reads a JSON resource; a missing one throws IOException like the game. */
    static JsonObject readJson(ResourceProvider provider, ResourceLocation location) throws IOException {
        try (Reader reader = new InputStreamReader(provider.open(location), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException("Invalid JSON in " + location + ": " + e.getMessage(), e);
        }
    }

    static void requireProgram(ResourceProvider provider, String namespace, JsonElement program, String directory, String extension) throws IOException {
        if (program == null) {
            return;
        }
        String programName = program.getAsString();
        ResourceLocation id = programName.contains(":") ? ResourceLocation.parse(programName) : ResourceLocation.fromNamespaceAndPath(namespace, programName);
        // Vanilla programs are never checked here, while the game loads them all.
        if (!id.getNamespace().equals("minecraft")) {
            provider.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), directory + id.getPath() + extension));
        }
    }

    static void readUniforms(JsonObject root, Map<String, Uniform> into) {
        if (!root.has("uniforms")) {
            return;
        }
        for (JsonElement entry : root.getAsJsonArray("uniforms")) {
            JsonObject u = entry.getAsJsonObject();
            String uniformName = u.get("name").getAsString();
            JsonArray values = u.has("values") ? u.getAsJsonArray("values") : new JsonArray();
            float[] defaults = new float[values.size()];
            for (int i = 0; i < defaults.length; i++) {
                defaults[i] = values.get(i).getAsFloat();
            }
            // Count falls back to the number of values and is never checked; the game requires
            // count and values and rejects a count that differs from more than one value.
            int count = u.has("count") ? u.get("count").getAsInt() : defaults.length;
            into.put(uniformName, new Uniform(uniformName, u.get("type").getAsString(), count, defaults));
        }
    }

    public Uniform getUniform(String name) {
        return uniforms.get(name);
    }

    public AbstractUniform safeGetUniform(String name) {
        Uniform uniform = uniforms.get(name);
        return uniform == null ? DUMMY_UNIFORM : uniform;
    }

    /**
     * Frees nothing, while the game releases its GL program.
     */
    @Override
    public void close() {
    }
}
