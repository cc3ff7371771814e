/*
 * Draws an animated glowing ring on the ground around each player whose simple-domain visual scale
 * is positive, once per frame at the after-particles stage. The local player's scale comes from
 * GojoKeyMappings and other players' scales from GojoPlayerVisualStateClientState, which is pruned
 * first. For each shown player, renderForPlayer moves the pose to the interpolated feet position
 * relative to the camera, scales it, and sets translucent, two-sided, no-depth-write state. It
 * then draws the layers in a fixed order: ground disc, mist wall, two crests and two crest walls
 * half a turn apart, a flowing base ring and crescent arcs. Each layer is its own POSITION_COLOR
 * draw built from polar vertices, animated by a day-wrapped game-time age.
 */
package net.galvador.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.galvador.client.GojoKeyMappings;
import net.galvador.client.GojoPlayerVisualStateClientState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "limitless", value = Dist.CLIENT)
public final class SimpleDomainRenderer {
    /**
     * Base ring radius in model units, before the per-player scale is applied.
     */
    private static final float RADIUS = 2.5F;
    private static final float HEIGHT = 0.72F;
    /**
     * Angular steps per full turn. Loops run to SEGMENTS inclusive, so the last vertex repeats the
     * first angle and closes the ring.
     */
    private static final int SEGMENTS = 96;

    private SimpleDomainRenderer() {
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Other stages return early, so the effect is drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        // Wrapped once a day, so a float keeps the partial tick on long-running worlds.
        float age = minecraft.level == null ? 0.0F : (minecraft.level.getGameTime() % 24000L) + partialTick;
        GojoPlayerVisualStateClientState.prune();
        for (AbstractClientPlayer player : minecraft.level.players()) {
            float scale = minecraft.player == player
                ? GojoKeyMappings.simpleDomainVisualScale(partialTick)
                : GojoPlayerVisualStateClientState.simpleDomainScale(player.getId(), partialTick);
            // A scale of zero or less means the effect is off or has faded out for that player;
            // invisible players get no ring.
            if (scale <= 0.0F || player.isInvisible()) {
                continue;
            }
            // Interpolating between the previous and current tick positions keeps the ring moving
            // smoothly between ticks.
            Vec3 playerPos = new Vec3(
                Mth.lerp(partialTick, player.xo, player.getX()),
                Mth.lerp(partialTick, player.yo, player.getY()),
                Mth.lerp(partialTick, player.zo, player.getZ())
            );
            renderForPlayer(event.getPoseStack(), camera, playerPos, scale, age);
        }
    }

    private static void renderForPlayer(PoseStack poseStack, Vec3 camera, Vec3 playerPos, float scale, float age) {
        poseStack.pushPose();
        // Positions are made relative to the camera, and the ring is lifted 0.05 above the feet
        // position.
        poseStack.translate(playerPos.x - camera.x, playerPos.y - camera.y + 0.05D, playerPos.z - camera.z);
        poseStack.scale(scale, scale, scale);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // With depth writes off, overlapping translucent layers do not reject each other in the
        // depth test. With culling off, strips show from both sides.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        Matrix4f matrix = poseStack.last().pose();

        // With depth writes off, the draw order decides which layers blend over which.
        drawGroundGlow(matrix, age);
        drawMistCylinder(matrix, age);
        drawSmoothDomainCrest(matrix, age, 0.0F, 0xF8FFFFFF, 0xCC59F8FF);
        drawSmoothDomainCrest(matrix, age, (float) Math.PI, 0xDDF3FFFF, 0x8641DFFF);
        drawRisingCrestWall(matrix, age, 0.0F, 0xCAFFFFFF, 0x723AE8FF);
        drawRisingCrestWall(matrix, age, (float) Math.PI, 0xA8F2FFFF, 0x4B2FE1FF);
        drawFlowingBase(matrix, age);
        drawCrescentSweeps(matrix, age);

        // Restores depth writes, culling and blending; the shader colour stays white.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        poseStack.popPose();
    }

    private static void drawMistCylinder(Matrix4f matrix, float age) {
        // Alternating bottom and top vertices at each angle form a wavy wall; two sine terms move
        // the radius by up to 0.125.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i <= SEGMENTS; i++) {
            float angle = (float) (Math.PI * 2.0D * i / SEGMENTS);
            float wave = Mth.sin(angle * 5.0F + age * 0.11F) * 0.08F
                + Mth.sin(angle * 9.0F - age * 0.065F) * 0.045F;
            float radius = RADIUS + wave;
            float x = Mth.cos(angle) * radius;
            float z = Mth.sin(angle) * radius;
            addVertex(buffer, matrix, x, 0.02F, z, 0x1238EFFF);
            addVertex(buffer, matrix, x, HEIGHT, z, 0x242AF3FF);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    private static void drawGroundGlow(Matrix4f matrix, float age) {
        // A centre vertex followed by rim vertices makes a filled disc; the rim radius is 2.95
        // plus a wave of up to ±0.21.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        addVertex(buffer, matrix, 0.0F, 0.01F, 0.0F, 0x303FF6FF);
        for (int i = 0; i <= SEGMENTS; i++) {
            float angle = (float) (Math.PI * 2.0D * i / SEGMENTS);
            float wave = Mth.sin(angle * 3.0F - age * 0.035F) * 0.16F + Mth.sin(angle * 6.0F + age * 0.08F) * 0.05F;
            addPolar(buffer, matrix, angle, RADIUS * 1.18F + wave, 0.01F, 0x3F61F6FF);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    private static void drawSmoothDomainCrest(Matrix4f matrix, float age, float phase, int hotColor, int glowColor) {
        float rotation = age * 0.035F + phase;
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i <= SEGMENTS; i++) {
            float angle = (float) (Math.PI * 2.0D * i / SEGMENTS) + rotation;
            // local is the angle before rotation, so the lobe shape stays fixed to the pattern
            // while the whole crest spins.
            float local = angle - rotation;
            // Tripling the angle gives three lobes per turn. The second term, shifted 1.34 rad,
            // adds a smaller shoulder beside each lobe. At local 0 the lobe is about 1 × 1.15 +
            // 0.71 × 0.42 ≈ 1.45.
            float lobe = smoothPulse(local * 3.0F) * 1.15F + smoothPulse(local * 3.0F + 1.34F) * 0.42F;
            float ripple = Mth.sin(local * 9.0F - age * 0.08F) * 0.045F;
            // The lobes push the outer edge far out while the inner edge barely moves. At local 0
            // the outer edge reaches about 2.98 + 1.45 = 4.43, plus ripple.
            float outer = 2.98F + lobe + ripple;
            float inner = 2.32F - lobe * 0.06F;
            // The strip runs from glowColor at the outer edge to hotColor at the inner edge, and
            // vertex colours blend across it.
            addPolar(buffer, matrix, angle, outer, 0.08F + lobe * 0.03F, glowColor);
            addPolar(buffer, matrix, angle, inner, 0.025F, hotColor);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    private static void drawRisingCrestWall(Matrix4f matrix, float age, float phase, int topColor, int baseColor) {
        float rotation = age * 0.035F + phase;
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i <= SEGMENTS; i++) {
            float angle = (float) (Math.PI * 2.0D * i / SEGMENTS) + rotation;
            float local = angle - rotation;
            float lobe = smoothPulse(local * 3.0F) * 1.0F + smoothPulse(local * 3.0F + 1.34F) * 0.36F;
            float radius = 2.98F + lobe + Mth.sin(local * 8.0F - age * 0.06F) * 0.04F;
            // The wall is 0.20 high between lobes and up to 0.54 at a full lobe; its top is pulled
            // in 0.08, so the wall leans inward.
            float height = 0.20F + lobe * 0.34F;
            addPolar(buffer, matrix, angle, radius, 0.07F, baseColor);
            addPolar(buffer, matrix, angle, radius - 0.08F, height, topColor);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    private static void drawFlowingBase(Matrix4f matrix, float age) {
        // The negative rotation turns the base the opposite way to the crests.
        float rotation = -age * 0.027F;
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i <= SEGMENTS; i++) {
            float angle = (float) (Math.PI * 2.0D * i / SEGMENTS) + rotation;
            float local = angle - rotation;
            float lobe = smoothPulse(local * 3.0F + 0.45F) * 0.82F;
            float outer = 3.28F + lobe;
            // The inner edge is fixed at 2.2, while the outer edge ranges from 3.28 to 4.10.
            float inner = RADIUS * 0.88F;
            addPolar(buffer, matrix, angle, outer, 0.015F, 0x6CF4FFFF);
            addPolar(buffer, matrix, angle, inner, 0.015F, 0x4493EFFF);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    private static void drawCrescentSweeps(Matrix4f matrix, float age) {
        // Draws three pairs of arcs 2.1 rad apart. The first arc of each pair spans 1.1 rad and
        // turns forward; the second uses the negated start, so it turns the other way and spans
        // 1.18 rad. Height and radius step up with i.
        float base = age * 0.05F;
        for (int i = 0; i < 3; i++) {
            float start = base + i * 2.1F;
            drawArc(matrix, 0.10F + i * 0.06F, RADIUS * (0.86F + i * 0.10F), start, start + 1.1F, 0xCCF6FFFF);
            drawArc(matrix, 0.18F + i * 0.08F, RADIUS * (1.02F + i * 0.07F), -start - 0.8F, -start + 0.38F, 0x9987F8FF);
        }
    }

    // Smootherstep applied to a cosine wave remapped into [0, 1].
    private static float smoothPulse(float value) {
        // The wave is 1 at value 0, and smootherstep maps 1 to 1, 0.5 to 0.5 and 0 to 0, staying
        // flat near peaks and troughs.
        float wave = Mth.cos(value) * 0.5F + 0.5F;
        return wave * wave * wave * (10.0F - 15.0F * wave + 6.0F * wave * wave);
    }

    private static void drawArc(Matrix4f matrix, float y, float radius, float start, float end, int color) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        // 8 steps give 9 vertex pairs forming a band 0.09 wide.
        int steps = 8;
        for (int i = 0; i <= steps; i++) {
            float angle = Mth.lerp(i / (float) steps, start, end);
            addPolar(buffer, matrix, angle, radius + 0.045F, y, color);
            addPolar(buffer, matrix, angle, radius - 0.045F, y, color);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    private static void addPolar(BufferBuilder buffer, Matrix4f matrix, float angle, float radius, float y, int color) {
        addVertex(buffer, matrix, Mth.cos(angle) * radius, y, Mth.sin(angle) * radius, color);
    }

    // Colors are packed as ARGB.
    private static void addVertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z, int color) {
        // The mask after each shift is needed because >> keeps the sign bit, which matters when
        // alpha is 0x80 or above.
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        buffer.addVertex(matrix, x, y, z).setColor(r, g, b, a);
    }
}
