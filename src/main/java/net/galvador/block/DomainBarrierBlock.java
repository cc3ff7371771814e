/*
 * Defines a block with gravel sounds and light level 15, and with negative hardness, which
 * Minecraft treats as unbreakable by mining.
 */
package net.galvador.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class DomainBarrierBlock extends Block {
    public DomainBarrierBlock() {
        super(BlockBehaviour.Properties.of()
                .sound(SoundType.GRAVEL)
                .strength(-1.0F, 3_600_000.0F)
                .lightLevel(state -> 15));
    }
}
