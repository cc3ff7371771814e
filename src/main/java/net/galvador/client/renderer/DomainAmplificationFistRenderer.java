package net.galvador.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the aura around a fist at once, in whatever space the pose stack is in. Domain
 * Amplification is purple; Divergent Fist takes the wearer's team colour.
 */
public final class DomainAmplificationFistRenderer {
    private static final int STRANDS = 14;

    private DomainAmplificationFistRenderer() {
    }

    /**
     * The radius is the aura's size around the fist and the intensity scales every alpha. In first
     * person the aura is drawn over the hand without a depth test.
     */
    public static void renderAura(
            PoseStack poseStack,
            float animationTime,
            float radius,
            float intensity,
            boolean firstPerson,
            boolean divergentFist,
            int teamColor
    ) {
        int color = divergentFist ? readableColor(teamColor) : 0x740EFF;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        // Two beats out of step, so the aura swells and flickers instead of blinking.
        float beat = Mth.sin(animationTime * 0.35F) * 0.5F + 0.5F;
        float flicker = Mth.sin(animationTime * 0.91F + 1.3F) * 0.5F + 0.5F;
        Matrix4f matrix = poseStack.last().pose();

        // Additive and without depth writes, so the layers add up to a glow. All of this state is
        // restored below.
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        if (firstPerson) {
            RenderSystem.disableDepthTest();
        } else {
            RenderSystem.enableDepthTest();
        }
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Widest and faintest first, brightest core last.
        drawSphere(buffer, matrix, radius * (1.0F + beat * 0.12F), red, green, blue, (int) (70.0F * intensity), 8, 16);
        drawSphere(buffer, matrix, radius * (0.68F + flicker * 0.06F), brighten(red, 1.45F), brighten(green, 1.45F), brighten(blue, 1.45F), (int) (110.0F * intensity), 8, 16);
        drawSphere(buffer, matrix, radius * 0.38F, brighten(red, 2.1F), brighten(green, 2.1F), brighten(blue, 2.1F), (int) (150.0F * intensity), 6, 12);

        for (int i = 0; i < STRANDS; i++) {
            Vec3 direction = strandDirection(i);
            // Each strand breathes on its own phase, between 0.35 and 0.95 of the radius beyond
            // the shell.
            float reach = radius * (1.0F + 0.35F + 0.6F * (Mth.sin(animationTime * 0.6F + i * 1.7F) * 0.5F + 0.5F));
            float width = radius * 0.09F;
            addStrand(buffer, matrix, direction.scale(radius * 0.55F), direction.scale(reach), width, brighten(red, 1.6F), brighten(green, 1.6F), brighten(blue, 1.6F), (int) (120.0F * intensity));
        }

        BufferUploader.drawWithShader(buffer.buildOrThrow());

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Near-black team colours are swapped for a visible blue, as on the HUD: a channel sum below
     * 96 is replaced.
     */
    private static int readableColor(int color) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        if (red + green + blue < 96) {
            return 0x6E7CFF;
        }
        return color & 0xFFFFFF;
    }

    /**
     * Spreads the strands evenly over the sphere with the golden angle, so they never change from
     * frame to frame.
     */
    private static Vec3 strandDirection(int index) {
        double y = 1.0D - (index + 0.5D) * 2.0D / STRANDS;
        double r = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
        double theta = index * 2.399963D;
        return new Vec3(Math.cos(theta) * r, y, Math.sin(theta) * r);
    }

    /**
     * Two crossed quads tapering to a point, so a strand shows from most angles.
     */
    private static void addStrand(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, float width, int red, int green, int blue, int alpha) {
        Vec3 line = end.subtract(start);
        if (line.lengthSqr() < 0.000001D) {
            return;
        }

        Vec3 normalA = stableNormal(line).scale(width);
        Vec3 normalB = line.normalize().cross(normalA.normalize()).scale(width);
        addQuad(buffer, matrix, start.subtract(normalA), start.add(normalA), end, end, red, green, blue, alpha);
        addQuad(buffer, matrix, start.subtract(normalB), start.add(normalB), end, end, red, green, blue, alpha);
    }

    private static Vec3 stableNormal(Vec3 line) {
        Vec3 tangent = line.normalize();
        Vec3 normal = tangent.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (normal.lengthSqr() < 0.0001D) {
            normal = tangent.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }
        return normal.normalize();
    }

    private static void drawSphere(BufferBuilder buffer, Matrix4f matrix, float radius, int red, int green, int blue, int alpha, int stacks, int slices) {
        for (int stack = 0; stack < stacks; stack++) {
            float phi0 = -Mth.HALF_PI + (Mth.PI * stack) / stacks;
            float phi1 = -Mth.HALF_PI + (Mth.PI * (stack + 1)) / stacks;

            for (int slice = 0; slice < slices; slice++) {
                float theta0 = (Mth.TWO_PI * slice) / slices;
                float theta1 = (Mth.TWO_PI * (slice + 1)) / slices;
                addSphereVertex(buffer, matrix, radius, phi0, theta0, red, green, blue, alpha);
                addSphereVertex(buffer, matrix, radius, phi0, theta1, red, green, blue, alpha);
                addSphereVertex(buffer, matrix, radius, phi1, theta1, red, green, blue, alpha);
                addSphereVertex(buffer, matrix, radius, phi1, theta0, red, green, blue, alpha);
            }
        }
    }

    private static void addSphereVertex(BufferBuilder buffer, Matrix4f matrix, float radius, float phi, float theta, int red, int green, int blue, int alpha) {
        float cosPhi = Mth.cos(phi);
        addVertex(buffer, matrix, new Vec3(Mth.cos(theta) * cosPhi * radius, Mth.sin(phi) * radius, Mth.sin(theta) * cosPhi * radius), red, green, blue, alpha);
    }

    private static void addQuad(BufferBuilder buffer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int red, int green, int blue, int alpha) {
        addVertex(buffer, matrix, a, red, green, blue, alpha);
        addVertex(buffer, matrix, b, red, green, blue, alpha);
        addVertex(buffer, matrix, c, red, green, blue, alpha);
        addVertex(buffer, matrix, d, red, green, blue, alpha);
    }

    /**
     * Colours are clamped here, so callers may pass scaled values outside 0..255.
     */
    private static void addVertex(BufferBuilder buffer, Matrix4f matrix, Vec3 position, int red, int green, int blue, int alpha) {
        buffer.addVertex(matrix, (float) position.x, (float) position.y, (float) position.z)
                .setColor(Mth.clamp(red, 0, 255), Mth.clamp(green, 0, 255), Mth.clamp(blue, 0, 255), Mth.clamp(alpha, 0, 255));
    }

    private static int brighten(int value, float multiplier) {
        return Mth.clamp((int) (value * multiplier), 0, 255);
    }
}
