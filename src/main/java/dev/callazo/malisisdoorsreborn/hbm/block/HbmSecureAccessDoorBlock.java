package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSecureAccessDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSecureAccessDoorBlockItem;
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
 * A secure access door 3 blocks wide and 2 high, made of six blocks of this type: a solid frame
 * column on each side and a panel in the middle column that rises into the frame to open a
 * passage 1 wide and 2 high. Only the root cell (the middle column, bottom row) has a block
 * entity. Every other cell finds the root through rootPos and reads the skin, redstone and access
 * settings and the animation progress from there.
 */
public class HbmSecureAccessDoorBlock extends HbmDoorBlock {

    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 2);
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 1);
    /**
     * The range 0..3 must match customDoorSkinCount and the floorMod by 4 applied when skins are
     * written.
     */
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 3);

    private static final int ROOT_X_PART = 1;
    private static final int WIDTH = 3;
    private static final int HEIGHT = 2;

    public HbmSecureAccessDoorBlock(BlockBehaviour.Properties properties) {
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
        return blockEntity instanceof HbmSecureAccessDoorBlockEntity door ? door : null;
    }

    @Override
    protected int skinIndexFromStack(@NotNull ItemStack stack) {
        return HbmSecureAccessDoorBlockItem.skinIndexFromStack(stack);
    }

    @Override
    protected Component skinName(int skinIndex) {
        return HbmSecureAccessDoorBlockItem.skinName(skinIndex);
    }

    @Override
    protected ItemStack doorStack(int skinIndex, @NotNull DoorRedstoneMode redstoneMode,
            @NotNull DoorAccessLevel accessLevel, @NotNull AccessCardReaderCardLevelMode cardLevelMode) {
        return HbmSecureAccessDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_SECURE_ACCESS_DOOR.get(), skinIndex, redstoneMode, accessLevel, cardLevelMode);
    }

    @Override
    public AABB customDoorBreakBounds(
            @NotNull BlockGetter level,
            @NotNull BlockPos rootPos,
            @NotNull BlockState rootState) {
        // A centred slab from 6/16 to 10/16, the depth the item renderer's extents give the door.
        return centredBreakBounds(level, rootPos, rootState, 6.0 / 16.0, 10.0 / 16.0);
    }

    /**
     * floorMod keeps any index in 0..3; -1 maps to 3 (yellow) and 4 back to the default.
     */
    @Override
    public BlockState customDoorBreakParticleState(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state) {
        return switch (Math.floorMod(skinIndexAt(level, rootPos(pos, state)), 4)) {
            case 1 -> MdrBlocks.HBM_SECURE_ACCESS_DOOR_PARTICLE_GREY.get().defaultBlockState();
            case 2 -> MdrBlocks.HBM_SECURE_ACCESS_DOOR_PARTICLE_BLACK.get().defaultBlockState();
            case 3 -> MdrBlocks.HBM_SECURE_ACCESS_DOOR_PARTICLE_YELLOW.get().defaultBlockState();
            default -> MdrBlocks.HBM_SECURE_ACCESS_DOOR_PARTICLE_DEFAULT.get().defaultBlockState();
        };
    }

    @Override
    @NotNull
    public IntegerProperty customDoorSkinProperty() {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount() {
        return 4;
    }

    @Override
    protected boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        // Land mobs treat the middle column as passable only when the OPEN flag is set, regardless
        // of animation progress. The side frame columns are never passable.
        if (type == PathComputationType.LAND) {
            return state.getValue(OPEN) && state.getValue(X_PART) == ROOT_X_PART;
        }
        return super.isPathfindable(state, type);
    }

    @Override
    protected VoxelShape fullDoorShape(BlockState state) {
        return gridShape(state.getValue(FACING), state.getValue(X_PART) - ROOT_X_PART,
                state.getValue(Y_PART) - ROOT_Y_PART);
    }

    /**
     * Collision for one cell. The side columns (x 0 and 2) are solid frame. In the middle column
     * the panel fills the cell from minY up to its top; it rises 2 blocks over the whole movement,
     * into the frame above the door. When closed both middle cells are full cubes. At progress 0.5
     * the panel has risen 1.0, so row 0 is clear and row 1 is still full. Fully open leaves both
     * rows clear.
     */
    @Override
    protected VoxelShape collisionShapeForPart(BlockState state, float progress) {
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        if (localX != 0) {
            return Shapes.block();
        }

        double raise = Math.clamp(progress, 0.0F, 1.0F) * HEIGHT;
        // A negative value clamps to 0. At 1 or more this cell has no panel left.
        double minY = Math.max(0.0, raise - localY);
        return minY < 1.0 ? Shapes.box(0.0, minY, 0.0, 1.0, 1.0, 1.0) : Shapes.empty();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Only the root carries an entity.
        return state.getValue(PART) == HbmDoorPart.ROOT ? new HbmSecureAccessDoorBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            @NotNull Level level,
            @NotNull BlockState state,
            @NotNull BlockEntityType<T> type) {
        // Only the root ticks, with separate client and server tickers.
        if (type == MdrBlockEntities.HBM_SECURE_ACCESS_DOOR.get() && state.getValue(PART) == HbmDoorPart.ROOT) {
            if (level.isClientSide()) {
                return (lvl, pos, st, be) -> HbmSecureAccessDoorBlockEntity.tickClient(lvl, pos, st,
                        (HbmSecureAccessDoorBlockEntity) be);
            }
            return (lvl, pos, st, be) -> HbmSecureAccessDoorBlockEntity.tickServer(lvl, pos, st, (HbmSecureAccessDoorBlockEntity) be);
        }
        return null;
    }

    /**
     * The inverse of partPos: it steps back by this part's offset from column 1, row 0. For the
     * part at x 0, y 1 facing north, across is west, so the root is one block west and one down.
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.relative(across, -localX).below(localY);
    }
}
