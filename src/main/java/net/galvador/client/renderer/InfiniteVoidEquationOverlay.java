/*
 * Draws a full-screen client overlay while the local player has slowness, weakness and mining
 * fatigue all at amplifier 250 or higher, and cancels each GUI layer while that holds. The render
 * handler keeps two static fields to note when the state began, then paints an animated dark
 * background of discs, elliptical rings, stars and rays, with ten floating equation strings on
 * top. All motion comes from the seconds elapsed since activation, and layout choices come from a
 * stateless hash of slot and cycle, so no random state is kept between frames. Each low-level draw
 * helper sets blend, shader and depth state, sends one vertex batch through the current pose
 * matrix, then turns depth test on and blend off.
 */
package net.galvador.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "limitless", value = Dist.CLIENT)
public final class InfiniteVoidEquationOverlay {
    /**
     * Number of equation slots drawn each frame; each slot cycles on its own timeline.
     */
    private static final int VISIBLE_EQUATIONS = 10;
    private static final double TAU = 6.283185307179586;
    /**
     * Equation text is styled with the font registered under this id instead of the default font.
     */
    private static final ResourceLocation EQUATION_FONT = ResourceLocation.fromNamespaceAndPath("limitless", "infinite_void");
    /**
     * A slot picks one entry per cycle by hash modulo the length, so different slots may show the
     * same string; the array must not be empty, or floorMod throws ArithmeticException.
     */
    private static final String[] EQUATIONS = new String[]{
            "G_μν + Λg_μν = (8πG / c⁴)T_μν",
            "R^ρ_{ σμν} = ∂_μΓ^ρ_{νσ} - ∂_νΓ^ρ_{μσ} + Γ^ρ_{μλ}Γ^λ_{νσ} - Γ^ρ_{νλ}Γ^λ_{μσ}",
            "R_μν - ½Rg_μν + Λg_μν = κT_μν",
            "S_EH = (c⁴ / 16πG) ∫d⁴x √(-g)(R - 2Λ)",
            "δS = 0 ⇒ d/dt(∂L/∂q̇ᵢ) - ∂L/∂qᵢ = 0",
            "iℏ ∂ₜΨ = [-(ℏ²/2m)∇² + V]Ψ",
            "Z = ∫Dφ exp{i/ℏ ∫d⁴x ℒ(φ, ∂_μφ)}",
            "(iγ^μD_μ - mc/ℏ)ψ = 0",
            "D_μ = ∂_μ - igA^a_μT^a",
            "F^a_μν = ∂_μA^a_ν - ∂_νA^a_μ + gf^{abc}A^b_μA^c_ν",
            "D_μF^{μν} = J^ν",
            "∂ₜρ + ∇·(ρv) = 0",
            "ρ(∂ₜv + v·∇v) = -∇p + μ∇²v + f",
            "∂ₜu + 6u∂ₓu + ∂ₓ³u = 0",
            "∂ₜω + (v·∇)ω = (ω·∇)v + ν∇²ω",
            "∇·E = ρ/ε₀ ; ∇×B - c⁻²∂ₜE = μ₀J",
            "∂_μF^{μν} = μ₀J^ν ; ∂_[αF_βγ] = 0",
            "S = -k_B Tr(ρ ln ρ)",
            "Z(β) = Tr(e^{-βH}) ; F = -k_BT ln Z",
            "S_BH = k_Bc³A / (4Gℏ)",
            "T_H = ℏc³ / (8πGMk_B)",
            "ζ(s) = Σ_{n=1}^∞ n^{-s} = Π_p(1-p^{-s})^{-1}",
            "Γ(s)ζ(s) = ∫₀^∞ x^{s-1}/(eˣ-1) dx",
            "lim_{N→∞}(1/N) Σ_{n=1}^N δ_{Tⁿx} = μ",
            "ℱ[f](k) = ∫_{-∞}^{∞} f(x)e^{-2πikx} dx",
            "Δ_gf = |g|^{-½} ∂ᵢ(|g|^{½}g^{ij}∂ⱼf)",
            "∂ₜg_ij = -2Ric_ij + (2r/n)g_ij",
            "R_ij - ½Rg_ij = 8πT_ij",
            "ds² = -(1-2Mr/Σ)dt² - (4Mar sin²θ/Σ)dt dφ + (Σ/Δ)dr²",
            "∇ᵤu = 0 ⇒ d²x^μ/dτ² + Γ^μ_αβ(dx^α/dτ)(dx^β/dτ) = 0",
            "Γ^ρ_μν = ½g^{ρσ}(∂_μg_σν + ∂_νg_σμ - ∂_σg_μν)",
            "ℒ_Xg_μν = X^ρ∂_ρg_μν + g_ρν∂_μX^ρ + g_μρ∂_νX^ρ",
            "[∇_μ, ∇_ν]V^ρ = R^ρ_{ σμν}V^σ",
            "H² = (8πG/3)ρ - k/a² + Λ/3",
            "∂ₜρ + 3H(ρ + p/c²) = 0",
            "□φ - dV/dφ = 0 ; □ = g^{μν}∇_μ∇_ν",
            "det(A - λI) = 0 ; Avᵢ = λᵢvᵢ",
            "e^{tA} = V diag(e^{tλ₁},...,e^{tλₙ})V⁻¹",
            "π₁(M,x₀) = {[γ] | γ(0)=γ(1)=x₀}",
            "χ(M) = Σ_{k=0}^n (-1)^k dim H_k(M;ℚ)",
            "index(D) = ∫_M ch(E) ∧ Td(TM)",
            "F_A⁺ = 0 ; c₂(E) = -(1/8π²)∫Tr(F_A ∧ F_A)",
            "dω = 0 ; δω = 0 ; Δω = (dδ + δd)ω",
            "∂ₜP = -∂ₓ[a(x,t)P] + ½∂ₓ²[b²(x,t)P]",
            "dXₜ = μ(Xₜ,t)dt + σ(Xₜ,t)dWₜ",
            "E[e^{θX}] = exp(μθ + ½σ²θ²)",
            "H(X) = -Σₓp(x)log p(x) ; I(X;Y)=Σₓᵧp(x,y)log[p(x,y)/(p(x)p(y))]",
            "∂ₜu = D∇²u + f(u,v) ; ∂ₜv = Dᵥ∇²v + g(u,v)",
            "β(g) = μ dg/dμ ; γ(g) = ½μ d ln Z/dμ",
            "ℒ_SM = -¼F^a_μνF^{aμν} + iψ̄γ^μD_μψ + |D_μΦ|² - V(Φ)"
    };

    /**
     * Time from Util.getMillis at the first active frame; every animation's age is measured from
     * it.
     */
    private static long effectStartMillis;
    /**
     * Whether the previous frame was active; a false-to-true change resets the start time, so the
     * fade-in plays again each time the state returns.
     */
    private static boolean wasActive;

    private InfiniteVoidEquationOverlay() {
    }

    /**
     * Runs at highest priority and checks the state for each layer, so the normal HUD comes back
     * on the first frame after the effects drop below the threshold.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hideVanillaHud(RenderGuiLayerEvent.Pre event) {
        if (isInfiniteVoidVictim(Minecraft.getInstance())) {
            event.setCanceled(true);
        }
    }

    /**
     * Lowest priority on the post event, so the overlay is drawn after the GUI and after
     * higher-priority post listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean active = isInfiniteVoidVictim(minecraft);
        if (!active) {
            // Clearing the flag here lets the next active frame count as a fresh start.
            wasActive = false;
            return;
        }

        long now = Util.getMillis();
        if (!wasActive) {
            wasActive = true;
            effectStartMillis = now;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // Seconds since activation, e.g. 1500 ms elapsed gives 1.5.
        float age = (now - effectStartMillis) / 1000.0F;
        // Ramps from 0 to 1 over the first 0.45 s; at age 0.225 the clamped input is 0.5 and
        // smoothstep returns 0.5.
        float globalFade = smoothstep(Mth.clamp(age / 0.45F, 0.0F, 1.0F));

        graphics.pose().pushPose();
        // Pushes everything to z 760, in front of GUI elements drawn at lower depth; popPose below
        // undoes it.
        graphics.pose().translate(0.0F, 0.0F, 760.0F);

        renderVoidBackground(graphics, width, height, age);
        for (int slot = 0; slot < VISIBLE_EQUATIONS; slot++) {
            renderEquation(graphics, minecraft.font, width, height, age, globalFade, slot);
        }

        graphics.pose().popPose();
    }

    private static void renderVoidBackground(GuiGraphics graphics, int width, int height, float age) {
        // Opaque near-black fill over the whole screen, so nothing behind the overlay shows
        // through.
        graphics.fill(0, 0, width, height, 0xFF000000 | 0x01030A);

        // The centre wanders slowly by up to 5% of the width and 4% of the height.
        int centerX = width / 2 + (int) (Math.sin(age * 0.19F) * width * 0.05F);
        int centerY = height / 2 + (int) (Math.cos(age * 0.16F) * height * 0.04F);
        // The screen diagonal, so the largest disc reaches every corner from any centre on screen.
        int maximumRadius = (int) Math.hypot(width, height);

        // Drawn from largest to smallest so inner discs sit on top; alpha rises inward, from 5 at
        // i = 10 to 20 at i = 1 (5 + 0.9 × 17 truncated).
        for (int i = 10; i >= 1; i--) {
            float progress = i / 10.0F;
            int radius = (int) (maximumRadius * progress);
            int alpha = 5 + (int) ((1.0F - progress) * 17.0F);
            drawDisc(graphics, centerX, centerY, radius, (alpha << 24) | ((i % 2 == 0) ? 0x04142A : 0x0A0522));
        }

        for (int i = 0; i < 9; i++) {
            // Radius grows by 7.5% of the longer side per ring and wobbles by up to ±18 px; for i
            // = 0 the base is 42 with squash 0.42, a vertical radius near 17.6.
            float radius = 42.0F + i * Math.max(width, height) * 0.075F;
            radius += (float) Math.sin(age * (0.28F + i * 0.013F) + i) * 18.0F;
            float squash = 0.42F + (i % 3) * 0.12F;
            float rotation = age * ((i % 2 == 0) ? 3.2F : -2.4F) + i * 19.0F;
            int alpha = 24 + i * 3;
            int color = (alpha << 24) | ((i % 2 == 0) ? 0x2B8AC4 : 0x6546B8);
            drawEllipseRing(graphics, centerX, centerY, radius, radius * squash, 1.1F + i * 0.16F, rotation, color);
        }

        // A fixed start seed makes the star field the same on every frame; only flicker changes
        // with age.
        long starSeed = 0x4D595DF4D0F33173L;
        for (int i = 0; i < 90; i++) {
            starSeed = mix64(starSeed + i * 0x9E3779B97F4A7C15L);
            // Separate 16-bit windows of one hash give x, y, flicker speed and size.
            int x = (int) (unit(starSeed, 8) * width);
            int y = (int) (unit(starSeed, 24) * height);
            float flicker = 0.35F + 0.65F * Math.abs((float) Math.sin(age * (0.8F + unit(starSeed, 40) * 2.4F) + i));
            int alpha = 25 + (int) (flicker * 115.0F);
            // Hash values above 0.88 give a 2×2 star, so about one star in eight is larger.
            int size = unit(starSeed, 48) > 0.88F ? 2 : 1;
            graphics.fill(x, y, x + size, y + size, (alpha << 24) | ((i % 4 == 0) ? 0xA6DFFF : 0xFFFFFF));
        }

        for (int i = 0; i < 22; i++) {
            // 22 rays evenly spaced around the centre, slowly turning in alternating directions.
            double angle = TAU * i / 22.0 + age * ((i % 2 == 0) ? 0.018 : -0.013);
            float inner = 34.0F + (i % 4) * 8.0F;
            // Ray tips reach 58% to 90% of the diagonal, since i % 5 ranges from 0 to 4.
            float outer = maximumRadius * (0.58F + (i % 5) * 0.08F);
            float spread = 0.006F + (i % 3) * 0.003F;
            // Alpha cycles through 12, 17, 22 and 27 with i % 4.
            drawRay(graphics, centerX, centerY, inner, outer, angle, spread,
                    ((12 + (i % 4) * 5) << 24) | 0x5CCBFF);
        }

        // The core swells by ±8%; the black disc drawn next covers everything already drawn in its
        // area.
        float corePulse = 1.0F + 0.08F * (float) Math.sin(age * 1.7F);
        drawDisc(graphics, centerX, centerY, (int) (37.0F * corePulse), 0xFF000000);
        drawEllipseRing(graphics, centerX, centerY, 43.0F * corePulse, 43.0F * corePulse, 2.2F, age * -7.0F, 0xAA74DFFF);
        drawEllipseRing(graphics, centerX, centerY, 51.0F * corePulse, 51.0F * corePulse, 0.8F, age * 5.0F, 0x667D50FF);
    }

    private static void renderEquation(GuiGraphics graphics, Font font, int screenWidth, int screenHeight, float age, float globalFade, int slot) {
        // Lifetimes range from 3.1 s for slot 0 to about 4.66 s for slot 9, and the stagger
        // offsets starts, so slots do not switch together.
        float duration = 3.1F + slot * 0.173F;
        float stagger = slot * 0.347F;
        float timeline = Math.max(0.0F, age + stagger);
        // Cycle counts whole lifetimes and phase is the fraction through the current one; slot 1
        // at age 5 has timeline 5.347 and duration 3.273, giving cycle 1 and phase about 0.63.
        long cycle = (long) Math.floor(timeline / duration);
        float phase = timeline / duration - cycle;
        // The seed depends only on cycle and slot, so the chosen equation and its layout stay
        // fixed for a whole cycle and change at its boundary.
        long seed = mix64(cycle * 0x9E3779B97F4A7C15L + slot * 0xD1B54A32D192ED03L);
        Component equationText = Component.literal(EQUATIONS[Math.floorMod((int) seed, EQUATIONS.length)])
                .withStyle(style -> style.withFont(EQUATION_FONT));

        // Fades in over the first 18% of the phase and out over the last 24%.
        float fadeIn = smoothstep(Mth.clamp(phase / 0.18F, 0.0F, 1.0F));
        float fadeOut = smoothstep(Mth.clamp((1.0F - phase) / 0.24F, 0.0F, 1.0F));
        float pulse = 0.86F + 0.14F * (float) Math.sin(age * (2.1F + slot * 0.11F) + unit(seed, 8) * 6.28318F);
        float alpha = globalFade * fadeIn * fadeOut * pulse;
        // Skips text that is nearly invisible, including the start of each cycle, where fadeIn is
        // 0.
        if (alpha < 0.01F) {
            return;
        }

        // Base scale spans 0.82 to 2.0 and breathing spans 0.52 to 1.12.
        float baseScale = 0.82F + unit(seed, 16) * 1.18F;
        float breathing = 0.82F + 0.30F * (float) Math.sin(age * (0.85F + unit(seed, 24) * 0.9F) + slot);
        float scale = baseScale * breathing;

        int textWidth = font.width(equationText);
        // Shrinks the scale so the text fits in the screen width less 18 px; with width 400 and
        // text 600, scale is at most about 0.637. The guard avoids dividing by zero width.
        if (textWidth > 0) {
            scale = Math.min(scale, (screenWidth - 18.0F) / textWidth);
        }
        float renderedWidth = textWidth * scale;
        // Kept at least 1 so the random x position stays within the screen even when text nearly
        // fills it.
        float xRange = Math.max(1.0F, screenWidth - renderedWidth - 16.0F);
        float baseX = 8.0F + unit(seed, 32) * xRange;
        float baseY = 4.0F + unit(seed, 40) * Math.max(1.0F, screenHeight - 24.0F);

        // Drift moves linearly across the phase, reaching at most ±17.5 px in x and ±12 px in y at
        // either end.
        float driftX = (unit(seed, 48) - 0.5F) * 70.0F * (phase - 0.5F);
        float driftY = (unit(seed, 44) - 0.5F) * 48.0F * (phase - 0.5F);
        float waveX = (float) Math.sin(age * 0.73F + slot * 1.91F) * (8.0F + unit(seed, 12) * 16.0F);
        float waveY = (float) Math.cos(age * 0.61F + slot * 1.37F) * (5.0F + unit(seed, 20) * 12.0F);
        // Fixed tilt of up to ±5.5° plus a slow sway of ±1.8°.
        float rotation = (unit(seed, 28) - 0.5F) * 11.0F + (float) Math.sin(age * 0.37F + slot) * 1.8F;
        // Peak opacity varies per cycle between 150 and 245, scaled by alpha and clamped to a
        // byte.
        int opacity = Mth.clamp((int) (alpha * (150.0F + unit(seed, 36) * 95.0F)), 0, 255);
        int rgb = switch (Math.floorMod((int) (seed >>> 7), 4)) {
            case 1 -> 0x86DCFF;
            case 2 -> 0xC7B8FF;
            case 3 -> 0xFFFFFF;
            default -> 0xDFF7FF;
        };

        // Translate, then rotate, then scale, so the text turns and scales about its own top-left
        // corner before being placed.
        graphics.pose().pushPose();
        graphics.pose().translate(baseX + driftX + waveX, baseY + driftY + waveY, 0.0F);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(rotation));
        graphics.pose().scale(scale, scale, 1.0F);

        // Two tinted ghost copies at a fifth of the opacity, offset in scaled units, are drawn
        // first so the main string lands on top.
        int ghostAlpha = Math.max(0, opacity / 5);
        graphics.drawString(font, equationText, -3, 2, (ghostAlpha << 24) | 0x4B2CFF, false);
        graphics.drawString(font, equationText, 3, -2, (ghostAlpha << 24) | 0x20DFFF, false);
        graphics.drawString(font, equationText, 0, 0, (opacity << 24) | rgb, true);

        graphics.pose().popPose();
    }

    /**
     * Triangle fan of the centre plus 65 rim points; index 64 repeats angle 0 to close the circle.
     */
    private static void drawDisc(GuiGraphics graphics, float centerX, float centerY, float radius, int color) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        Matrix4f matrix = graphics.pose().last().pose();
        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLE_FAN,
                DefaultVertexFormat.POSITION_COLOR
        );
        addVertex(buffer, matrix, centerX, centerY, color);
        for (int i = 0; i <= 64; i++) {
            double angle = TAU * i / 64.0;
            addVertex(buffer, matrix, centerX + (float) Math.cos(angle) * radius, centerY + (float) Math.sin(angle) * radius, color);
        }
        // Uploads and draws at once, so each helper call is its own draw call.
        BufferUploader.drawWithShader(buffer.buildOrThrow());

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * The strip alternates outer and inner points, and 73 pairs close the loop; inner radii are
     * clamped at 0, so a thickness beyond the radius gives a filled ellipse.
     */
    private static void drawEllipseRing(GuiGraphics graphics, float centerX, float centerY, float radiusX, float radiusY, float thickness, float rotationDegrees, int color) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        Matrix4f matrix = graphics.pose().last().pose();
        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLE_STRIP,
                DefaultVertexFormat.POSITION_COLOR
        );
        double rotation = Math.toRadians(rotationDegrees);
        float innerX = Math.max(0.0F, radiusX - thickness);
        float innerY = Math.max(0.0F, radiusY - thickness);
        for (int i = 0; i <= 72; i++) {
            double angle = TAU * i / 72.0;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            addRotatedEllipseVertex(buffer, matrix, centerX, centerY, cos * radiusX, sin * radiusY, rotation, color);
            addRotatedEllipseVertex(buffer, matrix, centerX, centerY, cos * innerX, sin * innerY, rotation, color);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * A tapered quad: 2 × spread wide at the inner end and 0.36 × spread at the tip.
     */
    private static void drawRay(GuiGraphics graphics, float centerX, float centerY, float inner, float outer, double angle, float spread, int color) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        Matrix4f matrix = graphics.pose().last().pose();
        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR
        );
        addVertex(buffer, matrix, centerX + (float) Math.cos(angle - spread) * inner, centerY + (float) Math.sin(angle - spread) * inner, color);
        // Masking with 0x33FFFFFF limits tip alpha to bits within 0x33, so alpha 12 becomes 0 and
        // 27 becomes 0x13, fading the ray outward.
        addVertex(buffer, matrix, centerX + (float) Math.cos(angle - spread * 0.18) * outer, centerY + (float) Math.sin(angle - spread * 0.18) * outer, color & 0x33FFFFFF);
        addVertex(buffer, matrix, centerX + (float) Math.cos(angle + spread * 0.18) * outer, centerY + (float) Math.sin(angle + spread * 0.18) * outer, color & 0x33FFFFFF);
        addVertex(buffer, matrix, centerX + (float) Math.cos(angle + spread) * inner, centerY + (float) Math.sin(angle + spread) * inner, color);
        BufferUploader.drawWithShader(buffer.buildOrThrow());

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    private static void addRotatedEllipseVertex(BufferBuilder buffer, Matrix4f matrix, float centerX, float centerY, float x, float y, double rotation, int color) {
        // Standard 2D rotation of the axis-scaled point, which turns the whole ellipse about its
        // centre.
        float rotatedX = (float) (x * Math.cos(rotation) - y * Math.sin(rotation));
        float rotatedY = (float) (x * Math.sin(rotation) + y * Math.cos(rotation));
        addVertex(buffer, matrix, centerX + rotatedX, centerY + rotatedY, color);
    }

    private static void addVertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, int color) {
        // Unpacks ARGB; the unsigned shift keeps alpha from sign-extending.
        buffer.addVertex(matrix, x, y, 0.0F)
                .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, (color >>> 24) & 0xFF);
    }

    // The overlay is shown while slowness, weakness and mining fatigue are all at amplifier 250 or higher.
    private static boolean isInfiniteVoidVictim(Minecraft minecraft) {
        // No player, as before a world is loaded, or spectator mode turns the overlay off.
        if (minecraft.player == null || minecraft.player.isSpectator()) {
            return false;
        }

        MobEffectInstance slowness = minecraft.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        MobEffectInstance weakness = minecraft.player.getEffect(MobEffects.WEAKNESS);
        MobEffectInstance fatigue = minecraft.player.getEffect(MobEffects.DIG_SLOWDOWN);

        return slowness != null && slowness.getAmplifier() >= 250
                && weakness != null && weakness.getAmplifier() >= 250
                && fatigue != null && fatigue.getAmplifier() >= 250;
    }

    /**
     * Computes 3v² − 2v³, which maps 0 to 0, 0.5 to 0.5 and 1 to 1 with flat ends; callers clamp
     * the input to [0, 1] first.
     */
    private static float smoothstep(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    // Maps the 16 bits of the seed starting at shift to the range [0, 1].
    private static float unit(long seed, int shift) {
        // Shift 8 reads bits 8 to 23; all ones gives 1.0.
        return ((seed >>> shift) & 0xFFFFL) / 65535.0F;
    }

    // SplitMix64 finalizer, used as a stateless hash for the pseudo-random layout.
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
