// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        ALL.put(name, this);
    }

    public boolean isDown() {
        return isDown;
    }

    /** True once per press since the last call, like the game's click counter. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** Host (KeyboardHandler's part): a key went down or up; every mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) {
                mapping.setDown(down);
            }
        }
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) {
                mapping.clickCount++;
            }
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.setDown(false);
        }
    }

    /** Every mapping takes the raw state of its key again (the game does so when a screen gives the mouse back). */
    public static void setAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.setDown(InputConstants.isKeyDown(0L, mapping.key.getValue()));
        }
    }

    /** Host: a mapping by name ("key.limitless.use_ability") or by its short form ("use_ability"), or null. */
    public static KeyMapping byName(String name) {
        KeyMapping exact = ALL.get(name);
        if (exact != null) {
            return exact;
        }
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.name.endsWith("." + name)) {
                return mapping;
            }
        }
        return null;
    }
}
