// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;

public class RegisterShadersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    /** Host store: every shader registered so far. */
    private static final List<ShaderInstance> REGISTERED = new ArrayList<>();

    public ResourceProvider getResourceProvider() {
        return Minecraft.getInstance().getResourceManager();
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        REGISTERED.add(shader);
        onLoaded.accept(shader);
    }
}
