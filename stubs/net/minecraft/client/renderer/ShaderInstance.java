// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** Reads assets/<ns>/shaders/core/<name>.json (and checks its programs exist); no GL program is made. */
public class ShaderInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        this.vertexFormat = format;
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "shaders/core/" + location.getPath() + ".json");
        Map<String, Object> root = StandInJson.object(StandInJson.read(provider, json), json.toString());
        requireProgram(provider, location.getNamespace(), root.get("vertex"), "shaders/core/", ".vsh");
        requireProgram(provider, location.getNamespace(), root.get("fragment"), "shaders/core/", ".fsh");
        readUniforms(root, uniforms);
    }

    /** Host: a built-in vanilla shader (vanilla assets are not part of the stand-in). */
    ShaderInstance(String name, VertexFormat format) {
        this.name = name;
        this.vertexFormat = format;
    }

    static void requireProgram(ResourceProvider provider, String namespace, Object program, String directory, String extension) throws IOException {
        if (!(program instanceof String programName)) {
            return;
        }
        ResourceLocation id = programName.contains(":") ? ResourceLocation.parse(programName) : ResourceLocation.fromNamespaceAndPath(namespace, programName);
        if (!id.getNamespace().equals("minecraft")) {
            provider.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), directory + id.getPath() + extension));
        }
    }

    static void readUniforms(Map<String, Object> root, Map<String, Uniform> into) throws IOException {
        for (Object entry : StandInJson.array(root.get("uniforms"))) {
            Map<String, Object> u = StandInJson.object(entry, "uniform");
            String uniformName = String.valueOf(u.get("name"));
            List<Object> values = StandInJson.array(u.get("values"));
            float[] defaults = new float[values.size()];
            for (int i = 0; i < defaults.length; i++) {
                defaults[i] = values.get(i) instanceof Number n ? n.floatValue() : 0.0F;
            }
            int count = u.get("count") instanceof Number n ? n.intValue() : defaults.length;
            into.put(uniformName, new Uniform(uniformName, String.valueOf(u.get("type")), count, defaults));
        }
    }

    public String getName() {
        return name;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public Uniform getUniform(String name) {
        return uniforms.get(name);
    }

    public AbstractUniform safeGetUniform(String name) {
        Uniform uniform = uniforms.get(name);
        return uniform == null ? DUMMY_UNIFORM : uniform;
    }

    public void apply() {
    }

    public void clear() {
    }

    @Override
    public void close() {
    }
}
