// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.network.chat;

public class MutableComponent implements net.minecraft.network.chat.Component {
}
