// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector3f;

/** Draws nothing: records each string, fill and blit (in GUI pixels, after the pose) for the host to print. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** Host: one recorded draw. kind is "text", "fill", "blit" or "entity"; x2/y2 are 0 for text. */
    public record Drawn(String kind, String text, int x, int y, int x2, int y2, int color) {
        @Override
        public String toString() {
            return kind.equals("text")
                    ? String.format("text (%d,%d) #%08X \"%s\"", x, y, color, text)
                    : String.format("%s (%d,%d)-(%d,%d) #%08X%s", kind, x, y, x2, y2, color, text.isEmpty() ? "" : " " + text);
        }
    }

    /** Host: everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** Host: the strings drawn so far, in order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Drawn d : drawn) {
            if (d.kind().equals("text")) {
                texts.add(d.text());
            }
        }
        return texts;
    }

    private int[] at(float x, float y) {
        Vector3f v = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        return new int[]{Math.round(v.x()), Math.round(v.y())};
    }

    private void record(String kind, String text, int x1, int y1, int x2, int y2, int color) {
        int[] a = at(x1, y1);
        int[] b = kind.equals("text") ? new int[]{0, 0} : at(x2, y2);
        drawn.add(new Drawn(kind, text, a[0], a[1], b[0], b[1], color));
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", "", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        record("text", text, x, y, 0, 0, color);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        font.fontLoaded(text.getStyle());
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        font.fontLoaded(text.getStyle());
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** Binds the texture (read from the classpath, a missing one is logged) and records the blit. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        minecraft.getTextureManager().getTexture(texture);
        record("blit", texture.toString(), x, y, x + width, y + height, 0xFFFFFFFF);
    }

    /** Host: a placeholder record for an entity drawn into the GUI (InventoryScreen). */
    public void recordEntity(String name, int x1, int y1, int x2, int y2) {
        record("entity", name, x1, y1, x2, y2, 0xFFFFFFFF);
    }
}
