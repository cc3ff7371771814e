// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Host-side: the payload types registered through PayloadRegistrar, by id. */
public final class NetworkRegistry {
    public enum Flow { TO_SERVER, TO_CLIENT }

    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Flow flow, String version) {
        public boolean toServer() { return flow == Flow.TO_SERVER; }

        public boolean toClient() { return flow == Flow.TO_CLIENT; }
    }

    private static final Map<ResourceLocation, Entry<?>> ENTRIES = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    /**
     * Accepts entries at any time, unlike NeoForge, which rejects payload registration once
     * network setup has finished.
     */
    static synchronized void register(Entry<?> entry) {
        if (ENTRIES.containsKey(entry.type().id())) {
            throw new IllegalStateException("Payload " + entry.type().id() + " is already registered");
        }
        ENTRIES.put(entry.type().id(), entry);
    }

    public static synchronized Entry<?> get(ResourceLocation id) { return ENTRIES.get(id); }
}
