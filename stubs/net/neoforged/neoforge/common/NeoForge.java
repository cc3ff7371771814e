// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus: every event that is not a mod-bus event. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
