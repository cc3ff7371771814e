// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft;

public class Util {
    /** Milliseconds from a monotonic clock. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

}
