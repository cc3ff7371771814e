// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.item;

public class CreativeModeTab {
    public enum TabVisibility {
        ;
    }
    public static class Builder {
    }
    public interface Output {
    }
    public interface DisplayItemsGenerator {
    }
    public record ItemDisplayParameters() {
    }
}
