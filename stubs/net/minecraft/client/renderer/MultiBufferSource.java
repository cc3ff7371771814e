// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Batches vertices per render type and "draws" (counts) them on endBatch. */
    public static class BufferSource implements net.minecraft.client.renderer.MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }

        public void endBatch() {
            for (RenderType type : pending.keySet().toArray(new RenderType[0])) {
                endBatch(type);
            }
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = pending.remove(type);
            if (builder != null) {
                MeshData mesh = builder.build();
                if (mesh != null) {
                    // Draws without the render type's state setup and teardown, which the game
                    // applies through RenderType.draw.
                    BufferUploader.drawWithShader(mesh);
                }
            }
        }
    }
}
