// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.gui.components;

public abstract class AbstractButton extends net.minecraft.client.gui.components.AbstractWidget {
}
