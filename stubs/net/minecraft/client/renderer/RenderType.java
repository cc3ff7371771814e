// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class RenderType {
    public static final StateShard POSITION_COLOR_SHADER = new StateShard("position_color_shader");
    public static final StateShard TRANSLUCENT_TRANSPARENCY = new StateShard("translucent_transparency");
    public static final StateShard NO_DEPTH_TEST = new StateShard("no_depth_test");
    public static final StateShard NO_CULL = new StateShard("no_cull");
    public static final StateShard COLOR_WRITE = new StateShard("color_write");
    private static final RenderType SOLID = create("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 4194304, true, false, CompositeState.builder().createCompositeState(true));

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode) {
        this.name = name;
        this.format = format;
        this.mode = mode;
    }

    /**
     * Ignores buffer size, crumbling, sorting and state; the game makes a composite type whose
     * shards set up and clear GL state around each draw.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode) {
        };
    }

    public static RenderType solid() {
        return SOLID;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Holds only a name; the game's shards carry setup and clear actions.
     */
    public record StateShard(String name) {
    }

    public static final class CompositeState {
        /**
         * Discards the shards, which the game keeps to apply when drawing.
         */
        private CompositeState(List<StateShard> states) {
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private final List<StateShard> states = new ArrayList<>();

            private CompositeStateBuilder with(StateShard shard) {
                states.add(shard);
                return this;
            }

            public CompositeStateBuilder setShaderState(StateShard shard) {
                return with(shard);
            }

            public CompositeStateBuilder setTransparencyState(StateShard shard) {
                return with(shard);
            }

            public CompositeStateBuilder setDepthTestState(StateShard shard) {
                return with(shard);
            }

            public CompositeStateBuilder setCullState(StateShard shard) {
                return with(shard);
            }

            public CompositeStateBuilder setWriteMaskState(StateShard shard) {
                return with(shard);
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(states));
            }
        }
    }
}
