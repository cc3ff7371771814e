// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.core;

public interface Holder<T> {
    public static class Reference<T> implements net.minecraft.core.Holder<T> {
    }
}
