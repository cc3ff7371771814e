// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
