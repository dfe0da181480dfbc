// Stand-in for Create's MovementContext, written for this mod: one moving block's view of its contraption, handed to its movement behaviour.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;
import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

public class MovementContext {
    public Level world;
    public BlockState state;
    public Contraption contraption;
    public BlockPos localPos;
    /** The behaviour's own data, kept with the contraption. */
    public CompoundTag data = new CompoundTag();
    /** The behaviour's data that is never saved. */
    public Object temporaryData;
    public boolean disabled;
    /** The block's centre in the world, and its movement in the last tick. */
    public Vec3 position;
    public Vec3 motion = Vec3.ZERO;
    /** Turns a local direction into the world's, as the contraption is rotated (these only translate). */
    public UnaryOperator<Vec3> rotation = vector -> vector;
    /** True until the block has reached a new block position. */
    public boolean firstMovement = true;

    public MovementContext(Level world, StructureTemplate.StructureBlockInfo info, Contraption contraption) {
        this.world = world;
        this.state = info.state();
        this.localPos = info.pos();
        this.contraption = contraption;
    }
}
