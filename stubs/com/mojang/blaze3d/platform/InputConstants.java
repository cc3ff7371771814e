// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    public static final int KEY_SPACE = 32, KEY_1 = 49, KEY_7 = 55;
    public static final int KEY_C = 67;
    public static final int KEY_ESCAPE = 256, KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_RSHIFT = 344;
    public static final int MOUSE_BUTTON_LEFT = 0;

    /** Host: the console's raw key state (what GLFW would report). */
    private static final Set<Integer> DOWN = new HashSet<>();

    public static boolean isKeyDown(long window, int key) {
        return DOWN.contains(key);
    }

    /** Host: sets the raw state of one key. */
    public static void setKeyState(int key, boolean down) {
        if (down) DOWN.add(key); else DOWN.remove(key);
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
