package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmVehicleDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmVehicleDoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A vehicle door 4 blocks wide and 3 high, made of twelve blocks of this type, built like the fire
 * door: solid outer columns, a lintel in the top row, and a panel that rises to open a passage 2
 * wide. Only the root cell (column 2, bottom row) has a block entity. Every other cell finds the
 * root through rootPos and reads the redstone and access settings and the animation progress from
 * there. The door has a single skin.
 */
public class HbmVehicleDoorBlock extends HbmDoorBlock {

    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 3);
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 2);
    /**
     * A property needs at least two values, so the range is 0..1 although customDoorSkinCount is 1
     * and every write is wrapped by floorMod 1 to 0.
     */
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 1);

    private static final int ROOT_X_PART = 2;
    private static final int WIDTH = 4;
    private static final int HEIGHT = 3;

    public HbmVehicleDoorBlock(BlockBehaviour.Properties properties) {
        // Built like the fire door: a root replaced by a barrier has its parts re-checked later.
        super(properties, WIDTH, HEIGHT, ROOT_X_PART, true);
        // The default state is the root cell, so the placement state describes the root.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(X_PART, ROOT_X_PART)
                .setValue(Y_PART, ROOT_Y_PART)
                .setValue(PART, HbmDoorPart.ROOT)
                .setValue(SKIN, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, X_PART, Y_PART, PART, SKIN);
    }

    @Override
    protected BlockPos rootPosOf(BlockPos pos, BlockState state) {
        return rootPos(pos, state);
    }

    @Override
    protected BlockState withCell(BlockState state, int xPart, int yPart) {
        return state.setValue(X_PART, xPart).setValue(Y_PART, yPart);
    }

    @Override
    protected @Nullable HbmDoorBlockEntity doorEntity(@Nullable BlockEntity blockEntity) {
        return blockEntity instanceof HbmVehicleDoorBlockEntity door ? door : null;
    }

    @Override
    protected int skinIndexFromStack(@NotNull ItemStack stack) {
        return HbmVehicleDoorBlockItem.skinIndexFromStack(stack);
    }

    @Override
    protected Component skinName(int skinIndex) {
        return HbmVehicleDoorBlockItem.skinName(skinIndex);
    }

    @Override
    protected ItemStack doorStack(int skinIndex, @NotNull DoorRedstoneMode redstoneMode,
            @NotNull DoorAccessLevel accessLevel, @NotNull AccessCardReaderCardLevelMode cardLevelMode) {
        return HbmVehicleDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_VEHICLE_DOOR.get(), skinIndex, redstoneMode, accessLevel, cardLevelMode);
    }

    @Override
    public AABB customDoorBreakBounds(
            @NotNull BlockGetter level,
            @NotNull BlockPos rootPos,
            @NotNull BlockState rootState) {
        // A centred slab from 5/16 to 11/16.
        return centredBreakBounds(level, rootPos, rootState, 5.0 / 16.0, 11.0 / 16.0);
    }

    @Override
    public BlockState customDoorBreakParticleState(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state) {
        // The single skin has a single particle block.
        return MdrBlocks.HBM_VEHICLE_DOOR_PARTICLE_DEFAULT.get().defaultBlockState();
    }

    @Override
    @NotNull
    public IntegerProperty customDoorSkinProperty() {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount() {
        return 1;
    }

    @Override
    protected boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        // Land mobs treat the inner columns as passable only when the OPEN flag is set, regardless
        // of animation progress. The outer frame columns are never passable.
        if (type == PathComputationType.LAND) {
            return state.getValue(OPEN) && state.getValue(X_PART) > 0 && state.getValue(X_PART) < WIDTH - 1;
        }
        return super.isPathfindable(state, type);
    }

    @Override
    protected VoxelShape fullDoorShape(BlockState state) {
        return gridShape(state.getValue(FACING), state.getValue(X_PART) - ROOT_X_PART,
                state.getValue(Y_PART) - ROOT_Y_PART);
    }

    /**
     * Collision for one cell. The outer columns (x 0 and 3) are solid frame. In the other columns
     * the panel fills the cell from minY up to its top. When closed, every cell is a full cube. At
     * progress 0.5 the panel has risen 1.375, so row 0 is clear, row 1 is solid from 0.375 up, and
     * row 2 stays full. Fully open (2.75) leaves only 0.75..1 in the top row, which lies inside
     * the lintel.
     */
    @Override
    protected VoxelShape collisionShapeForPart(BlockState state, float progress) {
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        VoxelShape shape = Shapes.empty();
        // Outer columns are solid frame; the top row has a lintel.
        if (localX == 1 || localX == -2) {
            shape = Shapes.block();
        } else if (localY == 2) {
            shape = Block.box(0.0, 12.0, 0.0, 16.0, 16.0, 16.0);
        }

        // The panel rises up to 2.75 blocks as the door opens.
        double raise = Math.clamp(progress, 0.0F, 1.0F) * 2.75;
        // A negative value clamps to 0. At 1 or more this cell has no panel left, so no box is
        // added.
        double minY = Math.max(0.0, raise - localY);
        if (minY < 1.0) {
            shape = Shapes.or(shape, Shapes.box(0.0, minY, 0.0, 1.0, 1.0, 1.0));
        }
        return shape;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Only the root carries an entity.
        return state.getValue(PART) == HbmDoorPart.ROOT ? new HbmVehicleDoorBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            @NotNull Level level,
            @NotNull BlockState state,
            @NotNull BlockEntityType<T> type) {
        // Only the root ticks, with separate client and server tickers.
        if (type == MdrBlockEntities.HBM_VEHICLE_DOOR.get() && state.getValue(PART) == HbmDoorPart.ROOT) {
            if (level.isClientSide()) {
                return (lvl, pos, st, be) -> HbmVehicleDoorBlockEntity.tickClient(lvl, pos, st,
                        (HbmVehicleDoorBlockEntity) be);
            }
            return (lvl, pos, st, be) -> HbmVehicleDoorBlockEntity.tickServer(lvl, pos, st, (HbmVehicleDoorBlockEntity) be);
        }
        return null;
    }

    /**
     * The inverse of partPos: it steps back by this part's offset from column 2, row 0. For the
     * part at x 0, y 1 facing north, across is west, so the root is two blocks west and one down.
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.relative(across, -localX).below(localY);
    }
}
