/*
 * Draws the purple orb as camera-relative, translucent geometry built each frame from vertex quads
 * rather than as a textured model. In normal mode renderPhysicalPurple layers a core sphere, a
 * shell, rings and veins around an interpolated position lifted above the entity. In nuke mode
 * renderNukeSphere runs a timed sequence: about 20 ticks of growth, a detonation in which up to
 * seven shader-driven spheres plus burst rays and a spiked crown expand, and a hold that fades
 * everything out. Each public draw method pushes a pose translated from the camera to the visual
 * center, changes blend, cull and depth state, and resets that state before popping the pose.
 */
package net.galvador.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.galvador.entity.HollowPurpleEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The entity renderer hooks are kept minimal; the orb itself is drawn only through the static
 * methods, which take the entity, partial tick and a PoseStack directly.
 */
public class HollowPurpleRenderer extends EntityRenderer<HollowPurpleEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("limitless:textures/entities/invis.png");
    /**
     * Latitude bands in every full sphere, pole to pole; each sphere is 48 × 144 = 6912 quads.
     */
    private static final int LATITUDE_SEGMENTS = 48;
    /**
     * Longitude slices per sphere; the rings also use this count as their segments per circle.
     */
    private static final int LONGITUDE_SEGMENTS = 144;
    /**
     * Extra enlargement applied by visualScale when, outside nuke mode, the entity reports a
     * collision into another purple.
     */
    private static final float COMBINED_PURPLE_SCALE_MULTIPLIER = 1.25f;

    public HollowPurpleRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius removes the ground shadow the base renderer would otherwise draw under the
        // orb.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(HollowPurpleEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Adds nothing beyond the base renderer; the orb geometry comes from renderPhysicalPurple
        // and renderNukeSphere.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public boolean shouldRender(HollowPurpleEntity entity, Frustum camera,
            double camX, double camY, double camZ) {
        // Returning true bypasses frustum culling, so the entity is never skipped for being out of
        // view; the nuke visuals reach well past 24 blocks from the center.
        return true;
    }

    /**
     * Clamps the entity's scale to [0.03, 4], or [0.03, 10] in nuke mode, and then applies the
     * collision multiplier only outside nuke mode. For example, a raw scale of 6 with a collision
     * and no nuke mode clamps to 4 and becomes 5.
     */
    public static float visualScale(HollowPurpleEntity entity) {
        float scale = Mth.clamp(entity.getPurpleVisualScale(), 0.03f, entity.isNukeMode() ? 10.0f : 4.0f);
        if (!entity.isNukeMode() && entity.hasCollidedIntoPurple()) {
            scale *= COMBINED_PURPLE_SCALE_MULTIPLIER;
        }
        return scale;
    }

    /**
     * Returns exactly visualScale; it is kept as the name the positioning code uses for the scale
     * that sets the center.
     */
    public static float visualCenterScale(HollowPurpleEntity entity) {
        return visualScale(entity);
    }

    /**
     * Lifts the center so that larger orbs do not sink into the ground. The core radius is 0.72 ×
     * scale, and any part above 0.55 is added to a base of 0.82. Scale 0.5 gives radius 0.36, no
     * lift and 0.82; scale 1 gives 0.72, a lift of 0.17 and 0.99.
     */
    public static double visualYOffset(float visualScale) {
        float coreRadius = 0.72f * visualScale;
        float groundLift = Math.max(0.0f, coreRadius - 0.55f);
        return 0.82 + groundLift;
    }

    /**
     * Nuke mode uses the entity's own fixed visual center with no interpolation. Otherwise the
     * position is lerped between the previous and current tick by partialTick so motion stays
     * smooth between ticks, and Y is raised by visualYOffset.
     */
    public static Vec3 visualPosition(HollowPurpleEntity entity, float partialTick) {
        if (entity.isNukeMode())
            return entity.getNukeVisualCenter();

        float visualScale = visualCenterScale(entity);
        double x = Mth.lerp(partialTick, entity.xo, entity.getX());
        double y = Mth.lerp(partialTick, entity.yo, entity.getY()) + visualYOffset(visualScale);
        double z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        return new Vec3(x, y, z);
    }

    @Override
    public ResourceLocation getTextureLocation(HollowPurpleEntity entity) {
        return TEXTURE;
    }

    /**
     * Drives the nuke timeline from releasedAge, in ticks plus partial tick. From 0 to 20 the
     * preview sphere grows; after that nukeAge counts from 0, the blast expands with the entity's
     * damage progress, and from nukeAge 60 to 80 everything fades. The shader path draws more
     * layers than the fallback path used when the custom shader is missing.
     */
    public static void renderNukeSphere(HollowPurpleEntity entity, float partialTick, PoseStack poseStack) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no game renderer there is no camera to place the sphere against, so nothing is
        // drawn.
        if (minecraft.gameRenderer == null)
            return;

        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        Vec3 center = entity.getNukeVisualCenter();
        // The camera offset from the sphere center, passed to the shader as the CameraLocal
        // uniform.
        Vec3 cameraLocal = camera.subtract(center);
        float damageProgress = entity.getNukeDamageProgress(partialTick);
        float releasedAge = entity.getReleasedTicks() + partialTick;
        // Smoothstep over the first 20 ticks; at releasedAge 10, smooth(0.5) gives 0.5.
        float previewProgress = smooth(Mth.clamp(releasedAge / 20.0f, 0.0f, 1.0f));
        float nukeAge = Math.max(0.0f, releasedAge - 20.0f);
        // An ease-out curve, so the blast grows fast and then slows. A damage progress of 0.5
        // gives 1 − 0.5^2.65 ≈ 0.84, and blastRadius is then about 2.4 + 0.84 × 21.6 ≈ 20.5.
        float explosiveProgress = 1.0f - (float) Math.pow(1.0f - Mth.clamp(damageProgress, 0.0f, 1.0f), 2.65);
        // Ramps from 0 at nukeAge 60 to 1 at nukeAge 80; fade then runs from 1 down to 0 along a
        // smoothstep.
        float holdProgress = Mth.clamp((nukeAge - 60.0f) / 20.0f, 0.0f, 1.0f);
        float fade = 1.0f - smooth(holdProgress);
        float originalRadius = Mth.lerp(previewProgress, 1.3f, 1.72f);
        float blastRadius = Mth.lerp(explosiveProgress, 2.4f, 24.0f);
        // During the preview the core follows the growing preview radius. Afterwards it follows
        // the blast, from 2.3 to 5.2, and shrinks to 72% during the fade.
        float coreRadius = releasedAge <= 20.0f ? originalRadius
                : Mth.lerp(explosiveProgress, 2.3f, 5.2f) * Mth.lerp(holdProgress, 1.0f, 0.72f);
        // A discrete stage for the shader's NukePhase uniform: 0 before detonation, then 1, 2 and
        // 3 for nukeAge up to 20, up to 40 and beyond.
        float phase = nukeAge <= 0.0f ? 0.0f : nukeAge <= 20.0f ? 1.0f : nukeAge <= 40.0f ? 2.0f : 3.0f;
        // Full flash right after detonation, falling to 0 over 13 ticks; it is 0 before
        // detonation.
        float detonationFlash = nukeAge <= 0.0f ? 0.0f : 1.0f - smooth(Mth.clamp(nukeAge / 13.0f, 0.0f, 1.0f));
        // Sums the brightness contributions of preview, blast and flash, then scales the total by
        // fade so the layers dim together during the hold.
        float intensity = (0.94f + previewProgress * 0.08f + explosiveProgress * 0.28f + detonationFlash * 0.32f)
                * fade;
        // World game time keeps the shader animation continuous; without a level it falls back to
        // the entity's released age.
        float shaderTime = (minecraft.level == null ? releasedAge
                : minecraft.level.getGameTime() + partialTick) * 0.05f;

        poseStack.pushPose();
        // Vertices are then built relative to the sphere center, with the camera-to-center offset
        // held by the pose matrix.
        poseStack.translate(center.x - camera.x, center.y - camera.y, center.z - camera.z);
        Matrix4f matrix = poseStack.last().pose();
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        // Depth writes are turned off so the stacked translucent layers do not hide each other;
        // depth testing stays on so solid world geometry still occludes them.
        RenderSystem.depthMask(false);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // During the preview the nucleus fades in with previewProgress; after it, the nucleus
        // fades out with fade.
        float nucleusAlpha = releasedAge <= 20.0f ? previewProgress : fade;
        drawPurpleCore(matrix, coreRadius * 0.52f, releasedAge, nucleusAlpha);
        drawPurpleShell(matrix, coreRadius, releasedAge, nucleusAlpha);
        drawPurpleRings(matrix, coreRadius * 1.12f, releasedAge, nucleusAlpha);
        drawPurpleVeins(matrix, coreRadius * 1.55f, releasedAge, nucleusAlpha);
        // A null return selects the fallback branch, which draws a single flat-colored shell with
        // the built-in position-color shader.
        ShaderInstance shader = HollowNukeShaders.hollowNuke();
        if (shader == null) {
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            drawNukeShell(matrix,
                    releasedAge <= 20.0f ? originalRadius * 1.18f : blastRadius,
                    releasedAge,
                    Math.max(previewProgress, explosiveProgress) * fade);
        } else {
            // Each shader sphere call sets its own uniforms before drawing, so the values of one
            // layer never carry over to the next.
            RenderSystem.setShader(() -> shader);
            if (releasedAge <= 20.0f) {
                // Additive blending (ONE) makes the two preview layers brighten whatever is behind
                // them instead of covering it.
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                drawNukeShaderSphere(matrix, shader, originalRadius * 1.28f, 1.0f, 0.44f, shaderTime, 0.0f, phase,
                        intensity, cameraLocal);
                drawNukeShaderSphere(matrix, shader, originalRadius * 0.58f, 2.0f, 0.68f, shaderTime, 0.0f, phase,
                        intensity, cameraLocal);
            } else {
                // The two base blast layers use normal alpha blending so they can darken; the
                // outer glow layers after them switch to additive.
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                drawNukeShaderSphere(matrix, shader, blastRadius, 0.0f, 0.56f * fade, shaderTime, damageProgress, phase,
                        intensity, cameraLocal);
                drawNukeShaderSphere(matrix, shader, blastRadius * 1.025f, 5.0f, 0.48f * fade, shaderTime, damageProgress,
                        phase, intensity * 1.05f, cameraLocal);
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                drawNukeShaderSphere(matrix, shader, blastRadius * 1.055f, 6.0f, 0.48f * fade, shaderTime, damageProgress,
                        phase, intensity * 1.18f, cameraLocal);
                drawNukeShaderSphere(matrix, shader, blastRadius * 1.085f, 6.0f, 0.18f * fade, shaderTime, damageProgress,
                        phase, intensity * 0.92f, cameraLocal);
                drawNukeShaderSphere(matrix, shader, blastRadius * 1.13f, 3.0f, 0.68f * fade, shaderTime, damageProgress,
                        phase, intensity * 1.08f, cameraLocal);
                drawNukeShaderSphere(matrix, shader, coreRadius * 1.18f, 1.0f, 0.72f * fade, shaderTime, damageProgress,
                        phase, intensity * 1.12f, cameraLocal);
                // The innermost layer never gets smaller than 1.15 blocks, even while coreRadius
                // is still small.
                drawNukeShaderSphere(matrix, shader, Math.max(1.15f, coreRadius * 0.54f), 2.0f, 0.9f * fade, shaderTime,
                        damageProgress, phase, intensity * 1.32f, cameraLocal);
                drawNukeBurstRays(matrix, shader, coreRadius * 0.72f, blastRadius * 1.22f, 0.9f * fade, shaderTime,
                        damageProgress, phase, intensity * 1.15f, cameraLocal);
                // The crown is plain vertex-colored geometry, so the built-in shader must replace
                // the custom one first.
                RenderSystem.setShader(GameRenderer::getPositionColorShader);
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                // The crown is drawn twice: first a dark, normally blended pass, then a bright
                // additive pass over the same spikes.
                drawNukeBlastCrown(matrix, blastRadius, shaderTime, explosiveProgress, 0.82f * fade, false);
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                drawNukeBlastCrown(matrix, blastRadius, shaderTime, explosiveProgress, 0.72f * fade, true);
            }
        }
        // Restores depth writes, culling and the default blend state before the pose is popped, so
        // later rendering starts from the usual settings. Depth testing is left enabled.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        poseStack.popPose();
    }

    /**
     * Sets the shared nuke uniforms with NukeLayer fixed at 4 and NukeRadius set to the outer ray
     * length. It then emits 72 rays, each as two crossed ribbons, and uploads them all in one
     * draw.
     */
    private static void drawNukeBurstRays(Matrix4f matrix, ShaderInstance shader, float innerRadius, float outerRadius,
            float alpha, float time, float progress, float phase, float intensity, Vec3 cameraLocal) {
        shader.safeGetUniform("LimitlessTime").set(time);
        shader.safeGetUniform("NukeProgress").set(progress);
        shader.safeGetUniform("NukePhase").set(phase);
        shader.safeGetUniform("NukeLayer").set(4.0f);
        shader.safeGetUniform("NukeRadius").set(outerRadius);
        shader.safeGetUniform("NukeIntensity").set(intensity);
        shader.safeGetUniform("CameraLocal").set((float) cameraLocal.x, (float) cameraLocal.y, (float) cameraLocal.z);

        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        int rayCount = 72;
        for (int i = 0; i < rayCount; i++) {
            // Golden-angle spiral spreads the ray directions evenly over the sphere
            float fi = i + 0.5f;
            // Y steps evenly from just under 1 to just above −1, so each ray covers an equal share
            // of height.
            float y = 1.0f - 2.0f * fi / rayCount;
            float horizontal = Mth.sqrt(Math.max(0.0f, 1.0f - y * y));
            // Even rays turn forward and odd rays turn backward over time, so the pattern swirls
            // instead of spinning rigidly.
            float theta = fi * 2.3999631f + time * (i % 2 == 0 ? 0.18f : -0.14f);
            Vec3 direction = new Vec3(Mth.cos(theta) * horizontal, y, Mth.sin(theta) * horizontal).normalize();
            // A pseudo-random value in [0, 1) per ray index; it is stable from frame to frame
            // because it depends only on i.
            float seed = fract(Mth.sin((i + 1) * 12.9898f) * 43758.5453f);
            float flicker = 0.84f + 0.16f * Mth.sin(time * 13.0f + i * 1.73f);
            // Rays begin between 76% and 100% of the inner radius. Their tips reach 68% to 104% of
            // the outer radius, scaled by a flicker in [0.68, 1.0].
            Vec3 start = direction.scale(innerRadius * (0.76f + seed * 0.24f));
            Vec3 end = direction.scale(outerRadius * (0.68f + seed * 0.36f) * flicker);
            // Crossing with the Y axis would give a near-zero vector when the ray is almost
            // vertical, so the X axis is used when |y| > 0.92.
            Vec3 sideA = direction.cross(Math.abs(direction.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0))
                    .normalize();
            // sideB is perpendicular to both the ray and sideA. The two ribbons form a cross, so
            // each ray stays visible from any viewing angle, even with culling off.
            Vec3 sideB = direction.cross(sideA).normalize();
            // Width grows with the outer radius and has a minimum of 0.035. For an outer radius of
            // 24 × 1.22 ≈ 29.3 and a seed of 0, the width is about 0.10.
            double width = Math.max(0.035, outerRadius * (0.0035 + seed * 0.0025));
            addRayRibbon(buffer, matrix, start, end, sideA.scale(width), alpha);
            addRayRibbon(buffer, matrix, start, end, sideB.scale(width), alpha * 0.72f);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Builds one quad from start to end. The vertex order goes around the edge (start+side,
     * start−side, end−side, end+side) so the quad does not twist. Alpha falls from 235 × alpha at
     * the base to 34 × alpha at the tip; for alpha 0.9 that is 211 to 30.
     */
    private static void addRayRibbon(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, Vec3 side, float alpha) {
        int innerAlpha = Mth.clamp((int) (alpha * 235.0f), 0, 255);
        int outerAlpha = Mth.clamp((int) (alpha * 34.0f), 0, 255);
        addVertex(buffer, matrix, start.add(side), 255, 246, 255, innerAlpha);
        addVertex(buffer, matrix, start.subtract(side), 218, 120, 255, innerAlpha);
        addVertex(buffer, matrix, end.subtract(side), 124, 20, 255, outerAlpha);
        addVertex(buffer, matrix, end.add(side), 255, 182, 255, outerAlpha);
    }

    /**
     * Builds 112 spikes on the same spiral layout as the burst rays, reaching from just inside the
     * blast sphere to beyond it, all in one draw. The luminous flag only changes the colors and
     * alphas in addCrownRibbon.
     */
    private static void drawNukeBlastCrown(Matrix4f matrix, float blastRadius, float time, float progress, float alpha,
            boolean luminous) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        int spikeCount = 112;
        // A pulse shared by all spikes, in [0.8, 1.0], so the whole front breathes together.
        float frontPulse = 0.90f + 0.10f * Mth.sin(time * 8.0f);
        for (int i = 0; i < spikeCount; i++) {
            float fi = i + 0.5f;
            float y = 1.0f - 2.0f * fi / spikeCount;
            float horizontal = Mth.sqrt(Math.max(0.0f, 1.0f - y * y));
            float theta = fi * 2.3999631f + time * (i % 2 == 0 ? 0.07f : -0.055f);
            Vec3 direction = new Vec3(Mth.cos(theta) * horizontal, y, Mth.sin(theta) * horizontal).normalize();
            // A per-spike pseudo-random value in [0, 1); its constants differ from the burst rays
            // so the crown does not line up with them.
            float seed = fract(Mth.sin((i + 3) * 27.137f) * 18427.37f);
            float twitch = 0.94f + 0.06f * Mth.sin(time * 19.0f + i * 2.41f);
            // Spike bases sit between 79% and 87% of the blast radius. Tips reach 113% to 130%,
            // further scaled by a per-spike twitch in [0.88, 1.0] and the shared pulse.
            float innerRadius = blastRadius * (0.79f + seed * 0.08f);
            float outerRadius = blastRadius * (1.13f + seed * 0.17f) * twitch * frontPulse;
            Vec3 start = direction.scale(innerRadius);
            Vec3 end = direction.scale(outerRadius);
            Vec3 sideA = direction.cross(Math.abs(direction.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0))
                    .normalize();
            Vec3 sideB = direction.cross(sideA).normalize();
            // Width is between 1% and 2% of the blast radius, with a minimum of 0.06; the second
            // ribbon is 72% as wide.
            double width = Math.max(0.06, blastRadius * (0.010 + seed * 0.010));
            addCrownRibbon(buffer, matrix, start, end, sideA.scale(width), alpha, luminous, progress, seed);
            addCrownRibbon(buffer, matrix, start, end, sideB.scale(width * 0.72), alpha * 0.76f, luminous, progress, seed);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Narrows each spike to a tip of 13% to 22% of its base width. The luminous pass is bright at
     * the base and faint at the tip. The dark pass halves its base alpha and makes the tip more
     * opaque (172 against 34), and its tip alpha rises from 76% to 100% as progress goes from 0 to
     * 1.
     */
    private static void addCrownRibbon(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, Vec3 side,
            float alpha, boolean luminous, float progress, float seed) {
        int innerAlpha = Mth.clamp((int) (alpha * (luminous ? 210.0f : 112.0f)), 0, 255);
        int outerAlpha = Mth.clamp((int) (alpha * (luminous ? 34.0f : 172.0f) * (0.76f + progress * 0.24f)), 0, 255);
        Vec3 narrowSide = side.scale(0.13 + seed * 0.09);
        if (luminous) {
            addVertex(buffer, matrix, start.add(side), 255, 226, 255, innerAlpha);
            addVertex(buffer, matrix, start.subtract(side), 248, 92, 255, innerAlpha);
            addVertex(buffer, matrix, end.subtract(narrowSide), 180, 34, 255, outerAlpha);
            addVertex(buffer, matrix, end.add(narrowSide), 255, 176, 255, outerAlpha);
        } else {
            addVertex(buffer, matrix, start.add(side), 112, 8, 178, innerAlpha / 2);
            addVertex(buffer, matrix, start.subtract(side), 48, 0, 82, innerAlpha / 2);
            addVertex(buffer, matrix, end.subtract(narrowSide), 15, 0, 30, outerAlpha);
            addVertex(buffer, matrix, end.add(narrowSide), 80, 4, 128, outerAlpha);
        }
    }

    /**
     * Returns the fractional part in [0, 1), also for negative input; for example, −0.25 gives
     * 0.75.
     */
    private static float fract(float value) {
        return value - Mth.floor(value);
    }
    /**
     * Sets the shared nuke uniforms for this layer, then tessellates a full latitude–longitude
     * sphere of the given radius. Every vertex is white with one alpha. Phi runs from −π/2 (the
     * bottom pole) to π/2, and theta covers a full turn.
     */
    private static void drawNukeShaderSphere(Matrix4f matrix, ShaderInstance shader, float radius, float layer,
            float alpha, float time, float progress, float phase, float intensity, Vec3 cameraLocal) {
        shader.safeGetUniform("LimitlessTime").set(time);
        shader.safeGetUniform("NukeProgress").set(progress);
        shader.safeGetUniform("NukePhase").set(phase);
        shader.safeGetUniform("NukeLayer").set(layer);
        shader.safeGetUniform("NukeRadius").set(radius);
        shader.safeGetUniform("NukeIntensity").set(intensity);
        shader.safeGetUniform("CameraLocal").set(
                (float) cameraLocal.x,
                (float) cameraLocal.y,
                (float) cameraLocal.z);

        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        // Converts alpha to 0–255; an alpha of 0.56 gives 142.
        int vertexAlpha = Mth.clamp((int) (alpha * 255.0f), 0, 255);
        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float phi0 = -Mth.HALF_PI + Mth.PI * lat / LATITUDE_SEGMENTS;
            float phi1 = -Mth.HALF_PI + Mth.PI * (lat + 1) / LATITUDE_SEGMENTS;
            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float theta0 = Mth.TWO_PI * lon / LONGITUDE_SEGMENTS;
                float theta1 = Mth.TWO_PI * (lon + 1) / LONGITUDE_SEGMENTS;
                addSphereVertex(buffer, matrix, radius, phi0, theta0, 255, 255, 255, vertexAlpha);
                addSphereVertex(buffer, matrix, radius, phi0, theta1, 255, 255, 255, vertexAlpha);
                addSphereVertex(buffer, matrix, radius, phi1, theta1, 255, 255, 255, vertexAlpha);
                addSphereVertex(buffer, matrix, radius, phi1, theta0, 255, 255, 255, vertexAlpha);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Delegates to the nuke renderer in nuke mode and draws nothing in cutscene mode. A released
     * orb is drawn only after it has collided into another purple. The four normal layers sit at
     * 0.52, 1.0, 1.12 and 1.55 of the orb radius.
     */
    public static void renderPhysicalPurple(HollowPurpleEntity entity, float partialTick, PoseStack poseStack) {
        if (entity.isNukeMode()) {
            renderNukeSphere(entity, partialTick, poseStack);
            return;
        }
        if (entity.isCutsceneMode())
            return;
        if (entity.isReleased() && !entity.hasCollidedIntoPurple())
            return;

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameRenderer == null)
            return;

        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        Vec3 center = visualPosition(entity, partialTick);
        float visualScale = visualCenterScale(entity);
        // Animation age is frozen at the partial tick until release, so an unreleased orb stays
        // almost static.
        float age = (entity.isReleased() ? entity.getReleasedTicks() : 0) + partialTick;
        // After release, spawn ramps from 0 to 1 over the 8 ticks that follow COLLIDE_TICKS. An
        // unreleased orb is fully spawned.
        float spawn = entity.isReleased()
                ? Mth.clamp((entity.getReleasedTicks() + partialTick - HollowPurpleEntity.COLLIDE_TICKS) / 8.0f, 0.0f, 1.0f)
                : 1.0f;
        spawn = smooth(spawn);
        // The radius is never smaller than 0.18 and grows from 52% to 100% as the orb spawns. At
        // visual scale 1 that is 0.48 at spawn start and 0.92 when fully spawned.
        float radius = Math.max(0.18f, visualScale * 0.92f) * Mth.lerp(spawn, 0.52f, 1.0f);

        poseStack.pushPose();
        poseStack.translate(center.x - camera.x, center.y - camera.y, center.z - camera.z);
        Matrix4f matrix = poseStack.last().pose();

        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        drawPurpleCore(matrix, radius * 0.52f, age, spawn);
        drawPurpleShell(matrix, radius, age, spawn);
        drawPurpleRings(matrix, radius * 1.12f, age, spawn);
        drawPurpleVeins(matrix, radius * 1.55f, age, spawn);

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        poseStack.popPose();
    }

    /**
     * A near-white, dense inner sphere. Its alpha is 210 × progress, so a progress of 1 gives 210.
     */
    private static void drawPurpleCore(Matrix4f matrix, float radius, float age, float progress) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        int alpha = Mth.clamp((int) (210.0f * progress), 0, 230);

        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float phi0 = -Mth.HALF_PI + Mth.PI * lat / LATITUDE_SEGMENTS;
            float phi1 = -Mth.HALF_PI + Mth.PI * (lat + 1) / LATITUDE_SEGMENTS;
            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float theta0 = Mth.TWO_PI * lon / LONGITUDE_SEGMENTS;
                float theta1 = Mth.TWO_PI * (lon + 1) / LONGITUDE_SEGMENTS;
                addSphereVertex(buffer, matrix, radius, phi0, theta0, 255, 245, 255, alpha);
                addSphereVertex(buffer, matrix, radius, phi0, theta1, 255, 245, 255, alpha);
                addSphereVertex(buffer, matrix, radius, phi1, theta1, 255, 245, 255, alpha);
                addSphereVertex(buffer, matrix, radius, phi1, theta0, 255, 245, 255, alpha);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * The faint purple outer sphere around the core. Its alpha is 92 × progress, giving up to 92.
     */
    private static void drawPurpleShell(Matrix4f matrix, float radius, float age, float progress) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        int alpha = Mth.clamp((int) (92.0f * progress), 0, 120);

        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float phi0 = -Mth.HALF_PI + Mth.PI * lat / LATITUDE_SEGMENTS;
            float phi1 = -Mth.HALF_PI + Mth.PI * (lat + 1) / LATITUDE_SEGMENTS;
            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float theta0 = Mth.TWO_PI * lon / LONGITUDE_SEGMENTS;
                float theta1 = Mth.TWO_PI * (lon + 1) / LONGITUDE_SEGMENTS;
                addSphereVertex(buffer, matrix, radius, phi0, theta0, 176, 56, 255, alpha);
                addSphereVertex(buffer, matrix, radius, phi0, theta1, 176, 56, 255, alpha);
                addSphereVertex(buffer, matrix, radius, phi1, theta1, 176, 56, 255, alpha);
                addSphereVertex(buffer, matrix, radius, phi1, theta0, 176, 56, 255, alpha);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Five latitude rings, at ring indices −2 to 2, drawn as flat bands whose brightness falls off
     * from the inner edge to a fully transparent outer edge.
     */
    private static void drawPurpleRings(Matrix4f matrix, float radius, float age, float progress) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        int alpha = Mth.clamp((int) (150.0f * progress), 0, 180);

        for (int ring = -2; ring <= 2; ring++) {
            // Rings are spaced 0.18 radius apart in height and wobble by up to 0.025 radius.
            float y = ring * radius * 0.18f + Mth.sin(age * 0.18f + ring) * radius * 0.025f;
            // Keeps each ring on the sphere's surface at its height. For radius 1 and y = 0.36,
            // the ring radius is about 0.93; the max(0) prevents a square root of a negative
            // number.
            float ringRadius = (float) Math.sqrt(Math.max(0.0f, radius * radius - y * y));
            float thickness = Math.max(0.018f, radius * 0.026f);

            for (int i = 0; i < LONGITUDE_SEGMENTS; i++) {
                // Neighboring rings turn in opposite directions at 0.035 radians per tick; ring −1
                // counts as odd because −1 % 2 is −1.
                float a0 = Mth.TWO_PI * i / LONGITUDE_SEGMENTS + age * 0.035f * (ring % 2 == 0 ? 1.0f : -1.0f);
                float a1 = Mth.TWO_PI * (i + 1) / LONGITUDE_SEGMENTS + age * 0.035f * (ring % 2 == 0 ? 1.0f : -1.0f);
                addRingVertex(buffer, matrix, ringRadius - thickness, y, a0, 255, 210, 255, alpha);
                addRingVertex(buffer, matrix, ringRadius + thickness, y, a0, 154, 24, 255, 0);
                addRingVertex(buffer, matrix, ringRadius + thickness, y, a1, 154, 24, 255, 0);
                addRingVertex(buffer, matrix, ringRadius - thickness, y, a1, 255, 80, 255, alpha);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Eighteen tapered strands radiate from the inner part of the sphere outward. Each strand's
     * angles and length come from a fixed per-index seed, swayed over time by sine terms.
     */
    private static void drawPurpleVeins(Matrix4f matrix, float radius, float age, float progress) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);

        for (int i = 0; i < 18; i++) {
            float seed = i * 11.91f;
            float theta = Mth.TWO_PI * i / 18.0f + Mth.sin(age * 0.11f + seed) * 0.2f;
            // The latitude stays within ±0.84 radians so strands avoid the poles.
            float phi = Mth.lerp(Mth.sin(seed * 1.7f) * 0.5f + 0.5f, -0.84f, 0.84f);
            // Strand length is between 48% and 94% of the radius.
            float length = radius * (0.48f + (Mth.sin(seed * 0.61f) * 0.5f + 0.5f) * 0.46f);
            float width = Math.max(0.012f, radius * 0.018f);
            // Strands start at 36% of the radius, at about half their end latitude.
            Vec3 start = spherePoint(radius * 0.36f, phi * 0.55f, theta + age * 0.02f);
            Vec3 end = spherePoint(length, phi, theta + Mth.sin(age * 0.16f + seed) * 0.12f);
            // The width direction is perpendicular to the strand and the Y axis. If the strand
            // points straight up, that cross product is zero, so the X axis is used instead.
            Vec3 side = end.subtract(start).cross(new Vec3(0.0, 1.0, 0.0));
            if (side.lengthSqr() < 0.0001)
                side = new Vec3(1.0, 0.0, 0.0);
            side = side.normalize().scale(width);
            // Alpha pulses between 40% and 100% of 150 × progress.
            int alpha = Mth.clamp((int) (150.0f * progress * (0.70f + 0.30f * Mth.sin(age * 0.58f + seed))), 0, 180);
            addVertex(buffer, matrix, start.add(side), 255, 245, 255, alpha);
            addVertex(buffer, matrix, start.subtract(side), 255, 85, 255, alpha);
            // One tip corner is fully transparent and the other is at half alpha, so the strand
            // fades out unevenly toward its end.
            addVertex(buffer, matrix, end.subtract(side), 132, 18, 255, 0);
            addVertex(buffer, matrix, end.add(side), 240, 44, 255, alpha / 2);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * A flat-colored sphere used when the nuke shader is unavailable. Alpha is a lerp from 56 to
     * 104 over progress, so a progress of 0.5 gives 80.
     */
    private static void drawNukeShell(Matrix4f matrix, float radius, float age, float progress) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        int baseAlpha = (int) Mth.lerp(progress, 56.0f, 104.0f);

        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float phi0 = -Mth.HALF_PI + Mth.PI * lat / LATITUDE_SEGMENTS;
            float phi1 = -Mth.HALF_PI + Mth.PI * (lat + 1) / LATITUDE_SEGMENTS;
            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float theta0 = Mth.TWO_PI * lon / LONGITUDE_SEGMENTS;
                float theta1 = Mth.TWO_PI * (lon + 1) / LONGITUDE_SEGMENTS;
                int alpha = Mth.clamp(baseAlpha, 0, 150);
                addSphereVertex(buffer, matrix, radius, phi0, theta0, 166, 38, 255, alpha);
                addSphereVertex(buffer, matrix, radius, phi0, theta1, 166, 38, 255, alpha);
                addSphereVertex(buffer, matrix, radius, phi1, theta1, 166, 38, 255, alpha);
                addSphereVertex(buffer, matrix, radius, phi1, theta0, 166, 38, 255, alpha);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * A larger version of the purple rings: seven rings at indices −3 to 3, spaced 0.16 radius
     * apart, at least 0.10 thick, with alpha between 72 and 150 depending on progress.
     */
    private static void drawNukeRings(Matrix4f matrix, float radius, float age, float progress) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        for (int ring = -3; ring <= 3; ring++) {
            float y = ring * radius * 0.16f + Mth.sin(age * 0.12f + ring * 0.8f) * radius * 0.018f;
            float ringRadius = (float) Math.sqrt(Math.max(0.0f, radius * radius - y * y));
            float thickness = Math.max(0.10f, radius * 0.010f);
            int alpha = Mth.clamp((int) Mth.lerp(progress, 72.0f, 150.0f), 0, 180);

            for (int i = 0; i < LONGITUDE_SEGMENTS; i++) {
                float a0 = Mth.TWO_PI * i / LONGITUDE_SEGMENTS + age * 0.018f * (ring % 2 == 0 ? 1.0f : -1.0f);
                float a1 = Mth.TWO_PI * (i + 1) / LONGITUDE_SEGMENTS + age * 0.018f * (ring % 2 == 0 ? 1.0f : -1.0f);
                addRingVertex(buffer, matrix, ringRadius - thickness, y, a0, 255, 82, 255, alpha);
                addRingVertex(buffer, matrix, ringRadius + thickness, y, a0, 122, 12, 255, 0);
                addRingVertex(buffer, matrix, ringRadius + thickness, y, a1, 122, 12, 255, 0);
                addRingVertex(buffer, matrix, ringRadius - thickness, y, a1, 255, 190, 255, alpha);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Twenty-eight strands like the purple veins, but their length grows with progress, from 20%
     * to 88% of the radius, and they are at least 0.08 wide.
     */
    private static void drawNukeVeins(Matrix4f matrix, float radius, float age, float progress) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        int veinCount = 28;
        for (int i = 0; i < veinCount; i++) {
            float seed = i * 17.37f;
            float theta = Mth.TWO_PI * i / veinCount + Mth.sin(age * 0.05f + seed) * 0.18f;
            float phi = Mth.lerp(Mth.sin(seed) * 0.5f + 0.5f, -0.92f, 0.92f);
            float length = radius * Mth.lerp(progress, 0.20f, 0.88f)
                    * (0.55f + (Mth.sin(seed * 2.1f) * 0.5f + 0.5f) * 0.45f);
            float width = Math.max(0.08f, radius * 0.006f);
            Vec3 start = spherePoint(radius * 0.16f, phi * 0.45f, theta + age * 0.01f);
            Vec3 end = spherePoint(length, phi, theta + Mth.sin(age * 0.12f + seed) * 0.08f);
            Vec3 side = end.subtract(start).cross(new Vec3(0.0, 1.0, 0.0));
            if (side.lengthSqr() < 0.0001)
                side = new Vec3(1.0, 0.0, 0.0);
            side = side.normalize().scale(width);
            int alpha = Mth.clamp((int) (180.0f * progress * (0.66f + 0.34f * Mth.sin(age * 0.44f + seed))), 0, 210);
            addVertex(buffer, matrix, start.add(side), 255, 235, 255, alpha);
            addVertex(buffer, matrix, start.subtract(side), 255, 90, 255, alpha);
            addVertex(buffer, matrix, end.subtract(side), 132, 10, 255, 0);
            addVertex(buffer, matrix, end.add(side), 232, 42, 255, alpha / 2);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Converts a latitude phi (0 at the equator) and an azimuth theta to a point with Y up. Phi 0
     * and theta 0 give (radius, 0, 0).
     */
    private static Vec3 spherePoint(float radius, float phi, float theta) {
        float cosPhi = Mth.cos(phi);
        return new Vec3(Mth.cos(theta) * cosPhi * radius, Mth.sin(phi) * radius, Mth.sin(theta) * cosPhi * radius);
    }

    /**
     * The same conversion as spherePoint, written out inline to avoid creating a Vec3 for each of
     * the thousands of sphere vertices.
     */
    private static void addSphereVertex(BufferBuilder buffer, Matrix4f matrix, float radius,
            float phi, float theta, int red, int green, int blue, int alpha) {
        float cosPhi = Mth.cos(phi);
        addVertex(buffer, matrix, Mth.cos(theta) * cosPhi * radius, Mth.sin(phi) * radius,
                Mth.sin(theta) * cosPhi * radius, red, green, blue, alpha);
    }

    /**
     * A point on a horizontal circle of the given radius at height y.
     */
    private static void addRingVertex(BufferBuilder buffer, Matrix4f matrix, float radius,
            float y, float angle, int red, int green, int blue, int alpha) {
        addVertex(buffer, matrix, Mth.cos(angle) * radius, y, Mth.sin(angle) * radius,
                red, green, blue, alpha);
    }

    private static void addVertex(BufferBuilder buffer, Matrix4f matrix, Vec3 position,
            int red, int green, int blue, int alpha) {
        // Narrows the double coordinates to the float values the buffer takes.
        addVertex(buffer, matrix, (float) position.x, (float) position.y, (float) position.z, red, green, blue, alpha);
    }

    private static void addVertex(BufferBuilder buffer, Matrix4f matrix, float x, float y,
            float z, int red, int green, int blue, int alpha) {
        // The pose matrix places the vertex relative to the camera. Alpha is clamped here, so
        // callers may pass values outside 0–255.
        buffer.addVertex(matrix, x, y, z).setColor(red, green, blue, Mth.clamp(alpha, 0, 255));
    }

    /**
     * Smoothstep, 3x² − 2x³ on the clamped input. smooth(0.25) is 0.15625 and smooth(0.5) is 0.5;
     * the slope is zero at both ends.
     */
    private static float smooth(float value) {
        float clamped = Mth.clamp(value, 0.0f, 1.0f);
        return clamped * clamped * (3.0f - 2.0f * clamped);
    }
}
