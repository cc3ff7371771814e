// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server player for play-to-server payloads, the client player for play-to-client ones. */
    Player player();

    /** Runs the work on the game thread: in the stand-in that is now, on the caller's thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
