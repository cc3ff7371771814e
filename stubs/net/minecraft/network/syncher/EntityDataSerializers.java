// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import org.joml.Vector3f;

public class EntityDataSerializers {
    /**
     * These carry no stream codec; vanilla's serializers each have one for syncing.
     */
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>() {
        @Override public Vector3f copy(Vector3f v) { return new Vector3f(v); }
    };
}
