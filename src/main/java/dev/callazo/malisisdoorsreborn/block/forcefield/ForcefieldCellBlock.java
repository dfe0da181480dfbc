package dev.callazo.malisisdoorsreborn.block.forcefield;

import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldCellBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One cell of a forcefield between two linked panels. ForcefieldLinkerSupport places and removes
 * the cells; each cell's block entity names the master panel, whose state decides everything. The
 * cell draws no model: its renderer draws the field while it is on. While the field is off the
 * cell has no outline and no collision, so it can be walked through.
 */
public class ForcefieldCellBlock extends BaseEntityBlock {
    public static final MapCodec<ForcefieldCellBlock> CODEC = simpleCodec(ForcefieldCellBlock::new);

    /**
     * The axis the field plane faces, the same for every cell of one field.
     */
    public static final EnumProperty<Direction.Axis> NORMAL_AXIS = EnumProperty.create("normal_axis", Direction.Axis.class);

    public ForcefieldCellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(NORMAL_AXIS, Direction.Axis.Z));
    }

    @Override
    protected @NotNull MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(@NotNull StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORMAL_AXIS);
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return fieldShape(state, level, pos);
    }

    @Override
    public @NotNull VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return fieldShape(state, level, pos);
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull BlockHitResult hit) {
        // The client only reports success; the server toggles the whole field through the master.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        ForcefieldLinkerSupport.toggleFrom(level, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    public void neighborChanged(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Block neighbourBlock, @Nullable Orientation orientation, boolean isMoving) {
        // A signal at any cell switches the whole field off, as at the panels.
        if (!level.isClientSide()) {
            ForcefieldLinkerSupport.refreshPoweredState(level, pos);
        }
    }

    @Override
    public @NotNull BlockState playerWillDestroy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Player player) {
        if (!level.isClientSide()) {
            // Breaking one cell tears the whole field down and unlinks both panels.
            ForcefieldLinkerSupport.deactivateFrom(level, pos, true);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void affectNeighborsAfterRemoval(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos, boolean movedByPiston) {
        // Covers removals that playerWillDestroy never sees. While the field is being torn down,
        // the removal of each cell comes back here and deactivateFrom returns at once.
        ForcefieldLinkerSupport.deactivateFrom(level, pos, true);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new ForcefieldCellBlockEntity(pos, state);
    }

    /**
     * The field plane while the field is on, nothing while it is off. Outside a level (no master to
     * ask) the plane is kept.
     */
    private static VoxelShape fieldShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos) {
        if (level instanceof Level actualLevel
                && level.getBlockEntity(pos) instanceof ForcefieldCellBlockEntity cell
                && !cell.fieldOn(actualLevel)) {
            return Shapes.empty();
        }
        return ForcefieldPanelBlock.shapeFor(state.getValue(NORMAL_AXIS));
    }
}
