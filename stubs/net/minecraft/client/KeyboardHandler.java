// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }

    public String getClipboard() {
        return clipboard;
    }
}
