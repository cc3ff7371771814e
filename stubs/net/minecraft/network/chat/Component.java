// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: own contents (translated for translatable ones) followed by the siblings'. */
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) { return new MutableComponent(text, null); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key); }

    static MutableComponent empty() { return literal(""); }
}
