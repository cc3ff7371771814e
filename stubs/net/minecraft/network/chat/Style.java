// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/** Immutable: colour and font (other formats are not kept by the stand-in). */
public final class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    public static final Style EMPTY = new Style(null, null);
    private final TextColor color;
    private final ResourceLocation font;

    private Style(TextColor color, ResourceLocation font) {
        this.color = color;
        this.font = font;
    }

    public ResourceLocation getFont() { return font != null ? font : DEFAULT_FONT; }

    public Style withColor(TextColor color) { return new Style(color, font); }

    public Style withColor(ChatFormatting format) { return format.isColor() ? withColor(TextColor.fromLegacyFormat(format)) : this; }

    public Style withFont(ResourceLocation font) { return new Style(color, font); }

    /**
     * A format that is not a colour, such as bold, leaves this style unchanged here, whereas
     * Minecraft's Style sets the matching flag; RESET gives EMPTY in both.
     */
    public Style applyFormat(ChatFormatting format) { return format == ChatFormatting.RESET ? EMPTY : withColor(format); }

    @Override
    public boolean equals(Object o) { return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.font, font); }

    @Override
    public int hashCode() { return Objects.hash(color, font); }

    @Override
    public String toString() { return "Style{color=" + color + ", font=" + font + "}"; }
}
