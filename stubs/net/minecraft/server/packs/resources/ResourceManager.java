// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
