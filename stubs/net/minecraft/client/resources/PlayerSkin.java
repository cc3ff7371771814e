// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.resources;

public record PlayerSkin(net.minecraft.resources.ResourceLocation texture, net.minecraft.client.resources.PlayerSkin.Model model) {
    public enum Model {
        SLIM("slim"), WIDE("default");

        Model(String id) {
        }
    }
}
