// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
