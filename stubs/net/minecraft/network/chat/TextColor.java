// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor()) : null;
    }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }

    @Override
    public int hashCode() { return value; }

    /**
     * This is always hex here; vanilla prints a legacy colour's name instead.
     */
    @Override
    public String toString() { return String.format("#%06X", value); }
}
