// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent extends net.neoforged.neoforge.event.server.ServerLifecycleEvent {
}
