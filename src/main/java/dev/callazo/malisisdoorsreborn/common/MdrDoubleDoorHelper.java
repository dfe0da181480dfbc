/*
 * Finds the lower half of a second door that forms a double door with a given lower door half.
 * findMatchingLowerDoor rejects anything that is not a lower door half and works out, from facing
 * and hinge, which neighbour the partner should occupy. It then tests that neighbour through
 * findMatchingCandidate, and in relaxed mode it retries the opposite neighbour. A candidate must
 * be the same block, a lower half with the same facing and open flag, pass the caller's
 * compatibility check, and have an upper half of the same block above it.
 */
package dev.callazo.malisisdoorsreborn.common;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for pairing two rotating doors into a single double door.
 */
public final class MdrDoubleDoorHelper {
    private MdrDoubleDoorHelper() {}

    /**
     * STRICT_HINGE requires opposite hinges and looks only on the hinge-derived side;
     * RELAXED_HORIZONTAL ignores the hinge and also tries the other side.
     */
    public enum PairingMode {
        STRICT_HINGE,
        RELAXED_HORIZONTAL
    }

    /**
     * Optional compatibility gate for block families.
     */
    @FunctionalInterface
    public interface CompatibilityCheck {
        /**
         * Called only after the block, half, facing, hinge and open checks have passed; returning
         * false rejects that candidate.
         */
        boolean isCompatible(BlockState source, BlockState candidate);
    }

    @Nullable
    public static BlockPos findMatchingLowerDoor(Level level, BlockPos lowerPos, BlockState source,
                                                 CompatibilityCheck compatibilityCheck) {
        // Callers that give no mode get STRICT_HINGE.
        return findMatchingLowerDoor(level, lowerPos, source, compatibilityCheck, PairingMode.STRICT_HINGE);
    }

    @Nullable
    public static BlockPos findMatchingLowerDoor(Level level, BlockPos lowerPos, BlockState source,
                                                 CompatibilityCheck compatibilityCheck, PairingMode pairingMode) {
        // This guard also makes the facing and hinge reads in getDoubleDoorSide possible, since
        // isLowerDoor confirmed that both properties exist.
        if (!isLowerDoor(source)) {
            return null;
        }

        Direction preferredSide = getDoubleDoorSide(source);

        BlockPos preferredMatch = findMatchingCandidate(level, lowerPos, source, compatibilityCheck, preferredSide, pairingMode);
        // The hinge-derived side is tried first, so when both neighbours qualify the preferred one
        // wins; strict mode never looks at the other side.
        if (preferredMatch == null && pairingMode != PairingMode.STRICT_HINGE) {
            return findMatchingCandidate(level, lowerPos, source, compatibilityCheck, preferredSide.getOpposite(), pairingMode);
        }

        return preferredMatch;
    }

    @Nullable
    private static BlockPos findMatchingCandidate(Level level, BlockPos lowerPos, BlockState source,
                                                  CompatibilityCheck compatibilityCheck, Direction side,
                                                  PairingMode pairingMode) {
        // Only the single block directly beside the source on that side is examined.
        BlockPos candidatePos = lowerPos.relative(side);
        BlockState candidate = level.getBlockState(candidatePos);
        if (!isBasicMatch(source, candidate, pairingMode)) {
            return null;
        }

        if (!compatibilityCheck.isCompatible(source, candidate)) {
            return null;
        }

        // The upper half must also be present, so a door missing its top never pairs; the block
        // check comes first so the HALF read cannot fail on an unrelated block.
        BlockState candidateUpper = level.getBlockState(candidatePos.above());
        if (candidateUpper.getBlock() != source.getBlock()) {
            return null;
        }
        if (!candidateUpper.hasProperty(DoorBlock.HALF)) {
            return null;
        }
        if (candidateUpper.getValue(DoorBlock.HALF) != DoubleBlockHalf.UPPER) {
            return null;
        }

        return candidatePos;
    }

    private static boolean isLowerDoor(BlockState state) {
        // All five properties must exist, because isBasicMatch and getDoubleDoorSide read facing,
        // hinge and open without further checks.
        return state.hasProperty(DoorBlock.HALF)
                && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                && state.hasProperty(BlockStateProperties.DOOR_HINGE)
                && state.hasProperty(BlockStateProperties.OPEN);
    }

    private static boolean isBasicMatch(BlockState source, BlockState candidate, PairingMode pairingMode) {
        if (candidate.getBlock() != source.getBlock()) {
            return false;
        }
        if (!isLowerDoor(candidate)) {
            return false;
        }
        if (candidate.getValue(BlockStateProperties.HORIZONTAL_FACING)
                != source.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
            return false;
        }
        // In strict mode two doors with the same hinge are rejected, so only a left-hinged and a
        // right-hinged door pair.
        if (pairingMode == PairingMode.STRICT_HINGE
                && candidate.getValue(BlockStateProperties.DOOR_HINGE)
                == source.getValue(BlockStateProperties.DOOR_HINGE)) {
            return false;
        }
        // A closed door and an open door never pair.
        return candidate.getValue(BlockStateProperties.OPEN)
                == source.getValue(BlockStateProperties.OPEN);
    }

    private static Direction getDoubleDoorSide(BlockState source) {
        Direction facing = source.getValue(BlockStateProperties.HORIZONTAL_FACING);
        DoorHingeSide hinge = source.getValue(BlockStateProperties.DOOR_HINGE);
        // Example: facing NORTH with a LEFT hinge gives EAST (clockwise), while a RIGHT hinge
        // gives WEST.
        return hinge == DoorHingeSide.LEFT
                ? facing.getClockWise()
                : facing.getCounterClockWise();
    }
}
