// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft;

public enum ChatFormatting {
    BLUE('9', 0x5555FF), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), LIGHT_PURPLE('d', 0xFF55FF), WHITE('f', 0xFFFFFF),
    RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public Integer getColor() { return color; }

    public boolean isColor() { return color != null; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
