// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.commands.arguments;

public class EntityArgument implements com.mojang.brigadier.arguments.ArgumentType<java.util.List<net.minecraft.world.entity.Entity>> {
}
