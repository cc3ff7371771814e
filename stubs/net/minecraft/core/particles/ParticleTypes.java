// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType("minecraft:end_rod");
    public static final SimpleParticleType PORTAL = new SimpleParticleType("minecraft:portal");
}
