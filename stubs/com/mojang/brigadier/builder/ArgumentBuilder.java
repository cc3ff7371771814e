// Stand-in for Brigadier: written from the mod's calls, not the real library.
package com.mojang.brigadier.builder;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
}
