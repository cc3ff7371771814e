// Stand-in for Brigadier: written from the mod's calls, not the real library.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S, T> extends com.mojang.brigadier.builder.ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
}
