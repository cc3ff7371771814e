/*
 * Provides an in-game editor for the Reversal Red hand transform held in HandAnimationConfig.
 * Seven sliders each change one component and pass the result to update, which stores it and shows
 * its export string as the status. Preview mode is switched on in init and off in removed, so it
 * is active only while the screen is open. Reset and Copy Export work on the config directly, and
 * render reads the export again every frame, so the text shown follows the stored transform.
 */
package net.galvador.client;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Tuning screen for the Reversal Red hand transform, with a live preview and an export string.
 */
public class HandAnimatorScreen extends Screen {
    /**
     * Message at the bottom of the panel; update, Reset and Copy Export replace it, and a "Copied"
     * prefix selects the green colour in render.
     */
    private String status = "Editing Reversal Red hand";

    public HandAnimatorScreen() {
        super(Component.literal("Limitless Hand Animator"));
    }

    @Override
    protected void init() {
        // init runs again on every resize, and removed switches preview off when the screen
        // closes.
        HandAnimationConfig.setPreviewActive(true);
        rebuildControls();
    }

    /**
     * Discards and recreates all widgets from the stored transform, because a slider only takes
     * its start position when it is built. Width is capped at 520 with 17 px margins: on an
     * 854-wide screen width is 520, left is 167 and sliderWidth is (520-24)/2 = 248, so the right
     * column starts at 167+248+12 = 427.
     */
    private void rebuildControls() {
        clearWidgets();
        int width = Math.min(520, this.width - 34);
        int left = (this.width - width) / 2;
        int y = 48;
        int sliderWidth = (width - 24) / 2;
        HandAnimationConfig.Transform t = HandAnimationConfig.reversalRed();

        // Each callback reads the stored transform again before changing one axis. This keeps
        // edits made on the other sliders since the last rebuild, which the snapshot t would
        // otherwise overwrite.
        addRenderableWidget(new ValueSlider(left, y, sliderWidth, 20, "X", -1.50f, 1.50f, t.x(), v -> update(HandAnimationConfig.reversalRed().withX(v))));
        addRenderableWidget(new ValueSlider(left + sliderWidth + 12, y, sliderWidth, 20, "Y", -1.50f, 0.80f, t.y(), v -> update(HandAnimationConfig.reversalRed().withY(v))));
        y += 26;
        addRenderableWidget(new ValueSlider(left, y, sliderWidth, 20, "Z", -2.60f, -0.15f, t.z(), v -> update(HandAnimationConfig.reversalRed().withZ(v))));
        addRenderableWidget(new ValueSlider(left + sliderWidth + 12, y, sliderWidth, 20, "Scale", 0.45f, 1.85f, t.scale(), v -> update(HandAnimationConfig.reversalRed().withScale(v))));
        y += 32;
        addRenderableWidget(new ValueSlider(left, y, sliderWidth, 20, "XRot", -180f, 180f, t.xRot(), v -> update(HandAnimationConfig.reversalRed().withXRot(v))));
        addRenderableWidget(new ValueSlider(left + sliderWidth + 12, y, sliderWidth, 20, "YRot", -180f, 180f, t.yRot(), v -> update(HandAnimationConfig.reversalRed().withYRot(v))));
        y += 26;
        addRenderableWidget(new ValueSlider(left, y, sliderWidth, 20, "ZRot", -180f, 180f, t.zRot(), v -> update(HandAnimationConfig.reversalRed().withZRot(v))));
        // The rebuild moves the sliders to the restored values; without it they would keep their
        // old positions.
        addRenderableWidget(Button.builder(Component.literal("Reset"), b -> {
            HandAnimationConfig.resetReversalRed();
            status = "Reset to default";
            rebuildControls();
        }).bounds(left + sliderWidth + 12, y, 78, 20).build());

        // Placed after Reset's 78 px plus a 6 px gap. The clipboard write is skipped while
        // minecraft is null, but the status still shows the export.
        addRenderableWidget(Button.builder(Component.literal("Copy Export"), b -> {
            String export = HandAnimationConfig.exportReversalRed();
            if (minecraft != null) minecraft.keyboardHandler.setClipboard(export);
            status = "Copied: " + export;
        }).bounds(left + sliderWidth + 96, y, 118, 20).build());

        // Anchored to the bottom-right of the screen rather than to the slider rows.
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(left + width - 76, this.height - 32, 74, 20).build());
    }

    /**
     * Every slider change goes through here: store the transform, then show its export string,
     * labelled reversal_red_hand.
     */
    private void update(HandAnimationConfig.Transform transform) {
        HandAnimationConfig.setReversalRed(transform);
        status = transform.export("reversal_red_hand");
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Uses the same width and left formula as rebuildControls so the backdrop lines up with
        // the widgets. The panel ends at top+168 unless the screen is too short, when it stops 42
        // px above the bottom edge.
        int width = Math.min(520, this.width - 34);
        int left = (this.width - width) / 2;
        int top = 28;
        int height = Math.min(this.height - 42, top + 168);

        graphics.fill(0, 0, this.width, this.height, 0x66000000);
        graphics.fill(left - 10, top - 10, left + width + 10, height, 0xDD07101A);
        graphics.fill(left - 10, top - 10, left + width + 10, top - 7, 0xFF36DFFF);
        graphics.drawString(this.font, "Hand Animator", left, top, 0xFFFFFFFF, true);
        graphics.drawString(this.font, "Target: Reversal Red 2D hand | live preview active", left, top + 14, 0xFFB9F4FF, false);

        // Widgets are drawn over the backdrop fills; the export strip and status are drawn over
        // the widgets.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawValues(graphics, left, top + 114, width);
        graphics.drawString(this.font, fit(status, width), left, height - 18, status.startsWith("Copied") ? 0xFF8DFFB3 : 0xFFFFB5A8, false);
    }

    private void drawValues(GuiGraphics graphics, int x, int y, int width) {
        String export = HandAnimationConfig.exportReversalRed();
        graphics.fill(x, y, x + width, y + 24, 0xAA020712);
        graphics.drawString(this.font, fit(export, width - 12), x + 6, y + 8, 0xFFEAFBFF, false);
    }

    /**
     * Returns text unchanged when it fits. Otherwise it drops characters from the end until the
     * prefix plus "..." fits. If "..." alone is wider than maxWidth, end falls to 0 and only the
     * ellipsis is returned.
     */
    private String fit(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) return text;
        String ellipsis = "...";
        int end = text.length();
        while (end > 0 && this.font.width(text.substring(0, end) + ellipsis) > maxWidth) end--;
        return text.substring(0, Math.max(0, end)) + ellipsis;
    }

    /**
     * Returning false keeps a singleplayer world running while the editor is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void removed() {
        HandAnimationConfig.setPreviewActive(false);
        super.removed();
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // No blur, so the world and the previewed hand stay visible behind the screen.
    }

    /**
     * Maps its 0..1 position linearly onto [min, max]. For X (-1.5 to 1.5) starting at 0.3,
     * valueToSlider gives (0.3+1.5)/3 = 0.6, and currentValue maps 0.6 back to -1.5+0.6*3 = 0.3.
     */
    private static final class ValueSlider extends AbstractSliderButton {
        private final String label;
        private final float min;
        private final float max;
        private final Consumer<Float> consumer;

        private ValueSlider(int x, int y, int width, int height, String label, float min, float max, float current, Consumer<Float> consumer) {
            // The message starts empty and updateMessage fills it below, once label, min and max
            // have been assigned after the superclass constructor.
            super(x, y, width, height, Component.empty(), valueToSlider(min, max, current));
            this.label = label;
            this.min = min;
            this.max = max;
            this.consumer = consumer;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Locale.ROOT keeps '.' as the decimal separator on every system, for example "Scale:
            // 1.00".
            setMessage(Component.literal(label + ": " + String.format(Locale.ROOT, "%.2f", currentValue())));
        }

        @Override
        protected void applyValue() {
            consumer.accept(currentValue());
        }

        private float currentValue() {
            return Mth.lerp((float) this.value, min, max);
        }

        private static double valueToSlider(float min, float max, float current) {
            // A range under 0.0001 would divide by almost zero, so the knob starts at the left
            // end. An out-of-range current is clamped to an end; nothing is written back, because
            // applyValue is not called here.
            if (Math.abs(max - min) < 0.0001f) return 0.0;
            return Mth.clamp((current - min) / (max - min), 0.0f, 1.0f);
        }
    }
}
