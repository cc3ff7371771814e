/*
 * Declares the block register for namespace limitless with one entry, domain_barrier, which
 * DomainBarrierBlock's constructor creates only when the register fires. Fields initialise in text
 * order, so REGISTRY must stay above DOMAIN_BARRIER. LimitlessModItems builds the matching block
 * item from this holder.
 */
package net.galvador.init;

import net.galvador.block.DomainBarrierBlock;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class LimitlessModBlocks {

    /* =========================
       DEFERRED REGISTER
       ========================= */
    public static final DeferredRegister.Blocks REGISTRY =
            DeferredRegister.createBlocks("limitless");

    /* =========================
       BLOCKS
       ========================= */

    // Domain Barrier
    public static final DeferredBlock<Block> DOMAIN_BARRIER =
            REGISTRY.register(
                    "domain_barrier",
                    DomainBarrierBlock::new
            );
}
