// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public abstract class ServerLifecycleEvent extends net.neoforged.bus.api.Event {
    protected ServerLifecycleEvent(MinecraftServer server) {
    }
}
