/*
 * Draws a glowing blue orb for LapseBlueEntity out of flat, colour-only translucent geometry built
 * vertex by vertex: discs, a ring, a jagged corona, flares, sparks and a shaded sphere. The public
 * static helpers work out the orb's size and position from the entity's state, and renderVisual
 * draws it around a given camera orientation. While the entity charges, its latest scales are
 * stored in two static maps keyed by entity id. After release, those stored values stop the orb
 * from shrinking, and a collapse curve then fades it out, at which point render removes the stored
 * entries.
 */
package net.galvador.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.galvador.entity.LapseBlueEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class LapseBlueRenderer extends EntityRenderer<LapseBlueEntity> {
    // Last scale seen while charging, per entity id, so the released orb does not shrink.
    private static final Map<Integer, Float> LAST_CHARGING_CORE_SCALE = new HashMap<>();
    private static final Map<Integer, Float> LAST_CHARGING_SHELL_SCALE = new HashMap<>();
    /**
     * Used as the remembered charging scale when a released entity has no stored entry, for
     * example when it was never seen while charging.
     */
    private static final float FALLBACK_RELEASED_SCALE = 0.25F;
    /**
     * When maximum output is on, a released core is at least 1.14 times its last charging scale.
     * For example, a remembered 1.2 becomes about 1.37.
     */
    private static final float RELEASED_MAXIMUM_CORE_MULTIPLIER = 1.14F;
    private static final float RELEASED_MAXIMUM_SHELL_MULTIPLIER = 1.18F;
    /**
     * Upper clamps that apply only after release. While charging, the limit is the 4.0 cap in
     * visualScale.
     */
    private static final float RELEASED_CORE_MAX_SCALE = 2.5F;
    private static final float RELEASED_SHELL_MAX_SCALE = 2.75F;

    private static final ResourceLocation TEXTURE = ResourceLocation.parse("limitless:textures/entities/invis.png");
    /**
     * Quads with position and colour and no texture, drawn translucent. Depth testing is off, so
     * the aura draws over terrain. Culling is off, and only colour is written, not depth.
     */
    private static final RenderType LAPSE_BLUE_AURA = RenderType.create(
            "limitless_lapse_blue_aura",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderType.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderType.NO_DEPTH_TEST)
                    .setCullState(RenderType.NO_CULL)
                    .setWriteMaskState(RenderType.COLOR_WRITE)
                    .createCompositeState(false));

    public LapseBlueRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero shadow radius means no ground shadow is drawn under the orb.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(LapseBlueEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // shouldHideChargingBlue currently returns false, so this early exit is never taken.
        if (shouldHideChargingBlue(entity)) {
            return;
        }

        // Released ticks plus the partial tick drive the collapse curve. An entity that has not
        // been released passes 0, which keeps the factor at 1.
        float collapseScale = collapseScale(entity.isReleased() ? entity.getReleasedTicks() + partialTick : 0.0F);
        float centerScale = visualCenterScale(entity) * collapseScale;
        // Calling visualCenterScale also refreshes the charging cache. Once the collapse has
        // shrunk the orb to about nothing, the cached entries for this id are dropped and nothing
        // more is drawn.
        if (centerScale <= 0.001F) {
            LAST_CHARGING_CORE_SCALE.remove(entity.getId());
            LAST_CHARGING_SHELL_SCALE.remove(entity.getId());
            return;
        }

        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public boolean shouldRender(LapseBlueEntity entity, Frustum camera, double camX, double camY, double camZ) {
        // Returning true skips frustum culling, so the large, lifted aura is not cut off when the
        // entity's own box is off screen.
        return true;
    }

    public static float visualScale(LapseBlueEntity entity) {
        // The raw scale from the entity is kept between 0.03 and 4.0, so a zero or negative value
        // still gives a tiny visible orb.
        return Mth.clamp(entity.getBlueVisualScale(), 0.03F, 4.00F);
    }

    public static boolean shouldHideChargingBlue(LapseBlueEntity entity) {
        return false;
    }

    /**
     * While charging, this stores and returns the current clamped scale. After release, it returns
     * the larger of the current scale and the stored one. For example, charging ended at 1.2, and
     * the released entity reports 0.5, so the result is 1.2.
     */
    public static float renderedVisualScale(LapseBlueEntity entity) {
        float currentScale = visualScale(entity);
        int id = entity.getId();
        if (!entity.isReleased()) {
            LAST_CHARGING_CORE_SCALE.put(id, currentScale);
            return currentScale;
        }

        float rememberedChargingScale = LAST_CHARGING_CORE_SCALE.getOrDefault(id, FALLBACK_RELEASED_SCALE);
        float releasedScale = Math.max(currentScale, rememberedChargingScale);
        if (entity.isMaximumOutput()) {
            releasedScale = Math.max(releasedScale, rememberedChargingScale * RELEASED_MAXIMUM_CORE_MULTIPLIER);
        }
        return Mth.clamp(releasedScale, 0.03F, RELEASED_CORE_MAX_SCALE);
    }

    /**
     * Works the same way as renderedVisualScale but uses its own cache, a 1.18 maximum-output
     * multiplier and a 2.75 ceiling. As a result, the shell can end up slightly larger than the
     * core.
     */
    public static float shellVisualScale(LapseBlueEntity entity) {
        float currentScale = visualScale(entity);
        int id = entity.getId();
        if (!entity.isReleased()) {
            LAST_CHARGING_SHELL_SCALE.put(id, currentScale);
            return currentScale;
        }

        float rememberedChargingScale = LAST_CHARGING_SHELL_SCALE.getOrDefault(id, FALLBACK_RELEASED_SCALE);
        float releasedScale = Math.max(currentScale, rememberedChargingScale);
        if (entity.isMaximumOutput()) {
            releasedScale = Math.max(releasedScale, rememberedChargingScale * RELEASED_MAXIMUM_SHELL_MULTIPLIER);
        }
        return Mth.clamp(releasedScale, 0.03F, RELEASED_SHELL_MAX_SCALE);
    }

    /**
     * Calls both scale methods, so while charging, each call also updates both caches.
     */
    public static float visualCenterScale(LapseBlueEntity entity) {
        return Math.max(renderedVisualScale(entity), shellVisualScale(entity));
    }

    /**
     * A base height of 0.82, plus a lift once the core radius passes 0.55, plus a bob of ±0.05.
     * For example, a scale of 1.5 gives a radius of 1.08, a lift of 0.53 and a height of about
     * 1.35. Scales up to about 0.76 get no lift.
     */
    public static double visualYOffset(float age, float visualScale) {
        float coreRadius = 0.72F * visualScale;
        float groundLift = Math.max(0.0F, coreRadius - 0.55F);
        return 0.82D + groundLift + Mth.sin(age * 0.10F) * 0.05F;
    }

    /**
     * Blends the previous and current position by partialTick for smooth motion. The vertical
     * offset uses the collapse-scaled size, so the orb sinks back toward its base height as it
     * shrinks.
     */
    public static Vec3 visualPosition(LapseBlueEntity entity, float partialTick) {
        float age = entity.tickCount + partialTick;
        float collapseScale = collapseScale(entity.isReleased() ? entity.getReleasedTicks() + partialTick : 0.0F);
        float centerScale = visualCenterScale(entity) * collapseScale;
        double x = Mth.lerp(partialTick, entity.xo, entity.getX());
        double y = Mth.lerp(partialTick, entity.yo, entity.getY()) + visualYOffset(age, centerScale);
        double z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        return new Vec3(x, y, z);
    }

    /**
     * Draws three layers, each in its own pose, with the outer push and pop leaving the caller's
     * pose unchanged. Multiplying by the camera orientation turns the flat XY geometry to face the
     * viewer. The shell glow and pulse use shellScale, while the inner energy and the core use
     * visualScale.
     */
    public static void renderVisual(PoseStack poseStack, MultiBufferSource bufferSource, Quaternionf cameraOrientation, float age, float visualScale, float shellScale, boolean maximumOutput) {
        poseStack.pushPose();

        poseStack.pushPose();
        poseStack.mulPose(cameraOrientation);
        poseStack.scale(shellScale, shellScale, shellScale);
        renderDarkBlueGlow(poseStack, bufferSource, 0.72F, maximumOutput);
        renderPulse(poseStack, bufferSource, age, maximumOutput);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.mulPose(cameraOrientation);
        poseStack.scale(visualScale, visualScale, visualScale);
        renderInnerEnergy(poseStack, bufferSource, age, maximumOutput);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.mulPose(cameraOrientation);
        poseStack.scale(visualScale, visualScale, visualScale);
        // Spins the core sphere 2.2 degrees per tick around the view axis, while its radius
        // breathes by ±0.025 around 0.72.
        poseStack.mulPose(Axis.ZP.rotationDegrees(age * 2.2F));
        renderEventHorizon(poseStack, bufferSource, 0.72F + Mth.sin(age * 0.20F) * 0.025F, maximumOutput);
        poseStack.popPose();

        poseStack.popPose();
    }

    // Full size until 200 ticks after release, then shrinks to nothing over 8 ticks.
    private static float collapseScale(float age) {
        if (age < 200.0F) {
            return 1.0F;
        }

        // For example, at age 204 the progress is 0.5 and the scale is 1 − 0.25 = 0.75. From age
        // 208 on, the scale stays at 0.
        float progress = Mth.clamp((age - 200.0F) / 8.0F, 0.0F, 1.0F);
        return 1.0F - progress * progress;
    }

    private static void renderDarkBlueGlow(PoseStack poseStack, MultiBufferSource bufferSource, float radius, boolean maximumOutput) {
        VertexConsumer consumer = bufferSource.getBuffer(LAPSE_BLUE_AURA);
        Matrix4f matrix = poseStack.last().pose();

        if (maximumOutput) {
            // Each call draws two discs, each fading from a bright centre to a dark, faint edge.
            // Small negative z values place them just behind the inner layers.
            renderDisc(consumer, matrix, radius * 1.36F, 68, 230, 255, 46, 0, 5, 82, 0, 12, 160, -0.016F);
            renderDisc(consumer, matrix, radius * 1.10F, 0, 92, 255, 112, 0, 3, 92, 8, 10, 128, -0.010F);
        } else {
            renderDisc(consumer, matrix, radius * 1.34F, 84, 236, 255, 54, 0, 10, 86, 0, 12, 160, -0.016F);
            renderDisc(consumer, matrix, radius * 1.08F, 36, 156, 255, 126, 0, 18, 118, 18, 10, 132, -0.010F);
        }
    }

    private static void renderPulse(PoseStack poseStack, MultiBufferSource bufferSource, float age, boolean maximumOutput) {
        // The ring grows over the active part of each cycle and is absent for the rest. For
        // example, a normal orb has a 34-tick cycle with 23 active ticks, so there is an 11-tick
        // gap.
        float cycle = maximumOutput ? 40.0F : 34.0F;
        float active = maximumOutput ? 28.0F : 23.0F;
        float cycleTick = age % cycle;
        if (cycleTick >= active) {
            return;
        }

        // For example, at age 46 in normal mode, cycleTick is 12 and progress is about 0.52. That
        // gives a radius of about 0.80 and a fade of about 0.23, so alpha is 13, and the ring is
        // drawn at 25.
        float progress = cycleTick / active;
        float radius = maximumOutput ? 0.92F + progress * 0.62F : 0.62F + progress * 0.34F;
        float thickness = maximumOutput ? 0.14F : 0.08F;
        float fade = 1.0F - progress;
        fade *= fade;
        int alpha = (int)((maximumOutput ? 86.0F : 58.0F) * fade);
        // Late in the cycle the squared fade rounds alpha down to 0, so no quads are emitted.
        if (alpha <= 0) {
            return;
        }

        VertexConsumer consumer = bufferSource.getBuffer(LAPSE_BLUE_AURA);
        Matrix4f matrix = poseStack.last().pose();
        if (maximumOutput) {
            renderRing(consumer, matrix, radius, thickness, 85, 224, 255, alpha + 18, 128, 0.020F);
        } else {
            renderRing(consumer, matrix, radius, thickness, 110, 238, 255, alpha + 12, 128, 0.020F);
        }
    }

    private static void renderInnerEnergy(PoseStack poseStack, MultiBufferSource bufferSource, float age, boolean maximumOutput) {
        VertexConsumer consumer = bufferSource.getBuffer(LAPSE_BLUE_AURA);
        Matrix4f matrix = poseStack.last().pose();
        // Two sine waves remapped to the range 0 to 1, at different speeds, so the disc sizes
        // pulse and flicker out of step.
        float beat = Mth.sin(age * 0.33F) * 0.5F + 0.5F;
        float flicker = Mth.sin(age * 0.91F) * 0.5F + 0.5F;

        if (maximumOutput) {
            // Layers are drawn back to front, using rising z values: corona, flares, sparks, then
            // two bright central discs.
            renderJaggedCorona(consumer, matrix, age, 0.28F, 0.72F + beat * 0.10F, 0, 74, 255, 88, 72, 0.025F);
            renderFlares(consumer, matrix, age, 0.08F, 0.72F + flicker * 0.10F, 80, 225, 255, 84, 15, 0.030F);
            renderSparkBurst(consumer, matrix, age, 0.32F, 0.78F, 42, 0.052F);
            renderDisc(consumer, matrix, 0.50F + beat * 0.045F, 120, 246, 255, 142, 0, 76, 255, 18, 8, 112, 0.035F);
            renderDisc(consumer, matrix, 0.29F + flicker * 0.035F, 245, 255, 255, 176, 70, 235, 255, 42, 6, 96, 0.045F);
        } else {
            renderJaggedCorona(consumer, matrix, age, 0.20F, 0.54F + beat * 0.075F, 0, 86, 255, 62, 60, 0.025F);
            renderFlares(consumer, matrix, age, 0.07F, 0.53F + flicker * 0.065F, 88, 220, 255, 60, 12, 0.030F);
            renderSparkBurst(consumer, matrix, age, 0.24F, 0.62F, 30, 0.048F);
            renderDisc(consumer, matrix, 0.38F + beat * 0.032F, 132, 246, 255, 118, 0, 82, 245, 14, 7, 96, 0.035F);
            renderDisc(consumer, matrix, 0.22F + flicker * 0.024F, 248, 255, 255, 150, 78, 232, 255, 36, 6, 88, 0.045F);
        }
    }

    private static void renderEventHorizon(PoseStack poseStack, MultiBufferSource bufferSource, float radius, boolean maximumOutput) {
        VertexConsumer consumer = bufferSource.getBuffer(LAPSE_BLUE_AURA);
        Matrix4f matrix = poseStack.last().pose();

        if (maximumOutput) {
            renderCoreSphere(consumer, matrix, radius, 78, 216, 255, 128, 0, 10, 150, 74);
        } else {
            renderCoreSphere(consumer, matrix, radius, 88, 224, 255, 112, 0, 16, 165, 60);
        }
    }

    private static void renderCoreSphere(VertexConsumer consumer, Matrix4f matrix, float radius, int centerRed, int centerGreen, int centerBlue, int centerAlpha, int edgeRed, int edgeGreen, int edgeBlue, int edgeAlpha) {
        // 56 stacks by 112 slices gives 6,272 quads and 25,088 vertices per call.
        int slices = 112;
        int stacks = 56;
        for (int stack = 0; stack < stacks; stack++) {
            // phi runs from pole to pole over 0 to π, and theta runs around over 0 to 2π. Each
            // quad joins two neighbouring latitude lines and two neighbouring longitude lines.
            float phi1 = (float)Math.PI * stack / stacks;
            float phi2 = (float)Math.PI * (stack + 1) / stacks;
            for (int slice = 0; slice < slices; slice++) {
                float theta1 = (float)(Math.PI * 2.0D * slice / slices);
                float theta2 = (float)(Math.PI * 2.0D * (slice + 1) / slices);
                coreVertex(consumer, matrix, radius, phi1, theta1, centerRed, centerGreen, centerBlue, centerAlpha, edgeRed, edgeGreen, edgeBlue, edgeAlpha);
                coreVertex(consumer, matrix, radius, phi2, theta1, centerRed, centerGreen, centerBlue, centerAlpha, edgeRed, edgeGreen, edgeBlue, edgeAlpha);
                coreVertex(consumer, matrix, radius, phi2, theta2, centerRed, centerGreen, centerBlue, centerAlpha, edgeRed, edgeGreen, edgeBlue, edgeAlpha);
                coreVertex(consumer, matrix, radius, phi1, theta2, centerRed, centerGreen, centerBlue, centerAlpha, edgeRed, edgeGreen, edgeBlue, edgeAlpha);
            }
        }
    }

    private static void coreVertex(VertexConsumer consumer, Matrix4f matrix, float radius, float phi, float theta, int centerRed, int centerGreen, int centerBlue, int centerAlpha, int edgeRed, int edgeGreen, int edgeBlue, int edgeAlpha) {
        float x = radius * Mth.sin(phi) * Mth.cos(theta);
        float y = radius * Mth.cos(phi);
        float z = radius * Mth.sin(phi) * Mth.sin(theta);

        // The floor on the divisor prevents division by zero when the radius is 0.
        float nx = x / Math.max(radius, 0.0001F);
        float ny = y / Math.max(radius, 0.0001F);
        float nz = z / Math.max(radius, 0.0001F);
        // A fixed direction tilted upward brightens the vertex, and smoothstep then eases the
        // value. For example, the top pole gives 0.70, which eases to about 0.78, close to the
        // centre colours. The bottom pole gives 0.30, which eases to about 0.22, closer to the
        // edge colours.
        float shade = Mth.clamp(nx * 0.12F + ny * 0.20F - nz * 0.08F + 0.50F, 0.0F, 1.0F);
        shade = shade * shade * (3.0F - 2.0F * shade);

        // Each channel is interpolated from the edge colour toward the centre colour by the shade
        // value, then floored to an int.
        int red = Mth.floor(Mth.lerp(shade, edgeRed, centerRed));
        int green = Mth.floor(Mth.lerp(shade, edgeGreen, centerGreen));
        int blue = Mth.floor(Mth.lerp(shade, edgeBlue, centerBlue));
        int alpha = Mth.floor(Mth.lerp(shade, edgeAlpha, centerAlpha));
        consumer.addVertex(matrix, x, y, z).setColor(red, green, blue, alpha);
    }

    private static void renderDisc(VertexConsumer consumer, Matrix4f matrix, float radius, int centerRed, int centerGreen, int centerBlue, int centerAlpha, int edgeRed, int edgeGreen, int edgeBlue, int edgeAlpha, int rings, int slices, float z) {
        for (int ring = 0; ring < rings; ring++) {
            // Splits the disc into concentric bands. Ring 0 has an inner radius of 0, so its quads
            // close into triangles at the centre. The colour and alpha change linearly from the
            // centre values to the edge values across the bands.
            float innerT = ring / (float)rings;
            float outerT = (ring + 1) / (float)rings;
            float innerRadius = radius * innerT;
            float outerRadius = radius * outerT;
            int innerAlpha = Mth.floor(Mth.lerp(innerT, centerAlpha, edgeAlpha));
            int outerAlpha = Mth.floor(Mth.lerp(outerT, centerAlpha, edgeAlpha));
            int innerRed = Mth.floor(Mth.lerp(innerT, centerRed, edgeRed));
            int innerGreen = Mth.floor(Mth.lerp(innerT, centerGreen, edgeGreen));
            int innerBlue = Mth.floor(Mth.lerp(innerT, centerBlue, edgeBlue));
            int outerRed = Mth.floor(Mth.lerp(outerT, centerRed, edgeRed));
            int outerGreen = Mth.floor(Mth.lerp(outerT, centerGreen, edgeGreen));
            int outerBlue = Mth.floor(Mth.lerp(outerT, centerBlue, edgeBlue));

            for (int slice = 0; slice < slices; slice++) {
                float theta1 = (float)(Math.PI * 2.0D * slice / slices);
                float theta2 = (float)(Math.PI * 2.0D * (slice + 1) / slices);
                discQuad(consumer, matrix, innerRadius, outerRadius, theta1, theta2, z, innerRed, innerGreen, innerBlue, innerAlpha, outerRed, outerGreen, outerBlue, outerAlpha);
            }
        }
    }

    private static void renderRing(VertexConsumer consumer, Matrix4f matrix, float radius, float thickness, int red, int green, int blue, int alpha, int slices, float z) {
        // The band is centred on the radius, and its inner edge is held at 0 or more. The inner
        // edge gets one fifth of the alpha, so the ring is brightest on its outside.
        float innerRadius = Math.max(0.0F, radius - thickness * 0.5F);
        float outerRadius = radius + thickness * 0.5F;
        for (int slice = 0; slice < slices; slice++) {
            float theta1 = (float)(Math.PI * 2.0D * slice / slices);
            float theta2 = (float)(Math.PI * 2.0D * (slice + 1) / slices);
            discQuad(consumer, matrix, innerRadius, outerRadius, theta1, theta2, z, red, green, blue, alpha / 5, red, green, blue, alpha);
        }
    }

    private static void renderJaggedCorona(VertexConsumer consumer, Matrix4f matrix, float age, float innerRadius, float outerRadius, int red, int green, int blue, int alpha, int slices, float z) {
        for (int slice = 0; slice < slices; slice++) {
            float theta1 = (float)(Math.PI * 2.0D * slice / slices);
            float theta2 = (float)(Math.PI * 2.0D * (slice + 1) / slices);
            // A phase step of 1.73 per slice gives neighbouring slices unrelated heights. Because
            // slice n+1 starts with the wave that slice n ended on, the jagged edge has no gaps.
            // The outer radius varies between 0.84 and 1.04 times outerRadius.
            float wave1 = Mth.sin(age * 0.23F + slice * 1.73F) * 0.5F + 0.5F;
            float wave2 = Mth.sin(age * 0.23F + (slice + 1) * 1.73F) * 0.5F + 0.5F;
            float outer1 = outerRadius * (0.84F + wave1 * 0.20F);
            float outer2 = outerRadius * (0.84F + wave2 * 0.20F);
            // The inside stays at 76% of the alpha. The outside alpha ranges from 4% to 22% and
            // rises with the wave, so the longer spikes glow more.
            int innerAlpha = Mth.floor(alpha * 0.76F);
            int outerAlpha1 = Mth.floor(alpha * (0.04F + wave1 * 0.18F));
            int outerAlpha2 = Mth.floor(alpha * (0.04F + wave2 * 0.18F));
            coronaQuad(consumer, matrix, innerRadius, outer1, outer2, theta1, theta2, z, red, green, blue, innerAlpha, outerAlpha1, outerAlpha2);
        }
    }

    private static void renderFlares(VertexConsumer consumer, Matrix4f matrix, float age, float innerRadius, float outerRadius, int red, int green, int blue, int alpha, int count, float z) {
        for (int i = 0; i < count; i++) {
            // Flares are spaced evenly, rotate at 0.045 rad per tick and wobble by ±0.1 rad. Each
            // one is a thin wedge with a half-width of 0.035 to 0.063 rad and transparent tips.
            float angle = (float)(Math.PI * 2.0D * i / count) + age * 0.045F + Mth.sin(age * 0.12F + i * 1.31F) * 0.10F;
            float width = 0.035F + (Mth.sin(age * 0.19F + i * 2.1F) * 0.5F + 0.5F) * 0.028F;
            float reach = outerRadius * (0.82F + (Mth.sin(age * 0.27F + i * 0.83F) * 0.5F + 0.5F) * 0.22F);
            coronaQuad(consumer, matrix, innerRadius, reach, reach * 0.96F, angle - width, angle + width, z, red, green, blue, alpha, 0, 0);
        }
    }

    private static void renderSparkBurst(VertexConsumer consumer, Matrix4f matrix, float age, float innerRadius, float outerRadius, int count, float z) {
        for (int i = 0; i < count; i++) {
            // Multiplying the index by 12.9898 spreads the spark angles without a regular pattern.
            // The spin rate grows with i % 5, so the sparks drift apart over time.
            float seed = i * 12.9898F;
            float spin = age * (0.018F + (i % 5) * 0.003F);
            float angle = seed + spin + Mth.sin(age * 0.08F + i * 0.71F) * 0.16F;
            float radialNoise = Mth.sin(seed * 1.37F + age * 0.11F) * 0.5F + 0.5F;
            float radius = Mth.lerp(radialNoise, innerRadius, outerRadius);
            float pulse = Mth.sin(age * 0.34F + i * 0.93F) * 0.5F + 0.5F;
            float size = 0.008F + pulse * 0.014F;
            int alpha = Mth.floor(45.0F + pulse * 105.0F);
            int red = Mth.floor(130.0F + pulse * 95.0F);
            int green = Mth.floor(238.0F + pulse * 17.0F);
            int blue = 255;

            float x = Mth.cos(angle) * radius;
            // Squashing y to 0.94 makes the spark cloud slightly oval. The z value is staggered by
            // i % 3, which keeps overlapping sparks on separate layers.
            float y = Mth.sin(angle) * radius * 0.94F;
            addSparkQuad(consumer, matrix, x, y, z + 0.012F + (i % 3) * 0.003F, size, red, green, blue, alpha);
        }
    }

    // Emits the quad twice with opposite winding so it shows from both sides.
    private static void discQuad(VertexConsumer consumer, Matrix4f matrix, float innerRadius, float outerRadius, float theta1, float theta2, float z, int innerRed, int innerGreen, int innerBlue, int innerAlpha, int outerRed, int outerGreen, int outerBlue, int outerAlpha) {
        discVertex(consumer, matrix, innerRadius, theta1, z, innerRed, innerGreen, innerBlue, innerAlpha);
        discVertex(consumer, matrix, outerRadius, theta1, z, outerRed, outerGreen, outerBlue, outerAlpha);
        discVertex(consumer, matrix, outerRadius, theta2, z, outerRed, outerGreen, outerBlue, outerAlpha);
        discVertex(consumer, matrix, innerRadius, theta2, z, innerRed, innerGreen, innerBlue, innerAlpha);

        discVertex(consumer, matrix, innerRadius, theta2, z, innerRed, innerGreen, innerBlue, innerAlpha);
        discVertex(consumer, matrix, outerRadius, theta2, z, outerRed, outerGreen, outerBlue, outerAlpha);
        discVertex(consumer, matrix, outerRadius, theta1, z, outerRed, outerGreen, outerBlue, outerAlpha);
        discVertex(consumer, matrix, innerRadius, theta1, z, innerRed, innerGreen, innerBlue, innerAlpha);
    }

    /**
     * Like discQuad but with one colour. The two outer corners can sit at different radii and
     * alphas, which gives the corona its jagged rim and the flares their tapered points.
     */
    private static void coronaQuad(VertexConsumer consumer, Matrix4f matrix, float innerRadius, float outerRadius1, float outerRadius2, float theta1, float theta2, float z, int red, int green, int blue, int innerAlpha, int outerAlpha1, int outerAlpha2) {
        discVertex(consumer, matrix, innerRadius, theta1, z, red, green, blue, innerAlpha);
        discVertex(consumer, matrix, outerRadius1, theta1, z, red, green, blue, outerAlpha1);
        discVertex(consumer, matrix, outerRadius2, theta2, z, red, green, blue, outerAlpha2);
        discVertex(consumer, matrix, innerRadius, theta2, z, red, green, blue, innerAlpha);

        discVertex(consumer, matrix, innerRadius, theta2, z, red, green, blue, innerAlpha);
        discVertex(consumer, matrix, outerRadius2, theta2, z, red, green, blue, outerAlpha2);
        discVertex(consumer, matrix, outerRadius1, theta1, z, red, green, blue, outerAlpha1);
        discVertex(consumer, matrix, innerRadius, theta1, z, red, green, blue, innerAlpha);
    }

    private static void discVertex(VertexConsumer consumer, Matrix4f matrix, float radius, float theta, float z, int red, int green, int blue, int alpha) {
        float x = Mth.cos(theta) * radius;
        float y = Mth.sin(theta) * radius;
        consumer.addVertex(matrix, x, y, z).setColor(red, green, blue, alpha);
    }

    private static void addSparkQuad(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float size, int red, int green, int blue, int alpha) {
        // Opposite corners get alpha 0 and full alpha, so each spark shows a diagonal gradient
        // instead of a flat square.
        consumer.addVertex(matrix, x - size, y - size, z).setColor(red, green, blue, 0);
        consumer.addVertex(matrix, x + size, y - size, z).setColor(red, green, blue, alpha);
        consumer.addVertex(matrix, x + size, y + size, z).setColor(red, green, blue, 0);
        consumer.addVertex(matrix, x - size, y + size, z).setColor(red, green, blue, alpha);
    }

    @Override
    public ResourceLocation getTextureLocation(LapseBlueEntity entity) {
        // The aura render type uses colour only, so this texture path is not used when the orb's
        // geometry is drawn.
        return TEXTURE;
    }
}
