package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorTarget;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmVaultDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmVaultDoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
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
public class HbmVaultDoorBlock extends Block implements EntityBlock, SimpleWaterloggedBlock,
        CustomDoorBreakTarget, CustomSkinnedDoorTarget, HbmScrewdriverDoorTarget, AccessCardDoorTarget {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 2);
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 2);
    public static final EnumProperty<HbmVaultDoorPart> PART = EnumProperty.create("part", HbmVaultDoorPart.class);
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
    private static final int ROOT_Y_PART = 0;
    private static final int WIDTH = 3;
    private static final int HEIGHT = 3;
    private static final int SKIN_COUNT = 7;
    /**
     * Sends to clients and skips neighbour shape updates, but notifies no neighbours. Rewriting
     * all nine parts therefore does not re-enter neighborChanged.
     */
    private static final int STATE_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    public HbmVaultDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(X_PART, ROOT_X_PART)
                .setValue(Y_PART, ROOT_Y_PART)
                .setValue(PART, HbmVaultDoorPart.ROOT)
                .setValue(SKIN, 0));
    }

    /**
     * Requires the root part together with its block entity. A plain part, or a root without its
     * entity, is not a break root.
     */
    @Override
    public boolean isCustomDoorBreakRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
        return rootState.getBlock() == this && rootState.hasProperty(PART)
                && rootState.getValue(PART) == HbmVaultDoorPart.ROOT
                && blockEntity instanceof HbmVaultDoorBlockEntity;
    }

    @Override
    public BlockPos customDoorBreakRootPos(@NotNull BlockPos pos, @NotNull BlockState state) {
        return rootPos(pos, state);
    }

    /**
     * The cells still holding the door, cut down to the centre 6 pixels of depth (5/16 to 11/16).
     */
    @Override
    public AABB customDoorBreakBounds(@NotNull BlockGetter level, @NotNull BlockPos rootPos, @NotNull BlockState rootState) {
        Direction facing = rootState.getValue(FACING);
        AABB bounds = HbmBreakingOverlayHelper.fullDoorBounds(
                level,
                rootPos,
                facing,
                this,
                WIDTH,
                HEIGHT,
                HbmVaultDoorBlock::partPos);
        return HbmBreakingOverlayHelper.centredSlab(bounds, facing, 5.0D / 16.0D, 11.0D / 16.0D);
    }

    @Override
    public BlockState customDoorBreakParticleState(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        BlockPos rootPos = rootPos(pos, state);
        return particleStateForSkinIndex(skinIndexAt(level, rootPos));
    }

    /**
     * The skins follow the order of the hidden particle blocks: vaults 101, 87, 106, 81, 111, 2 and
     * 99. floorMod keeps any index, negative ones included, in 0..6; -1 maps to 6 (vault 99).
     */
    private static BlockState particleStateForSkinIndex(int skinIndex) {
        return switch (Math.floorMod(skinIndex, SKIN_COUNT)) {
            case 1 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_87.get().defaultBlockState();
            case 2 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_106.get().defaultBlockState();
            case 3 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_81.get().defaultBlockState();
            case 4 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_111.get().defaultBlockState();
            case 5 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_2.get().defaultBlockState();
            case 6 -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_99.get().defaultBlockState();
            default -> MdrBlocks.HBM_VAULT_DOOR_PARTICLE_101.get().defaultBlockState();
        };
    }

    /**
     * The state skin wins unless it is still 0 while the block entity holds a non-zero skin, in
     * which case the entity value is used. If the root is no longer this block, the entity value
     * alone is used.
     */
    private int skinIndexAt(@NotNull BlockGetter level, @NotNull BlockPos rootPos) {
        BlockState rootState = level.getBlockState(rootPos);
        int entitySkin = level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door
                ? door.getSkinIndex()
                : 0;

        if (rootState.getBlock() == this && rootState.hasProperty(SKIN)) {
            int stateSkin = rootState.getValue(SKIN);
            return stateSkin == 0 && entitySkin != 0 ? entitySkin : stateSkin;
        }

        return entitySkin;
    }

    @Override
    public @NotNull IntegerProperty customDoorSkinProperty() {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount() {
        return SKIN_COUNT;
    }

    /**
     * Returns all nine cells, column by column.
     */
    @Override
    public @NotNull Iterable<BlockPos> customDoorSkinPartPositions(@NotNull BlockPos rootPos, @NotNull BlockState rootState) {
        List<BlockPos> positions = new ArrayList<>(WIDTH * HEIGHT);
        Direction facing = rootState.getValue(FACING);
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                positions.add(partPos(rootPos, facing, x, y));
            }
        }
        return positions;
    }

    @Override
    public int customDoorEntitySkin(@NotNull BlockEntity blockEntity) {
        return blockEntity instanceof HbmVaultDoorBlockEntity door ? door.getSkinIndex() : 0;
    }

    /**
     * Stores the skin on the entity without a block update; the parts' SKIN states are not changed
     * here.
     */
    @Override
    public void customDoorSetEntitySkin(@NotNull BlockEntity blockEntity, int skinIndex) {
        if (blockEntity instanceof HbmVaultDoorBlockEntity door) {
            door.setSkinIndexNoBlockUpdate(skinIndex);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, X_PART, Y_PART, PART, SKIN);
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos rootPos = context.getClickedPos();
        // The door faces back toward the placing player.
        Direction facing = context.getHorizontalDirection().getOpposite();

        // Placement is refused (null) unless all nine cells are replaceable and hold either no
        // fluid or water.
        if (!canPlaceDoor(level, rootPos, facing, context)) {
            return null;
        }

        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
                .setValue(SKIN, HbmVaultDoorBlockItem.skinIndexFromStack(context.getItemInHand()));
    }

    @Override
    protected @NotNull BlockState updateShape(
            @NotNull BlockState state,
            @NotNull LevelReader level,
            @NotNull ScheduledTickAccess scheduledTickAccess,
            @NotNull BlockPos pos,
            @NotNull Direction direction,
            @NotNull BlockPos neighbourPos,
            @NotNull BlockState neighbourState,
            @NotNull RandomSource random) {
        if (state.getValue(WATERLOGGED)) {
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }

        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighbourPos, neighbourState,
                random);
    }

    @Override
    protected @NotNull FluidState getFluidState(@NotNull BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public void setPlacedBy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state,
            @Nullable LivingEntity placer, @NotNull ItemStack stack) {
        if (!level.isClientSide()) {
            int skinIndex = HbmVaultDoorBlockItem.skinIndexFromStack(stack);
            DoorRedstoneMode redstoneMode = HbmVaultDoorBlockItem.redstoneModeFromStack(stack);
            DoorAccessLevel accessLevel = HbmVaultDoorBlockItem.accessLevelFromStack(stack);
            AccessCardReaderCardLevelMode cardLevelMode = DoorAccessHelper.cardLevelModeFromStack(stack);

            placeDoorParts(level, pos, state.getValue(FACING), state.getValue(OPEN), state.getValue(POWERED), skinIndex);

            if (level.getBlockEntity(pos) instanceof HbmVaultDoorBlockEntity door) {
                door.setSkinIndex(skinIndex);
                door.setRedstoneMode(redstoneMode);
                door.setAccessLevel(accessLevel);
                door.setCardLevelMode(cardLevelMode);
            }
        }
    }

    /**
     * Any part forwards to the root. A moving door swallows the click, access is checked before
     * the redstone-mode rule, and the toggle inverts the root's OPEN. The client answers SUCCESS
     * without running these checks.
     */
    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level,
            @NotNull BlockPos pos, @NotNull Player player, @NotNull BlockHitResult hit) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() instanceof HbmVaultDoorBlock doorBlock) {
            if (isDoorMoving(level, rootPos)) {
                return InteractionResult.CONSUME;
            }
            if (level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity accessDoor
                    && !DoorAccessHelper.canOpen(player, accessDoor)) {
                DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
                return InteractionResult.CONSUME;
            }
            if (!doorBlock.canManualToggle(level, rootPos)) {
                return InteractionResult.CONSUME;
            }

            doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * A card result other than PASS ends the use. Otherwise the card acts like a bare-hand use,
     * with the same access and toggle checks.
     */
    @Override
    public @NotNull InteractionResult applyAccessCard(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player, @NotNull ItemStack cardStack) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() instanceof HbmVaultDoorBlock doorBlock) {
            if (isDoorMoving(level, rootPos)) {
                return InteractionResult.CONSUME;
            }
            if (level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity accessDoor) {
                InteractionResult accessResult = DoorAccessHelper.handleAccessCardUse(level, rootPos, player, accessDoor,
                        cardStack);
                if (accessResult != InteractionResult.PASS) {
                    return accessResult;
                }
                if (!DoorAccessHelper.canOpen(player, accessDoor)) {
                    DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
                    return InteractionResult.CONSUME;
                }
            }
            if (!doorBlock.canManualToggle(level, rootPos)) {
                return InteractionResult.CONSUME;
            }

            doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    @Override
    public @NotNull InteractionResult applyHbmScrewdriverMode(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player, @NotNull HbmScrewdriverMode mode) {
        // The switch expression must cover every mode, so a new mode needs a case here. Pulse
        // duration and placement toggling pass because this door does nothing with them.
        return switch (mode) {
            case CYCLE_DOOR_SKIN -> cycleSkinWithScrewdriver(level, pos, state, player);
            case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
            case CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
        };
    }

    private @NotNull InteractionResult cycleCardLevelModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door) {
            DoorAccessHelper.cycleCardLevelMode(level, rootPos, player, door);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private @NotNull InteractionResult cycleSkinWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door) {
            // The new index is copied to SKIN on every part without neighbour notifications.
            int skinIndex = door.cycleSkin();
            updateDoorSkin(level, rootPos, root.getValue(FACING), skinIndex);
            player.sendOverlayMessage(Component.translatable(
                    "tooltip.malisisdoorsreborn.label.skin",
                    HbmVaultDoorBlockItem.skinName(skinIndex)));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private @NotNull InteractionResult cycleRedstoneModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door) {
            DoorRedstoneMode mode = door.cycleRedstoneMode();
            player.sendOverlayMessage(Component.translatable(
                    "tooltip.malisisdoorsreborn.label.redstone",
                    mode.displayName()));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private static void playScrewdriverClick(@NotNull Level level, @NotNull BlockPos pos) {
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35F, 1.35F);
    }

    /**
     * Any part forwards to the root, and a signal at any of the nine cells counts. Nothing happens
     * unless the result differs from the root's POWERED.
     */
    @Override
    public void neighborChanged(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
            @NotNull Block neighbourBlock, @Nullable Orientation orientation, boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() instanceof HbmVaultDoorBlock doorBlock) {
            boolean powered = doorBlock.hasDoorSignal(level, rootPos, root.getValue(FACING));
            boolean wasPowered = root.getValue(POWERED);
            if (powered == wasPowered) {
                return;
            }
            // While the door moves, POWERED is left unchanged, so a later neighbour update detects
            // the same edge again. Doors with a non-default access level ignore redstone
            // completely and never record POWERED.
            if (level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door && !door.isMoving()) {
                if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                    return;
                }
                // POWERED is written before the mode acts on the new signal.
                doorBlock.setDoorPowered(level, rootPos, powered);
                doorBlock.applyRedstoneChange(level, rootPos, powered, door.getRedstoneMode());
            }
        }
    }

    /**
     * Removing any part clears the whole grid. Each setBlock here re-enters this method for the
     * next part. It stops because only cells still holding this block are touched.
     */
    @Override
    protected void affectNeighborsAfterRemoval(@NotNull BlockState state, @NotNull ServerLevel level,
            @NotNull BlockPos pos, boolean movedByPiston) {
        removeDoorParts(level, rootPos(pos, state), state.getValue(FACING));
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    /**
     * In survival, breaking a non-root part breaks the root with drops, since only the root yields
     * the item. The remaining parts then go through affectNeighborsAfterRemoval. In creative
     * nothing is forced, so no item drops.
     */
    @Override
    public @NotNull BlockState playerWillDestroy(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player) {
        if (!level.isClientSide() && !player.isCreative()) {
            BlockPos rootPos = rootPos(pos, state);
            BlockState root = level.getBlockState(rootPos);
            if (root.getBlock() == this && !pos.equals(rootPos)) {
                level.destroyBlock(rootPos, true, player);
            }
        }

        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * Reads the settings from the root's block entity, with defaults if it is missing. Picking any
     * part therefore copies the whole door's skin, redstone mode, access level and card mode.
     */
    @Override
    public @NotNull ItemStack getCloneItemStack(@NotNull LevelReader level, @NotNull BlockPos pos,
            @NotNull BlockState state, boolean includeData, @NotNull Player player) {
        BlockPos rootPos = rootPos(pos, state);
        DoorRedstoneMode redstoneMode = level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door
                ? door.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door
                ? door.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door
                ? door.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return HbmVaultDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_VAULT_DOOR.get(),
                skinIndexAt(level, rootPos),
                redstoneMode,
                accessLevel,
                cardLevelMode);
    }

    /**
     * Non-root parts drop nothing, so the door yields exactly one item. The skin follows the same
     * state-or-entity rule as skinIndexAt.
     */
    @Override
    public @NotNull List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
        if (state.getValue(PART) != HbmVaultDoorPart.ROOT) {
            return List.of();
        }

        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        int entitySkin = blockEntity instanceof HbmVaultDoorBlockEntity door ? door.getSkinIndex() : 0;
        int stateSkin = state.hasProperty(SKIN) ? state.getValue(SKIN) : 0;
        int skinIndex = stateSkin == 0 && entitySkin != 0 ? entitySkin : stateSkin;
        DoorRedstoneMode redstoneMode = blockEntity instanceof HbmVaultDoorBlockEntity door
                ? door.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = blockEntity instanceof HbmVaultDoorBlockEntity door
                ? door.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = blockEntity instanceof HbmVaultDoorBlockEntity door
                ? door.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return List.of(HbmVaultDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_VAULT_DOOR.get(), skinIndex, redstoneMode, accessLevel, cardLevelMode));
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
            @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return fullDoorShape(state);
    }

    @Override
    public @NotNull VoxelShape getInteractionShape(@NotNull BlockState state, @NotNull BlockGetter level,
            @NotNull BlockPos pos) {
        return fullDoorShape(state);
    }

    /**
     * Uses the root entity's progress when present. Otherwise the door counts as fully open or
     * closed from the root's OPEN, or from this part's own OPEN when rootOpen yields null.
     */
    @Override
    public @NotNull VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level,
            @NotNull BlockPos pos, @NotNull CollisionContext context) {
        BlockPos rootPos = rootPos(pos, state);
        Boolean rootOpen = HbmCollisionHelper.rootOpen(level, rootPos, this);
        if (rootOpen == null) {
            return collisionShapeForPart(state, state.getValue(OPEN) ? 1.0F : 0.0F);
        }

        float progress = level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door
                ? door.getProgress(1.0F)
                : rootOpen.booleanValue() ? 1.0F : 0.0F;
        return collisionShapeForPart(state, progress);
    }

    /**
     * Every part returns the outline of the whole 3×3 door, with each cell shifted by its offset
     * from this part. The shape therefore reaches outside the part's own unit cube.
     */
    private VoxelShape fullDoorShape(BlockState state) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        VoxelShape shape = Shapes.empty();
        for (int x = 0; x < WIDTH; x++) {
            int acrossOffset = x - ROOT_X_PART - localX;
            double minX = across.getStepX() * acrossOffset;
            double minZ = across.getStepZ() * acrossOffset;
            double x1 = Math.min(minX, minX + 1.0D);
            double z1 = Math.min(minZ, minZ + 1.0D);
            double x2 = Math.max(minX, minX + 1.0D);
            double z2 = Math.max(minZ, minZ + 1.0D);
            for (int y = 0; y < HEIGHT; y++) {
                double y1 = y - localY;
                shape = Shapes.or(shape, Shapes.box(x1, y1, z1, x2, y1 + 1.0D, z2));
            }
        }
        return shape;
    }

    /**
     * Collision for one cell. Coordinates run along the across axis in blocks, and cell localX
     * spans localX-0.5 to localX+0.5. The side columns and the top row are solid frame. The plug
     * fills the opening (-0.5 to 0.5) when closed and rolls across by one block as the door opens,
     * into the frame column on the across side. At progress 0.25 it covers -0.25 to 0.75, so the
     * opening cells keep their far three quarters; fully open leaves them empty.
     */
    private VoxelShape collisionShapeForPart(BlockState state, float progress) {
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
     * Converts a span of the cell measured across (0 on the clockwise side, 1 on the across side)
     * into a box inside the unit cell. When across points north or west the axis runs negative, so
     * the span is mirrored as 1 - max to 1 - min.
     */
    private static VoxelShape acrossSegmentShape(@NotNull BlockState state, double minAcross, double maxAcross) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        return switch (across) {
            case NORTH -> Shapes.box(0.0D, 0.0D, 1.0D - maxAcross, 1.0D, 1.0D, 1.0D - minAcross);
            case SOUTH -> Shapes.box(0.0D, 0.0D, minAcross, 1.0D, 1.0D, maxAcross);
            case WEST -> Shapes.box(1.0D - maxAcross, 0.0D, 0.0D, 1.0D - minAcross, 1.0D, 1.0D);
            case EAST -> Shapes.box(minAcross, 0.0D, 0.0D, maxAcross, 1.0D, 1.0D);
            default -> Shapes.empty();
        };
    }

    /**
     * Only the root has a block entity; every other part reaches the door's data through rootPos.
     */
    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return state.getValue(PART) == HbmVaultDoorPart.ROOT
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
        if (type == MdrBlockEntities.HBM_VAULT_DOOR.get() && state.getValue(PART) == HbmVaultDoorPart.ROOT) {
            if (level.isClientSide()) {
                return (lvl, pos, st, be) -> HbmVaultDoorBlockEntity.tickClient(lvl, pos, st, (HbmVaultDoorBlockEntity) be);
            }
            return (lvl, pos, st, be) -> HbmVaultDoorBlockEntity.tickServer(lvl, pos, st, (HbmVaultDoorBlockEntity) be);
        }

        return null;
    }

    private boolean canPlaceDoor(LevelAccessor level, BlockPos rootPos, Direction facing, BlockPlaceContext context) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState existing = level.getBlockState(partPos);
                FluidState fluid = level.getFluidState(partPos);
                if (!existing.canBeReplaced(context)
                        || (fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * SKIN is normalised to 0..6, and each cell gets WATERLOGGED from the fluid already in it.
     * UPDATE_ALL notifies neighbours.
     */
    private void placeDoorParts(Level level, BlockPos rootPos, Direction facing, boolean open, boolean powered, int skinIndex) {
        BlockState base = defaultBlockState()
                .setValue(FACING, facing)
                .setValue(OPEN, open)
                .setValue(POWERED, powered)
                .setValue(SKIN, Math.floorMod(skinIndex, SKIN_COUNT));

        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                HbmVaultDoorPart part = x == ROOT_X_PART && y == ROOT_Y_PART
                        ? HbmVaultDoorPart.ROOT
                        : HbmVaultDoorPart.PART;

                BlockPos partPos = partPos(rootPos, facing, x, y);
                boolean waterlogged = level.getFluidState(partPos).getType() == Fluids.WATER;
                level.setBlock(partPos, base
                        .setValue(WATERLOGGED, waterlogged)
                        .setValue(X_PART, x)
                        .setValue(Y_PART, y)
                        .setValue(PART, part), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Cells holding another block are left alone. A waterlogged part leaves a water source behind
     * and any other part leaves air.
     */
    private void removeDoorParts(Level level, BlockPos rootPos, Direction facing) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() == this) {
                    level.setBlock(partPos,
                            state.getValue(WATERLOGGED)
                                    ? Fluids.WATER.defaultFluidState().createLegacyBlock()
                                    : Fluids.EMPTY.defaultFluidState().createLegacyBlock(),
                            Block.UPDATE_ALL);
                }
            }
        }
    }

    private void updateDoorSkin(Level level, BlockPos rootPos, Direction facing, int skinIndex) {
        int normalisedSkin = Math.floorMod(skinIndex, SKIN_COUNT);
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() == this && state.hasProperty(SKIN)) {
                    level.setBlock(partPos, state.setValue(SKIN, normalisedSkin), STATE_UPDATE_FLAGS);
                }
            }
        }
    }

    /**
     * With a non-default access level, hand use is always allowed here, because both callers check
     * the player's access first. REDSTONE_ONLY blocks hand use only on default-access doors. A
     * missing block entity imposes no restriction.
     */
    private boolean canManualToggle(@NotNull Level level, @NotNull BlockPos rootPos) {
        if (level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door) {
            if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return true;
            }

            return door.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
        }

        return true;
    }

    /**
     * DEFAULT and REDSTONE_ONLY follow the signal both ways. OPEN_WHEN_POWERED only opens on a
     * rising edge, and CLOSE_WHEN_POWERED only closes on one; a falling edge leaves those two
     * alone.
     */
    private void applyRedstoneChange(@NotNull Level level, @NotNull BlockPos rootPos, boolean powered,
            @NotNull DoorRedstoneMode mode) {
        switch (mode) {
            case DEFAULT, REDSTONE_ONLY -> setDoorOpen(level, rootPos, powered, null);
            case OPEN_WHEN_POWERED -> {
                if (powered) {
                    setDoorOpen(level, rootPos, true, null);
                }
            }
            case CLOSE_WHEN_POWERED -> {
                if (powered) {
                    setDoorOpen(level, rootPos, false, null);
                }
            }
            default -> {
            }
        }
    }

    private void setDoorPowered(Level level, BlockPos rootPos, boolean powered) {
        updateDoorParts(level, rootPos, level.getBlockState(rootPos).getValue(FACING), powered, null);
    }

    /**
     * Does nothing if the root's OPEN already matches. Otherwise it only tells the block entity to
     * change state and emits a game event; OPEN on the parts is not written here. Without a block
     * entity nothing happens.
     */
    private void setDoorOpen(Level level, BlockPos rootPos, boolean open, @Nullable Player player) {
        BlockState root = level.getBlockState(rootPos);
        if (root.getValue(OPEN) == open) {
            return;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door) {
            door.setOpen(open);
            level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        }
    }

    /**
     * Writes OPEN on every part and emits the game event with no source entity. Skipped when the
     * given root state already matches.
     */
    public void setWholeOpen(Level level, BlockPos rootPos, BlockState rootState, boolean open) {
        if (rootState.getValue(OPEN) == open) {
            return;
        }

        updateDoorParts(level, rootPos, rootState.getValue(FACING), null, open);
        level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
    }

    /**
     * A null argument leaves that property unchanged.
     */
    private void updateDoorParts(Level level, BlockPos rootPos, Direction facing, @Nullable Boolean powered,
            @Nullable Boolean open) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() == this) {
                    if (powered != null) {
                        state = state.setValue(POWERED, powered);
                    }
                    if (open != null) {
                        state = state.setValue(OPEN, open);
                    }
                    level.setBlock(partPos, state, STATE_UPDATE_FLAGS);
                }
            }
        }
    }

    private static boolean isDoorMoving(Level level, BlockPos rootPos) {
        return level.getBlockEntity(rootPos) instanceof HbmVaultDoorBlockEntity door && door.isMoving();
    }

    private boolean hasDoorSignal(Level level, BlockPos rootPos, Direction facing) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                if (level.hasNeighborSignal(partPos(rootPos, facing, x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inverse of partPos: steps back by the part's across offset and down by its height.
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.relative(across, -localX).below(localY);
    }

    /**
     * across is facing turned counter-clockwise. X_PART 0..2 map to across offsets -1..1, and
     * Y_PART 0..2 to 0..2 blocks above the root. Example: facing NORTH, across is WEST, so X_PART
     * 2 is one block west of the root.
     */
    public static BlockPos partPos(BlockPos rootPos, Direction facing, int xPart, int yPart) {
        Direction across = facing.getCounterClockWise();
        int localX = xPart - ROOT_X_PART;
        return rootPos.relative(across, localX).above(yPart - ROOT_Y_PART);
    }

    public enum HbmVaultDoorPart implements StringRepresentable {
        ROOT("root"),
        PART("part");

        private final String name;

        HbmVaultDoorPart(final String name) {
            this.name = name;
        }

        @Override
        public @NotNull String getSerializedName() {
            return this.name;
        }
    }
}
