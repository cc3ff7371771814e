// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A run of styled text ready to draw (one line after Font.split). */
public interface FormattedCharSequence {
    String getString();

    Style getStyle();

    static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence() {
            @Override
            public String getString() { return text; }

            @Override
            public Style getStyle() { return style; }

            @Override
            public String toString() { return text; }
        };
    }
}
