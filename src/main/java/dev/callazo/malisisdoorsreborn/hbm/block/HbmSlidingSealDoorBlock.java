package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSlidingSealDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSlidingSealDoorBlockItem;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A sliding seal door one block wide and two high, made of two blocks of this type stacked in one
 * column. The bottom block is the root and holds the block entity; the top block finds it through
 * rootPos. The panel slides sideways, towards the counter-clockwise side of the facing, out of the
 * opening and into the wall beside it. The door has a single skin.
 */
public class HbmSlidingSealDoorBlock extends HbmDoorBlock {

    /**
     * The range must match HEIGHT: y 0..1 for 2 rows. The door is a single column, so unlike its
     * wider siblings it has no x coordinate.
     */
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 1);
    /**
     * A property needs at least two values, so the range is 0..1 although customDoorSkinCount is 1
     * and every write is wrapped into 0.
     */
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 1);

    private static final int HEIGHT = 2;

    public HbmSlidingSealDoorBlock(BlockBehaviour.Properties properties) {
        // One column, the root's; removing either part removes the whole door.
        super(properties, 1, HEIGHT, 0, false);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(Y_PART, ROOT_Y_PART)
                .setValue(PART, HbmDoorPart.ROOT)
                .setValue(SKIN, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, Y_PART, PART, SKIN);
    }

    @Override
    protected BlockPos rootPosOf(BlockPos pos, BlockState state) {
        return rootPos(pos, state);
    }

    @Override
    protected BlockState withCell(BlockState state, int xPart, int yPart) {
        return state.setValue(Y_PART, yPart);
    }

    @Override
    protected @Nullable HbmDoorBlockEntity doorEntity(@Nullable BlockEntity blockEntity) {
        return blockEntity instanceof HbmSlidingSealDoorBlockEntity door ? door : null;
    }

    @Override
    protected int skinIndexFromStack(@NotNull ItemStack stack) {
        return HbmSlidingSealDoorBlockItem.skinIndexFromStack(stack);
    }

    @Override
    protected Component skinName(int skinIndex) {
        return HbmSlidingSealDoorBlockItem.skinName(skinIndex);
    }

    @Override
    protected ItemStack doorStack(int skinIndex, @NotNull DoorRedstoneMode redstoneMode,
            @NotNull DoorAccessLevel accessLevel, @NotNull AccessCardReaderCardLevelMode cardLevelMode) {
        return HbmSlidingSealDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_SLIDING_SEAL_DOOR.get(), skinIndex, redstoneMode, accessLevel, cardLevelMode);
    }

    /**
     * The door is one column above its root whatever the facing, so the bounds are the fixed
     * 1 x 2 x 1 box from the root.
     */
    @Override
    public AABB customDoorBreakBounds(@NotNull BlockGetter level, @NotNull BlockPos rootPos, @NotNull BlockState rootState) {
        return HbmBreakingOverlayHelper.fullBounds(1.0d, HEIGHT, 1.0d);
    }

    @Override
    public BlockState customDoorBreakParticleState(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        return MdrBlocks.HBM_SLIDING_SEAL_DOOR_PARTICLE_DEFAULT.get().defaultBlockState();
    }

    @Override
    public @NotNull IntegerProperty customDoorSkinProperty() {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount() {
        return 1;
    }

    /**
     * The outline covers both cells relative to this part, so targeting either part highlights and
     * interacts with the whole door. The box reaches outside the unit cube.
     */
    @Override
    protected VoxelShape fullDoorShape(BlockState state) {
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return Shapes.box(0.0d, -localY, 0.0d, 1.0d, HEIGHT - localY, 1.0d);
    }

    /**
     * The panel fills the cell when closed and slides its whole width towards the across side as
     * the door opens, so at progress 0.25 it covers the far three quarters of the cell and when
     * fully open nothing is left.
     */
    @Override
    protected VoxelShape collisionShapeForPart(BlockState state, float progress) {
        double slide = Math.max(0.0d, Math.min(1.0d, progress));
        if (slide >= 1.0d) {
            return Shapes.empty();
        }
        return acrossSegmentShape(state, slide, 1.0d);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Only the root carries a block entity; all door settings and animation state live there.
        return state.getValue(PART) == HbmDoorPart.ROOT
                ? new HbmSlidingSealDoorBlockEntity(pos, state)
                : null;
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            @NotNull Level level,
            @NotNull BlockState state,
            @NotNull BlockEntityType<T> type
    ) {
        // Only the root gets a ticker, and only for this door's block entity type.
        if (type != MdrBlockEntities.HBM_SLIDING_SEAL_DOOR.get() || state.getValue(PART) != HbmDoorPart.ROOT) {
            return null;
        }
        if (level.isClientSide()) {
            return (lvl, pos, st, be) -> HbmSlidingSealDoorBlockEntity.tickClient(
                    lvl,
                    pos,
                    st,
                    (HbmSlidingSealDoorBlockEntity) be);
        }
        return (lvl, pos, st, be) -> HbmSlidingSealDoorBlockEntity.tickServer(
                lvl,
                pos,
                st,
                (HbmSlidingSealDoorBlockEntity) be);
    }

    /**
     * The root is the bottom cell, so the top part's root is one block below it.
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.below(localY);
    }
}
