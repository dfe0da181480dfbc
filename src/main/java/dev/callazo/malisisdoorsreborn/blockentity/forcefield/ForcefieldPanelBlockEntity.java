/*
 * Holds the link setup of a forcefield panel: whether it is linked, whether it is the master, the
 * master and secondary positions, the field's normal axis, an on/off flag and a list of field cell
 * positions that only configureAsMaster or loading fills. Each configure method and clearLink
 * overwrites the link fields together and then calls setChangedAndSync, which marks the entity for
 * saving and sends a block update to clients. saveAdditional and loadAdditional use the same keys,
 * with every position stored as a child holding X, Y and Z ints. The client update tag is the full
 * saved data and is read back through loadAdditional, so clients hold the same state as the save.
 */
package dev.callazo.malisisdoorsreborn.blockentity.forcefield;

import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ForcefieldPanelBlockEntity extends BlockEntity {

    private static final String TAG_LINKED = "Linked";
    private static final String TAG_MASTER = "Master";
    private static final String TAG_MASTER_POS = "MasterPos";

    private static final String TAG_SECONDARY_POS = "SecondaryPos";
    private static final String TAG_NORMAL_AXIS = "NormalAxis";

    private static final String TAG_FIELD_ON = "FieldOn";

    private static final String TAG_CELLS = "Cells";

    private boolean linked;
    private boolean master;
    /**
     * Equals worldPosition for a master or single panel, holds the partner's position for a
     * secondary panel, and is null when unlinked.
     */
    private BlockPos masterPos;

    /**
     * Set only by configureAsMaster; null for secondary, single and unlinked panels.
     */
    private BlockPos secondaryPos;

    /**
     * Z is also the fallback when loading finds a missing or unknown axis name, so a fresh and a
     * reloaded default agree.
     */
    private Direction.Axis normalAxis = Direction.Axis.Z;

    /**
     * Every configure call and clearLink reset this to true, so relinking always turns the field
     * back on.
     */
    private boolean fieldOn = true;

    private final List<BlockPos> cells = new ArrayList<>();

    public ForcefieldPanelBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.FORCEFIELD_PANEL.get(), pos, state);
    }

    public boolean linked() {
        return linked;
    }

    public boolean master() {
        return master;
    }

    public boolean fieldOn() {
        return fieldOn;
    }

    public Direction.Axis normalAxis() {
        return normalAxis;
    }

    @Nullable
    public BlockPos masterPos() {
        return masterPos;
    }

    @Nullable
    public BlockPos secondaryPos() {
        return secondaryPos;
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the stored cells without going
     * through configureAsMaster.
     */
    public List<BlockPos> cells() {
        return List.copyOf(cells);
    }

    public void configureAsMaster(@NotNull BlockPos secondary, @NotNull Direction.Axis axis, @NotNull List<BlockPos> generatedCells) {
        this.linked = true;
        this.master = true;
        this.masterPos = worldPosition;
        this.secondaryPos = secondary;
        this.normalAxis = axis;
        this.fieldOn = true;
        this.cells.clear();
        this.cells.addAll(generatedCells);
        setChangedAndSync();
    }

    public void configureAsSecondary(@NotNull BlockPos masterPanel, @NotNull Direction.Axis axis) {
        this.linked = true;
        this.master = false;
        this.masterPos = masterPanel;
        this.secondaryPos = null;
        this.normalAxis = axis;
        this.fieldOn = true;
        this.cells.clear();
        setChangedAndSync();
    }

    /**
     * A single panel is a master with no secondary position and no cells.
     */
    public void configureAsSingle(@NotNull Direction.Axis axis) {
        this.linked = true;
        this.master = true;
        this.masterPos = worldPosition;
        this.secondaryPos = null;
        this.normalAxis = axis;
        this.fieldOn = true;
        this.cells.clear();
        setChangedAndSync();
    }

    /**
     * The normal axis is left as it was; only link data and cells are reset.
     */
    public void clearLink() {
        this.linked = false;
        this.master = false;
        this.masterPos = null;
        this.secondaryPos = null;
        this.fieldOn = true;
        this.cells.clear();
        setChangedAndSync();
    }

    public void setFieldOn(boolean fieldOn) {
        // Skipping an unchanged value avoids a needless save mark and block update.
        if (this.fieldOn == fieldOn) {
            return;
        }

        this.fieldOn = fieldOn;
        setChangedAndSync();
    }

    public void setChangedAndSync() {
        setChanged();
        // The level is null before the entity is placed in a world, so only the save mark happens
        // then.
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);

        output.putBoolean(TAG_LINKED, linked);
        output.putBoolean(TAG_MASTER, master);
        output.putBoolean(TAG_FIELD_ON, fieldOn);
        output.putString(TAG_NORMAL_AXIS, normalAxis.getName());

        putPos(output, TAG_MASTER_POS, masterPos);
        putPos(output, TAG_SECONDARY_POS, secondaryPos);

        // The list child is opened before it is known whether there are cells, so an empty list is
        // discarded afterwards and the saved data has no Cells entry; childrenListOrEmpty then
        // reads back an empty list.
        ValueOutput.ValueOutputList cellOutputs = output.childrenList(TAG_CELLS);
        boolean hasCells = false;

        for (BlockPos cell : cells) {
            putPos(cellOutputs.addChild(), "Pos", cell);
            hasCells = true;
        }

        if (!hasCells) {
            output.discard(TAG_CELLS);
        }
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);

        linked = input.getBooleanOr(TAG_LINKED, false);
        master = input.getBooleanOr(TAG_MASTER, false);
        fieldOn = input.getBooleanOr(TAG_FIELD_ON, true);
        normalAxis = axisFromName(input.getStringOr(TAG_NORMAL_AXIS, Direction.Axis.Z.getName()));

        // A missing position child reads back as null, so an unlinked panel round-trips its null
        // positions.
        masterPos = readPos(input, TAG_MASTER_POS);
        secondaryPos = readPos(input, TAG_SECONDARY_POS);

        cells.clear();
        for (ValueInput cellInput : input.childrenListOrEmpty(TAG_CELLS)) {
            BlockPos cell = readPos(cellInput, "Pos");
            // Cell entries without a Pos child are skipped rather than added as null.
            if (cell != null) {
                cells.add(cell);
            }
        }
    }

    @NotNull
    @Override
    public CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(@NotNull ValueInput input) {
        // Reusing loadAdditional replaces every field on the client, including clearing and
        // refilling the cells.
        loadAdditional(input);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private static Direction.Axis axisFromName(String name) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis.getName().equals(name)) {
                return axis;
            }
        }

        return Direction.Axis.Z;
    }

    /**
     * A null position writes no key at all, which readPos turns back into null.
     */
    private static void putPos(@NotNull ValueOutput output, @NotNull String key, @Nullable BlockPos pos) {
        if (pos == null) {
            return;
        }

        ValueOutput posOutput = output.child(key);
        posOutput.putInt("X", pos.getX());
        posOutput.putInt("Y", pos.getY());
        posOutput.putInt("Z", pos.getZ());
    }

    @Nullable
    private static BlockPos readPos(@NotNull ValueInput input, @NotNull String key) {
        // A present child with a missing coordinate gets 0 for that coordinate.
        return input.child(key)
                .map(posInput -> new BlockPos(
                        posInput.getIntOr("X", 0),
                        posInput.getIntOr("Y", 0),
                        posInput.getIntOr("Z", 0)
                ))
                .orElse(null);
    }
}
