// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("minecraft:position_color", DefaultVertexFormat.POSITION_COLOR);
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("minecraft:position_tex_color", DefaultVertexFormat.POSITION_TEX_COLOR);
    private final Camera mainCamera = new Camera();
    /** Host: the field of view of the last frame, after ViewportEvent.ComputeFov. */
    public double lastFov;

    public Camera getMainCamera() {
        return mainCamera;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return POSITION_TEX_COLOR;
    }
}
