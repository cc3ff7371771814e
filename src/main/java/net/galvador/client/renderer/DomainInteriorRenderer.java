/*
 * Draws the client-side look of domain expansion entities with untextured, vertex-colored
 * geometry, and drives matching camera effects. After particles render, it draws a dark outer dome
 * for each domain within 72 blocks that the camera is outside. For the nearest domain containing
 * the camera it then draws a clash scene, an opening sequence or a stable scene with a layered
 * black-hole eye, and finally any queued short-domain afterimages. Live domains animate from a
 * visual age computed from the entity, and the same age feeds a field-of-view swell during the
 * opening and a white screen flash just after it. Afterimages live in one static list that
 * addShortDomainAfterimage appends to and the world render prunes once they expire. Render state
 * is set once per frame before drawing and restored at the end, so every draw helper assumes
 * blending, depth testing without depth writes, no culling and the position-color shader.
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

import net.galvador.entity.DomainExpansionEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "limitless", value = Dist.CLIENT)
public final class DomainInteriorRenderer {
    /**
     * Radius of a domain in blocks around its entity position. It sets the 16.5 block ceiling in
     * insideDomain, the 14 block opening dome, the 16.7 block exterior dome, the floor rings and
     * the reach of the opening lines.
     */
    private static final float DOMAIN_RADIUS = 15.0F;
    /**
     * Radius of the stable and clash domes, kept inside the opening dome. Its square, 180.9025, is
     * the constant drawBlueLandscape uses to place rings on this sphere.
     */
    private static final float INNER_VISUAL_RADIUS = 13.45F;
    /**
     * Length of the opening phase in visual-age ticks. Ages below it pick the opening branch in
     * render, the field-of-view swell spans 0 to 140, and the white flash covers 140 to 150.
     */
    static final float OPENING_TICKS = 140.0F;
    /**
     * Grid resolution shared by drawDome and drawClashDome: 18 bands from equator to top and 72
     * slices around, so each quad spans 5 degrees on both axes.
     */
    private static final int LATITUDE_SEGMENTS = 18;
    private static final int LONGITUDE_SEGMENTS = 72;
    /**
     * Cap on queued afterimages; when a fifth one arrives, the oldest entry is dropped.
     */
    private static final int MAX_SHORT_DOMAIN_AFTERIMAGES = 4;
    /**
     * Afterimages in insertion order, oldest first. Entries are appended by
     * addShortDomainAfterimage and removed either by its trimming loop or by
     * renderShortDomainAfterimages once they outlive their lifetime.
     */
    private static final List<ShortDomainAfterimage> SHORT_DOMAIN_AFTERIMAGES = new ArrayList<>();

    /**
     * Holds only static members; no instances are created.
     */
    private DomainInteriorRenderer() {
    }

    /**
     * Queues a short-lived X-shaped afterimage at a world position. The start time comes from the
     * client level's game time, so nothing is queued while no level is loaded. A lifetime below 1
     * is raised to 1 tick.
     */
    public static void addShortDomainAfterimage(double x, double y, double z, float yaw, int lifetimeTicks, long seed) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        // Only the low 16 bits of the seed matter: they are scaled to 0..1 and then to a phase in
        // [0, 2π]. Seed 0x8000 gives 32768 / 65535 ≈ 0.5, a phase near π. Seeds that differ only
        // above bit 15 give the same phase.
        float seedPhase = (float) (((seed & 0xFFFFL) / 65535.0) * Mth.TWO_PI);
        SHORT_DOMAIN_AFTERIMAGES.add(new ShortDomainAfterimage(
                new Vec3(x, y, z),
                minecraft.level.getGameTime(),
                Math.max(1, lifetimeTicks),
                yaw,
                seedPhase));
        // Removes from the front, so the oldest afterimages go first; after this loop at most four
        // remain.
        while (SHORT_DOMAIN_AFTERIMAGES.size() > MAX_SHORT_DOMAIN_AFTERIMAGES) {
            SHORT_DOMAIN_AFTERIMAGES.remove(0);
        }
    }

    /**
     * Main world pass. It receives every render stage but acts only at AFTER_PARTICLES. It draws
     * in a fixed order: exterior domes, then the interior of the domain holding the camera, then
     * afterimages. Depth writes are off, so later layers blend over earlier ones.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }

        // All geometry below is built around a domain or afterimage center and shifted by that
        // center minus this camera position, so vertex coordinates stay small.
        Vec3 camera = event.getCamera().getPosition();
        DomainExpansionEntity domain = activeDomain(minecraft, camera);
        // Skips every state change when there is nothing to draw: no domain contains the camera,
        // none lies within 72 blocks outside it, and no afterimages are queued.
        if (domain == null && !hasExteriorDomain(minecraft, camera)
                && SHORT_DOMAIN_AFTERIMAGES.isEmpty()) {
            return;
        }

        // Fraction of the current tick, added to ages so animation moves smoothly between ticks.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack poseStack = event.getPoseStack();

        // Alpha blending with depth testing but no depth writes lets the translucent layers
        // overlap without hiding each other. Culling is off so dome faces show from inside as well
        // as outside. Each of these settings is reset at the end of the method.
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // Every helper builds POSITION_COLOR vertices, the format this shader reads.
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        // Exterior pass. It uses the same conditions as hasExteriorDomain, so any domain that kept
        // the early return from firing gets its dome here; several domains can qualify, and each
        // gets its own dome.
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof DomainExpansionEntity exterior
                    && !exterior.isRemoved()
                    && !insideDomain(camera, exterior.position())
                    && camera.distanceToSqr(exterior.position()) <= 72.0 * 72.0) {
                // Each exterior dome animates from its own visual age.
                float age = visualAge(minecraft, exterior, partialTick);
                Vec3 center = exterior.position();
                // Push and pop bracket the translation so the next domain starts again from the
                // untranslated pose.
                poseStack.pushPose();
                poseStack.translate(center.x - camera.x, center.y - camera.y, center.z - camera.z);
                drawExteriorDomainDome(poseStack.last().pose(), age);
                poseStack.popPose();
            }
        }

        // Interior pass for the single nearest domain containing the camera. A clash, meaning more
        // than one participant, is checked before the age, so a clashing domain never shows the
        // opening or stable scene.
        if (domain != null) {
            float age = visualAge(minecraft, domain, partialTick);
            Vec3 center = domain.position();
            poseStack.pushPose();
            poseStack.translate(center.x - camera.x, center.y - camera.y, center.z - camera.z);
            Matrix4f matrix = poseStack.last().pose();

            // Smoothstepped opening progress in 0..1. At age 35, 35 / 140 = 0.25 gives 0.25² × (3
            // − 0.5) ≈ 0.156. At age 70 it is exactly 0.5, the point where drawDome shows the
            // whole opening dome.
            float opening = smooth(Mth.clamp(age / OPENING_TICKS, 0.0F, 1.0F));
            // Horizontal direction pointing away from the domain's facing; the eyes and line
            // fields are placed relative to it.
            Vec3 backDirection = domainBackDirection(domain);
            int clashCount = domain.getClashParticipantCount();
            if (clashCount > 1) {
                // Clash order: sector dome, steady-palette floor at full intensity, blue rings,
                // then one eye per participant.
                drawClashDome(matrix, age, clashCount);
                drawDomainFloorShader(matrix, age, 1.0F, false);
                drawBlueLandscape(matrix, age);
                drawClashEyes(matrix, backDirection, age, clashCount);
            } else if (age < OPENING_TICKS) {
                // Opening order: a partly revealed dome, the moving line field, then the
                // fast-spinning floor, each scaled by the opening factor.
                drawOpeningDome(matrix, age, opening);
                drawOpeningInteriorLines(matrix, backDirection, age, opening);
                drawDomainFloorShader(matrix, age, opening, true);
            } else {
                // Stable scene after the opening: the full inner dome and a single black-hole eye.
                // This branch draws no floor.
                drawStableDome(matrix, age);
                drawBlackHole(matrix, backDirection, age);
            }
            poseStack.popPose();
        }

        // Afterimages are drawn even when the camera is in no domain, under the same render state.
        renderShortDomainAfterimages(minecraft, event, camera, poseStack, partialTick);

        // Returns depth writes, culling and blending to their default settings once all layers are
        // drawn.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Widens the field of view while the camera is inside a non-clashing domain that is still
     * opening. The boost is added to whatever value the event already holds, so earlier FOV
     * changes carry through.
     */
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }

        DomainExpansionEntity domain = activeDomain(minecraft, event.getCamera().getPosition());
        if (domain == null) {
            return;
        }
        if (domain.getClashParticipantCount() > 1) {
            return;
        }

        // This event exposes its partial tick as a double, hence the cast.
        float age = visualAge(minecraft, domain, (float) event.getPartialTick());
        float boost = domainOpeningFovBoost(age);
        // Outside the 0..140 age window the boost is zero and the FOV is left untouched.
        if (boost > 0.0F) {
            event.setFOV(event.getFOV() + boost);
        }
    }

    /**
     * Paints a white full-screen overlay after the GUI is drawn, for the short flash that follows
     * the opening. Like the FOV handler, it applies only when the camera is inside a domain with
     * at most one participant.
     */
    @SubscribeEvent
    public static void renderWhiteTransition(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }

        // The GUI event carries no camera, so the main camera's position picks the domain.
        DomainExpansionEntity domain = activeDomain(minecraft, minecraft.gameRenderer.getMainCamera().getPosition());
        if (domain == null) {
            return;
        }

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        if (domain.getClashParticipantCount() > 1) {
            return;
        }

        float age = visualAge(minecraft, domain, partialTick);
        float alpha = domainWhiteFlashAlpha(age);
        if (alpha <= 0.0F) {
            return;
        }

        // Packs the alpha into the top byte over white RGB. The peak alpha of 0.92 gives (int)
        // 234.6 = 234, so the fill color is 0xEAFFFFFF; an alpha of 0 never gets here because of
        // the check above.
        int color = ((int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F) << 24) | 0x00FFFFFF;
        event.getGuiGraphics().fill(0, 0, minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight(), color);
    }

    /**
     * FOV swell over the opening: a smoothstep rise to 26 by age 100, then a smoothstep fall back
     * to zero by age 140. Age 50 gives 26 × smooth(0.5) = 13, and age 120 gives 26 × (1 −
     * smooth(0.5)) = 13.
     */
    private static float domainOpeningFovBoost(float age) {
        if (age < 0.0F || age > OPENING_TICKS) {
            return 0.0F;
        }

        if (age <= 100.0F) {
            return 26.0F * smooth(age / 100.0F);
        }
        return 26.0F * (1.0F - smooth((age - 100.0F) / 40.0F));
    }

    /**
     * Flash alpha for the ten ticks after OPENING_TICKS, starting at 0.92 and easing to 0. Age 145
     * gives flashAge 5 and smooth(0.5) = 0.5, so the alpha is 0.46.
     */
    private static float domainWhiteFlashAlpha(float age) {
        float flashAge = age - OPENING_TICKS;
        if (flashAge < 0.0F || flashAge > 10.0F) {
            return 0.0F;
        }

        return 0.92F * (1.0F - smooth(flashAge / 10.0F));
    }

    /**
     * Age in ticks, including the partial tick, that drives every domain animation. When the
     * visual start tick is non-negative, the age counts from that tick in level game time, clamped
     * at 0 so a start tick ahead of the clock cannot make it negative. Otherwise the entity's own
     * tick count is used. Short domains then remap the result.
     */
    private static float visualAge(Minecraft minecraft, DomainExpansionEntity domain, float partialTick) {
        float age = domain.tickCount + partialTick;
        if (minecraft.level != null && domain.getVisualStartTick() >= 0) {
            age = Math.max(0.0F, minecraft.level.getGameTime() + partialTick - domain.getVisualStartTick());
        }
        if (!domain.isShortDomain()) {
            return age;
        }
        // Short domains squeeze the opening into a few ticks, then continue past the white flash.
        if (age < 1.0F) {
            return age * 22.0F;
        }
        // Ticks 1 to 3 sweep linearly from 24 to 139, almost the whole opening; age 2 gives
        // lerp(0.5, 24, 139) = 81.5.
        if (age < 3.0F) {
            return Mth.lerp((age - 1.0F) / 2.0F, 24.0F, 139.0F);
        }
        // From tick 3 the value starts at 151 and grows by one per tick. Values 140 through 150
        // are never produced, so domainWhiteFlashAlpha returns 0 for short domains and they never
        // get the white overlay.
        return 151.0F + (age - 3.0F);
    }

    /**
     * Returns the nearest domain whose volume, per insideDomain, contains the camera, ranked by
     * squared distance to its center. Removed entities are ignored, and null means none. When two
     * domains are equally near, the first one met wins because the comparison is strict. The level
     * must be non-null, which every caller checks first.
     */
    private static DomainExpansionEntity activeDomain(Minecraft minecraft, Vec3 camera) {
        DomainExpansionEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof DomainExpansionEntity domain && !domain.isRemoved()) {
                Vec3 center = domain.position();
                if (!insideDomain(camera, center)) {
                    continue;
                }
                double distance = camera.distanceToSqr(center);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = domain;
                }
            }
        }
        return closest;
    }

    /**
     * True as soon as one live domain lies within 72 blocks of the camera without containing it.
     * This is the same test as the exterior loop in render, so a change to one must be made in the
     * other.
     */
    private static boolean hasExteriorDomain(Minecraft minecraft, Vec3 camera) {
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof DomainExpansionEntity domain
                    && !domain.isRemoved()
                    && !insideDomain(camera, domain.position())
                    && camera.distanceToSqr(domain.position()) <= 72.0 * 72.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests a position against a domain volume: a hemisphere of radius about 15.8 (249.64 is
     * 15.8²) above the center, extended 2 blocks below it as a cylinder because negative heights
     * are treated as 0. The slab check first rejects anything below −2 or above 16.5. An offset of
     * (10, 5, 10) gives 100 + 25 + 100 = 225, inside; (12, −1.5, 10) counts as (12, 0, 10), giving
     * 244, also inside.
     */
    private static boolean insideDomain(Vec3 position, Vec3 center) {
        Vec3 offset = position.subtract(center);
        if (offset.y < -2.0 || offset.y > DOMAIN_RADIUS + 1.5) {
            return false;
        }
        double horizontalY = Math.max(0.0, offset.y);
        return offset.x * offset.x + horizontalY * horizontalY + offset.z * offset.z <= 249.63999938964844;
    }

    /**
     * Back direction from the entity's Y rotation.
     */
    private static Vec3 domainBackDirection(DomainExpansionEntity domain) {
        return domainBackDirection(domain.getYRot());
    }

    /**
     * Converts a yaw in degrees to the horizontal look vector (−sin, 0, cos) and negates it. Yaw 0
     * gives forward (0, 0, 1) and the result (0, 0, −1). Yaw 90 gives forward (−1, 0, 0) and the
     * result (1, 0, 0).
     */
    private static Vec3 domainBackDirection(float yawDegrees) {
        float yaw = yawDegrees * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
        if (forward.lengthSqr() < 0.0001) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        return forward.normalize().scale(-1.0);
    }

    /**
     * Ages each afterimage from the level's game time and drops expired entries through the
     * iterator, so the list can shrink mid-loop. The remaining entries are drawn as an X-shaped
     * window placed from their stored yaw.
     */
    private static void renderShortDomainAfterimages(Minecraft minecraft, RenderLevelStageEvent event, Vec3 camera,
            PoseStack poseStack, float partialTick) {
        if (SHORT_DOMAIN_AFTERIMAGES.isEmpty()) {
            return;
        }

        // The level is loaded here, because render returns earlier when it is null.
        float now = minecraft.level.getGameTime() + partialTick;
        Iterator<ShortDomainAfterimage> iterator = SHORT_DOMAIN_AFTERIMAGES.iterator();
        while (iterator.hasNext()) {
            ShortDomainAfterimage afterimage = iterator.next();
            float age = now - afterimage.startTick();
            // An entry stays one tick past its lifetime before removal; with a lifetime of 40, it
            // goes once its age exceeds 41.
            if (age > afterimage.lifetimeTicks() + 1.0F) {
                iterator.remove();
                continue;
            }

            float alpha = shortDomainAfterimageAlpha(age, afterimage.lifetimeTicks());
            // Nearly invisible entries are kept but not drawn this frame, which covers the first
            // moment of the fade-in.
            if (alpha <= 0.002F) {
                continue;
            }

            Vec3 backDirection = domainBackDirection(afterimage.yaw());
            Vec3 right = new Vec3(-backDirection.z, 0.0, backDirection.x);
            if (right.lengthSqr() < 0.0001) {
                right = new Vec3(1.0, 0.0, 0.0);
            }
            right = right.normalize();

            Vec3 center = afterimage.center();
            // Entries farther than 128 blocks are skipped but not removed; they still expire on
            // time.
            if (camera.distanceToSqr(center) > 128.0 * 128.0) {
                continue;
            }

            // Maps the afterimage age onto the domain-age scale past the flash window. It runs
            // 2.35 times faster than game ticks and is offset by up to 7 × 2π ≈ 44, so separate
            // afterimages do not animate in step. Age 10 with seedPhase π gives 151 + 23.5 + 22.0
            // ≈ 196.5.
            float domainAge = 151.0F + age * 2.35F + afterimage.seedPhase() * 7.0F;
            poseStack.pushPose();
            poseStack.translate(center.x - camera.x, center.y - camera.y, center.z - camera.z);
            Matrix4f matrix = poseStack.last().pose();
            drawShortDomainXWindow(matrix, backDirection, domainAge, alpha, afterimage.seedPhase());
            poseStack.popPose();
        }
    }

    /**
     * Product of a 4-tick smoothstep fade-in and a fade-out that starts at max(8, lifetime − 18)
     * and reaches zero at the lifetime. With a lifetime of 40 the fade-out runs from 22 to 40, so
     * age 31 gives fadeIn 1 and fadeOut 1 − smooth(0.5) = 0.5. The divisor is held at 1 or more.
     */
    private static float shortDomainAfterimageAlpha(float age, int lifetimeTicks) {
        float fadeIn = smooth(Mth.clamp(age / 4.0F, 0.0F, 1.0F));
        float fadeOutStart = Math.max(8.0F, lifetimeTicks - 18.0F);
        float fadeOut = 1.0F - smooth(Mth.clamp((age - fadeOutStart) / Math.max(1.0F, lifetimeTicks - fadeOutStart), 0.0F, 1.0F));
        return Mth.clamp(fadeIn * fadeOut, 0.0F, 1.0F);
    }

    /**
     * Builds a local frame from the horizontal back direction: right is that direction turned 90
     * degrees about the vertical, and up is world up. The window sits 1.65 blocks along the back
     * direction and 2.05 blocks above the afterimage center. Two bands tilted ±0.70 radians (about
     * 40 degrees) cross to form the X.
     */
    private static void drawShortDomainXWindow(Matrix4f matrix, Vec3 backDirection, float age, float alpha, float seedPhase) {
        Vec3 forward = backDirection.multiply(1.0, 0.0, 1.0);
        if (forward.lengthSqr() < 0.0001) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        forward = forward.normalize();
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x).normalize();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 planeCenter = forward.scale(1.65).add(0.0, 2.05, 0.0);
        float angle = 0.70F;

        // The mini eye sits 0.035 blocks nearer the center than the bands and is drawn first, so
        // the bands and sparks blend over it.
        drawShortDomainMiniEye(matrix, planeCenter.add(forward.scale(-0.035)), right, up, age, alpha);
        drawShortDomainBand(matrix, planeCenter, right, up, angle, alpha, age, seedPhase, false);
        // The second band gets an extra 2.7 of seed offset plus the second flag, which shift its
        // wave phases, streak layout and colors away from the first band's.
        drawShortDomainBand(matrix, planeCenter, right, up, -angle, alpha, age, seedPhase + 2.7F, true);
        drawShortDomainCrossSparks(matrix, planeCenter, right, up, forward, alpha, age, seedPhase);
    }

    private static void drawShortDomainBand(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, float angle,
            float alpha, float age, float seedPhase, boolean second) {
        // axis is right rotated by angle toward up, and side is perpendicular to it in the same
        // plane; an angle of 0 would give axis = right and side = up.
        Vec3 axis = right.scale(Mth.cos(angle)).add(up.scale(Mth.sin(angle))).normalize();
        Vec3 side = right.scale(-Mth.sin(angle)).add(up.scale(Mth.cos(angle))).normalize();

        // One buffer collects three waved layers and 58 streaks, then uploads them in a single
        // draw. The layers go from a wide band (half width 0.72) to a thin core (0.13), each with
        // a smaller wave amplitude, so the narrower layers are drawn on top.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        addWavedPlaneBand(buffer, matrix, center, axis, side, up, 5.95, 0.72, fadeColor(0xF2000004, alpha * 0.92F),
                age, seedPhase + (second ? 1.7F : 0.0F), 0.105);
        addWavedPlaneBand(buffer, matrix, center, axis, side, up, 5.55, 0.47, fadeColor(second ? 0x99304B7D : 0x9A3B5F99, alpha * 0.86F),
                age, seedPhase + (second ? 2.4F : 0.6F), 0.078);
        addWavedPlaneBand(buffer, matrix, center, axis, side, up, 5.30, 0.13, fadeColor(0xCDEAF7FF, alpha * 0.54F),
                age, seedPhase + (second ? 3.1F : 1.2F), 0.045);

        for (int i = 0; i < 58; i++) {
            float seed = seedPhase + i * 13.17F + (second ? 7.0F : 0.0F);
            // Each streak's placement comes from pseudo values of its own seed, so the layout is
            // the same every frame and only travel changes with age.
            double along = Mth.lerp(pseudo(seed + 1.0F), -4.95, 4.95);
            double offset = Mth.lerp(pseudo(seed + 2.0F), -0.30, 0.30);
            // travel loops through −1..1 at a per-streak rate of 0.035 to 0.125 per age unit,
            // sliding the streak up to 0.82 blocks either way along the band.
            double travel = Mth.frac(pseudo(seed + 3.0F) + age * (0.035F + pseudo(seed + 4.0F) * 0.09F)) * 2.0 - 1.0;
            double length = Mth.lerp(pseudo(seed + 5.0F), 0.34, 1.18);
            Vec3 streakCenter = center.add(axis.scale(along + travel * 0.82)).add(side.scale(offset));
            // Every fifth streak takes the first color; of the rest, multiples of 3 take the
            // second.
            int color = i % 5 == 0 ? 0xEFFFFFFF : (i % 3 == 0 ? 0xD8BFDFFF : 0xB25D8FFF);
            addPlaneBand(buffer, matrix, streakCenter, axis, side, length, 0.014 + pseudo(seed + 6.0F) * 0.026,
                    fadeColor(color, alpha * (0.38F + pseudo(seed + 7.0F) * 0.42F)));
        }

        // A single upload for all quads added above.
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * A small version of the black-hole eye: an outer disc, an inner disc, two breathing rings and
     * an opaque pupil, each faded by the afterimage alpha. Small up offsets on the stacked discs
     * keep them from sharing exactly one plane.
     */
    private static void drawShortDomainMiniEye(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, float age, float alpha) {
        drawEyeDisc(matrix, center, right, up, 2.45F, 1.24F, fadeColor(0x4B101B34, alpha * 0.72F));
        drawEyeDisc(matrix, center.add(up.scale(0.018)), right, up, 1.70F + Mth.sin(age * 0.014F) * 0.05F,
                0.78F, fadeColor(0x502E5B86, alpha * 0.56F));
        drawEyeRing(matrix, center, right, up, 2.05F + Mth.sin(age * 0.012F) * 0.08F, 0.08F,
                fadeColor(0xCFEAF7F0, alpha * 0.72F));
        drawEyeRing(matrix, center, right, up, 1.45F + Mth.sin(age * 0.017F + 1.2F) * 0.05F, 0.06F,
                fadeColor(0x9BB9DFFF, alpha * 0.58F));
        drawEyeDisc(matrix, center.add(up.scale(0.03)), right, up, 0.55F, 0.36F, fadeColor(0xF5000000, alpha));
    }

    /**
     * Scatters 64 short ribbons on an ellipse around the X center, flattened to 0.44 vertically,
     * with radii from 0.45 to 3.55 and a ±0.18 depth jitter. Each ribbon ends 0.42 radians further
     * around the ellipse than it starts, and the whole set rotates with age.
     */
    private static void drawShortDomainCrossSparks(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, Vec3 forward,
            float alpha, float age, float seedPhase) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < 64; i++) {
            float seed = seedPhase + i * 17.43F;
            float angle = Mth.TWO_PI * pseudo(seed + 1.0F) + age * (0.015F + pseudo(seed + 2.0F) * 0.035F);
            double radius = Mth.lerp(pseudo(seed + 3.0F), 0.45, 3.55);
            Vec3 spark = center.add(right.scale(Mth.cos(angle) * radius))
                    .add(up.scale(Mth.sin(angle) * radius * 0.44))
                    .add(forward.scale(Mth.lerp(pseudo(seed + 4.0F), -0.18, 0.18)));
            Vec3 end = spark.add(right.scale(Mth.cos(angle + 0.42F) * (0.22 + pseudo(seed + 5.0F) * 0.82)))
                    .add(up.scale(Mth.sin(angle + 0.42F) * (0.12 + pseudo(seed + 6.0F) * 0.38)));
            addRibbon(buffer, matrix, spark, end, 0.010 + pseudo(seed + 7.0F) * 0.024,
                    fadeColor(i % 4 == 0 ? 0xEFFFFFFF : 0x9ABDE7FF, alpha * 0.58F));
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Flat rectangle centered on center, reaching halfLength along axis and halfWidth along side.
     * Its corners are emitted in order around the edge, as QUADS mode needs.
     */
    private static void addPlaneBand(BufferBuilder buffer, Matrix4f matrix, Vec3 center, Vec3 axis, Vec3 side,
            double halfLength, double halfWidth, int color) {
        Vec3 longAxis = axis.normalize().scale(halfLength);
        Vec3 shortAxis = side.normalize().scale(halfWidth);
        addVertex(buffer, matrix, center.subtract(longAxis).subtract(shortAxis), color);
        addVertex(buffer, matrix, center.add(longAxis).subtract(shortAxis), color);
        addVertex(buffer, matrix, center.add(longAxis).add(shortAxis), color);
        addVertex(buffer, matrix, center.subtract(longAxis).add(shortAxis), color);
    }

    /**
     * Splits the band into 20 segments along axis and lifts each end by shortDomainLineWave along
     * up. Neighbouring segments compute the same offset for their shared end, so the band bends
     * without gaps.
     */
    private static void addWavedPlaneBand(BufferBuilder buffer, Matrix4f matrix, Vec3 center, Vec3 axis, Vec3 side,
            Vec3 up, double halfLength, double halfWidth, int color, float age, float seedPhase, double amplitude) {
        Vec3 axisUnit = axis.normalize();
        Vec3 sideUnit = side.normalize();
        Vec3 upUnit = up.normalize();
        int segments = 20;
        for (int i = 0; i < segments; i++) {
            double start = Mth.lerp((double) i / segments, -halfLength, halfLength);
            double end = Mth.lerp((double) (i + 1) / segments, -halfLength, halfLength);
            Vec3 startOffset = upUnit.scale(shortDomainLineWave(start, halfLength, age, seedPhase, amplitude));
            Vec3 endOffset = upUnit.scale(shortDomainLineWave(end, halfLength, age, seedPhase, amplitude));
            Vec3 p0 = center.add(axisUnit.scale(start)).add(startOffset);
            Vec3 p1 = center.add(axisUnit.scale(end)).add(endOffset);
            Vec3 shortStart = sideUnit.scale(halfWidth);
            addVertex(buffer, matrix, p0.subtract(shortStart), color);
            addVertex(buffer, matrix, p1.subtract(shortStart), color);
            addVertex(buffer, matrix, p1.add(shortStart), color);
            addVertex(buffer, matrix, p0.add(shortStart), color);
        }
    }

    /**
     * Wave height at a point along the band. centerLock = |along / halfLength|^1.25 is 0 at the
     * middle and 1 at the ends, so the crossing point of the X stays still while the tips sway.
     * Halfway out, 0.5^1.25 ≈ 0.42 of the amplitude applies. A halfLength of 0.001 or less yields
     * 0.
     */
    private static double shortDomainLineWave(double along, double halfLength, float age, float seedPhase, double amplitude) {
        double normalized = halfLength <= 0.001 ? 0.0 : along / halfLength;
        double centerLock = Math.pow(Math.abs(normalized), 1.25);
        return Math.sin(age * 0.070F + seedPhase + normalized * Math.PI * 1.65) * amplitude * centerLock;
    }

    /**
     * Opening dome one block inside DOMAIN_RADIUS, revealed from the top down by the opening
     * factor.
     */
    private static void drawOpeningDome(Matrix4f matrix, float age, float opening) {
        drawDome(matrix, DOMAIN_RADIUS - 1.0F, age, 0xF2040208, 0xD8040010, 0xAF8B1CFF, opening);
    }

    /**
     * Stable dome at INNER_VISUAL_RADIUS, always fully revealed.
     */
    private static void drawStableDome(Matrix4f matrix, float age) {
        drawDome(matrix, INNER_VISUAL_RADIUS, age, 0xEA00020A, 0xCE061936, 0xA6DDFBFF, 1.0F);
    }

    /**
     * Outer shell seen from outside a domain: an upper hemisphere 1.7 blocks beyond DOMAIN_RADIUS
     * on a finer 34 × 144 grid. Its color moves at most 14 percent away from the base color,
     * following a slowly moving swirl.
     */
    private static void drawExteriorDomainDome(Matrix4f matrix, float age) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        float radius = DOMAIN_RADIUS + 1.7F;
        int latitudeSegments = 34;
        int longitudeSegments = 144;
        for (int lat = 0; lat < latitudeSegments; lat++) {
            float phi0 = Mth.HALF_PI * lat / latitudeSegments;
            float phi1 = Mth.HALF_PI * (lat + 1) / latitudeSegments;
            for (int lon = 0; lon < longitudeSegments; lon++) {
                float theta0 = Mth.TWO_PI * lon / longitudeSegments;
                float theta1 = Mth.TWO_PI * (lon + 1) / longitudeSegments;
                // shade lies in 0..1, so shade × 0.14 caps the blend; c0 colors the lower edge of
                // the quad and c1 the upper edge.
                float shade0 = 0.5F + 0.5F * Mth.sin(theta0 * 2.0F + phi0 * 3.5F + age * 0.012F);
                float shade1 = 0.5F + 0.5F * Mth.sin(theta1 * 2.0F + phi1 * 3.5F + age * 0.012F);
                int c0 = mix(0xFE000000, 0xFF050A12, shade0 * 0.14F);
                int c1 = mix(0xFE000000, 0xFF07101A, shade1 * 0.14F);
                // Corners go around the cell: lower edge left to right, then upper edge right to
                // left, the order QUADS mode needs.
                addSphereVertex(buffer, matrix, radius, phi0, theta0, c0);
                addSphereVertex(buffer, matrix, radius, phi0, theta1, c0);
                addSphereVertex(buffer, matrix, radius, phi1, theta1, c1);
                addSphereVertex(buffer, matrix, radius, phi1, theta0, c1);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Clash dome split around the vertical axis into one wedge per participant, between 2 and 12
     * wedges. Each wedge takes a base color from the six-entry table, cycling by index, and pulses
     * toward a glow that alternates with wedge parity. Dark seams mark the wedge edges.
     */
    private static void drawClashDome(Matrix4f matrix, float age, int participantCount) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        float radius = INNER_VISUAL_RADIUS;
        int count = Mth.clamp(participantCount, 2, 12);
        int[] colors = new int[] {
                0xD6020612,
                0xCE071A3D,
                0xCA170322,
                0xC7071230,
                0xC8140822,
                0xC902182D,
        };
        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float phi0 = Mth.HALF_PI * lat / LATITUDE_SEGMENTS;
            float phi1 = Mth.HALF_PI * (lat + 1) / LATITUDE_SEGMENTS;
            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float theta0 = Mth.TWO_PI * lon / LONGITUDE_SEGMENTS;
                float theta1 = Mth.TWO_PI * (lon + 1) / LONGITUDE_SEGMENTS;
                // Fraction through the current wedge, and the wedge index. With 3 participants and
                // lon 30, 30 / 72 × 3 = 1.25, so this is sector 1 at progress 0.25, using
                // colors[1] and the odd-wedge glow.
                float sectorProgress = ((theta0 / Mth.TWO_PI) * count) % 1.0F;
                int sector = Mth.floor((theta0 / Mth.TWO_PI) * count) % count;
                float pulse = 0.5F + 0.5F * Mth.sin(theta0 * 4.0F + phi0 * 6.0F + age * 0.050F + sector);
                int base = colors[sector % colors.length];
                int glow = sector % 2 == 0 ? 0x9C66DFFF : 0x91DDFBFF;
                int c0 = mix(base, glow, pulse * 0.24F);
                int c1 = mix(base, glow, pulse * 0.18F);
                // Cells in the first or last 4.5 percent of a wedge become the dark seam between
                // wedges.
                if (sectorProgress < 0.045F || sectorProgress > 0.955F) {
                    c0 = 0xF4000000;
                    c1 = 0xDD000000;
                }
                addSphereVertex(buffer, matrix, radius, phi0, theta0, c0);
                addSphereVertex(buffer, matrix, radius, phi0, theta1, c0);
                addSphereVertex(buffer, matrix, radius, phi1, theta1, c1);
                addSphereVertex(buffer, matrix, radius, phi1, theta0, c1);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Upper hemisphere with colors graded by height and a moving glow. revealY = radius × (1 − 2 ×
     * reveal) falls from the top to the equator as reveal goes from 0 to 0.5, and a band is
     * skipped while its upper edge is below revealY. With reveal 0.25, revealY = radius / 2, so
     * the two bands whose tops lie under 30 degrees are skipped; from 0.5 on, every band shows.
     */
    private static void drawDome(Matrix4f matrix, float radius, float age, int lowColor, int midColor, int highColor, float reveal) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        float revealY = radius * (1.0F - reveal * 2.0F);
        boolean any = false;
        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float phi0 = Mth.HALF_PI * lat / LATITUDE_SEGMENTS;
            float phi1 = Mth.HALF_PI * (lat + 1) / LATITUDE_SEGMENTS;
            if (Mth.sin(phi1) * radius < revealY) {
                continue;
            }
            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float theta0 = Mth.TWO_PI * lon / LONGITUDE_SEGMENTS;
                float theta1 = Mth.TWO_PI * (lon + 1) / LONGITUDE_SEGMENTS;
                float n = 0.5F + 0.5F * Mth.sin(theta0 * 4.0F + phi0 * 7.0F + age * 0.040F);
                // Height blends the low color toward the mid color by sin(phi), then the glow term
                // n blends up to 24 percent toward highColor.
                int c0 = mix(mix(lowColor, midColor, Mth.sin(phi0)), highColor, n * 0.24F);
                int c1 = mix(mix(lowColor, midColor, Mth.sin(phi1)), highColor, n * 0.24F);
                addSphereVertex(buffer, matrix, radius, phi0, theta0, c0);
                addSphereVertex(buffer, matrix, radius, phi0, theta1, c0);
                addSphereVertex(buffer, matrix, radius, phi1, theta1, c1);
                addSphereVertex(buffer, matrix, radius, phi1, theta0, c1);
                any = true;
            }
        }
        // Skips the upload when every band was culled, because buildOrThrow rejects a buffer with
        // no vertices.
        if (any) {
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        }
    }

    /**
     * Tunnel of streaks converging on a focal point 14.55 blocks along the back direction and 6.2
     * blocks up. The first loop draws 248 ribbons from near that point out to an ellipse on the
     * opposite side, whose size scales with opening. The second adds 44 longer dashes along the
     * view axis. Both loops share one buffer and one draw.
     */
    private static void drawOpeningTunnel(Matrix4f matrix, Vec3 backDirection, float age, float opening) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        Vec3 view = backDirection.multiply(1.0, 0.0, 1.0);
        if (view.lengthSqr() < 0.0001) {
            view = new Vec3(0.0, 0.0, 1.0);
        }
        view = view.normalize();
        Vec3 right = new Vec3(-view.z, 0.0, view.x).normalize();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 focal = view.scale(14.549999999999999).add(0.0, 6.2, 0.0);

        for (int i = 0; i < 248; i++) {
            float seed = i * 17.371F;
            float theta = Mth.TWO_PI * pseudo(seed + 1.0F) + age * (0.045F + pseudo(seed + 2.0F) * 0.038F);
            float spread = Mth.lerp(pseudo(seed + 3.0F), 0.10F, 1.0F);
            // Radius of the far end: 0.22 to 1.14 times DOMAIN_RADIUS at full opening, and zero at
            // the start.
            double radial = DOMAIN_RADIUS * (0.22 + spread * 0.92) * opening;
            float streak = 0.35F + pseudo(seed + 5.0F) * 0.65F;
            Vec3 end = view.scale(-DOMAIN_RADIUS * Mth.lerp(streak, 0.34F, 0.98F))
                    .add(right.scale(Mth.cos(theta) * radial))
                    .add(up.scale(Mth.sin(theta) * radial * 0.50 + 5.8));
            // Start points lie in a small ellipse around the focal point, 2.5 percent of the far
            // radius across and 1.2 percent up, so all streaks fan out from nearly one spot.
            Vec3 start = focal.add(right.scale(Mth.cos(theta) * radial * 0.025))
                    .add(up.scale(Mth.sin(theta) * radial * 0.012));
            float width = 0.012F + pseudo(seed + 4.0F) * 0.05F;
            int color = switch (i % 7) {
                case 0 -> 0xF7FFFFFF;
                case 1, 2 -> 0xEFFF46C2;
                case 3 -> 0xDC874CFF;
                case 4 -> 0xBAFF8CE9;
                case 5 -> 0xA75E1678;
                default -> 0xB70C0417;
            };
            addRibbon(buffer, matrix, start, end, width, color);
        }

        for (int i = 0; i < 44; i++) {
            float seed = i * 31.13F;
            float theta = Mth.TWO_PI * pseudo(seed + 9.0F) + age * 0.075F;
            double radial = DOMAIN_RADIUS * (0.34 + pseudo(seed + 3.0F) * 0.70) * opening;
            Vec3 mid = view.scale(Mth.lerp(pseudo(seed + 7.0F), -DOMAIN_RADIUS * 0.78, DOMAIN_RADIUS * 0.42))
                    .add(right.scale(Mth.cos(theta) * radial))
                    .add(up.scale(Mth.sin(theta) * radial * 0.48 + 5.9));
            Vec3 start = mid.add(view.scale(0.85 + pseudo(seed + 11.0F) * 1.20));
            Vec3 end = mid.subtract(view.scale(2.0 + pseudo(seed + 13.0F) * 3.0));
            addRibbon(buffer, matrix, start, end, 0.05 + pseudo(seed + 15.0F) * 0.075, i % 3 == 0 ? 0xF4FFB6FF : 0xD6B52AFF);
        }

        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Field of horizontal dashes confined to the dome. At height y, sqrt(R² − y²) × 0.985 is just
     * inside the dome's circle at that height, and laneLength is the half-chord at the chosen
     * lateral offset, so both dash ends are clamped inside the circle. At y = 9, sqrt(225 − 81) =
     * 12 gives 11.82, so a lane through the middle runs 11.82 blocks each way.
     */
    private static void drawOpeningInteriorLines(Matrix4f matrix, Vec3 backDirection, float age, float opening) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        Vec3 forward = backDirection.multiply(1.0, 0.0, 1.0);
        if (forward.lengthSqr() < 0.0001) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        forward = forward.normalize();
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x).normalize();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);

        for (int i = 0; i < 1250; i++) {
            float seed = i * 14.619F;
            float y = Mth.lerp(pseudo(seed + 3.0F), 0.18F, DOMAIN_RADIUS - 0.35F);
            float horizontalRadius = (float) Math.sqrt(Math.max(0.0F, DOMAIN_RADIUS * DOMAIN_RADIUS - y * y)) * 0.985F;
            float lateral = Mth.lerp(pseudo(seed + 4.0F), -horizontalRadius, horizontalRadius);
            float laneLength = (float) Math.sqrt(Math.max(0.0F, horizontalRadius * horizontalRadius - lateral * lateral));
            float dashLength = Mth.lerp(pseudo(seed + 5.0F), 6.0F, 20.5F);
            float speed = Mth.lerp(pseudo(seed + 6.0F), 2.35F, 6.10F);
            float phase = pseudo(seed + 7.0F) * 2.0F - 1.0F;
            // travel cycles through −1..1, so each dash sweeps its lane along the forward axis and
            // wraps back, at 0.072 × speed per tick with speed between 2.35 and 6.10.
            float travel = Mth.frac(phase + age * 0.072F * speed) * 2.0F - 1.0F;
            // Clamping keeps both ends inside the lane, shortening dashes that run past it.
            float z0 = Mth.clamp(travel * laneLength - dashLength * 0.5F, -laneLength, laneLength);
            float z1 = Mth.clamp(z0 + dashLength, -laneLength, laneLength);

            Vec3 start = right.scale(lateral)
                    .add(up.scale(y))
                    .add(forward.scale(z0));
            Vec3 end = right.scale(lateral + Mth.lerp(pseudo(seed + 8.0F), -0.22F, 0.22F))
                    .add(up.scale(y))
                    .add(forward.scale(z1));

            float width = 0.016F + pseudo(seed + 9.0F) * 0.090F;
            int color = switch (i % 8) {
                case 0 -> 0xF8FFFFFF;
                case 1, 2 -> 0xF8FF42D8;
                case 3, 4 -> 0xE89B4DFF;
                case 5 -> 0xD3FFB6F2;
                default -> 0xB515092C;
            };
            // Widths scale with opening, so the lines grow in from zero thickness as the domain
            // opens.
            addRibbon(buffer, matrix, start, end, width * opening, color);
        }

        // Second set: 560 dashes running sideways along right at fixed forward offsets, bounded
        // the same way by a slightly smaller circle (0.96).
        for (int i = 0; i < 560; i++) {
            float seed = i * 29.41F;
            float y = Mth.lerp(pseudo(seed + 1.0F), 0.16F, DOMAIN_RADIUS - 0.45F);
            float horizontalRadius = (float) Math.sqrt(Math.max(0.0F, DOMAIN_RADIUS * DOMAIN_RADIUS - y * y)) * 0.960F;
            float forwardOffset = Mth.lerp(pseudo(seed + 2.0F), -horizontalRadius, horizontalRadius);
            float sideLength = (float) Math.sqrt(Math.max(0.0F, horizontalRadius * horizontalRadius - forwardOffset * forwardOffset));
            float phase = Mth.frac(pseudo(seed + 3.0F) + age * (0.085F + pseudo(seed + 4.0F) * 0.125F)) * 2.0F - 1.0F;
            float dashLength = Mth.lerp(pseudo(seed + 5.0F), 3.2F, 10.8F);
            float x0 = Mth.clamp(phase * sideLength - dashLength * 0.5F, -sideLength, sideLength);
            float x1 = Mth.clamp(x0 + dashLength, -sideLength, sideLength);
            Vec3 start = right.scale(x0).add(up.scale(y)).add(forward.scale(forwardOffset));
            Vec3 end = right.scale(x1).add(up.scale(y)).add(forward.scale(forwardOffset + Mth.lerp(pseudo(seed + 6.0F), -0.18F, 0.18F)));
            addRibbon(buffer, matrix, start, end, (0.034F + pseudo(seed + 7.0F) * 0.105F) * opening,
                    i % 3 == 0 ? 0xFFFFFFFF : 0xEA7E2DFF);
        }

        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Twelve broken rings stacked up the inside of the INNER_VISUAL_RADIUS sphere. Heights start
     * at 1.2 and step 1.08, with a ±0.12 bob, and 180.9025 = 13.45² gives the sphere's circle at
     * each height. Band 0 at y ≈ 1.2 has radius ≈ 13.4; band 11 at y ≈ 13.08 has sqrt(180.90 −
     * 171.09) ≈ 3.13. All rings share one buffer and one draw.
     */
    private static void drawBlueLandscape(Matrix4f matrix, float age) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int band = 0; band < 12; band++) {
            float y = 1.2F + band * 1.08F + Mth.sin(age * 0.020F + band) * 0.12F;
            float ringRadius = (float) Math.sqrt(Math.max(0.0F, 180.9025F - y * y));
            int color = band % 3 == 0 ? 0x7BB8EFFF : (band % 3 == 1 ? 0x553D6DA4 : 0x4AFFFFFF);
            drawBrokenRing(buffer, matrix, ringRadius, y, 0.035F + band * 0.004F, color, age, band);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Assembles one eye: a local frame from the back direction, a center from blackHoleCenter,
     * then layers from the flat eye outward to the warp field, finishing with two dark spheres.
     * Depth writes are off, so this call order is also the blending order.
     */
    private static void drawBlackHole(Matrix4f matrix, Vec3 backDirection, float age) {
        Vec3 forward = backDirection.multiply(1.0, 0.0, 1.0);
        if (forward.lengthSqr() < 0.0001) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        forward = forward.normalize();
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x).normalize();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 center = blackHoleCenter(backDirection, age);

        drawBlackHoleShaderEye(matrix, center, right, up, age);
        drawEyeSmoke(matrix, center, right, up, age);
        drawEyeVeins(matrix, center, right, up, age);
        drawBlackHoleTendrils(matrix, center, right, up, age);
        drawAccretionDisk(matrix, center, right, up, age);
        drawBlackHoleWarpField(matrix, center, right, up, forward, age);
        // Both spheres are shifted 0.30 and 0.32 blocks along the back direction, which points
        // from the eye toward the domain center.
        drawBlackHoleSphere(matrix, center.add(forward.scale(0.30)), age);
        drawBlackHoleCoreSphere(matrix, center.add(forward.scale(0.32)), age);
    }

    /**
     * Draws one eye per participant, 2 to 8, spaced evenly around the vertical axis starting from
     * the domain's back direction; three participants give directions 120 degrees apart. Each
     * eye's age is offset by 17 ticks per index so their motions are out of step.
     */
    private static void drawClashEyes(Matrix4f matrix, Vec3 backDirection, float age, int participantCount) {
        Vec3 base = backDirection.multiply(1.0, 0.0, 1.0);
        if (base.lengthSqr() < 0.0001) {
            base = new Vec3(0.0, 0.0, 1.0);
        }
        base = base.normalize();
        double baseAngle = Math.atan2(base.z, base.x);
        int count = Mth.clamp(participantCount, 2, 8);
        for (int i = 0; i < count; i++) {
            double angle = baseAngle + Mth.TWO_PI * i / count;
            Vec3 direction = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            drawBlackHole(matrix, direction, age + i * 17.0F);
        }
    }

    /**
     * Full sphere, latitude −90 to 90 degrees, with radius 4.08 breathing by ±0.10. Its color
     * shifts slightly near its equator and carries a slow shimmer. The shell is drawn right after
     * with the same center and radius.
     */
    private static void drawBlackHoleSphere(Matrix4f matrix, Vec3 center, float age) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        float radius = 4.08F + Mth.sin(age * 0.017F) * 0.10F;
        for (int lat = 0; lat < 22; lat++) {
            float phi0 = -Mth.HALF_PI + Mth.PI * lat / 22.0F;
            float phi1 = -Mth.HALF_PI + Mth.PI * (lat + 1) / 22.0F;
            for (int lon = 0; lon < 72; lon++) {
                float theta0 = Mth.TWO_PI * lon / 72.0F;
                float theta1 = Mth.TWO_PI * (lon + 1) / 72.0F;
                // 1 − |sin phi| is 1 at the equator and 0 at the poles.
                float edge0 = 1.0F - Math.abs(Mth.sin(phi0));
                float edge1 = 1.0F - Math.abs(Mth.sin(phi1));
                float shimmer0 = 0.5F + 0.5F * Mth.sin(theta0 * 3.0F + phi0 * 5.0F + age * 0.026F);
                float shimmer1 = 0.5F + 0.5F * Mth.sin(theta1 * 3.0F + phi1 * 5.0F + age * 0.026F);
                int c0 = mix(0xFF000002, 0xFF030916, edge0 * 0.18F + shimmer0 * 0.035F);
                int c1 = mix(0xFF000002, 0xFF071023, edge1 * 0.18F + shimmer1 * 0.035F);
                addVertex(buffer, matrix, center.add(spherePointFull(radius, phi0, theta0)), c0);
                addVertex(buffer, matrix, center.add(spherePointFull(radius, phi0, theta1)), c0);
                addVertex(buffer, matrix, center.add(spherePointFull(radius, phi1, theta1)), c1);
                addVertex(buffer, matrix, center.add(spherePointFull(radius, phi1, theta0)), c1);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
        drawBlackHoleShell(matrix, center, radius, age);
    }

    /**
     * Slightly larger opaque sphere (4.72 ± 0.06), drawn after the first one; its rim term blends
     * at most 8 percent toward the second color.
     */
    private static void drawBlackHoleCoreSphere(Matrix4f matrix, Vec3 center, float age) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        float radius = 4.72F + Mth.sin(age * 0.017F) * 0.060F;
        for (int lat = 0; lat < 24; lat++) {
            float phi0 = -Mth.HALF_PI + Mth.PI * lat / 24.0F;
            float phi1 = -Mth.HALF_PI + Mth.PI * (lat + 1) / 24.0F;
            for (int lon = 0; lon < 72; lon++) {
                float theta0 = Mth.TWO_PI * lon / 72.0F;
                float theta1 = Mth.TWO_PI * (lon + 1) / 72.0F;
                float rim0 = 1.0F - Math.abs(Mth.sin(phi0));
                float rim1 = 1.0F - Math.abs(Mth.sin(phi1));
                int c0 = mix(0xFF000000, 0xFF02050B, rim0 * 0.080F);
                int c1 = mix(0xFF000000, 0xFF02050B, rim1 * 0.080F);
                addVertex(buffer, matrix, center.add(spherePointFull(radius, phi0, theta0)), c0);
                addVertex(buffer, matrix, center.add(spherePointFull(radius, phi0, theta1)), c0);
                addVertex(buffer, matrix, center.add(spherePointFull(radius, phi1, theta1)), c1);
                addVertex(buffer, matrix, center.add(spherePointFull(radius, phi1, theta0)), c1);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Thin glowing skin around a sphere of the given radius. Quads run from 1.045 to 1.09 times
     * the radius, transparent on the inner edge and colored on the outer, and only every other
     * longitude cell is filled, so the skin is striped. The stripes drift with age, while each
     * cell's brightness comes from pseudo of its indices and stays fixed.
     */
    private static void drawBlackHoleShell(Matrix4f matrix, Vec3 center, float radius, float age) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int lat = 0; lat < 18; lat++) {
            float phi0 = -Mth.HALF_PI + Mth.PI * lat / 18.0F;
            float phi1 = -Mth.HALF_PI + Mth.PI * (lat + 1) / 18.0F;
            for (int lon = 0; lon < 72; lon += 2) {
                float theta0 = Mth.TWO_PI * lon / 72.0F + age * 0.004F;
                float theta1 = Mth.TWO_PI * (lon + 1) / 72.0F + age * 0.004F;
                float glow = 0.45F + 0.55F * pseudo(lat * 37.0F + lon * 7.0F);
                // Blends from fully transparent toward the glow color; glow × 0.55 stays at or
                // below 0.55, so glow 1 gives an alpha of floor(118 × 0.55) = 64.
                int color = mix(0x00000000, 0x76DCEEFF, glow * 0.55F);
                addVertex(buffer, matrix, center.add(spherePointFull(radius * 1.045F, phi0, theta0)), 0x00000000);
                addVertex(buffer, matrix, center.add(spherePointFull(radius * 1.090F, phi0, theta1)), color);
                addVertex(buffer, matrix, center.add(spherePointFull(radius * 1.090F, phi1, theta1)), color);
                addVertex(buffer, matrix, center.add(spherePointFull(radius * 1.045F, phi1, theta0)), 0x00000000);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Eye center in domain-local coordinates: 12.3 blocks horizontally opposite the back
     * direction, within the 13.45 stable dome, and 7.5 blocks up, bobbing by 0.1. With back
     * direction (0, 0, −1) the center is near (0, 7.5, 12.3).
     */
    static Vec3 blackHoleCenter(Vec3 backDirection, float age) {
        Vec3 forward = backDirection.multiply(1.0, 0.0, 1.0);
        if (forward.lengthSqr() < 0.0001) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        forward = forward.normalize();
        return forward.scale(-12.299999999999999).add(0.0, 7.5 + Mth.sin(age * 0.012F) * 0.1F, 0.0);
    }

    /**
     * Nine elliptical bands at radii 4.35 to 8.99 (4.35 + 8 × 0.58), growing thicker and spinning
     * faster toward the outside, squashed to about 0.45 vertically. Cells whose pseudo value falls
     * under 0.18 are skipped, leaving fixed gaps that rotate with the band. Each quad is colored
     * on its inner edge and transparent on its outer edge.
     */
    private static void drawAccretionDisk(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, float age) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int band = 0; band < 9; band++) {
            float baseRadius = 4.35F + band * 0.58F;
            float thickness = 0.08F + band * 0.018F;
            float spin = age * (0.010F + band * 0.0025F);
            for (int i = 0; i < 72; i++) {
                if (pseudo(i * 8.7F + band * 19.4F) < 0.18F) {
                    continue;
                }
                float a0 = Mth.TWO_PI * i / 72.0F + spin;
                float a1 = Mth.TWO_PI * (i + 1) / 72.0F + spin;
                float yScale = 0.45F + Mth.sin(age * 0.015F + band) * 0.025F;
                Vec3 inner0 = center.add(right.scale(Mth.cos(a0) * (baseRadius - thickness)))
                        .add(up.scale(Mth.sin(a0) * (baseRadius - thickness) * yScale));
                Vec3 outer0 = center.add(right.scale(Mth.cos(a0) * (baseRadius + thickness)))
                        .add(up.scale(Mth.sin(a0) * (baseRadius + thickness) * yScale));
                Vec3 outer1 = center.add(right.scale(Mth.cos(a1) * (baseRadius + thickness)))
                        .add(up.scale(Mth.sin(a1) * (baseRadius + thickness) * yScale));
                Vec3 inner1 = center.add(right.scale(Mth.cos(a1) * (baseRadius - thickness)))
                        .add(up.scale(Mth.sin(a1) * (baseRadius - thickness) * yScale));
                // The two inner bands use the first color, bands 2 to 4 the second, and the rest
                // the third.
                int color = band < 2 ? 0xEFFFFFEF : (band < 5 ? 0xB6CFEFFF : 0x6E566FA9);
                addVertex(buffer, matrix, inner0, color);
                addVertex(buffer, matrix, outer0, 0x00000000);
                addVertex(buffer, matrix, outer1, 0x00000000);
                addVertex(buffer, matrix, inner1, color);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * 92 tendrils run from an inner radius of 4.2–5.4 to an outer radius of 7.4–12.7, each twisted
     * 0.38 radians ahead between its ends. They drift around as curl grows with age, on an ellipse
     * flattened to 0.46 vertically like the other eye layers.
     */
    private static void drawBlackHoleTendrils(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, float age) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < 92; i++) {
            float seed = i * 11.83F;
            float angle = Mth.TWO_PI * i / 92.0F + Mth.sin(age * 0.014F + seed) * 0.28F;
            float inner = 4.2F + pseudo(seed + 2.0F) * 1.2F;
            float outer = 7.4F + pseudo(seed + 3.0F) * 5.3F;
            float curl = age * (0.010F + pseudo(seed + 4.0F) * 0.016F);
            Vec3 start = center.add(right.scale(Mth.cos(angle + curl) * inner))
                    .add(up.scale(Mth.sin(angle + curl) * inner * 0.46F));
            Vec3 end = center.add(right.scale(Mth.cos(angle + curl + 0.38F) * outer))
                    .add(up.scale(Mth.sin(angle + curl + 0.38F) * outer * 0.46F));
            int color = i % 4 == 0 ? 0xA8FFFFFF : (i % 4 == 1 ? 0x83BFDFFF : 0x5D334B7D);
            addRibbon(buffer, matrix, start, end, 0.035 + pseudo(seed + 5.0F) * 0.11, color);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Flat base of the eye: three translucent discs of shrinking size, each lifted 0.05 along up,
     * then three breathing rings, then the nebula shell.
     */
    private static void drawBlackHoleShaderEye(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, float age) {
        drawEyeDisc(matrix, center, right, up, 10.8F, 5.6F, 0x35172B48);
        drawEyeDisc(matrix, center.add(up.scale(0.050)), right, up, 8.6F + Mth.sin(age * 0.010F) * 0.18F, 4.15F, 0x2F345A7E);
        drawEyeDisc(matrix, center.add(up.scale(0.100)), right, up, 6.9F + Mth.sin(age * 0.013F + 1.2F) * 0.16F, 3.08F, 0x2A6E8FC3);
        drawEyeRing(matrix, center, right, up, 8.8F + Mth.sin(age * 0.011F) * 0.20F, 0.36F, 0xCFEAF7F0);
        drawEyeRing(matrix, center, right, up, 7.25F + Mth.sin(age * 0.015F + 0.8F) * 0.16F, 0.22F, 0x94B9DFFF);
        drawEyeRing(matrix, center, right, up, 5.35F + Mth.sin(age * 0.018F + 2.1F) * 0.12F, 0.18F, 0x704E6B9A);
        drawBlackHoleNebulaShell(matrix, center, right, up, age);
    }

    /**
     * Five elliptical annuli around the eye that ripple in depth along the normal to the eye
     * plane. Each quad runs from 78 percent of the ring radius, at 65 percent of the ring color's
     * alpha, out to the full radius, fully transparent. The rings wobble by ±5.5 percent and
     * rotate slowly.
     */
    private static void drawBlackHoleNebulaShell(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, float age) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // right × up is perpendicular to the eye plane; the fallback covers a degenerate frame.
        Vec3 normal = right.cross(up);
        if (normal.lengthSqr() < 0.0001) {
            normal = new Vec3(0.0, 0.0, 1.0);
        }
        normal = normal.normalize();
        for (int shell = 0; shell < 5; shell++) {
            float radius = 6.5F + shell * 1.15F + Mth.sin(age * 0.010F + shell) * 0.16F;
            float yScale = 0.48F + shell * 0.018F;
            int color = switch (shell) {
                case 0 -> 0x435A76A4;
                case 1 -> 0x386D93C6;
                case 2 -> 0x2DCCEFFF;
                case 3 -> 0x24587DA8;
                default -> 0x1AFFFFFF;
            };
            for (int i = 0; i < 72; i++) {
                float a0 = Mth.TWO_PI * i / 72.0F + age * (0.004F + shell * 0.001F);
                float a1 = Mth.TWO_PI * (i + 1) / 72.0F + age * (0.004F + shell * 0.001F);
                float wave0 = 1.0F + Mth.sin(a0 * 3.0F + age * 0.018F + shell) * 0.055F;
                float wave1 = 1.0F + Mth.sin(a1 * 3.0F + age * 0.018F + shell) * 0.055F;
                Vec3 inner0 = center.add(right.scale(Mth.cos(a0) * radius * 0.78F * wave0))
                        .add(up.scale(Mth.sin(a0) * radius * yScale * 0.78F * wave0))
                        .add(normal.scale(Mth.sin(a0 * 2.0F + age * 0.010F) * 0.22F));
                Vec3 outer0 = center.add(right.scale(Mth.cos(a0) * radius * wave0))
                        .add(up.scale(Mth.sin(a0) * radius * yScale * wave0))
                        .add(normal.scale(Mth.sin(a0 * 2.0F + age * 0.010F) * 0.34F));
                Vec3 outer1 = center.add(right.scale(Mth.cos(a1) * radius * wave1))
                        .add(up.scale(Mth.sin(a1) * radius * yScale * wave1))
                        .add(normal.scale(Mth.sin(a1 * 2.0F + age * 0.010F) * 0.34F));
                Vec3 inner1 = center.add(right.scale(Mth.cos(a1) * radius * 0.78F * wave1))
                        .add(up.scale(Mth.sin(a1) * radius * yScale * 0.78F * wave1))
                        .add(normal.scale(Mth.sin(a1 * 2.0F + age * 0.010F) * 0.22F));
                addVertex(buffer, matrix, inner0, withAlpha(color, (int) (alpha(color) * 0.65F)));
                addVertex(buffer, matrix, outer0, 0x00000000);
                addVertex(buffer, matrix, outer1, 0x00000000);
                addVertex(buffer, matrix, inner1, withAlpha(color, (int) (alpha(color) * 0.65F)));
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Two parts in one buffer. The first is eight full sphere shells in the eye's own frame
     * (sphereBasisPoint), radii 4.65 to 11.09, with each cell spanning two longitude steps from a
     * transparent edge to a flickering colored edge. The second is 18 warped ribbon rings at radii
     * 5.1 to 12.41 that wobble along forward and spin at their own rates.
     */
    private static void drawBlackHoleWarpField(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, Vec3 forward, float age) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int shell = 0; shell < 8; shell++) {
            float radius = 4.65F + shell * 0.92F + Mth.sin(age * 0.018F + shell) * 0.16F;
            // Shells 5 to 7 share the default color.
            int color = switch (shell) {
                case 0 -> 0x86FFFFFF;
                case 1 -> 0x6AC9F3FF;
                case 2 -> 0x568FD8FF;
                case 3 -> 0x464F7BAF;
                case 4 -> 0x383B567D;
                default -> 0x2A1E2E4C;
            };
            for (int lat = 0; lat < 18; lat++) {
                float phi0 = -Mth.HALF_PI + Mth.PI * lat / 18.0F;
                float phi1 = -Mth.HALF_PI + Mth.PI * (lat + 1) / 18.0F;
                for (int lon = 0; lon < 72; lon += 2) {
                    float theta0 = Mth.TWO_PI * lon / 72.0F + age * (0.008F + shell * 0.0014F);
                    float theta1 = Mth.TWO_PI * (lon + 2) / 72.0F + age * (0.008F + shell * 0.0014F);
                    // flicker ranges from 0.24 to 1.0 and scales the shell color's alpha per cell.
                    float flicker = 0.62F + 0.38F * Mth.sin(theta0 * 5.0F + phi0 * 8.0F + age * 0.060F);
                    int shellColor = withAlpha(color, (int) (alpha(color) * flicker));
                    addVertex(buffer, matrix, center.add(sphereBasisPoint(radius, phi0, theta0, right, up, forward)), 0x00000000);
                    addVertex(buffer, matrix, center.add(sphereBasisPoint(radius, phi0, theta1, right, up, forward)), shellColor);
                    addVertex(buffer, matrix, center.add(sphereBasisPoint(radius, phi1, theta1, right, up, forward)), shellColor);
                    addVertex(buffer, matrix, center.add(sphereBasisPoint(radius, phi1, theta0, right, up, forward)), 0x00000000);
                }
            }
        }
        for (int i = 0; i < 18; i++) {
            float seed = i * 9.3F;
            float spin = age * (0.006F + pseudo(seed) * 0.010F);
            float radius = 5.1F + i * 0.43F;
            float thickness = 0.035F + pseudo(seed + 2.0F) * 0.055F;
            int color = i % 3 == 0 ? 0x96FFFFFF : (i % 3 == 1 ? 0x708FD8FF : 0x5B283A66);
            for (int step = 0; step < 72; step++) {
                float a0 = Mth.TWO_PI * step / 72.0F + spin;
                float a1 = Mth.TWO_PI * (step + 1) / 72.0F + spin;
                float warp = Mth.sin(a0 * 3.0F + age * 0.024F + seed) * 0.28F;
                Vec3 inner0 = center.add(right.scale(Mth.cos(a0) * (radius - thickness)))
                        .add(up.scale(Mth.sin(a0) * (radius - thickness) * (0.42F + warp * 0.08F)))
                        .add(forward.scale(Mth.sin(a0 * 2.0F + seed) * 0.35F));
                Vec3 outer0 = center.add(right.scale(Mth.cos(a0) * (radius + thickness)))
                        .add(up.scale(Mth.sin(a0) * (radius + thickness) * (0.42F + warp * 0.08F)))
                        .add(forward.scale(Mth.sin(a0 * 2.0F + seed) * 0.35F));
                Vec3 outer1 = center.add(right.scale(Mth.cos(a1) * (radius + thickness)))
                        .add(up.scale(Mth.sin(a1) * (radius + thickness) * (0.42F + warp * 0.08F)))
                        .add(forward.scale(Mth.sin(a1 * 2.0F + seed) * 0.35F));
                Vec3 inner1 = center.add(right.scale(Mth.cos(a1) * (radius - thickness)))
                        .add(up.scale(Mth.sin(a1) * (radius - thickness) * (0.42F + warp * 0.08F)))
                        .add(forward.scale(Mth.sin(a1 * 2.0F + seed) * 0.35F));
                addVertex(buffer, matrix, inner0, color);
                addVertex(buffer, matrix, outer0, 0x00000000);
                addVertex(buffer, matrix, outer1, 0x00000000);
                addVertex(buffer, matrix, inner1, color);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Floor at height 0.075, built from 15 concentric rings across DOMAIN_RADIUS with 72 cells
     * each. Every cell is transparent on its inner edge and colored on its outer edge, so each
     * ring fades inward. The opening palette spins and pulses faster than the steady one, and
     * intensity, clamped to 0..1, scales every color's alpha.
     */
    private static void drawDomainFloorShader(Matrix4f matrix, float age, float intensity, boolean opening) {
        float alpha = Mth.clamp(intensity, 0.0F, 1.0F);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        float y = 0.075F;
        for (int ring = 0; ring < 15; ring++) {
            float inner = ring / 15.0F * DOMAIN_RADIUS;
            float outer = (ring + 1) / 15.0F * DOMAIN_RADIUS;
            for (int i = 0; i < 72; i++) {
                float seed = ring * 31.0F + i * 4.8F;
                float a0 = Mth.TWO_PI * i / 72.0F + age * (opening ? 0.022F : 0.006F);
                float a1 = Mth.TWO_PI * (i + 1) / 72.0F + age * (opening ? 0.022F : 0.006F);
                // pulse runs from −0.10 to 1.0; mix clamps negative amounts to the first color.
                float pulse = 0.45F + 0.55F * Mth.sin(age * (opening ? 0.160F : 0.045F) + seed);
                int color = opening
                        ? mix(0x1AFF1AEA, 0x90FFFFFF, pulse)
                        : mix(0x2A0C1630, 0x78A5E7FF, pulse * 0.55F);
                // During the opening, a full-pulse color 0x90FFFFFF at intensity 0.5 ends with
                // alpha 144 × 0.5 = 72.
                color = withAlpha(color, (int) (alpha(color) * alpha));
                addVertex(buffer, matrix, new Vec3(Mth.cos(a0) * inner, y, Mth.sin(a0) * inner), 0x00000000);
                addVertex(buffer, matrix, new Vec3(Mth.cos(a0) * outer, y, Mth.sin(a0) * outer), color);
                addVertex(buffer, matrix, new Vec3(Mth.cos(a1) * outer, y, Mth.sin(a1) * outer), color);
                addVertex(buffer, matrix, new Vec3(Mth.cos(a1) * inner, y, Mth.sin(a1) * inner), 0x00000000);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * 92 ribbons spiral out from radius 3.95–5.3 to 6.7–9.7, each turning 0.50 to 1.35 radians
     * between its ends, on the eye's ellipse flattened to 0.48.
     */
    private static void drawEyeSmoke(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, float age) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < 92; i++) {
            float seed = i * 12.57F;
            float angle = Mth.TWO_PI * i / 92.0F + Mth.sin(age * 0.009F + seed) * 0.18F;
            float swirl = 0.50F + pseudo(seed + 3.0F) * 0.85F;
            float inner = 3.95F + pseudo(seed + 5.0F) * 1.35F;
            float outer = 6.7F + pseudo(seed + 7.0F) * 3.0F;
            float yScale = 0.48F;
            Vec3 start = center.add(right.scale(Mth.cos(angle) * inner)).add(up.scale(Mth.sin(angle) * inner * yScale));
            Vec3 end = center.add(right.scale(Mth.cos(angle + swirl) * outer))
                    .add(up.scale(Mth.sin(angle + swirl) * outer * yScale));
            float width = 0.035F + pseudo(seed + 9.0F) * 0.135F;
            int color = switch (i % 5) {
                case 0 -> 0x80FFFFFF;
                case 1, 2 -> 0x6CCDEEFF;
                case 3 -> 0x565C7BAB;
                default -> 0x48324867;
            };
            addRibbon(buffer, matrix, start, end, width, color);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * 64 straight radial ribbons run from a small ellipse (1.60 across, 0.75 tall) out to 2.4–9.5
     * blocks, swaying by up to 0.12 radians.
     */
    private static void drawEyeVeins(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, float age) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < 64; i++) {
            float seed = i * 8.91F;
            float angle = Mth.TWO_PI * i / 64.0F + Mth.sin(age * 0.018F + seed) * 0.12F;
            float length = 2.4F + pseudo(seed + 2.0F) * 7.1F;
            Vec3 start = center.add(right.scale(Mth.cos(angle) * 1.60)).add(up.scale(Mth.sin(angle) * 0.75));
            Vec3 end = center.add(right.scale(Mth.cos(angle) * length)).add(up.scale(Mth.sin(angle) * length * 0.43));
            addRibbon(buffer, matrix, start, end, 0.018 + pseudo(seed + 4.0F) * 0.030, i % 4 == 0 ? 0xAFFFFFFF : 0x805985C8);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Scatters 34 flat patches on a vertical plane 13.2 blocks along the back direction and 7.2
     * up; every fourth patch uses the first color.
     */
    private static void drawStableInkField(Matrix4f matrix, Vec3 backDirection, float age) {
        Vec3 forward = backDirection.multiply(1.0, 0.0, 1.0);
        if (forward.lengthSqr() < 0.0001) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        forward = forward.normalize();
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x).normalize();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 planeCenter = forward.scale(13.2).add(0.0, 7.2, 0.0);

        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < 34; i++) {
            float seed = i * 19.47F;
            double x = Mth.lerp(pseudo(seed), -8.2, 8.2);
            double y = Mth.lerp(pseudo(seed + 2.0F), -3.8, 4.4);
            Vec3 point = planeCenter.add(right.scale(x)).add(up.scale(y));
            float size = 0.18F + pseudo(seed + 6.0F) * 0.78F;
            int color = i % 4 == 0 ? 0x98FFFFFF : 0x8C000005;
            addPatchOnPlane(buffer, matrix, point, right, up, size, color);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Places patches on a sphere of radius 14.475, lying tangent to it, between latitudes 0.04 and
     * about 1.49 radians; amount scales their size. Opening mode draws 44 smaller patches, the
     * other mode 58.
     */
    private static void drawInkSplatters(Matrix4f matrix, float age, float amount, boolean opening) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        int count = opening ? 44 : 58;
        for (int i = 0; i < count; i++) {
            float seed = i * 23.77F;
            float theta = Mth.TWO_PI * pseudo(seed);
            float phi = Mth.lerp(pseudo(seed + 2.0F), 0.04F, 1.4922565F);
            Vec3 point = spherePoint(14.474999F, phi, theta);
            float size = (0.35F + pseudo(seed + 6.0F) * (opening ? 1.5F : 1.9F)) * amount;
            int color = opening
                    ? (i % 4 == 0 ? 0x96FFFFFF : 0x90000004)
                    : (i % 3 == 0 ? 0xB8FFFFFF : 0xA1000007);
            addPatch(buffer, matrix, point, size, color);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Filled ellipse drawn as a triangle fan: the center, then 73 rim points, the last repeating
     * the first angle to close the shape. It uses its own buffer and draw.
     */
    private static void drawEyeDisc(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, float radiusX, float radiusY, int color) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        addVertex(buffer, matrix, center, color);
        for (int i = 0; i <= 72; i++) {
            float angle = Mth.TWO_PI * i / 72.0F;
            Vec3 point = center.add(right.scale(Mth.cos(angle) * radiusX)).add(up.scale(Mth.sin(angle) * radiusY));
            addVertex(buffer, matrix, point, color);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Elliptical ring squashed to 0.47 vertically, whatever the caller passes. Quads run from
     * radius − thickness, colored, to radius + thickness, transparent, giving a soft outer edge.
     */
    private static void drawEyeRing(Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, float radius, float thickness, int color) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        float yScale = 0.47F;
        for (int i = 0; i < 72; i++) {
            float a0 = Mth.TWO_PI * i / 72.0F;
            float a1 = Mth.TWO_PI * (i + 1) / 72.0F;
            Vec3 inner0 = center.add(right.scale(Mth.cos(a0) * (radius - thickness)))
                    .add(up.scale(Mth.sin(a0) * (radius - thickness) * yScale));
            Vec3 outer0 = center.add(right.scale(Mth.cos(a0) * (radius + thickness)))
                    .add(up.scale(Mth.sin(a0) * (radius + thickness) * yScale));
            Vec3 outer1 = center.add(right.scale(Mth.cos(a1) * (radius + thickness)))
                    .add(up.scale(Mth.sin(a1) * (radius + thickness) * yScale));
            Vec3 inner1 = center.add(right.scale(Mth.cos(a1) * (radius - thickness)))
                    .add(up.scale(Mth.sin(a1) * (radius - thickness) * yScale));
            addVertex(buffer, matrix, inner0, color);
            addVertex(buffer, matrix, outer0, 0x00000000);
            addVertex(buffer, matrix, outer1, 0x00000000);
            addVertex(buffer, matrix, inner1, color);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Horizontal ring at height y in the same fade style, with its own draw.
     */
    private static void drawRing(Matrix4f matrix, float radius, float y, float thickness, int color) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < 72; i++) {
            float a0 = Mth.TWO_PI * i / 72.0F;
            float a1 = Mth.TWO_PI * (i + 1) / 72.0F;
            addRingVertex(buffer, matrix, radius - thickness, y, a0, color);
            addRingVertex(buffer, matrix, radius + thickness, y, a0, 0x00000000);
            addRingVertex(buffer, matrix, radius + thickness, y, a1, 0x00000000);
            addRingVertex(buffer, matrix, radius - thickness, y, a1, color);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Appends to the caller's buffer without drawing. A cell is skipped when its fixed pseudo
     * value falls below a threshold that swings between 0.14 and 0.22 with age, so some gaps open
     * and close over time while others stay put.
     */
    private static void drawBrokenRing(BufferBuilder buffer, Matrix4f matrix, float radius, float y, float thickness, int color, float age, int band) {
        for (int i = 0; i < 72; i++) {
            float gap = pseudo(i * 4.9F + band * 13.0F);
            if (gap < 0.18F + Mth.sin(age * 0.010F + band) * 0.04F) {
                continue;
            }
            float a0 = Mth.TWO_PI * i / 72.0F;
            float a1 = Mth.TWO_PI * (i + 1) / 72.0F;
            addRingVertex(buffer, matrix, radius - thickness, y, a0, color);
            addRingVertex(buffer, matrix, radius + thickness, y, a0, 0x00000000);
            addRingVertex(buffer, matrix, radius + thickness, y, a1, 0x00000000);
            addRingVertex(buffer, matrix, radius - thickness, y, a1, color);
        }
    }

    /**
     * Flat quad from start to end, extending width on each side, so the full width is twice width.
     * The side vector is the segment direction crossed with world up, which makes it horizontal; a
     * vertical segment falls back to the x axis, and a segment shorter than 0.01 adds nothing.
     */
    private static void addRibbon(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, double width, int color) {
        Vec3 direction = end.subtract(start);
        if (direction.lengthSqr() < 0.0001) {
            return;
        }
        direction = direction.normalize();
        Vec3 side = direction.cross(new Vec3(0.0, 1.0, 0.0));
        if (side.lengthSqr() < 0.0001) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.normalize().scale(width);
        addVertex(buffer, matrix, start.subtract(side), color);
        addVertex(buffer, matrix, start.add(side), color);
        addVertex(buffer, matrix, end.add(side), color);
        addVertex(buffer, matrix, end.subtract(side), color);
    }

    /**
     * Quad lying tangent to a sphere around the origin at center, extending size along a
     * horizontal tangent and 0.72 × size along the other axis. A center at the origin or on the
     * vertical axis falls back to fixed directions.
     */
    private static void addPatch(BufferBuilder buffer, Matrix4f matrix, Vec3 center, float size, int color) {
        Vec3 normal = center.lengthSqr() < 0.0001 ? new Vec3(0.0, 1.0, 0.0) : center.normalize();
        Vec3 tangent = normal.cross(new Vec3(0.0, 1.0, 0.0));
        if (tangent.lengthSqr() < 0.0001) {
            tangent = new Vec3(1.0, 0.0, 0.0);
        }
        tangent = tangent.normalize().scale(size);
        Vec3 bitangent = normal.cross(tangent).normalize().scale(size * 0.72F);
        addVertex(buffer, matrix, center.subtract(tangent).subtract(bitangent), color);
        addVertex(buffer, matrix, center.add(tangent).subtract(bitangent), color);
        addVertex(buffer, matrix, center.add(tangent).add(bitangent), color);
        addVertex(buffer, matrix, center.subtract(tangent).add(bitangent), color);
    }

    /**
     * Quad on the plane spanned by right and up. Its height ratio, 0.42 to 0.97, comes from pseudo
     * of the coordinate sum, so it stays fixed for a given position.
     */
    private static void addPatchOnPlane(BufferBuilder buffer, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, float size, int color) {
        Vec3 tangent = right.normalize().scale(size);
        Vec3 bitangent = up.normalize().scale(size * (0.42F + pseudo((float) (center.x + center.y + center.z)) * 0.55F));
        addVertex(buffer, matrix, center.subtract(tangent).subtract(bitangent), color);
        addVertex(buffer, matrix, center.add(tangent).subtract(bitangent), color);
        addVertex(buffer, matrix, center.add(tangent).add(bitangent), color);
        addVertex(buffer, matrix, center.subtract(tangent).add(bitangent), color);
    }

    private static void addSphereVertex(BufferBuilder buffer, Matrix4f matrix, float radius, float phi, float theta, int color) {
        addVertex(buffer, matrix, spherePoint(radius, phi, theta), color);
    }

    /**
     * Point on a horizontal circle at height y around the origin.
     */
    private static void addRingVertex(BufferBuilder buffer, Matrix4f matrix, float radius, float y, float angle, int color) {
        addVertex(buffer, matrix, new Vec3(Mth.cos(angle) * radius, y, Mth.sin(angle) * radius), color);
    }

    /**
     * Transforms the position by the pose matrix and splits the packed ARGB int into its four
     * color channels.
     */
    private static void addVertex(BufferBuilder buffer, Matrix4f matrix, Vec3 position, int color) {
        buffer.addVertex(matrix, (float) position.x, (float) position.y, (float) position.z)
                .setColor(red(color), green(color), blue(color), alpha(color));
    }

    /**
     * phi is the latitude (0 at the equator, π/2 straight up) and theta the angle around the
     * vertical axis; phi = 0, theta = 0 gives (radius, 0, 0).
     */
    private static Vec3 spherePoint(float radius, float phi, float theta) {
        float cosPhi = Mth.cos(phi);
        return new Vec3(
                Mth.cos(theta) * cosPhi * radius,
                Mth.sin(phi) * radius,
                Mth.sin(theta) * cosPhi * radius);
    }

    /**
     * Same mapping, called with latitudes from −π/2 to π/2 to build whole spheres.
     */
    private static Vec3 spherePointFull(float radius, float phi, float theta) {
        float cosPhi = Mth.cos(phi);
        return new Vec3(
                Mth.cos(theta) * cosPhi * radius,
                Mth.sin(phi) * radius,
                Mth.sin(theta) * cosPhi * radius);
    }

    /**
     * Same mapping with right, up and forward standing in for x, y and z, so the sphere follows
     * the eye's frame.
     */
    private static Vec3 sphereBasisPoint(float radius, float phi, float theta, Vec3 right, Vec3 up, Vec3 forward) {
        float cosPhi = Mth.cos(phi);
        return right.scale(Mth.cos(theta) * cosPhi * radius)
                .add(up.scale(Mth.sin(phi) * radius))
                .add(forward.scale(Mth.sin(theta) * cosPhi * radius));
    }

    /**
     * Smoothstep 3t² − 2t³: 0 at 0, 0.156 at 0.25, 0.5 at 0.5 and 1 at 1. Every caller passes a
     * value already within 0..1.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Repeatable value in [0, 1) from a seed: the fractional part of a scaled sine. The same seed
     * always returns the same value, which keeps every scattered layout steady from frame to
     * frame.
     */
    private static float pseudo(float seed) {
        return Mth.frac(Mth.sin(seed) * 43758.5453F);
    }

    /**
     * Per-channel linear blend of two ARGB colors, with the amount clamped to 0..1. Mth.lerpInt
     * floors, so mix(0x00000000, 0x76DCEEFF, 0.5) has alpha 59 from 118.
     */
    private static int mix(int from, int to, float amount) {
        float t = Mth.clamp(amount, 0.0F, 1.0F);
        int a = Mth.lerpInt(t, alpha(from), alpha(to));
        int r = Mth.lerpInt(t, red(from), red(to));
        int g = Mth.lerpInt(t, green(from), green(to));
        int b = Mth.lerpInt(t, blue(from), blue(to));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Replaces the alpha byte, clamping the new value to 0..255.
     */
    private static int withAlpha(int color, int alpha) {
        return (Mth.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Scales a color's existing alpha by an amount in 0..1; 0xF2 (242) at 0.5 becomes 121.
     */
    private static int fadeColor(int color, float amount) {
        return withAlpha(color, (int) (alpha(color) * Mth.clamp(amount, 0.0F, 1.0F)));
    }

    /**
     * Channel extractors for packed ARGB ints; alpha is the top byte.
     */
    private static int alpha(int color) {
        return (color >>> 24) & 0xFF;
    }

    private static int red(int color) {
        return (color >>> 16) & 0xFF;
    }

    private static int green(int color) {
        return (color >>> 8) & 0xFF;
    }

    private static int blue(int color) {
        return color & 0xFF;
    }

    /**
     * Queued afterimage: a world-space center, the level game time at creation, a lifetime of at
     * least 1 tick, a yaw in degrees and a phase in [0, 2π] derived from the seed.
     */
    private record ShortDomainAfterimage(Vec3 center, long startTick, int lifetimeTicks, float yaw, float seedPhase) {
    }
}
