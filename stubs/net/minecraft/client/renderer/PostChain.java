// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** Reads the post chain JSON and each pass's program JSON (shaders/program/<name>.json); no GL work. */
public class PostChain implements AutoCloseable {
    private final List<Map<String, Uniform>> passes = new ArrayList<>();
    private int processed;

    public PostChain(TextureManager textureManager, ResourceProvider provider, RenderTarget screenTarget, ResourceLocation location) throws IOException {
        JsonObject root = ShaderInstance.readJson(provider, location);
        for (JsonElement entry : root.getAsJsonArray("passes")) {
            String programName = entry.getAsJsonObject().get("name").getAsString();
            ResourceLocation program = ResourceLocation.parse(programName);
            Map<String, Uniform> uniforms = new LinkedHashMap<>();
            // Passes that use minecraft programs get no uniforms here, unlike the game, which
            // loads each pass's program.
            if (!program.getNamespace().equals("minecraft")) {
                ResourceLocation json = ResourceLocation.fromNamespaceAndPath(program.getNamespace(), "shaders/program/" + program.getPath() + ".json");
                JsonObject programJson = ShaderInstance.readJson(provider, json);
                ShaderInstance.requireProgram(provider, program.getNamespace(), programJson.get("vertex"), "shaders/program/", ".vsh");
                ShaderInstance.requireProgram(provider, program.getNamespace(), programJson.get("fragment"), "shaders/program/", ".fsh");
                ShaderInstance.readUniforms(programJson, uniforms);
            }
            passes.add(uniforms);
        }
    }

    public void setUniform(String name, float value) {
        for (Map<String, Uniform> pass : passes) {
            Uniform uniform = pass.get(name);
            if (uniform != null) {
                uniform.set(value);
            }
        }
    }

    /** Host: the value of a uniform in the first pass that declares it, or null. */
    public Float uniformValue(String name) {
        for (Map<String, Uniform> pass : passes) {
            Uniform uniform = pass.get(name);
            if (uniform != null) {
                return uniform.values()[0];
            }
        }
        return null;
    }

    /**
     * Does nothing, whereas the game resizes the chain's targets and passes.
     */
    public void resize(int width, int height) {
    }

    /**
     * Only counts calls; the game runs every pass into its targets.
     */
    public void process(float partialTick) {
        processed++;
    }

    @Override
    public void close() {
        passes.clear();
    }
}
