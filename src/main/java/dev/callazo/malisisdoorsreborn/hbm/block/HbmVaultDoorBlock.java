package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmVaultDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmVaultDoorBlockItem;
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
 * A round vault door 3 blocks wide and 3 high, made of nine blocks of this type: a frame of solid
 * side columns and a solid top row around an opening 1 wide and 2 high, closed by a plug that rolls
 * aside into the frame on the counter-clockwise side. Only the root cell (the middle column, bottom
 * row) has a block entity; every other cell finds it through rootPos. The door has seven skins,
 * one per vault number.
 */
public class HbmVaultDoorBlock extends HbmDoorBlock {

    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 2);
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 2);
    /**
     * Seven skins, matching customDoorSkinCount. Every write to this property goes through
     * Math.floorMod(…, 7).
     */
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 6);

    /**
     * The root is the bottom cell of the middle column, so the door extends one block to each
     * side.
     */
    private static final int ROOT_X_PART = 1;
    private static final int WIDTH = 3;
    private static final int HEIGHT = 3;
    private static final int SKIN_COUNT = 7;

    public HbmVaultDoorBlock(BlockBehaviour.Properties properties) {
        // Removing any part clears every cell of this block in the grid at once.
        super(properties, WIDTH, HEIGHT, ROOT_X_PART, false);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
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
        return blockEntity instanceof HbmVaultDoorBlockEntity door ? door : null;
    }

    @Override
    protected int skinIndexFromStack(@NotNull ItemStack stack) {
        return HbmVaultDoorBlockItem.skinIndexFromStack(stack);
    }

    @Override
    protected Component skinName(int skinIndex) {
        return HbmVaultDoorBlockItem.skinName(skinIndex);
    }

    @Override
    protected ItemStack doorStack(int skinIndex, @NotNull DoorRedstoneMode redstoneMode,
            @NotNull DoorAccessLevel accessLevel, @NotNull AccessCardReaderCardLevelMode cardLevelMode) {
        return HbmVaultDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_VAULT_DOOR.get(), skinIndex, redstoneMode, accessLevel, cardLevelMode);
    }

    /**
     * The cells still holding the door, cut down to the centre 6 pixels of depth (5/16 to 11/16).
     */
    @Override
    public AABB customDoorBreakBounds(@NotNull BlockGetter level, @NotNull BlockPos rootPos, @NotNull BlockState rootState) {
        return centredBreakBounds(level, rootPos, rootState, 5.0D / 16.0D, 11.0D / 16.0D);
    }

    /**
     * The skins follow the order of the hidden particle blocks: vaults 101, 87, 106, 81, 111, 2 and
     * 99. floorMod keeps any index, negative ones included, in 0..6; -1 maps to 6 (vault 99).
     */
    @Override
    public BlockState customDoorBreakParticleState(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        return switch (Math.floorMod(skinIndexAt(level, rootPos(pos, state)), SKIN_COUNT)) {
            case 1 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_87.get().defaultBlockState();
            case 2 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_106.get().defaultBlockState();
            case 3 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_81.get().defaultBlockState();
            case 4 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_111.get().defaultBlockState();
            case 5 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_2.get().defaultBlockState();
            case 6 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_99.get().defaultBlockState();
            default -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_101.get().defaultBlockState();
        };
    }

    @Override
    public @NotNull IntegerProperty customDoorSkinProperty() {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount() {
        return SKIN_COUNT;
    }

    @Override
    protected VoxelShape fullDoorShape(BlockState state) {
        return gridShape(state.getValue(FACING), state.getValue(X_PART) - ROOT_X_PART,
                state.getValue(Y_PART) - ROOT_Y_PART);
    }

    /**
     * Collision for one cell. Coordinates run along the across axis in blocks, and cell localX
     * spans localX-0.5 to localX+0.5. The side columns and the top row are solid frame. The plug
     * fills the opening (-0.5 to 0.5) when closed and rolls across by one block as the door opens,
     * into the frame column on the across side. At progress 0.25 it covers -0.25 to 0.75, so the
     * opening cells keep their far three quarters; fully open leaves them empty.
     */
    @Override
    protected VoxelShape collisionShapeForPart(BlockState state, float progress) {
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        if (localX != 0 || localY == HEIGHT - 1) {
            return Shapes.block();
        }

        double roll = Math.max(0.0D, Math.min(1.0D, progress));
        double plugMin = -0.5D + roll;
        if (plugMin >= 0.5D) {
            return Shapes.empty();
        }
        return acrossSegmentShape(state, plugMin + 0.5D, 1.0D);
    }

    /**
     * Only the root has a block entity; every other part reaches the door's data through rootPos.
     */
    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return state.getValue(PART) == HbmDoorPart.ROOT
                ? new HbmVaultDoorBlockEntity(pos, state)
                : null;
    }

    /**
     * Only the root gets a ticker, and only for the matching type. Client and server tick
     * separately.
     */
    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(@NotNull Level level,
            @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        if (type == MdrBlockEntities.HBM_VAULT_DOOR.get() && state.getValue(PART) == HbmDoorPart.ROOT) {
            if (level.isClientSide()) {
                return (lvl, pos, st, be) -> HbmVaultDoorBlockEntity.tickClient(lvl, pos, st, (HbmVaultDoorBlockEntity) be);
            }
            return (lvl, pos, st, be) -> HbmVaultDoorBlockEntity.tickServer(lvl, pos, st, (HbmVaultDoorBlockEntity) be);
        }

        return null;
    }

    /**
     * Inverse of partPos: steps back by the part's across offset and down by its height. X_PART
     * 0..2 map to across offsets -1..1, so facing NORTH (across WEST) X_PART 2 is one block west of
     * the root.
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.relative(across, -localX).below(localY);
    }
}
