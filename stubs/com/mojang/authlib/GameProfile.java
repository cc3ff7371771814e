// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.authlib;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A player's id and name (offline-mode id derived from the name). */
public final class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) { this.id = id; this.name = name; }

    public static GameProfile offline(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
}
