// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The stand-in runs the client and the integrated server in one process. */
    public static Dist dist = Dist.CLIENT;
}
