/*
 * Once per frame, after particles are drawn, this gathers the visible Lapse Blue, Reversal Red and
 * Hollow Purple entities and turns their interpolated positions into screen-space warp sources.
 * Each source gets a radius, strength, blackness and weight. The four heaviest are uploaded as
 * uniforms to a post-processing chain, which runs over the main render target. The depth state is
 * then restored, and nuke-mode Hollow Purple spheres are drawn on top of the warped frame. The
 * chain, its last size and a load-failure latch are static state shared across frames. `clear()`
 * resets all three, and it is the only thing that allows another load attempt after a failure.
 */
package net.galvador.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.galvador.LimitlessMod;
import net.galvador.client.VeilClientState;
import net.galvador.entity.HollowPurpleEntity;
import net.galvador.entity.LapseBlueEntity;
import net.galvador.entity.ReversalRedEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;

@EventBusSubscriber(modid = "limitless", value = Dist.CLIENT)
public final class LapseBlueWarpPostProcessor {
	/**
	 * Post chain definition, loaded lazily in ensureChain and bound to the main render target.
	 */
	private static final ResourceLocation WARP_CHAIN = ResourceLocation.fromNamespaceAndPath("limitless",
			"shaders/post/lapse_blue_warp.json");
	/**
	 * Cap on uploaded sources; collectSources truncates to it and uploadSources always writes
	 * exactly this many Warp uniform sets, padding the rest with EMPTY.
	 */
	private static final int MAX_WARPS = 4;
	/**
	 * Value of the DepthLimit uniform; the larger one below is used when any uploaded source is
	 * maximum output.
	 */
	private static final float NORMAL_DEPTH_LIMIT = 2.15F;
	private static final float MAXIMUM_OUTPUT_DEPTH_LIMIT = 4.25F;
	/**
	 * Reference scales in sourceRadiusCap: a source's visualScale divided by its base scale gives
	 * the growth factor applied to the radius cap.
	 */
	private static final float NORMAL_SOURCE_BASE_SCALE = 0.25F;
	private static final float MAXIMUM_BLUE_BASE_SCALE = 1.75F;
	private static final float MAXIMUM_RED_PURPLE_BASE_SCALE = 1.55F;

	private static PostChain chain;
	/**
	 * -1 means no resize has happened yet, so the next ensureChain call always resizes.
	 */
	private static int chainWidth = -1;
	private static int chainHeight = -1;
	/**
	 * Latches after a load exception so the chain is not rebuilt every frame; only clear() resets
	 * it.
	 */
	private static boolean failedToLoad;

	private LapseBlueWarpPostProcessor() {
	}

	/**
	 * LOWEST priority makes this handler run after other subscribers of the same event.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		// With no level loaded the chain is released, so a fresh one is built and sized for the
		// next world.
		if (minecraft.level == null) {
			clear();
			return;
		}

		List<WarpSource> sources = collectSources(event, minecraft);
		// The warp pass is skipped when there are no sources or the chain is unavailable, but nuke
		// spheres are still drawn below.
		if (!sources.isEmpty() && ensureChain(minecraft)) {
			// Interpolated game time, e.g. tick 1200 with partial tick 0.25 gives 1200.25.
			float shaderTime = minecraft.level.getGameTime()
					+ event.getPartialTick().getGameTimeDeltaPartialTick(false);
			uploadSources(sources, event.getProjectionMatrix(), shaderTime);

			// Full-screen passes must neither blend nor be depth-rejected, and must not write
			// depth.
			RenderSystem.disableBlend();
			RenderSystem.disableDepthTest();
			RenderSystem.depthMask(false);
			RenderSystem.resetTextureMatrix();
			chain.process(event.getPartialTick().getGameTimeDeltaTicks());
			// The chain leaves its own last target bound, so the main target is rebound (with
			// viewport) before the depth state is restored for later rendering.
			minecraft.getMainRenderTarget().bindWrite(true);
			RenderSystem.depthMask(true);
			RenderSystem.enableDepthTest();
			RenderSystem.depthFunc(GL11.GL_LEQUAL);
		}

		// Nuke-mode spheres are drawn after the warp pass, on top of the warped frame.
		renderPhysicalHollowPurpleSpheres(event, minecraft);
	}

	/**
	 * Closes the chain and resets the size and failure flag, so the next ensureChain both reloads
	 * and resizes.
	 */
	public static void clear() {
		if (chain != null) {
			chain.close();
			chain = null;
		}
		chainWidth = -1;
		chainHeight = -1;
		failedToLoad = false;
	}

	private static boolean ensureChain(Minecraft minecraft) {
		if (failedToLoad) {
			return false;
		}

		// The window's framebuffer size drives the resize check below.
		RenderTarget target = minecraft.getMainRenderTarget();
		int width = minecraft.getWindow().getWidth();
		int height = minecraft.getWindow().getHeight();

		if (chain == null) {
			try {
				chain = new PostChain(minecraft.getTextureManager(), minecraft.getResourceManager(), target, WARP_CHAIN);
				// Forces a resize right after construction, whatever size was recorded before.
				chainWidth = -1;
				chainHeight = -1;
			} catch (Exception exception) {
				failedToLoad = true;
				LimitlessMod.LOGGER.warn("Failed to load Lapse Blue warp shader {}", WARP_CHAIN, exception);
				return false;
			}
		}

		// Resizing only on change avoids rebuilding the chain's targets every frame.
		if (width != chainWidth || height != chainHeight) {
			chain.resize(width, height);
			chainWidth = width;
			chainHeight = height;
		}

		return true;
	}

	/**
	 * Scans the rendered entities three times, once per type, adding mode 0 for blue, 1 for red
	 * and 2 for purple. It then keeps the highest-weight sources.
	 */
	private static List<WarpSource> collectSources(RenderLevelStageEvent event, Minecraft minecraft) {
		Vec3 camera = event.getCamera().getPosition();
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		List<WarpSource> sources = new ArrayList<>();

		for (Entity entity : minecraft.level.entitiesForRendering()) {
			if (!(entity instanceof LapseBlueEntity lapseBlue) || lapseBlue.isRemoved() || LapseBlueRenderer.shouldHideChargingBlue(lapseBlue)) {
				continue;
			}
			// Unreleased entities use age 0, so collapseScale returns 1 and they render at full
			// strength.
			float lifetimeAge = lapseBlue.isReleased()
					? lapseBlue.getReleasedTicks() + partialTick
					: 0.0F;
			float collapseScale = collapseScale(lifetimeAge);
			// Sources are dropped once the collapse has shrunk them to near zero, which happens
			// around 208 ticks after release.
			if (collapseScale <= 0.001F) {
				continue;
			}

			float visualScale = LapseBlueRenderer.visualCenterScale(lapseBlue) * collapseScale;
			Vec3 position = LapseBlueRenderer.visualPosition(lapseBlue, partialTick);
			// Skip sources the veil hides from this camera.
			if (VeilClientState.shouldHideEntityFromOutside(camera, position)) {
				continue;
			}
			addSource(event, camera, sources, position, visualScale, collapseScale, lapseBlue.isMaximumOutput(), 0);
		}

		// Red follows the same path as blue without the charging check; addSource flips its
		// strength to negative for mode 1.
		for (Entity entity : minecraft.level.entitiesForRendering()) {
			if (!(entity instanceof ReversalRedEntity reversalRed) || reversalRed.isRemoved()) {
				continue;
			}
			float lifetimeAge = reversalRed.isReleased()
					? reversalRed.getReleasedTicks() + partialTick
					: 0.0F;
			float collapseScale = collapseScale(lifetimeAge);
			if (collapseScale <= 0.001F) {
				continue;
			}

			float visualScale = ReversalRedRenderer.visualCenterScale(reversalRed) * collapseScale;
			Vec3 position = ReversalRedRenderer.visualPosition(reversalRed, partialTick);
			if (VeilClientState.shouldHideEntityFromOutside(camera, position)) {
				continue;
			}
			addSource(event, camera, sources, position, visualScale, collapseScale, reversalRed.isMaximumOutput(), 1);
		}

		for (Entity entity : minecraft.level.entitiesForRendering()) {
			if (!(entity instanceof HollowPurpleEntity hollowPurple) || hollowPurple.isRemoved()) {
				continue;
			}
			float lifetimeAge = hollowPurple.isReleased()
					? hollowPurple.getReleasedTicks() + partialTick
					: 0.0F;
			float collapseScale = collapseScale(lifetimeAge);
			if (collapseScale <= 0.001F) {
				continue;
			}

			float visualScale = HollowPurpleRenderer.visualCenterScale(hollowPurple) * collapseScale;
			Vec3 position = HollowPurpleRenderer.visualPosition(hollowPurple, partialTick);
			if (VeilClientState.shouldHideEntityFromOutside(camera, position)) {
				continue;
			}

			// Nuke mode is drawn as a physical sphere instead of a warp source.
			if (hollowPurple.isNukeMode()) {
				continue;
			}

			// Cutscene mode adds an orbiting red/blue pair; a released, non-combining purple adds
			// one purple source; otherwise the charge path adds a converging pair or a growing
			// purple.
			if (hollowPurple.isCutsceneMode()) {
				addHollowPurpleCutsceneSources(event, minecraft, camera, sources, hollowPurple, partialTick);
			} else if (hollowPurple.isReleased() && !hollowPurple.isCombining()) {
				addSource(event, camera, sources, position, visualScale, collapseScale, hollowPurple.isMaximumOutput(), 2);
			} else {
				addHollowPurpleChargeSources(event, minecraft, camera, sources, hollowPurple, position, visualScale, partialTick);
			}
		}

		// Sort by descending weight so truncation keeps the heaviest; e.g. six sources leave the
		// top four. The sublist is copied because subList is only a view.
		sources.sort(Comparator.<WarpSource>comparingDouble(WarpSource::weight).reversed());
		if (sources.size() > MAX_WARPS) {
			return new ArrayList<>(sources.subList(0, MAX_WARPS));
		}
		return sources;
	}

	/**
	 * Draws each alive nuke-mode purple with the event's pose stack; these are the same entities
	 * the warp collection skips.
	 */
	private static void renderPhysicalHollowPurpleSpheres(RenderLevelStageEvent event, Minecraft minecraft) {
		if (minecraft.level == null) {
			return;
		}
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		for (Entity entity : minecraft.level.entitiesForRendering()) {
			if (entity instanceof HollowPurpleEntity hollowPurple
					&& hollowPurple.isAlive()
					&& hollowPurple.isNukeMode()) {
				HollowPurpleRenderer.renderNukeSphere(hollowPurple, partialTick, event.getPoseStack());
			}
		}
	}

	private static void addHollowPurpleChargeSources(RenderLevelStageEvent event,
			Minecraft minecraft, Vec3 camera, List<WarpSource> sources, HollowPurpleEntity hollowPurple,
			Vec3 center, float visualScale, float partialTick) {
		// If the owner is loaded, the center is moved in front of the owner's eyes; otherwise the
		// entity's visual position is kept.
		center = purpleOwnerFollowCenter(minecraft, hollowPurple, center, partialTick);
		float releaseAge = hollowPurple.isReleased()
				? hollowPurple.getReleasedTicks() + partialTick
				: 0.0F;
		// combine rises from 0 to 1 over COLLIDE_TICKS after release, and stays 0 before release.
		float combine = hollowPurple.isReleased()
				? Mth.clamp(releaseAge / HollowPurpleEntity.COLLIDE_TICKS, 0.0F, 1.0F)
				: 0.0F;
		float smoothCombine = smootherStep(combine);
		Vec3 look = purpleOwnerLook(minecraft, hollowPurple, camera, center);
		// Rotates the horizontal look by 90 degrees, (x, z) to (-z, x); for example, a look of (0,
		// 0, 1) gives a right axis of (-1, 0, 0).
		Vec3 right = new Vec3(-look.z, 0.0, look.x);
		if (right.lengthSqr() < 0.0001) {
			right = new Vec3(1.0, 0.0, 0.0);
		}
		right = right.normalize();
		// Per-side offset is 0.72 blocks (1.46 at maximum output), shrinking as the halves merge;
		// smoothCombine 0.5 leaves 0.36.
		double separation = (hollowPurple.isMaximumOutput() ? 1.46 : 0.72) * (1.0 - smoothCombine);

		if (!hollowPurple.hasCollidedIntoPurple()) {
			// Red and blue slide together along the owner's right axis, fading near collision.
			Vec3 redPosition = center.subtract(right.scale(separation));
			Vec3 bluePosition = center.add(right.scale(separation));
			// collisionFlash stays 1 until combine passes 0.86, then falls to 0 at combine 1,
			// taking sideFade from 1 down to 0.28. Red sits on the negative side of the axis and
			// blue on the positive.
			float collisionFlash = Mth.clamp((1.0F - combine) / 0.14F, 0.0F, 1.0F);
			float sideFade = Mth.lerp(1.0F - collisionFlash, 1.0F, 0.28F);
			addSource(event, camera, sources, redPosition, visualScale, sideFade, hollowPurple.isMaximumOutput(), 1);
			addSource(event, camera, sources, bluePosition, visualScale, sideFade, hollowPurple.isMaximumOutput(), 0);
			return;
		}

		// After the collision a single purple source grows in over four ticks.
		float visibleAge = Math.max(0.0F, releaseAge - HollowPurpleEntity.COLLIDE_TICKS);
		// Smoothstep over four ticks; at visibleAge 2, spawn is 0.5, so the scale factor is 0.725
		// and the strength factor is 0.5.
		float spawn = Mth.clamp(visibleAge / 4.0F, 0.0F, 1.0F);
		spawn = spawn * spawn * (3.0F - 2.0F * spawn);
		// The strength factor is floored at 0.35 so the purple source never starts from nothing.
		addSource(event, camera, sources, center, visualScale * Mth.lerp(spawn, 0.45F, 1.0F), Math.max(0.35F, spawn), hollowPurple.isMaximumOutput(), 2);
	}

	/**
	 * Cutscene sources are always treated as maximum output with no collapse.
	 */
	private static void addHollowPurpleCutsceneSources(RenderLevelStageEvent event,
			Minecraft minecraft, Vec3 camera, List<WarpSource> sources, HollowPurpleEntity hollowPurple,
			float partialTick) {
		Vec3 base = cutsceneOwnerCenter(minecraft, hollowPurple, partialTick);
		float age = hollowPurple.getCutsceneTicks() + partialTick;
		// Orbiting lasts until age 100, then settling eases in over CUTSCENE_SETTLE_TICKS through
		// smootherStep.
		float settleStart = 100.0F;
		float settle = Mth.clamp((age - settleStart) / HollowPurpleEntity.CUTSCENE_SETTLE_TICKS, 0.0F, 1.0F);
		settle = smootherStep(settle);

		// Red and blue orbit a point two blocks above the base, then settle onto the owner's right axis.
		Vec3 center = base.add(0.0, 2.0, 0.0);
		// 0.24 radians per tick, about 26 ticks per full orbit.
		float orbit = age * 0.24F;
		Vec3 orbitAxis = new Vec3(Mth.cos(orbit), 0.0, Mth.sin(orbit));
		Vec3 finalAxis = cutsceneOwnerRight(minecraft, hollowPurple, camera, center);
		Vec3 axis = orbitAxis.lerp(finalAxis, settle);
		// Interpolating between nearly opposite unit vectors can give almost zero length, which
		// could not be normalized.
		if (axis.lengthSqr() < 0.0001) {
			axis = finalAxis;
		}
		axis = axis.normalize();

		// Each half sits 2.45 blocks from the center while orbiting and 1.18 once settled.
		double distance = Mth.lerp(settle, 2.45, 1.18);
		float visualScale = HollowPurpleRenderer.visualCenterScale(hollowPurple);
		// Size pulses between 0.76 and 1.0 of the visual scale.
		float pulse = 0.88F + 0.12F * Mth.sin(age * 0.35F);
		Vec3 redPosition = center.subtract(axis.scale(distance));
		Vec3 bluePosition = center.add(axis.scale(distance));

		addSource(event, camera, sources, redPosition, visualScale * pulse, 1.0F, true, 1);
		addSource(event, camera, sources, bluePosition, visualScale * pulse, 1.0F, true, 0);
	}

	/**
	 * Until CUTSCENE_ORBIT_TICKS the pair follows the owner's feet; after that it stays at the
	 * stored base, lifted by CUTSCENE_LIFT_HEIGHT. If the owner is not loaded, the base is used
	 * unlifted.
	 */
	private static Vec3 cutsceneOwnerCenter(Minecraft minecraft, HollowPurpleEntity hollowPurple, float partialTick) {
		if (hollowPurple.getCutsceneTicks() + partialTick >= HollowPurpleEntity.CUTSCENE_ORBIT_TICKS) {
			return hollowPurple.getCutsceneBase().add(0.0, HollowPurpleEntity.CUTSCENE_LIFT_HEIGHT, 0.0);
		}
		if (minecraft.level != null && hollowPurple.getOwnerUuid().isPresent()) {
			Player owner = minecraft.level.getPlayerByUUID(hollowPurple.getOwnerUuid().get());
			if (owner != null) {
				return owner.position();
			}
		}
		return hollowPurple.getCutsceneBase();
	}

	/**
	 * Right axis from the owner's horizontal look. If that is unavailable, the camera-to-center
	 * direction is rotated instead, and +X is the last resort when both are degenerate.
	 */
	private static Vec3 cutsceneOwnerRight(Minecraft minecraft, HollowPurpleEntity hollowPurple, Vec3 camera, Vec3 center) {
		if (minecraft.level != null && hollowPurple.getOwnerUuid().isPresent()) {
			Player owner = minecraft.level.getPlayerByUUID(hollowPurple.getOwnerUuid().get());
			if (owner != null) {
				Vec3 look = owner.getLookAngle().multiply(1.0, 0.0, 1.0);
				if (look.lengthSqr() > 0.0001) {
					return new Vec3(-look.z, 0.0, look.x).normalize();
				}
			}
		}
		// The vertical part is dropped so the axis stays horizontal even when looking straight up
		// or down.
		Vec3 fallback = center.subtract(camera).multiply(1.0, 0.0, 1.0);
		if (fallback.lengthSqr() < 0.0001) {
			return new Vec3(1.0, 0.0, 0.0);
		}
		fallback = fallback.normalize();
		return new Vec3(-fallback.z, 0.0, fallback.x).normalize();
	}

	/**
	 * Places the center 1.42 blocks along the owner's full look from the eye. It is lowered by
	 * 0.82 plus extra for scales above about 0.76; e.g. visualScale 1.0 lowers it by 0.99 before
	 * visualYOffset is added.
	 */
	private static Vec3 purpleOwnerFollowCenter(Minecraft minecraft, HollowPurpleEntity hollowPurple, Vec3 fallback, float partialTick) {
		if (minecraft.level == null || hollowPurple.getOwnerUuid().isEmpty()) {
			return fallback;
		}
		Player owner = minecraft.level.getPlayerByUUID(hollowPurple.getOwnerUuid().get());
		if (owner == null) {
			return fallback;
		}
		Vec3 look = owner.getLookAngle().normalize();
		Vec3 eye = owner.getEyePosition(partialTick);
		float visualScale = HollowPurpleRenderer.visualCenterScale(hollowPurple);
		return eye.add(look.scale(1.42))
				.add(0.0, -0.82 - Math.max(0.0, visualScale * 0.72 - 0.55) + HollowPurpleRenderer.visualYOffset(visualScale), 0.0);
	}

	/**
	 * Quintic 6t^5 - 15t^4 + 10t^3 on the clamped input: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with
	 * flat slope and curvature at both ends.
	 */
	private static float smootherStep(float value) {
		float clamped = Mth.clamp(value, 0.0F, 1.0F);
		return clamped * clamped * clamped * (clamped * (clamped * 6.0F - 15.0F) + 10.0F);
	}

	/**
	 * Horizontal look direction used to orient the charge pair, with a camera-based fallback and
	 * +Z if both are degenerate.
	 */
	private static Vec3 purpleOwnerLook(Minecraft minecraft, HollowPurpleEntity hollowPurple, Vec3 camera, Vec3 center) {
		if (minecraft.level != null && hollowPurple.getOwnerUuid().isPresent()) {
			Player owner = minecraft.level.getPlayerByUUID(hollowPurple.getOwnerUuid().get());
			if (owner != null) {
				Vec3 look = owner.getLookAngle().multiply(1.0, 0.0, 1.0);
				if (look.lengthSqr() > 0.0001) {
					return look.normalize();
				}
			}
		}
		Vec3 fallback = center.subtract(camera).multiply(1.0, 0.0, 1.0);
		return fallback.lengthSqr() > 0.0001 ? fallback.normalize() : new Vec3(0.0, 0.0, 1.0);
	}

	/**
	 * Projects a world position relative to the camera, sizes it in screen units, culls it if
	 * off-screen, then derives strength, blackness and weight from the mode and the output level.
	 */
	private static void addSource(RenderLevelStageEvent event, Vec3 camera,
			List<WarpSource> sources, Vec3 position, float visualScale, float collapseScale,
			boolean maximumOutput, int mode) {
		Vec3 offset = position.subtract(camera);
		double distance = offset.length();
		// A source at the camera position has no usable direction or weight.
		if (distance < 0.001) {
			return;
		}

		Projected projected = project(offset, event.getModelViewMatrix(), event.getProjectionMatrix());
		if (projected == null) {
			return;
		}

		boolean nukeCore = mode == 3;
		boolean nukeSphere = mode == 4;
		boolean nukeDistortion = mode == 5;
		boolean nuke = nukeCore || nukeSphere || nukeDistortion;

		// Clamp the depth used for sizing so close sources don't blow up on screen.
		float effectiveDepth = Math.max(projected.viewDepth(), nuke ? 5.0F : (maximumOutput ? 3.0F : 2.25F));
		// Screen-height radius; e.g. visualScale 1, depth 2.25 and m11 2.0 give 0.409, times 2.38
		// gives 0.973. The normal cap below then limits it to 0.07 × 2.25 = 0.1575.
		float bodyRadius = projectedRadius(0.92 * visualScale, effectiveDepth, event.getProjectionMatrix());
		double radiusMultiplier = nukeSphere ? 4.9 : (nukeCore ? 3.8
				: (nukeDistortion ? 4.35 : (maximumOutput ? 2.12 : 2.38)));
		float radius = (float) Mth.clamp(Math.max(bodyRadius * radiusMultiplier, 0.006), 0.006,
				sourceRadiusCap(nukeSphere, nukeCore, nukeDistortion, maximumOutput, mode, visualScale));
		// Sources whose disk lies entirely off-screen are not added.
		if (!overlapsScreen(projected.x(), projected.y(), radius)) {
			return;
		}

		float horizonRadius = radius * (maximumOutput ? 0.30F : 0.34F);
		float strength = (maximumOutput ? 3.22F : 2.35F) * collapseScale;
		// Mode 1 gets a negative strength; mode 2 and the nuke modes overwrite it with their own
		// positive magnitudes.
		if (mode == 1) {
			strength = -strength;
		}
		if (mode == 2) {
			strength = (maximumOutput ? 3.48F : 2.58F) * collapseScale;
		}
		if (nukeCore) {
			strength = 5.10F * collapseScale;
		}
		if (nukeSphere) {
			strength = 4.35F * collapseScale;
		}
		if (nukeDistortion) {
			strength = 4.82F * collapseScale;
		}
		// Blackness fades out with the collapse, like strength.
		float blackness = (nukeSphere ? 0.74F : (nukeCore ? 0.92F : (nukeDistortion ? 0.0F
				: (maximumOutput ? 0.72F : 0.58F)))) * collapseScale;

		// Screen size times strength dominates the weight. The 1/distance term adds at most 1,
		// because distance is floored at 1. Red (mode 1) carries a negative strength, so its
		// size is taken, and the distance term adds to Red's weight as to the others'.
		float weight = radius * Math.abs(strength) + (float) (1.0 / Math.max(distance, 1.0));
		sources.add(new WarpSource(projected.x(), projected.y(), projected.viewDepth(), radius,
				strength, blackness, horizonRadius, Math.abs(weight), maximumOutput, mode));
	}

	/**
	 * Nuke modes have fixed caps. Other modes scale a base cap by visualScale over the base scale,
	 * clamped to 1..1.75 at maximum output or 1..2.25 at normal output.
	 */
	private static float sourceRadiusCap(boolean nukeSphere, boolean nukeCore,
			boolean nukeDistortion, boolean maximumOutput, int mode, float visualScale) {
		if (nukeSphere) {
			return 0.82F;
		}
		if (nukeCore) {
			return 0.62F;
		}
		if (nukeDistortion) {
			return 0.78F;
		}
		float baseScale = maximumOutput ? (mode == 0 ? MAXIMUM_BLUE_BASE_SCALE : MAXIMUM_RED_PURPLE_BASE_SCALE)
				: NORMAL_SOURCE_BASE_SCALE;
		float growth = Mth.clamp(visualScale / Math.max(0.001F, baseScale), 1.0F,
				maximumOutput ? 1.75F : 2.25F);
		return (maximumOutput ? 0.255F : 0.07F) * growth;
	}

	/**
	 * Transforms the camera-relative offset into view space and rejects points closer than 0.05 in
	 * front of the camera. It then divides by w and maps NDC -1..1 into 0..1 screen coordinates,
	 * with positive view depth.
	 */
	private static Projected project(Vec3 offset, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
		Vector4f view = new Vector4f((float) offset.x, (float) offset.y, (float) offset.z, 1.0F);
		modelViewMatrix.transform(view);
		if (view.z() > -0.05F) {
			return null;
		}

		Vector4f clip = new Vector4f(view);
		projectionMatrix.transform(clip);
		float w = clip.w();
		// Guards the perspective divide against a near-zero w.
		if (Math.abs(w) < 0.00001F) {
			return null;
		}

		float ndcX = clip.x() / w;
		float ndcY = clip.y() / w;
		if (Float.isNaN(ndcX) || Float.isNaN(ndcY) || Float.isInfinite(ndcX) || Float.isInfinite(ndcY)) {
			return null;
		}
		return new Projected(ndcX * 0.5F + 0.5F, ndcY * 0.5F + 0.5F, -view.z());
	}

	/**
	 * m11 maps view-space height over depth into NDC, which spans 2 units; halving converts the
	 * result into 0..1 screen units. It is clamped to 2.
	 */
	private static float projectedRadius(double radius, float viewDepth, Matrix4f projectionMatrix) {
		if (radius <= 0.0 || viewDepth <= 0.001F) {
			return 0.0F;
		}
		float verticalScale = Math.abs(projectionMatrix.m11());
		if (verticalScale < 0.001F) {
			verticalScale = 1.0F;
		}
		return (float) Mth.clamp((radius / viewDepth) * verticalScale * 0.5, 0.0, 2.0);
	}

	private static boolean overlapsScreen(float x, float y, float radius) {
		// The margin of 1.35 radii keeps sources whose distortion can still reach the screen edge.
		float margin = radius * 1.35F;
		return x >= -margin && x <= 1.0F + margin && y >= -margin && y <= 1.0F + margin;
	}

	private static void uploadSources(List<WarpSource> sources, Matrix4f projectionMatrix, float shaderTime) {
		// All scalar uniforms are written every frame; ProjM22 and ProjM32 are passed on from the
		// projection matrix as they are.
		chain.setUniform("WarpCount", sources.size());
		chain.setUniform("LimitlessTime", shaderTime);
		chain.setUniform("ProjM22", projectionMatrix.m22());
		chain.setUniform("ProjM32", projectionMatrix.m32());
		boolean hasMaximumOutput = sources.stream().anyMatch(WarpSource::maximumOutput);
		chain.setUniform("DepthLimit", hasMaximumOutput ? MAXIMUM_OUTPUT_DEPTH_LIMIT : NORMAL_DEPTH_LIMIT);

		for (int i = 0; i < MAX_WARPS; i++) {
			// Unused slots are written with EMPTY, so values from an earlier frame with more
			// sources are overwritten with zero radius and strength.
			WarpSource source = i < sources.size() ? sources.get(i) : WarpSource.EMPTY;
			String prefix = "Warp" + i;
			chain.setUniform(prefix + "X", source.x());
			chain.setUniform(prefix + "Y", source.y());
			chain.setUniform(prefix + "Depth", source.depth());
			chain.setUniform(prefix + "Radius", source.radius());
			chain.setUniform(prefix + "Strength", source.strength());
			chain.setUniform(prefix + "Blackness", source.blackness());
			chain.setUniform(prefix + "HorizonRadius", source.horizonRadius());
			chain.setUniform(prefix + "Mode", source.mode());
		}
	}

	/**
	 * Full scale until age 200, then 1 - p² over eight ticks; age 204 gives p 0.5 and a scale of
	 * 0.75, and age 208 gives 0.
	 */
	private static float collapseScale(float age) {
		if (age < 200.0F) {
			return 1.0F;
		}

		float progress = Mth.clamp(
				(age - 200.0F) / 8.0F,
				0.0F,
				1.0F
		);
		return 1.0F - progress * progress;
	}

	/**
	 * Screen position in 0..1 and positive distance along the view direction.
	 */
	private record Projected(float x, float y, float viewDepth) {
	}

	/**
	 * One uploaded warp; weight is used only for sorting, and maximumOutput only for choosing the
	 * depth limit.
	 */
	private record WarpSource(float x, float y, float depth, float radius, float strength, float blackness,
			float horizonRadius, float weight, boolean maximumOutput, int mode) {

		private static final WarpSource EMPTY = new WarpSource(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, false, 0);
	}
}
