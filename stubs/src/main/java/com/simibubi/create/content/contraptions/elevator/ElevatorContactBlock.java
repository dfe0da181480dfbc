// Stand-in for Create's ElevatorContactBlock, written for this mod: a floor of an elevator column; its block entity holds the door control for that floor.
package com.simibubi.create.content.contraptions.elevator;

import com.simibubi.create.Create;
import com.simibubi.create.content.decoration.slidingDoor.DoorControlBehaviour;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ElevatorContactBlock extends Block implements EntityBlock {
    public ElevatorContactBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        SmartBlockEntity blockEntity = new SmartBlockEntity(Create.ELEVATOR_CONTACT_ENTITY.get(), pos, state);
        blockEntity.addBehaviour(new DoorControlBehaviour(blockEntity));
        return blockEntity;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        ElevatorColumn.getOrCreate(level, new ElevatorColumn.ColumnCoords(pos.getX(), pos.getZ())).addContact(pos.getY());
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        ElevatorColumn.getOrCreate(level, new ElevatorColumn.ColumnCoords(pos.getX(), pos.getZ())).removeContact(pos.getY());
    }

    /** Calls the elevator of the contact's column to the contact's floor (its button or a redstone pulse). */
    public static void callToContact(Level level, BlockPos pos) {
        ElevatorColumn.getOrCreate(level, new ElevatorColumn.ColumnCoords(pos.getX(), pos.getZ())).target(pos.getY());
    }
}
