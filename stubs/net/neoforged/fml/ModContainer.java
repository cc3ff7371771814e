// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

/** A loaded mod: its id, its instance and its mod bus. */
public class ModContainer {
    ModContainer(String modId, Object mod, IEventBus eventBus) {
    }
}
