// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A fixed-width font: every character is CHAR_WIDTH pixels wide, lines are lineHeight tall. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;
    private static final RenderType TEXT = RenderType.create("text", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 786432, false, false, RenderType.CompositeState.builder().createCompositeState(false));
    /** Host: strings drawn into the world (drawInBatch) since the host last cleared the list. */
    private final List<WorldText> worldTexts = new ArrayList<>();

    /** Host: one drawInBatch call: the text, its colour and where its origin landed (camera-relative). */
    public record WorldText(String text, int color, Vector3f origin) {
    }

    public List<WorldText> worldTexts() {
        return worldTexts;
    }

    /** Emits one quad per character (counted like all geometry) and records the string; returns the end x. */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource bufferSource, DisplayMode mode, int backgroundColor, int packedLight) {
        VertexConsumer consumer = bufferSource.getBuffer(TEXT);
        float cx = x;
        for (int i = 0; i < text.length(); i++, cx += CHAR_WIDTH) {
            consumer.addVertex(pose, cx, y, 0.0F).setUv(0.0F, 0.0F).setColor(color).setLight(packedLight);
            consumer.addVertex(pose, cx, y + lineHeight - 1, 0.0F).setUv(0.0F, 1.0F).setColor(color).setLight(packedLight);
            consumer.addVertex(pose, cx + CHAR_WIDTH, y + lineHeight - 1, 0.0F).setUv(1.0F, 1.0F).setColor(color).setLight(packedLight);
            consumer.addVertex(pose, cx + CHAR_WIDTH, y, 0.0F).setUv(1.0F, 0.0F).setColor(color).setLight(packedLight);
        }
        worldTexts.add(new WorldText(text, color, pose.transformPosition(x, y, 0.0F, new Vector3f())));
        return (int) cx + (dropShadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL
    }

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(Font.class);
    /** Host: font definitions read so far (true = found) and the ones missing. */
    private final Map<ResourceLocation, Boolean> fonts = new HashMap<>();
    private final Set<ResourceLocation> missingFonts = new LinkedHashSet<>();

    /** Reads assets/<ns>/font/<path>.json the first time a style names the font; a missing one is logged and the default glyphs are used, as in the game. */
    public boolean fontLoaded(Style style) {
        ResourceLocation id = style.getFont();
        if (id.equals(Style.DEFAULT_FONT)) {
            return true;
        }
        return fonts.computeIfAbsent(id, font -> {
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(font.getNamespace(), "font/" + font.getPath() + ".json");
            try (InputStream in = Minecraft.getInstance().getResourceManager().open(file)) {
                in.readAllBytes();
                return true;
            } catch (IOException e) {
                missingFonts.add(font);
                LOGGER.warn("Missing font {}", font);
                return false;
            }
        });
    }

    public Set<ResourceLocation> missingFonts() {
        return missingFonts;
    }

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        fontLoaded(text.getStyle());
        return width(text.getString());
    }

    /** Word-wraps to lines no wider than maxWidth (a single over-long word is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(FormattedCharSequence.forward(line.toString(), text.getStyle()));
                        line.setLength(0);
                    }
                    lines.add(FormattedCharSequence.forward(word.substring(0, perLine), text.getStyle()));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(FormattedCharSequence.forward(line.toString(), text.getStyle()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), text.getStyle()));
        }
        return lines;
    }
}
