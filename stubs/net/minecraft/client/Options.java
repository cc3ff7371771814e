// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean hideGui;
    public int fov = 70;
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, InputConstants.KEY_LSHIFT, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, InputConstants.KEY_LCONTROL, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, "key.categories.movement");
    /** key.hotbar.1-9 on the digit keys. */
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    /** The vanilla mappings plus those added through RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyShift, keySprint, keyJump));

    public Options() {
        for (int i = 0; i < keyHotbarSlots.length; i++) {
            keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.Type.KEYSYM, InputConstants.KEY_1 + i, "key.categories.inventory");
            keyMappings.add(keyHotbarSlots[i]);
        }
    }
}
