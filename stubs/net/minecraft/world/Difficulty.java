// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world;

import java.util.Locale;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    /** The name the /difficulty command takes. */
    public String getKey() { return name().toLowerCase(Locale.ROOT); }
}
