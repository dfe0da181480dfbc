// Stand-in for Create's BlockEntityBehaviour, written for this mod: one part of a smart block entity, and the lookup of one by position and type.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import org.jetbrains.annotations.Nullable;

public abstract class BlockEntityBehaviour {
    public SmartBlockEntity blockEntity;

    protected BlockEntityBehaviour(SmartBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    public abstract BehaviourType<?> getType();

    /** The behaviour of that type of the smart block entity at pos, if there is one. */
    public static <T extends BlockEntityBehaviour> @Nullable T get(BlockGetter reader, BlockPos pos, BehaviourType<T> type) {
        return reader.getBlockEntity(pos) instanceof SmartBlockEntity blockEntity ? blockEntity.getBehaviour(type) : null;
    }
}
