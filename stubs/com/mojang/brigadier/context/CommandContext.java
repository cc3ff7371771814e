// Stand-in for Brigadier: written from the mod's calls, not the real library.
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
