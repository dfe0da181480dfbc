// Stand-in for Create's ElevatorContraption, written for this mod: a contraption that rides its column to the floor it is called to.
package com.simibubi.create.content.contraptions.elevator;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ElevatorContraption extends Contraption {
    /** Blocks per tick. */
    private static final double SPEED = 0.25;

    /** True once the elevator has reached the floor it was called to. */
    public boolean arrived;
    private final ElevatorColumn.ColumnCoords column;

    public ElevatorContraption(ElevatorColumn.ColumnCoords column) {
        this.column = column;
    }

    public ElevatorColumn.ColumnCoords getGlobalColumn() {
        return column;
    }

    /** The floor (the called contact's y) the elevator goes to, or null when it was not called. */
    public @Nullable Integer getCurrentTargetY(Level level) {
        ElevatorColumn elevatorColumn = ElevatorColumn.get(level, column);
        return elevatorColumn == null ? null : elevatorColumn.getTargetedYLevel();
    }

    /** Towards the called floor at SPEED; arrived once the step reaches it. */
    @Override
    protected Vec3 nextMotion(AbstractContraptionEntity entity, Vec3 motion) {
        Integer target = getCurrentTargetY(entity.level());
        if (target == null) {
            return Vec3.ZERO;
        }
        double distance = target - entity.getY();
        arrived = Math.abs(distance) <= SPEED;
        return new Vec3(0, Math.max(-SPEED, Math.min(SPEED, distance)), 0);
    }

    @Override
    protected Contraption newInstance() {
        return new ElevatorContraption(column);
    }
}
