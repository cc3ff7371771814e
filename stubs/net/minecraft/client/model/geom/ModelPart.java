// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;

/** A part with a pose (pixels and radians); a part with a cube emits one box (24 vertices) when rendered. */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final boolean hasCube;
    private final Map<String, ModelPart> children;

    /** Host: a part with (or without) a cube and the given children. */
    public ModelPart(boolean hasCube, Map<String, ModelPart> children) {
        // Takes a flag where the real ModelPart takes a list of cubes, so a part here holds at
        // most one cube and has no cube size or texture coordinates.
        this.hasCube = hasCube;
        this.children = new LinkedHashMap<>(children);
    }

    /** Host: a cube part at the given pivot. */
    public static ModelPart cube(float x, float y, float z) {
        ModelPart part = new ModelPart(true, Map.of());
        part.x = x;
        part.y = y;
        part.z = z;
        return part;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        if (!visible) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (hasCube) {
            PoseStack.Pose pose = poseStack.last();
            // Writes 24 placeholder vertices with corners at 0 or 0.25 and an upward normal,
            // unlike the game, which writes each cube's real faces, UVs and face normals.
            for (int i = 0; i < 24; i++) {
                float a = (i & 1) * 0.25F;
                float b = (i >> 1 & 1) * 0.25F;
                float c = (i >> 2 & 1) * 0.25F;
                consumer.addVertex(pose, a, b, c).setColor(color).setUv(a, b).setOverlay(packedOverlay).setLight(packedLight).setNormal(pose, 0.0F, 1.0F, 0.0F);
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, consumer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }
}
