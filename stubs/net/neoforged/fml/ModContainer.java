// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

/** A loaded mod: its id, its instance and its mod bus. */
public class ModContainer {
    private final String modId;
    private final Object mod;
    private final IEventBus eventBus;

    ModContainer(String modId, Object mod, IEventBus eventBus) {
        this.modId = modId;
        this.mod = mod;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }

    public Object getMod() { return mod; }

    public IEventBus getEventBus() { return eventBus; }
}
