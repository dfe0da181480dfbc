// Stand-in for Minecraft's BaseEntityBlock, written for this mod: a block with a block entity.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The codec of the block's type. */
    protected abstract MapCodec<? extends BaseEntityBlock> codec();
}
