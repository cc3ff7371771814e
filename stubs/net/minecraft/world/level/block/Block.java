// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    public static final int UPDATE_ALL = 3;
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    private final BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        synchronized (STATE_IDS) {
            defaultState = new BlockState(this, STATE_IDS.size());
            STATE_IDS.add(defaultState);
        }
    }

    public final BlockState defaultBlockState() { return defaultState; }
    public BlockBehaviour.Properties properties() { return properties; }

    /**
     * A state not in the list gives -1 here, where the game gives 0.
     */
    public static int getId(BlockState state) { return state == null ? 0 : STATE_IDS.indexOf(state); }
    public static BlockState stateById(int id) {
        return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
    }

    @Override public String toString() {
        Object key = BuiltInRegistries.BLOCK.getKey(this);
        return key == null ? getClass().getSimpleName() : key.toString();
    }
}
