// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
    public enum Bus {
        ;
    }
}
