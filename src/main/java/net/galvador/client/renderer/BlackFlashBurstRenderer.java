/*
 * Client-side effect layer that turns burst payloads into short-lived 3D flashes drawn every frame
 * in world space around their impact point. addBurst stores each payload as a Burst in a shared
 * static list capped at 48 entries. render walks that list once per frame, drops bursts older than
 * their lifetime and passes the rest to renderBurst. renderBurst draws style 0 as layered red and
 * black lightning with a core sphere and a camera-facing ring, and any other style as a colored
 * sphere with orbit rings and strokes. All geometry is rebuilt each frame from a RandomSource
 * seeded by the burst, so shapes stay fixed while only age-driven terms animate.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.galvador.network.BlackFlashBurstPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@EventBusSubscriber(modid = "limitless", value = Dist.CLIENT)
public final class BlackFlashBurstRenderer {
    /**
     * Active bursts, oldest first: addBurst appends and evicts index 0 when full, and render
     * removes expired entries through its iterator.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();
    /**
     * Ticks over which the style-0 core sphere and billboard fade out, shorter than the lightning
     * layer's lifetime.
     */
    private static final int IMPACT_LIFETIME_TICKS = 8;
    /**
     * Lifetime for style 0; burstLifetime returns 14 for every other style.
     */
    private static final int LIGHTNING_LIFETIME_TICKS = 18;
    /**
     * When the list is full the oldest burst is dropped before the new one is added, so the size
     * never exceeds this cap.
     */
    private static final int MAX_BURSTS = 48;

    private BlackFlashBurstRenderer() {
    }

    /**
     * The spawn tick comes from the level's game time, so the payload is ignored while no level is
     * loaded. Radius is raised to at least 0.25 for style > 0 or 0.75 for style 0, and height to
     * at least 0.35; for example a style-0 radius of 0.4 becomes 0.75.
     */
    public static void addBurst(BlackFlashBurstPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null) {
            return;
        }

        if (BURSTS.size() >= MAX_BURSTS) {
            BURSTS.remove(0);
        }

        float minRadius = payload.style() > 0 ? 0.25F : 0.75F;
        BURSTS.add(new Burst(
                new Vec3(payload.x(), payload.y(), payload.z()),
                Math.max(minRadius, payload.radius()),
                Math.max(0.35F, payload.height()),
                payload.seed(),
                payload.color(),
                payload.style(),
                minecraft.level.getGameTime()
        ));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // The event fires for several stages per frame; filtering to one stage draws each burst
        // once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null || minecraft.player == null || BURSTS.isEmpty()) {
            return;
        }

        // Fraction of the current tick, so age and animation advance smoothly between game ticks.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = minecraft.level.getGameTime();
        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        // Used later to turn the billboard's local XY plane toward the viewer.
        Quaternionf cameraRotation = minecraft.gameRenderer.getMainCamera().rotation();

        // Additive blend and no culling make both faces of every quad visible. Depth testing stays
        // on so terrain hides the effect, but depth writes are off so overlapping translucent
        // layers do not hide each other.
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        Iterator<Burst> iterator = BURSTS.iterator();

        while (iterator.hasNext()) {
            Burst burst = iterator.next();
            // Example: spawned at tick 100, now 110, partial tick 0.5 gives age 10.5, under the
            // style-0 lifetime of 18, so it is drawn; above 18 it is removed.
            float age = now - burst.spawnTick() + partialTick;

            if (age > burstLifetime(burst)) {
                iterator.remove();
                continue;
            }

            renderBurst(poseStack, camera, cameraRotation, burst, age, now + partialTick);
        }

        // Restores the default state so rendering after this stage is not affected by the
        // additive, cull-free setup above.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void renderBurst(
            PoseStack poseStack,
            Vec3 camera,
            Quaternionf cameraRotation,
            Burst burst,
            float age,
            float worldTime
    ) {
        // Example: at age 4, impactProgress is 0.5 and lightningProgress for style 0 is 4/18,
        // about 0.22.
        float impactProgress = Mth.clamp(age / IMPACT_LIFETIME_TICKS, 0.0F, 1.0F);
        float lightningProgress = Mth.clamp(age / burstLifetime(burst), 0.0F, 1.0F);
        float impactFade = fadeOut(impactProgress);
        float lightningFade = fadeOut(lightningProgress);
        // Sine bump of up to +18% that peaks when impactProgress is 1/3 (about 2.7 ticks) and
        // returns to 1.0 once impactProgress reaches 2/3.
        float pop = 1.0F + Mth.sin(Mth.clamp(impactProgress * 1.5F, 0.0F, 1.0F) * Mth.PI) * 0.18F;
        // The custom shader may be unavailable; the vanilla position-texture-color shader is then
        // used and the uniform calls are skipped.
        ShaderInstance shader = BlackFlashBurstShaders.blackFlashBurst();

        if (shader != null) {
            RenderSystem.setShader(() -> shader);
            // Maps the seed's low 16 bits onto 0..1; a seed whose low bits are 0xFFFF gives 1.0.
            shader.safeGetUniform("BurstSeed").set((float) ((burst.seed() & 0xFFFFL) / 65535.0D));
            // Scales world time so this uniform grows by 1 every 20 ticks.
            shader.safeGetUniform("LimitlessTime").set(worldTime * 0.05F);
        } else {
            RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        }

        // The pose stack is camera-relative here, so the burst origin is expressed as an offset
        // from the camera.
        poseStack.pushPose();
        poseStack.translate(
                burst.position().x - camera.x,
                burst.position().y - camera.y,
                burst.position().z - camera.z
        );

        Matrix4f matrix = poseStack.last().pose();
        Vec3 cameraDirection = camera.subtract(burst.position()).normalize();

        if (cameraDirection.lengthSqr() < 0.0001D) {
            cameraDirection = new Vec3(0.0D, 0.0D, -1.0D);
        }

        // Seeded anew every frame, so the core rays and divergent strokes follow the same sequence
        // each frame and keep their shape.
        RandomSource random = RandomSource.create(burst.seed());

        // Non-zero styles switch to the vanilla shader and draw with depth testing off, so they
        // show through terrain. Depth testing is turned back on and the pose popped before the
        // early return, because render's loop expects both.
        if (burst.style() > 0) {
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
            RenderSystem.disableDepthTest();
            drawDivergentImpact(matrix, random, burst, age, lightningFade);
            RenderSystem.enableDepthTest();
            poseStack.popPose();
            return;
        }

        // Each layer gets its own timing uniforms: the lightning follows the full lifetime, the
        // core sphere the shorter impact window. Both calls do nothing when the shader is null.
        setShaderTiming(shader, lightningProgress, lightningFade);
        drawBlackFlashLightning(matrix, burst, age, lightningFade, pop);
        setShaderTiming(shader, impactProgress, impactFade);
        drawImpactCoreSphere(matrix, random, burst, age, impactFade, pop);

        // Applying the camera rotation on a nested pose turns the flat disc and rings toward the
        // viewer. The alpha blend lets the black disc darken the scene instead of adding nothing.
        poseStack.pushPose();
        poseStack.mulPose(cameraRotation);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        drawBillboardImpact(poseStack.last().pose(), burst, age, impactFade, pop);
        poseStack.popPose();

        // Pops the translation pushed above; every push in this method must be matched before
        // returning.
        poseStack.popPose();
    }

    private static int burstLifetime(Burst burst) {
        return burst.style() > 0 ? 14 : LIGHTNING_LIFETIME_TICKS;
    }

    /**
     * Smoothstep on the remaining fraction: 1 at progress 0, 0 at progress 1, and flat at both
     * ends. Example: progress 0.25 leaves 0.75, giving 0.5625 × 1.5 = 0.84375; progress 0.5 gives
     * 0.5.
     */
    private static float fadeOut(float progress) {
        float remaining = 1.0F - Mth.clamp(progress, 0.0F, 1.0F);
        return remaining * remaining * (3.0F - (2.0F * remaining));
    }

    /**
     * Intensity runs from 1.72 at fade 1 down to 0.3 at fade 0. For fades in 0..1 the 1.75 ceiling
     * is never reached.
     */
    private static void setShaderTiming(ShaderInstance shader, float progress, float fade) {
        if (shader == null) {
            return;
        }

        shader.safeGetUniform("BurstAge").set(progress);
        shader.safeGetUniform("BurstIntensity").set(Mth.clamp(0.3F + (fade * 1.42F), 0.0F, 1.75F));
    }

    /**
     * Example: radius 1, fade 1, pop 1 gives 0.42, a black square of half-size about 0.30 and
     * rings near 0.38 and 0.55. The small distinct z values keep the three layers off one plane.
     */
    private static void drawBillboardImpact(Matrix4f matrix, Burst burst, float age, float fade, float pop) {
        float radius = burst.radius() * (0.34F + (fade * 0.08F)) * pop;
        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR
        );

        addDisc(buffer, matrix, radius * 0.72F, 0, 0, 0, (int) (238.0F * fade), 0.024F);
        // The inner ring's radius wobbles by ±3.5% with age.
        addRing(buffer, matrix, radius * (0.91F + Mth.sin(age * 1.2F) * 0.035F), radius * 0.12F, 214, 0, 0, (int) (226.0F * fade), 0.036F);
        addRing(buffer, matrix, radius * 1.32F, radius * 0.075F, 92, 0, 0, (int) (138.0F * fade), 0.044F);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    private static void drawBlackFlashLightning(Matrix4f matrix, Burst burst, float age, float fade, float pop) {
        // XOR with a fixed constant gives the bolts a random stream separate from the burst's own
        // stream but still deterministic.
        long boltSeed = burst.seed() ^ 0x6A09E667F3BCC909L;
        // Each of the three passes starts a fresh RandomSource from the same seed, so directions,
        // lengths, bends and forks match. Jitter in addLightningTube scales with width, so the
        // wide dim glow zigzags further than the narrower additive red edge and the thin black
        // core. The core is alpha-blended last so it darkens the center of each bolt.
        BufferBuilder glow = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR
        );

        buildBlackFlashBolts(glow, matrix, RandomSource.create(boltSeed), burst, age, fade, pop, 3.7F, 116, 0, 0, (int) (150.0F * fade));
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        BufferUploader.drawWithShader(glow.buildOrThrow());

        BufferBuilder redEdge = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR
        );

        buildBlackFlashBolts(redEdge, matrix, RandomSource.create(boltSeed), burst, age, fade, pop, 1.75F, 246, 4, 0, (int) (206.0F * fade));
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        BufferUploader.drawWithShader(redEdge.buildOrThrow());

        BufferBuilder blackCore = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR
        );

        buildBlackFlashBolts(blackCore, matrix, RandomSource.create(boltSeed), burst, age, fade, pop, 0.92F, 0, 0, 0, (int) (255.0F * fade));
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        BufferUploader.drawWithShader(blackCore.buildOrThrow());
    }

    private static void buildBlackFlashBolts(
            BufferBuilder buffer,
            Matrix4f matrix,
            RandomSource random,
            Burst burst,
            float age,
            float fade,
            float pop,
            float widthScale,
            int red,
            int green,
            int blue,
            int alpha
    ) {
        // Builds 22 main bolts plus forks into the given buffer; the caller issues the draw.
        float radius = burst.radius() * pop;

        for (int i = 0; i < 22; i++) {
            Vec3 direction = randomDirection(random);
            // Shrinks the vertical component to 68% and adds up to ±0.11 of noise before
            // renormalizing, so bolts spread mostly sideways.
            direction = new Vec3(direction.x, (direction.y * 0.68D) + ((random.nextDouble() - 0.5D) * 0.22D), direction.z).normalize();

            // Length spans 1.15 to 3.4 radii, times 0.72 to 1.0 by fade, so bolts shrink as they
            // fade. Example: radius 1, fade 1, nextFloat 0.5 gives 2.275.
            float length = radius * (1.15F + random.nextFloat() * 2.25F) * (0.72F + fade * 0.28F);
            float baseWidth = radius * (0.022F + random.nextFloat() * 0.030F) * widthScale;
            Vec3 start = direction.scale(radius * (0.04F + random.nextFloat() * 0.08F));
            Vec3 bendAxis = stableNormal(direction);
            // The bend oscillates with age, and the i × 2.17 offset keeps neighboring bolts out of
            // phase.
            float bend = Mth.sin(age * 0.38F + i * 2.17F) * radius * (0.10F + random.nextFloat() * 0.18F);
            Vec3 end = direction.scale(length).add(bendAxis.scale(bend));
            addLightningTube(buffer, matrix, random, start, end, baseWidth, red, green, blue, alpha, 8);

            // Bolts with i divisible by 3 get two forks, other even bolts one, odd bolts none.
            // Over 0..21 that is 8 × 2 + 7 = 23 forks.
            int forks = i % 3 == 0 ? 2 : (i % 2 == 0 ? 1 : 0);

            for (int forkIndex = 0; forkIndex < forks; forkIndex++) {
                // Forks start 34–72% along the straight start–end line, not the jittered path, and
                // point in a blend of the bolt direction and a random one.
                float split = 0.34F + random.nextFloat() * 0.38F;
                Vec3 forkStart = start.lerp(end, split);
                Vec3 forkDirection = direction.scale(0.58D).add(randomDirection(random).scale(0.72D)).normalize();
                float forkLength = length * (0.24F + random.nextFloat() * 0.30F);
                Vec3 forkEnd = forkStart.add(forkDirection.scale(forkLength));
                addLightningTube(buffer, matrix, random, forkStart, forkEnd, baseWidth * (0.52F + random.nextFloat() * 0.18F), red, green, blue, (int) (alpha * 0.90F), 5);
            }
        }
    }

    private static void drawWorldLightning(Matrix4f matrix, RandomSource random, Vec3 cameraDirection, Burst burst, float age, float fade, float pop) {
        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR
        );

        int count = 72;
        float radius = burst.radius() * pop;

        for (int i = 0; i < count; i++) {
            Vec3 direction = randomDirection(random);
            direction = new Vec3(direction.x, direction.y * 0.72D + random.nextDouble() * 0.4D - 0.2D, direction.z).normalize();

            float length = radius * (1.35F + random.nextFloat() * 2.65F) * fade;
            float width = radius * (0.026F + random.nextFloat() * 0.055F);
            float phase = age * (0.28F + random.nextFloat() * 0.22F) + i * 1.71F;
            Vec3 origin = direction.scale(radius * (0.04F + random.nextFloat() * 0.10F));
            Vec3 end = direction.scale(length);
            Vec3 bend = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));

            if (bend.lengthSqr() < 0.0001D) {
                bend = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
            }

            bend = bend.normalize().scale(Mth.sin(phase) * radius * (0.26F + random.nextFloat() * 0.28F));
            Vec3 target = end.add(bend);
            addLightningTube(buffer, matrix, random, origin, target, width * 2.80F, 64 + random.nextInt(42), 0, 0, (int) (150.0F * fade), 6);
            addLightningTube(buffer, matrix, random, origin, target, width * 1.18F, 156 + random.nextInt(62), random.nextInt(8), 0, (int) (238.0F * fade), 6);

            if (i % 4 == 0) {
                addLightningTube(
                        buffer,
                        matrix,
                        random,
                        origin.scale(0.42D),
                        target.scale(0.66D).subtract(bend.scale(0.16D)),
                        width * 0.40F,
                        245,
                        24,
                        0,
                        (int) (142.0F * fade),
                        4
                );
            }

            if (i % 5 == 0) {
                Vec3 fork = target.scale(0.52D).add(randomDirection(random).scale(radius * 0.72F * fade));
                addLightningTube(buffer, matrix, random, origin.scale(0.55D), fork, width * 0.82F, 92 + random.nextInt(62), 0, 0, (int) (186.0F * fade), 4);
            }
        }

        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    private static void drawBlackCracks(Matrix4f matrix, RandomSource random, Vec3 cameraDirection, Burst burst, float age, float fade, float pop) {
        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR
        );

        float radius = burst.radius() * pop;

        for (int i = 0; i < 54; i++) {
            Vec3 direction = randomDirection(random);
            direction = new Vec3(direction.x, direction.y * 0.82D + random.nextDouble() * 0.3D - 0.15D, direction.z).normalize();

            float length = radius * (1.15F + random.nextFloat() * 2.2F) * fade;
            float width = radius * (0.060F + random.nextFloat() * 0.115F);
            float lift = (random.nextFloat() - 0.5F) * burst.height() * 1.08F;
            Vec3 start = direction.scale(radius * (0.08F + random.nextFloat() * 0.10F)).add(0.0D, lift * 0.12D, 0.0D);
            Vec3 end = direction.scale(length).add(0.0D, lift, 0.0D);
            Vec3 side = end.subtract(start).normalize().cross(cameraDirection).normalize().scale(width);
            float flicker = 0.72F + 0.28F * Mth.sin(age * 0.9F + i * 2.80F);
            int alpha = (int) (245.0F * fade * flicker);
            addJaggedBlade(buffer, matrix, random, start, end, side, 2, 0, 0, alpha);
            addLightningTube(buffer, matrix, random, start.scale(0.94D), end.scale(1.02D), width * 0.26F, 92, 0, 0, (int) (150.0F * fade), 3);
        }

        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    private static void drawImpactCoreSphere(Matrix4f matrix, RandomSource random, Burst burst, float age, float fade, float pop) {
        // Example: radius 1, fade 1, pop 1 gives a core radius of 0.27. The outer glow shell is
        // then about 0.55 and the black shell about 0.275.
        float coreRadius = burst.radius() * (0.20F + fade * 0.07F) * pop;
        BufferBuilder glow = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR
        );

        drawSphere(glow, matrix, coreRadius * 2.05F, 86, 0, 0, (int) (148.0F * fade), 14, 28);
        drawSphere(glow, matrix, coreRadius * 1.48F, 224, 2, 0, (int) (198.0F * fade), 12, 24);

        for (int i = 0; i < 18; i++) {
            Vec3 direction = randomDirection(random);
            float length = coreRadius * (1.7F + random.nextFloat() * 2.7F) * fade;
            float width = coreRadius * (0.10F + random.nextFloat() * 0.18F);
            addLightningTube(glow, matrix, random, direction.scale(coreRadius * 0.45F), direction.scale(length), width, 196, 2, 0, (int) (178.0F * fade), 3);
        }

        // The red shells and 18 rays are added first, then the black spheres are alpha-blended
        // over them, so the core reads as a dark ball inside a red glow.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        BufferUploader.drawWithShader(glow.buildOrThrow());

        BufferBuilder core = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR
        );

        drawSphere(core, matrix, coreRadius * 1.02F, 0, 0, 0, (int) (252.0F * fade), 14, 28);
        drawSphere(core, matrix, coreRadius * 0.72F, 4, 0, 0, (int) (255.0F * fade), 12, 24);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        BufferUploader.drawWithShader(core.buildOrThrow());
    }

    private static void drawDivergentImpact(Matrix4f matrix, RandomSource random, Burst burst, float age, float fade) {
        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR
        );

        // Unpacks 8-bit red, green and blue from the low 24 bits of the color.
        int baseRed = (burst.color() >> 16) & 0xFF;
        int baseGreen = (burst.color() >> 8) & 0xFF;
        int baseBlue = burst.color() & 0xFF;
        // Style 2 ignores the payload color and uses a fixed violet base.
        boolean domainAmplification = burst.style() == 2;

        if (domainAmplification) {
            baseRed = 116;
            baseGreen = 14;
            baseBlue = 255;
        }

        // Near-black bases, with a channel sum under 32, are replaced by a blue default; under
        // additive blending black would add nothing visible. Example: 0x102030 gives 16+32+48 = 96
        // and is kept.
        if (baseRed + baseGreen + baseBlue < 32) {
            baseRed = 30;
            baseGreen = 140;
            baseBlue = 255;
        }

        float progress = Mth.clamp(age / burstLifetime(burst), 0.0F, 1.0F);
        // Scale runs from 0.82 up to 1.06 at progress 0.3125 (about 4.4 ticks of the 14) and back
        // to 0.82 from progress 0.625.
        float pop = 0.82F + Mth.sin(Mth.clamp(progress * 1.6F, 0.0F, 1.0F) * Mth.PI) * 0.24F;
        float radius = burst.radius() * pop;

        if (domainAmplification) {
            drawSphere(buffer, matrix, radius * 0.50F, 34, 0, 88, (int) (106.0F * fade), 12, 28);
            drawSphere(buffer, matrix, radius * 0.40F, 130, 20, 255, (int) (134.0F * fade), 10, 24);
            drawSphere(buffer, matrix, radius * 0.24F, 230, 182, 255, (int) (180.0F * fade), 8, 18);

            addOrbitRing(buffer, matrix, radius * 0.52F, radius * 0.030F, 56, 0, 132, (int) (130.0F * fade), 0);
            addOrbitRing(buffer, matrix, radius * 0.48F, radius * 0.026F, 196, 96, 255, (int) (144.0F * fade), 1);
            addOrbitRing(buffer, matrix, radius * 0.43F, radius * 0.024F, 82, 0, 180, (int) (120.0F * fade), 2);
        } else {
            drawSphere(buffer, matrix, radius * 0.46F, brighten(baseRed, 1.65F), brighten(baseGreen, 1.65F), brighten(baseBlue, 1.65F), (int) (88.0F * fade), 12, 28);
            drawSphere(buffer, matrix, radius * 0.36F, brighten(baseRed, 2.25F), brighten(baseGreen, 2.25F), brighten(baseBlue, 2.25F), (int) (142.0F * fade), 10, 22);
            drawSphere(buffer, matrix, radius * 0.18F, baseRed, baseGreen, baseBlue, (int) (184.0F * fade), 8, 18);

            addOrbitRing(buffer, matrix, radius * 0.48F, radius * 0.026F, brighten(baseRed, 1.4F), brighten(baseGreen, 1.4F), brighten(baseBlue, 1.4F), (int) (112.0F * fade), 0);
            addOrbitRing(buffer, matrix, radius * 0.42F, radius * 0.022F, brighten(baseRed, 2.0F), brighten(baseGreen, 2.0F), brighten(baseBlue, 2.0F), (int) (118.0F * fade), 1);
        }

        for (int i = 0; i < 30; i++) {
            Vec3 direction = randomDirection(random);
            direction = new Vec3(direction.x, direction.y * 0.55D, direction.z).normalize();
            float length = radius * (0.58F + random.nextFloat() * 1.05F) * fade;
            float width = radius * (0.018F + random.nextFloat() * 0.022F);
            // Every fifth stroke (6 of the 30) uses a fixed dark color and skips the brighten
            // draws, which shifts the random sequence for later strokes.
            boolean darkStroke = i % 5 == 0;
            int red = darkStroke ? (domainAmplification ? 18 : 0) : brighten(baseRed, domainAmplification ? 1.55F + random.nextFloat() * 0.55F : 1.25F + random.nextFloat() * 0.75F);
            int green = darkStroke ? 0 : brighten(baseGreen, domainAmplification ? 1.05F + random.nextFloat() * 0.30F : 1.25F + random.nextFloat() * 0.75F);
            int blue = darkStroke ? (domainAmplification ? 52 : 0) : brighten(baseBlue, domainAmplification ? 1.18F + random.nextFloat() * 0.40F : 1.25F + random.nextFloat() * 0.75F);
            int alpha = darkStroke ? (int) (106.0F * fade) : (int) ((domainAmplification ? 176.0F : 156.0F) * fade);

            addLightningTube(buffer, matrix, random, direction.scale(radius * 0.18F), direction.scale(length), width, red, green, blue, alpha, 3);
        }

        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Draws a flat annulus of 48 quads between radius ± thickness in the plane chosen by
     * orbitPoint. Unlike addRing, the inner radius is not clamped.
     */
    private static void addOrbitRing(BufferBuilder buffer, Matrix4f matrix, float radius, float thickness, int red, int green, int blue, int alpha, int plane) {
        int segments = 48;

        for (int i = 0; i < segments; i++) {
            float a0 = (Mth.TWO_PI * i) / segments;
            float a1 = (Mth.TWO_PI * (i + 1)) / segments;
            addQuad(
                    buffer,
                    matrix,
                    orbitPoint(radius - thickness, a0, plane),
                    orbitPoint(radius + thickness, a0, plane),
                    orbitPoint(radius + thickness, a1, plane),
                    orbitPoint(radius - thickness, a1, plane),
                    red,
                    green,
                    blue,
                    alpha
            );
        }
    }

    /**
     * Plane 1 maps the circle onto XZ, plane 2 onto YZ, and any other value onto XY.
     */
    private static Vec3 orbitPoint(float radius, float angle, int plane) {
        float x = Mth.cos(angle) * radius;
        float y = Mth.sin(angle) * radius;

        return switch (plane) {
            case 1 -> new Vec3(x, 0.0D, y);
            case 2 -> new Vec3(0.0D, x, y);
            default -> new Vec3(x, y, 0.0D);
        };
    }

    /**
     * Truncates before clamping: 100 × 1.65 gives 165, while 200 × 1.65 = 330 is pinned to 255.
     */
    static int brighten(int value, float multiplier) {
        return Mth.clamp((int) (value * multiplier), 0, 255);
    }

    /**
     * Latitude runs from −π/2 to π/2 over stacks and longitude over slices, with one quad per
     * cell; 14 × 28 gives 392 quads. Quads touching the poles collapse to triangles.
     */
    static void drawSphere(BufferBuilder buffer, Matrix4f matrix, float radius, int red, int green, int blue, int alpha, int stacks, int slices) {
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
        Vec3 position = new Vec3(
                Mth.cos(theta) * cosPhi * radius,
                Mth.sin(phi) * radius,
                Mth.sin(theta) * cosPhi * radius
        );

        // UV spans 0..1 around and from bottom to top, so the custom shader can pattern the
        // sphere.
        addVertex(buffer, matrix, position, theta / Mth.TWO_PI, (phi + Mth.HALF_PI) / Mth.PI, red, green, blue, alpha);
    }

    /**
     * Splits the straight start–end line into equal steps and offsets each point along two
     * perpendicular normals. The offsets use sines of t and the end coordinates, scaled by width
     * and a random factor, so the final point is also jittered and need not land on end. Width
     * tapers to 50% and alpha to 90% along the tube. Each step consumes two random doubles
     * whatever the width.
     */
    private static void addLightningTube(BufferBuilder buffer, Matrix4f matrix, RandomSource random, Vec3 start, Vec3 end, float width, int red, int green, int blue, int alpha, int segments) {
        Vec3 delta = end.subtract(start);
        Vec3 previous = start;
        Vec3 normalA = stableNormal(delta);
        Vec3 normalB = delta.normalize().cross(normalA).normalize();

        for (int segment = 1; segment <= segments; segment++) {
            float t = (float) segment / segments;
            Vec3 point = start.add(delta.scale(t));
            double jitterA = Math.sin(t * 17.0D + end.x * 3.1D + end.z * 4.7D) * width * (2.8D + random.nextDouble() * 2.4D);
            double jitterB = Math.cos(t * 13.0D + end.y * 2.4D + end.x * 1.9D) * width * (1.2D + random.nextDouble() * 1.8D);
            point = point.add(normalA.scale(jitterA)).add(normalB.scale(jitterB));
            float localWidth = width * (1.0F - t * 0.50F);
            addTubeSegment(buffer, matrix, previous, point, localWidth, red, green, blue, (int) (alpha * (1.0F - t * 0.10F)));
            previous = point;
        }
    }

    private static void addTubeSegment(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, float width, int red, int green, int blue, int alpha) {
        Vec3 line = end.subtract(start);

        // Skips segments shorter than 0.01 blocks, where the direction used for the normals would
        // be unreliable.
        if (line.lengthSqr() < 0.0001D) {
            return;
        }

        // Two crossed ribbons, widths w and 0.62w, form the tube body. Two more ribbons along the
        // edges of the first get half alpha through integer division.
        Vec3 normalA = stableNormal(line).scale(width);
        Vec3 normalB = line.normalize().cross(normalA.normalize()).normalize().scale(width * 0.62F);

        addQuad(buffer, matrix, start.subtract(normalA), start.add(normalA), end.add(normalA), end.subtract(normalA), red, green, blue, alpha);
        addQuad(buffer, matrix, start.subtract(normalB), start.add(normalB), end.add(normalB), end.subtract(normalB), red, green, blue, alpha);
        addQuad(buffer, matrix, start.subtract(normalA).subtract(normalB), start.subtract(normalA).add(normalB), end.subtract(normalA).add(normalB), end.subtract(normalA).subtract(normalB), red, green, blue, alpha / 2);
        addQuad(buffer, matrix, start.add(normalA).subtract(normalB), start.add(normalA).add(normalB), end.add(normalA).add(normalB), end.add(normalA).subtract(normalB), red, green, blue, alpha / 2);
    }

    private static void addJaggedBlade(BufferBuilder buffer, Matrix4f matrix, RandomSource random, Vec3 start, Vec3 end, Vec3 side, int red, int green, int blue, int alpha) {
        Vec3 mid = start.lerp(end, 0.42D + random.nextDouble() * 0.24D).add(side.normalize().scale((random.nextDouble() - 0.5D) * side.length() * 4.8D));
        Vec3 tipSide = side.scale(0.18D + random.nextDouble() * 0.22D);
        addQuad(buffer, matrix, start.subtract(side), start.add(side), mid.add(tipSide), mid.subtract(tipSide), red, green, blue, alpha);
        addQuad(buffer, matrix, mid.subtract(tipSide), mid.add(tipSide), end.add(side.scale(0.08D)), end.subtract(side.scale(0.08D)), red, green, blue, (int) (alpha * 0.84F));
    }

    /**
     * Crosses the direction with the up axis and falls back to the X axis when the line is nearly
     * vertical. If normalization yields NaN or infinite components, the X axis itself is returned.
     */
    private static Vec3 stableNormal(Vec3 line) {
        Vec3 tangent = line.normalize();
        Vec3 normal = tangent.cross(new Vec3(0.0D, 1.0D, 0.0D));

        if (normal.lengthSqr() < 0.0001D) {
            normal = tangent.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }

        normal = normal.normalize();

        if (!Double.isFinite(normal.x) || !Double.isFinite(normal.y) || !Double.isFinite(normal.z)) {
            return new Vec3(1.0D, 0.0D, 0.0D);
        }

        return normal;
    }

    /**
     * Draws an axis-aligned square of half-size radius at depth z.
     */
    private static void addDisc(BufferBuilder buffer, Matrix4f matrix, float radius, int red, int green, int blue, int alpha, float z) {
        addQuad(buffer, matrix, new Vec3(-radius, -radius, z), new Vec3(radius, -radius, z), new Vec3(radius, radius, z), new Vec3(-radius, radius, z), red, green, blue, alpha);
    }

    private static void addRing(BufferBuilder buffer, Matrix4f matrix, float radius, float thickness, int red, int green, int blue, int alpha, float z) {
        int segments = 40;
        // Clamping the inner edge at 0.01 keeps a thick, small ring from inverting through the
        // center.
        float inner = Math.max(0.01F, radius - thickness);
        float outer = radius + thickness;

        for (int i = 0; i < segments; i++) {
            float a0 = (Mth.TWO_PI * i) / segments;
            float a1 = (Mth.TWO_PI * (i + 1)) / segments;
            addQuad(
                    buffer,
                    matrix,
                    polar(inner, a0, z),
                    polar(outer, a0, z),
                    polar(outer, a1, z),
                    polar(inner, a1, z),
                    red,
                    green,
                    blue,
                    alpha
            );
        }
    }

    private static Vec3 polar(float radius, float angle, float z) {
        return new Vec3(Mth.cos(angle) * radius, Mth.sin(angle) * radius, z);
    }

    /**
     * UV corners (0,0), (1,0), (1,1), (0,1) follow the a-b-c-d winding.
     */
    private static void addQuad(BufferBuilder buffer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int red, int green, int blue, int alpha) {
        addVertex(buffer, matrix, a, 0.0F, 0.0F, red, green, blue, alpha);
        addVertex(buffer, matrix, b, 1.0F, 0.0F, red, green, blue, alpha);
        addVertex(buffer, matrix, c, 1.0F, 1.0F, red, green, blue, alpha);
        addVertex(buffer, matrix, d, 0.0F, 1.0F, red, green, blue, alpha);
    }

    private static void addVertex(BufferBuilder buffer, Matrix4f matrix, Vec3 position, float u, float v, int red, int green, int blue, int alpha) {
        // Positions go through the pose matrix, and each color channel is clamped so out-of-range
        // values from callers are pinned to 0–255.
        buffer.addVertex(matrix, (float) position.x, (float) position.y, (float) position.z)
                .setUv(u, v)
                .setColor(Mth.clamp(red, 0, 255), Mth.clamp(green, 0, 255), Mth.clamp(blue, 0, 255), Mth.clamp(alpha, 0, 255));
    }

    /**
     * A height uniform in −1..1 and an angle uniform around the axis give directions evenly spread
     * over the unit sphere. The max guards the square root against tiny negative rounding.
     */
    private static Vec3 randomDirection(RandomSource random) {
        double y = random.nextDouble() * 2.0D - 1.0D;
        double theta = random.nextDouble() * Mth.TWO_PI;
        double r = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
        return new Vec3(Math.cos(theta) * r, y, Math.sin(theta) * r);
    }

    /**
     * Radius and height are stored after clamping, color holds packed RGB, and spawnTick is in
     * level game ticks, compared with game time in render.
     */
    private record Burst(Vec3 position, float radius, float height, long seed, int color, int style, long spawnTick) {
    }
}
