// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /** Every model block is drawn as a unit cube: 6 faces, 24 vertices. */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Animated entity blocks draw nothing here; the game renders them through the item
        // renderer.
        if (state.getRenderShape() != RenderShape.MODEL) {
            return;
        }
        // Always solid; the game uses the block's own render type.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.solid());
        PoseStack.Pose pose = poseStack.last();
        for (int face = 0; face < 6; face++) {
            int axis = face / 2;
            float fixed = face % 2;
            for (int corner = 0; corner < 4; corner++) {
                float a = (corner == 1 || corner == 2) ? 1.0F : 0.0F;
                float b = corner >= 2 ? 1.0F : 0.0F;
                float x = axis == 0 ? fixed : a;
                float y = axis == 1 ? fixed : (axis == 0 ? a : b);
                float z = axis == 2 ? fixed : b;
                consumer.addVertex(pose, x, y, z).setColor(255, 255, 255, 255).setUv(a, b).setOverlay(packedOverlay).setLight(packedLight).setNormal(pose, axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
            }
        }
    }
}
