/*
 * Static helpers that link forcefield panels into a field: pick the plane between two panels, fill
 * that rectangle with cell blocks pointing back to the master panel, record the link on both panel
 * block entities, and switch the field on or off. The master panel's block entity is the hub:
 * secondary panels and cells store its position, resolveMaster follows it, and setFieldOn and
 * deactivateFrom read its secondary position and cell list. The field is on only while no linked
 * position has a redstone signal. A thread-local DEACTIVATING flag makes deactivateFrom and
 * refreshPoweredState return at once while a teardown is running on the same thread.
 */
package dev.callazo.malisisdoorsreborn.block.forcefield;

import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldCellBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldPanelBlockEntity;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ForcefieldLinkerSupport {
    /**
     * Largest allowed per-axis coordinate difference between two panels, so a field covers at most
     * 16 blocks along each axis, endpoints included.
     */
    public static final int MAX_SPAN = 15;
    /**
     * Set only inside deactivateFrom and reset in its finally block, so nested calls during the
     * teardown's own block changes are ignored.
     */
    private static final ThreadLocal<Boolean> DEACTIVATING = ThreadLocal.withInitial(() -> false);

    private ForcefieldLinkerSupport() {}

    /**
     * Returns the axis normal to the field plane, meaning one along which both positions share a
     * coordinate. No shared coordinate gives null. One gives that axis. X and Y shared gives X,
     * and Y and Z shared gives Z; this also covers identical positions, which take X. Only a
     * vertical column, where X and Z are shared, consults the clicked face, then the player's
     * facing, and falls back to Z. Example: (0,64,0) and (5,64,0) share Y and Z, so Z.
     */
    @Nullable
    public static Direction.Axis planeAxis(@NotNull BlockPos first,
                                           @NotNull BlockPos second,
                                           @Nullable Direction clickedFace,
                                           @Nullable Direction playerFacing) {
        List<Direction.Axis> sharedAxes = new ArrayList<>();
        if (first.getX() == second.getX()) {
            sharedAxes.add(Direction.Axis.X);
        }
        if (first.getY() == second.getY()) {
            sharedAxes.add(Direction.Axis.Y);
        }
        if (first.getZ() == second.getZ()) {
            sharedAxes.add(Direction.Axis.Z);
        }
        if (sharedAxes.isEmpty()) {
            return null;
        }
        if (sharedAxes.size() == 1) {
            return sharedAxes.getFirst();
        }

        if (sharedAxes.contains(Direction.Axis.X) && sharedAxes.contains(Direction.Axis.Y)) {
            return Direction.Axis.X;
        }
        if (sharedAxes.contains(Direction.Axis.Y) && sharedAxes.contains(Direction.Axis.Z)) {
            return Direction.Axis.Z;
        }

        Direction.Axis clickedAxis = clickedFace == null ? null : clickedFace.getAxis();
        if (clickedAxis != null && sharedAxes.contains(clickedAxis)) {
            return clickedAxis;
        }

        Direction.Axis facingAxis = playerFacing == null ? null : playerFacing.getAxis();
        if (facingAxis != null && sharedAxes.contains(facingAxis)) {
            return facingAxis;
        }

        return Direction.Axis.Z;
    }

    /**
     * Example: (0,0,0) and (15,0,0) pass; (0,0,0) and (16,0,0) do not.
     */
    public static boolean withinMaxSpan(@NotNull BlockPos first, @NotNull BlockPos second) {
        return Math.abs(first.getX() - second.getX()) <= MAX_SPAN
                && Math.abs(first.getY() - second.getY()) <= MAX_SPAN
                && Math.abs(first.getZ() - second.getZ()) <= MAX_SPAN;
    }

    /**
     * Links a lone unlinked panel as its own field with a Y normal; returns false without changes
     * if there is no panel entity or it is already linked. refreshPoweredState then decides from
     * redstone whether the field starts on.
     */
    public static boolean createSingleField(@NotNull ServerLevel level, @NotNull BlockPos masterPos) {
        if (!(level.getBlockEntity(masterPos) instanceof ForcefieldPanelBlockEntity master) || master.linked()) {
            return false;
        }
        master.configureAsSingle(Direction.Axis.Y);
        level.setBlock(masterPos, level.getBlockState(masterPos).setValue(ForcefieldPanelBlock.LINKED, true), Block.UPDATE_ALL);
        refreshPoweredState(level, masterPos);
        if (master.fieldOn()) {
            playForcefieldSound(level, masterPos, true);
        }
        return true;
    }

    public static boolean createField(@NotNull ServerLevel level,
                                      @NotNull BlockPos masterPos,
                                      @NotNull BlockPos secondaryPos,
                                      @Nullable Direction clickedFace,
                                      @Nullable Direction playerFacing) {
        // Plane and span are checked before any world change, so a rejected pair leaves the world
        // untouched.
        Direction.Axis axis = planeAxis(masterPos, secondaryPos, clickedFace, playerFacing);
        if (axis == null || !withinMaxSpan(masterPos, secondaryPos)) {
            return false;
        }
        if (!(level.getBlockEntity(masterPos) instanceof ForcefieldPanelBlockEntity master)
                || !(level.getBlockEntity(secondaryPos) instanceof ForcefieldPanelBlockEntity secondary)) {
            return false;
        }
        if (master.linked() || secondary.linked()) {
            return false;
        }

        List<BlockPos> generatedCells = new ArrayList<>();
        // The endpoint panels are skipped. Positions holding blocks that cannot be replaced are
        // left as they are and never recorded, so they are not later cleared or updated as cells.
        for (BlockPos cellPos : fieldPositions(masterPos, secondaryPos, axis)) {
            if (cellPos.equals(masterPos) || cellPos.equals(secondaryPos)) {
                continue;
            }

            BlockState existing = level.getBlockState(cellPos);
            if (!existing.canBeReplaced()) {
                continue;
            }
            // Replaceable non-air blocks are destroyed with drops before the cell is placed.
            clearReplaceableBlock(level, cellPos, existing);

            BlockState cellState = MdrBlocks.FORCEFIELD_CELL.get()
                    .defaultBlockState()
                    .setValue(ForcefieldCellBlock.NORMAL_AXIS, axis);
            level.setBlock(cellPos, cellState, Block.UPDATE_ALL);
            // Each cell stores the master position, which resolveMaster uses to reach the field
            // from any cell.
            if (level.getBlockEntity(cellPos) instanceof ForcefieldCellBlockEntity cell) {
                cell.setMasterPos(masterPos);
            }
            generatedCells.add(cellPos.immutable());
        }

        // Only the cells actually placed are recorded on the master; deactivation and power checks
        // walk this list.
        master.configureAsMaster(secondaryPos, axis, generatedCells);
        secondary.configureAsSecondary(masterPos, axis);
        level.setBlock(masterPos,
                level.getBlockState(masterPos).setValue(ForcefieldPanelBlock.LINKED, true),
                Block.UPDATE_ALL);
        level.setBlock(secondaryPos,
                level.getBlockState(secondaryPos).setValue(ForcefieldPanelBlock.LINKED, true),
                Block.UPDATE_ALL);
        refreshPoweredState(level, masterPos);
        if (master.fieldOn()) {
            playForcefieldSound(level, masterPos, true);
        }
        return true;
    }

    /**
     * Air needs no destroying; anything else replaceable is broken with its drops.
     */
    private static void clearReplaceableBlock(@NotNull ServerLevel level,
                                              @NotNull BlockPos pos,
                                              @NotNull BlockState state) {
        if (state.isAir()) {
            return;
        }
        level.destroyBlock(pos, true);
    }

    /**
     * Walks the bounding box of the two positions (x outer, z inner) and keeps those whose
     * coordinate on the normal axis equals first's. Example: (0,64,0) to (2,66,0) with axis Z
     * gives the 3x3 square at z=0, both endpoints included. If the endpoints differ on that axis,
     * only first's layer is produced.
     */
    public static List<BlockPos> fieldPositions(@NotNull BlockPos first,
                                                @NotNull BlockPos second,
                                                @NotNull Direction.Axis axis) {
        List<BlockPos> positions = new ArrayList<>();
        int minX = Math.min(first.getX(), second.getX());
        int maxX = Math.max(first.getX(), second.getX());
        int minY = Math.min(first.getY(), second.getY());
        int maxY = Math.max(first.getY(), second.getY());
        int minZ = Math.min(first.getZ(), second.getZ());
        int maxZ = Math.max(first.getZ(), second.getZ());

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if ((axis != Direction.Axis.X || x == first.getX())
                            && (axis != Direction.Axis.Y || y == first.getY())
                            && (axis != Direction.Axis.Z || z == first.getZ())) {
                        positions.add(pos);
                    }
                }
            }
        }
        return positions;
    }

    /**
     * Works from any panel or cell; does nothing unless the resolved entity reports itself as
     * master.
     */
    public static void toggleFrom(@NotNull Level level, @NotNull BlockPos pos) {
        ForcefieldPanelBlockEntity master = resolveMaster(level, pos);
        if (master == null || !master.master()) {
            return;
        }
        setFieldOn(level, master.getBlockPos(), !master.fieldOn());
    }

    /**
     * Field on means no signal anywhere in the field, so powering a panel or cell switches the
     * field off.
     */
    public static void refreshPoweredState(@NotNull Level level, @NotNull BlockPos pos) {
        if (Boolean.TRUE.equals(DEACTIVATING.get())) {
            return;
        }
        ForcefieldPanelBlockEntity master = resolveMaster(level, pos);
        if (master == null || !master.master()) {
            return;
        }
        setFieldOn(level, master.getBlockPos(), !anyLinkedPositionPowered(level, master));
    }

    public static void setFieldOn(@NotNull Level level, @NotNull BlockPos masterPos, boolean fieldOn) {
        if (!(level.getBlockEntity(masterPos) instanceof ForcefieldPanelBlockEntity master)) {
            return;
        }

        // changed is read before the update so the sound plays only on a real transition; the
        // secondary panel mirrors the master's value.
        boolean changed = master.fieldOn() != fieldOn;
        master.setFieldOn(fieldOn);
        BlockPos secondaryPos = master.secondaryPos();
        if (secondaryPos != null && level.getBlockEntity(secondaryPos) instanceof ForcefieldPanelBlockEntity secondary) {
            secondary.setFieldOn(fieldOn);
        }
        if (changed) {
            playForcefieldSound(level, masterPos, fieldOn);
        }
        // Cell block states do not change here, so sendBlockUpdated with identical old and new
        // states tells clients to refresh each position that still holds a cell.
        for (BlockPos cellPos : master.cells()) {
            BlockState cellState = level.getBlockState(cellPos);
            if (cellState.getBlock() != MdrBlocks.FORCEFIELD_CELL.get()) {
                continue;
            }
            level.sendBlockUpdated(cellPos, cellState, cellState, Block.UPDATE_ALL);
        }
    }

    /**
     * Removes all cells and unlinks the panels. When keepBrokenPanelRemoved is true, the panel at
     * pos is not restored. Example: pos is the secondary with the flag true, so only the master
     * gets LINKED false and its link cleared.
     */
    public static void deactivateFrom(@NotNull Level level, @NotNull BlockPos pos, boolean keepBrokenPanelRemoved) {
        if (Boolean.TRUE.equals(DEACTIVATING.get())) {
            return;
        }
        ForcefieldPanelBlockEntity master = resolveMaster(level, pos);
        if (master == null || !master.master()) {
            return;
        }

        DEACTIVATING.set(true);
        try {
            BlockPos masterPos = master.getBlockPos();
            BlockPos secondaryPos = master.secondaryPos();
            List<BlockPos> cells = master.cells();

            playForcefieldSound(level, masterPos, false);

            for (BlockPos cellPos : cells) {
                // Only positions still holding a cell block are cleared, so any other block now
                // there is left alone.
                if (level.getBlockState(cellPos).getBlock() != MdrBlocks.FORCEFIELD_CELL.get()) {
                    continue;
                }
                level.setBlock(cellPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }

            if (!keepBrokenPanelRemoved || !masterPos.equals(pos)) {
                restorePanel(level, masterPos);
            }
            if (secondaryPos != null && (!keepBrokenPanelRemoved || !secondaryPos.equals(pos))) {
                restorePanel(level, secondaryPos);
            }
        } finally {
            DEACTIVATING.set(false);
        }
    }

    private static void playForcefieldSound(@NotNull Level level,
                                            @NotNull BlockPos pos,
                                            boolean fieldOn) {
        // A field switching on plays the door-close sound and switching off plays door-open.
        level.playSound(null,
                pos,
                fieldOn ? MdrSounds.FORCEFIELD_DOOR_CLOSE.get() : MdrSounds.FORCEFIELD_DOOR_OPEN.get(),
                SoundSource.BLOCKS,
                1.0F,
                1.0F);
    }

    /**
     * Skips positions no longer holding a panel block; otherwise unlinks both the block state and
     * the block entity.
     */
    private static void restorePanel(@NotNull Level level, @NotNull BlockPos panelPos) {
        BlockState state = level.getBlockState(panelPos);
        if (state.getBlock() != MdrBlocks.FORCEFIELD_PANEL.get()) {
            return;
        }

        level.setBlock(panelPos, state.setValue(ForcefieldPanelBlock.LINKED, false), Block.UPDATE_ALL);
        if (level.getBlockEntity(panelPos) instanceof ForcefieldPanelBlockEntity panel) {
            panel.clearLink();
        }
    }

    /**
     * Checks the master, then the secondary, then each recorded cell, stopping at the first one
     * with a neighbour signal.
     */
    private static boolean anyLinkedPositionPowered(@NotNull Level level, @NotNull ForcefieldPanelBlockEntity master) {
        if (level.hasNeighborSignal(master.getBlockPos())) {
            return true;
        }
        BlockPos secondaryPos = master.secondaryPos();
        if (secondaryPos != null && level.hasNeighborSignal(secondaryPos)) {
            return true;
        }
        for (BlockPos cellPos : master.cells()) {
            if (level.hasNeighborSignal(cellPos)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static ForcefieldPanelBlockEntity resolveMaster(@NotNull Level level, @NotNull BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof ForcefieldPanelBlockEntity panel) {
            if (panel.master()) {
                return panel;
            }
            BlockPos masterPos = panel.masterPos();
            if (masterPos != null && level.getBlockEntity(masterPos) instanceof ForcefieldPanelBlockEntity master) {
                return master;
            }
        }
        if (level.getBlockEntity(pos) instanceof ForcefieldCellBlockEntity cell) {
            BlockPos masterPos = cell.masterPos();
            if (masterPos != null && level.getBlockEntity(masterPos) instanceof ForcefieldPanelBlockEntity master) {
                return master;
            }
        }
        return null;
    }

}
