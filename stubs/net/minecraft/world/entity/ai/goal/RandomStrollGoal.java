// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.ai.goal;

public class RandomStrollGoal extends net.minecraft.world.entity.ai.goal.Goal {
}
