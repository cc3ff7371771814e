/*
 * Animates block debris on the client as the blocks spiral into a center point. add turns each
 * payload into timed Debris entries in one shared static list, oldest first, capped by dropping
 * the front. On the after-particles render stage, render ages each entry using game time plus
 * partial tick, drops expired ones and draws the rest through renderDebris. Each piece's path,
 * spin, size and lifetime come from its seed, so the motion needs no stored per-frame state.
 */
package net.galvador.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.galvador.client.VeilClientState;
import net.galvador.network.LapseBlueBlockDebrisPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "limitless", value = Dist.CLIENT)
public final class LapseBlueBlockDebrisRenderer {
    private static final int MAX_DEBRIS = 260;
    /**
     * Written by add and pruned by render; insertion order is kept, so index 0 is always the
     * oldest entry.
     */
    private static final List<Debris> DEBRIS = new ArrayList<>();

    private LapseBlueBlockDebrisRenderer() {
    }

    public static void add(LapseBlueBlockDebrisPayload payload) {
        Vec3 center = payload.center();
        // One spawn tick for the whole payload, so all of its pieces start together; it is 0 when
        // no level is loaded.
        long spawnTick = gameTime();

        for (LapseBlueBlockDebrisPayload.DebrisBlock block : payload.blocks()) {
            // Air and invisible-shape states have nothing to draw, so they never take up a slot.
            if (block.state().isAir() || block.state().getRenderShape() == RenderShape.INVISIBLE) {
                continue;
            }

            Vec3 start = Vec3.atCenterOf(block.pos());
            // Lifetime spans 18 to 29 ticks; floorMod keeps negative seeds in range, e.g. seed -5
            // gives 7, so 25 ticks.
            float lifetime = 18.0F + (Math.floorMod(block.seed(), 12));
            DEBRIS.add(new Debris(block.state(), start, center, block.seed(), spawnTick, lifetime));
        }

        // Drop the oldest debris once the cap is exceeded
        while (DEBRIS.size() > MAX_DEBRIS) {
            // Removing from the front drops the earliest-added pieces first.
            DEBRIS.remove(0);
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || DEBRIS.isEmpty()) {
            return;
        }

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long gameTime = minecraft.level.getGameTime();
        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        RenderSystem.enableDepthTest();

        Iterator<Debris> iterator = DEBRIS.iterator();
        while (iterator.hasNext()) {
            Debris debris = iterator.next();
            // Example: spawned at tick 100, game time 110, partial 0.5 gives age 10.5; with
            // lifetime 21 the progress is 0.5.
            float age = (gameTime - debris.spawnTick()) + partialTick;
            if (age >= debris.lifetime()) {
                iterator.remove();
                continue;
            }

            renderDebris(minecraft, poseStack, bufferSource, camera, debris, age / debris.lifetime());
        }

        // Flushes the block geometry queued into the shared buffer source during this stage.
        bufferSource.endBatch();
    }

    private static void renderDebris(Minecraft minecraft, PoseStack poseStack, MultiBufferSource bufferSource, Vec3 camera, Debris debris, float progress) {
        // Smoothstep easing of the pull towards the center
        float eased = progress * progress * (3.0F - 2.0F * progress);
        // Zero at the start and end and 1 at the midpoint, so the swirl offset only shows
        // mid-flight.
        float spiral = Mth.sin(progress * Mth.PI);
        float angle = (debris.seed() * 0.37F) + progress * (4.8F + (Math.floorMod(debris.seed(), 7) * 0.22F));
        // The radius falls to 0 as eased reaches 1, so pieces settle exactly on the center.
        float swirlRadius = (1.0F - eased) * (0.75F + (Math.floorMod(debris.seed(), 9) * 0.035F));
        Vec3 swirl = new Vec3(
                Mth.cos(angle) * swirlRadius,
                Mth.sin(angle * 1.31F) * swirlRadius * 0.55F,
                Mth.sin(angle) * swirlRadius
        );

        Vec3 position = debris.start().lerp(debris.center(), eased).add(swirl.scale(spiral));
        if (VeilClientState.shouldHideEntityFromOutside(camera, position)) {
            return;
        }

        // Size shrinks from between 0.48 and 0.62, depending on the seed, down to 0.08.
        float scale = Mth.lerp(eased, 0.48F + (Math.floorMod(debris.seed(), 5) * 0.035F), 0.08F);
        // 720 degrees adds two full turns over the lifetime, on top of a per-seed starting angle.
        float spin = (debris.seed() * 13.0F) + progress * 720.0F;
        poseStack.pushPose();
        // Positions are camera-relative, matching the pose stack this stage provides.
        poseStack.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        poseStack.mulPose(Axis.XP.rotationDegrees(spin * 0.63F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(spin * 0.37F));
        poseStack.scale(scale, scale, scale);
        // The block model spans 0 to 1, so this shift makes the rotation and scale pivot on its
        // center.
        poseStack.translate(-0.5D, -0.5D, -0.5D);
        minecraft.getBlockRenderer().renderSingleBlock(debris.state(), poseStack, bufferSource, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    private static long gameTime() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }

    private record Debris(BlockState state, Vec3 start, Vec3 center, int seed, long spawnTick, float lifetime) {
    }
}
