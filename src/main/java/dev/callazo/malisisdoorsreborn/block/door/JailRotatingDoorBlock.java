/*
 * Rotating door block that adds nothing of its own and passes its descriptor and properties
 * unchanged to CentredRotatingDoorBlock.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class JailRotatingDoorBlock extends CentredRotatingDoorBlock
{
    public JailRotatingDoorBlock(RotatingDoorDescriptor descriptor, BlockBehaviour.Properties properties)
    {
        super(descriptor, properties);
    }
}
