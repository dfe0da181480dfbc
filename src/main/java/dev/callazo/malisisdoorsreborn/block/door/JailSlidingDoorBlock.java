/*
 * Sliding door block that adds nothing of its own and passes its descriptor and properties
 * unchanged to CentredSlidingDoorBlock.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import dev.callazo.malisisdoorsreborn.door.SlidingDoorDescriptor;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class JailSlidingDoorBlock extends CentredSlidingDoorBlock
{
    public JailSlidingDoorBlock(SlidingDoorDescriptor descriptor, BlockBehaviour.Properties properties)
    {
        super(descriptor, properties);
    }
}
