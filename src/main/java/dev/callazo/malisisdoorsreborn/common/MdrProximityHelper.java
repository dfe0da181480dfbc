/*
 * Reports whether any non-spectator player stands inside a box around a block that is stretched
 * along the block's facing axis. isPlayerNear builds the box with makeSensorBox and then asks the
 * level for players inside it.
 */
package dev.callazo.malisisdoorsreborn.common;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Shared proximity helper.
 */
public final class MdrProximityHelper {
    private MdrProximityHelper() {
    }

    public static boolean isPlayerNear(final ServerLevel level, final BlockPos pos, final Direction facing, final double height) {
        final AABB box = makeSensorBox(pos, facing, height);
        // Spectators are filtered out by the predicate, so only they are ignored.
        return !level.getEntitiesOfClass(Player.class, box, player -> !player.isSpectator()).isEmpty();
    }

    /**
     * Example: pos (10,64,20), facing NORTH, height 2 gives x 9.5 to 11.5, y 64 to 66, z 18 to 23.
     */
    private static AABB makeSensorBox(final BlockPos pos, final Direction facing, final double height) {
        final double x0 = pos.getX();
        final double y0 = pos.getY();
        final double z0 = pos.getZ();
        final double x1 = x0 + 1.0;
        final double y1 = y0 + height;
        final double z1 = z0 + 1.0;

        double minX = x0;
        double maxX = x1;
        double minZ = z0;
        double maxZ = z1;

        // NORTH and SOUTH reach two blocks along Z in both directions and half a block along X;
        // every other direction, including UP and DOWN, reaches two blocks along X instead.
        if (facing == Direction.NORTH || facing == Direction.SOUTH) {
            minZ = z0 - 2.0;
            maxZ = z1 + 2.0;
            minX -= 0.5;
            maxX += 0.5;
        } else {
            minX = x0 - 2.0;
            maxX = x1 + 2.0;
            minZ -= 0.5;
            maxZ += 0.5;
        }

        return new AABB(minX, y0, minZ, maxX, y1, maxZ);
    }
}
