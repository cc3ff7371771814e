/*
 * Shows a radial menu of seven technique slots. The chosen slot is stored in a static field, so it
 * outlives the screen and can be read later through the static getters. Each frame, render first
 * updates the selection from the mouse angle, then paints the dimmed background, base rings,
 * highlight, dividers, centre label and icon badges. The number keys 1–7, on the main row or the
 * numpad, also pick a slot. The screen closes on the first tick that the C key is not held.
 * Cooldowns and veil state are read from GojoCooldownClientState, and the shapes are drawn as
 * immediate triangle strips and fans.
 */
package net.galvador.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class GojoTechniqueWheelScreen extends Screen {
    /**
     * Slot order matters: SHORT_NAMES, both switch methods and the index 3 check in
     * getSelectedTechnique all rely on these positions.
     */
    private static final String[] TECHNIQUES = {
            "Simple Domain",
            "RCT",
            "Falling Blossom Emotion",
            "Veil",
            "Maximum Output",
            "Domain Amplification",
            "Divergent Fist"
    };
    /**
     * Must match TECHNIQUES in length and order, because drawTechniqueIcons indexes both arrays
     * with the same i.
     */
    private static final String[] SHORT_NAMES = {
            "SD",
            "RCT",
            "FBE",
            "VEIL",
            "MAX",
            "DA",
            "DF"
    };
    private static final double TAU = Math.PI * 2.0;

    /**
     * Static, so the last choice survives closing and reopening the wheel.
     */
    private static int selectedTechnique = 0;

    /**
     * Radii are in GUI pixels. ICON_RADIUS is the midpoint of the ring, since (92 + 172) / 2 =
     * 132.
     */
    private static final int OUTER_RADIUS = 172;
    private static final int INNER_RADIUS = 92;
    private static final int ICON_RADIUS = 132;

    public GojoTechniqueWheelScreen() {
        super(Component.literal("Limitless Technique Wheel"));
    }

    public static String getSelectedTechnique() {
        // While a veil is up, slot 3 is reported as cancelling it instead of casting a new one.
        if (selectedTechnique == 3 && GojoCooldownClientState.veilActive()) {
            return "Cancel Veil";
        }

        return TECHNIQUES[selectedTechnique];
    }

    public static int getSelectedTechniqueIndex() {
        return selectedTechnique;
    }

    @Override
    public void tick() {
        // Polls the physical C key directly rather than a key binding, so the wheel stays open
        // only while C is held.
        long window = Minecraft.getInstance().getWindow().getWindow();
        if (!InputConstants.isKeyDown(window, InputConstants.KEY_C)) {
            onClose();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = width / 2;
        int centerY = height / 2;

        // The selection is recomputed every frame, so hovering changes it live before anything is
        // drawn.
        updateHoveredSelection(mouseX, mouseY, centerX, centerY);

        graphics.pose().pushPose();
        // Pushes all drawing forward on the z axis so it lands over the GUI drawn earlier.
        graphics.pose().translate(0.0F, 0.0F, 500.0F);

        graphics.fill(0, 0, width, height, 0xB0000000);

        // Order matters because the shape helpers disable depth testing, so each layer paints over
        // the ones before it.
        drawWheelBase(graphics, centerX, centerY);
        drawSelectedSlice(graphics, centerX, centerY);
        drawWheelLines(graphics, centerX, centerY);
        drawCenter(graphics, centerX, centerY);
        drawTechniqueIcons(graphics, centerX, centerY);

        graphics.pose().popPose();
    }

    private void drawWheelBase(GuiGraphics graphics, int centerX, int centerY) {
        // Draws the ring body, a faint inner disc, a 5-pixel outer rim and a 6-pixel band
        // straddling the inner edge.
        drawAnnularSlice(graphics, centerX, centerY, INNER_RADIUS, OUTER_RADIUS, 0.0, TAU, 0x7710151C);
        drawDisc(graphics, centerX, centerY, INNER_RADIUS - 3, 0x33000000);
        drawAnnularSlice(graphics, centerX, centerY, OUTER_RADIUS - 5, OUTER_RADIUS, 0.0, TAU, 0xDD000000);
        drawAnnularSlice(graphics, centerX, centerY, INNER_RADIUS - 3, INNER_RADIUS + 3, 0.0, TAU, 0xDD000000);
    }

    private void drawSelectedSlice(GuiGraphics graphics, int centerX, int centerY) {
        double slice = TAU / TECHNIQUES.length;
        // Each slice is TAU / 7 ≈ 0.898 rad. The -π/2 offset puts slot 0 at the top, and trimming
        // 0.025 rad from each side leaves a gap around the highlight.
        double start = -Math.PI / 2.0 + selectedTechnique * slice + 0.025;
        double end = start + slice - 0.05;

        // True when the selected technique has any cooldown. It switches all three highlight rings
        // to the red palette.
        boolean coolingDown = selectedTechniqueCooldownTicks(selectedTechnique) > 0;
        // Three layers are stacked: the slice fill, a 9-pixel outer band and a 6-pixel inner band.
        drawAnnularSlice(graphics, centerX, centerY, INNER_RADIUS, OUTER_RADIUS, start, end,
                coolingDown ? 0xC8B71924 : 0xC8348FEB);
        drawAnnularSlice(graphics, centerX, centerY, OUTER_RADIUS - 9, OUTER_RADIUS, start, end,
                coolingDown ? 0xFFFF3030 : 0xFF42A5FF);
        drawAnnularSlice(graphics, centerX, centerY, INNER_RADIUS, INNER_RADIUS + 6, start, end,
                coolingDown ? 0xAAFF5A5A : 0xAA66C8FF);
    }

    private void drawWheelLines(GuiGraphics graphics, int centerX, int centerY) {
        double slice = TAU / TECHNIQUES.length;

        for (int i = 0; i < TECHNIQUES.length; i++) {
            // Each divider is a wedge 0.016 rad wide at a slice boundary, which is about 2.75 px
            // at the outer radius.
            double angle = -Math.PI / 2.0 + i * slice;
            drawAnnularSlice(graphics, centerX, centerY, INNER_RADIUS, OUTER_RADIUS,
                    angle - 0.008, angle + 0.008, 0xCC000000);
        }

        // Two thin decorative rings inside the outer and inner edges.
        drawAnnularSlice(graphics, centerX, centerY, OUTER_RADIUS - 13, OUTER_RADIUS - 10, 0.0, TAU, 0x553A424C);
        drawAnnularSlice(graphics, centerX, centerY, INNER_RADIUS + 8, INNER_RADIUS + 11, 0.0, TAU, 0x553A424C);
    }

    private void drawCenter(GuiGraphics graphics, int centerX, int centerY) {
        String selected = getSelectedTechnique();
        // The name gets the formatted remaining cooldown appended, for example "Simple Domain"
        // followed by the time text.
        int cooldownTicks = selectedTechniqueCooldownTicks(selectedTechnique);
        if (cooldownTicks > 0) {
            selected = selected + " " + GojoCooldownClientState.format(cooldownTicks);
        }

        String cost = selectedTechniqueCostText(selectedTechnique);

        // With a cost line, the name moves up to centerY − 14 and the cost sits at centerY + 2.
        // Otherwise the name alone is drawn at centerY − 8.
        drawCenteredTextWithShadow(graphics, selected, centerX, cost.isEmpty() ? centerY - 8 : centerY - 14,
                cooldownTicks > 0 ? 0xFFFFB0B0 : 0xFFFFFFFF);

        if (!cost.isEmpty()) {
            drawCenteredTextWithShadow(graphics, cost, centerX, centerY + 2, 0xFFFFD781);
        }
    }

    private void drawTechniqueIcons(GuiGraphics graphics, int centerX, int centerY) {
        double slice = TAU / TECHNIQUES.length;

        for (int i = 0; i < TECHNIQUES.length; i++) {
            // Icons sit at the angular middle of their slice, (i + 0.5) · slice, on ICON_RADIUS.
            // The pixel position is truncated to int.
            double angle = -Math.PI / 2.0 + (i + 0.5) * slice;
            int iconX = centerX + (int) (Math.cos(angle) * ICON_RADIUS);
            int iconY = centerY + (int) (Math.sin(angle) * ICON_RADIUS);
            boolean selected = i == selectedTechnique;
            // Despite the helper's name, this is slot i's own cooldown, so every badge can show
            // red independently.
            int cooldownTicks = selectedTechniqueCooldownTicks(i);
            boolean coolingDown = cooldownTicks > 0;
            // A cooldown's red palette takes priority over the blue selected palette.
            int boxColor = coolingDown ? 0x77420B0D : (selected ? 0x662B8FFF : 0x44000000);
            int borderColor = coolingDown ? 0xFFFF3030 : (selected ? 0xFF79C9FF : 0xAA111111);
            int textColor = coolingDown ? 0xFFFFD0D0 : (selected ? 0xFFFFFFFF : 0xFFCFD6DD);

            // Selected badges grow from radius 19 to 22, with the border ring one pixel either
            // side of the edge.
            drawDisc(graphics, iconX, iconY, selected ? 22 : 19, boxColor);
            drawAnnularSlice(graphics, iconX, iconY, selected ? 21 : 18, selected ? 23 : 20,
                    0.0, TAU, borderColor);
            drawCenteredTextWithShadow(graphics, SHORT_NAMES[i], iconX, iconY - 4, textColor);
            if (coolingDown) {
                drawCenteredTextWithShadow(graphics, GojoCooldownClientState.format(cooldownTicks), iconX, iconY + 8, 0xFFFF7777);
            }
        }
    }

    private void drawCenteredTextWithShadow(GuiGraphics graphics, String text, int x, int y, int color) {
        // The shadow is drawn first, offset by 1 px, so the coloured text lands on top.
        graphics.drawCenteredString(font, text, x + 1, y + 1, 0xDD000000);
        graphics.drawCenteredString(font, text, x, y, color);
    }

    /**
     * Builds a triangle strip that alternates an outer and an inner vertex at each angle step,
     * forming a ring segment from start to end. Culling is off so winding direction does not
     * matter, and depth testing is off so draw order decides overlap. Afterwards depth test and
     * culling are turned on and blending off.
     */
    private static void drawAnnularSlice(GuiGraphics graphics, int centerX, int centerY, int innerRadius, int outerRadius,
                                         double start, double end, int color) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        Matrix4f matrix = graphics.pose().last().pose();
        double arcLength = Math.abs(end - start);
        // Uses about one step per 8 px of outer arc, with a minimum of 12. A full ring at 172
        // gives 2π · 172 / 8 ≈ 135 steps, one slice gives about 19, and a divider gets the minimum
        // of 12.
        int steps = Math.max(12, (int) (arcLength * outerRadius / 8.0));
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);

        for (int i = 0; i <= steps; i++) {
            // Interpolating from start to end works in either direction, because only the step
            // count uses the absolute arc length.
            double angle = Mth.lerp(i / (double) steps, start, end);
            addPolarVertex(buffer, matrix, centerX, centerY, outerRadius, angle, color);
            addPolarVertex(buffer, matrix, centerX, centerY, innerRadius, angle, color);
        }

        BufferUploader.drawWithShader(buffer.buildOrThrow());
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void drawDisc(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        Matrix4f matrix = graphics.pose().last().pose();
        // The fan has a centre vertex plus 65 rim vertices. The last rim vertex repeats angle TAU,
        // which closes the circle.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);

        addVertex(buffer, matrix, centerX, centerY, 0.0F, color);
        for (int i = 0; i <= 64; i++) {
            double angle = TAU * i / 64.0;
            addPolarVertex(buffer, matrix, centerX, centerY, radius, angle, color);
        }

        BufferUploader.drawWithShader(buffer.buildOrThrow());
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void addPolarVertex(BufferBuilder buffer, Matrix4f matrix, int centerX, int centerY, int radius, double angle, int color) {
        // Screen y grows downward, so increasing angles run clockwise on screen.
        float x = centerX + (float) Math.cos(angle) * radius;
        float y = centerY + (float) Math.sin(angle) * radius;
        addVertex(buffer, matrix, x, y, 0.0F, color);
    }

    private static void addVertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z, int color) {
        // Unpacks ARGB bytes, so 0x33000000 gives alpha 51 with zero red, green and blue.
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        buffer.addVertex(matrix, x, y, z).setColor(r, g, b, a);
    }

    private static void updateHoveredSelection(int mouseX, int mouseY, int centerX, int centerY) {
        double dx = mouseX - centerX;
        double dy = mouseY - centerY;
        double distanceSq = dx * dx + dy * dy;
        // Inside the hub the selection is left as it was, so a key-chosen slot holds while the
        // cursor rests in the centre.
        if (distanceSq < (double) INNER_RADIUS * INNER_RADIUS) {
            return;
        }

        // atan2 measures from the +x axis with y pointing down. Adding π/2 makes the top of the
        // wheel 0, matching the −π/2 start used when drawing. For example, the cursor straight
        // right gives π/2 / 0.898 ≈ 1.75, which is slot 1, and straight left gives 3π/2 / 0.898 ≈
        // 5.25, which is slot 5.
        double angle = Math.atan2(dy, dx) + Math.PI / 2.0;
        if (angle < 0.0) {
            angle += TAU;
        }

        double slice = TAU / TECHNIQUES.length;
        // The clamp keeps rounding at the very end of the circle from producing index 7. There is
        // no outer-radius check, so the cursor beyond the ring still selects.
        selectedTechnique = Mth.clamp((int) (angle / slice), 0, TECHNIQUES.length - 1);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        int selected = -1;
        // Numpad 1-7 (GLFW key codes)
        if (keyCode >= 321 && keyCode <= 327) {
            // Both ranges map to zero-based slots, so key 1 selects index 0.
            selected = keyCode - 321;
        } else if (keyCode >= InputConstants.KEY_1 && keyCode <= InputConstants.KEY_7) {
            selected = keyCode - InputConstants.KEY_1;
        }

        if (selected >= 0 && selected < TECHNIQUES.length) {
            selectedTechnique = selected;
            return true;
        }

        // Unhandled keys go to the base screen, which closes on Escape because shouldCloseOnEsc
        // returns true.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == InputConstants.MOUSE_BUTTON_LEFT) {
            // Left clicks are consumed and do nothing, since the selection comes from hovering.
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the wheel is open.
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    /**
     * Slots 1 and 4 never report a cooldown. The veil reports 0 while active, so its cancel option
     * shows as usable.
     */
    private static int selectedTechniqueCooldownTicks(int technique) {
        return switch (technique) {
            case 0 -> GojoCooldownClientState.simpleDomainTicks();
            case 2 -> GojoCooldownClientState.fallingBlossomEmotionTicks();
            case 3 -> GojoCooldownClientState.veilActive() ? 0 : GojoCooldownClientState.veilTicks();
            case 5 -> GojoCooldownClientState.domainAmplificationTicks();
            case 6 -> GojoCooldownClientState.divergentFistTicks();
            default -> 0;
        };
    }

    /**
     * An empty string means no cost line, and drawCenter then centres the name alone.
     */
    private static String selectedTechniqueCostText(int technique) {
        return switch (technique) {
            case 0 -> "Cost: 5%";
            case 2 -> "Cost: 10%";
            case 3 -> GojoCooldownClientState.veilActive() ? "" : "Cost: 15%";
            case 4 -> "Doubles CT Cost";
            case 5 -> "Cost: 1%/s";
            case 6 -> "Cost: 1%/s";
            default -> "";
        };
    }
}
