package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorTarget;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSlidingSealDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSlidingSealDoorBlockItem;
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
 * A sliding seal door one block wide and two high, made of two blocks of this type stacked in one
 * column. The bottom block is the root and holds the block entity; the top block finds it through
 * rootPos. The panel slides sideways, towards the counter-clockwise side of the facing, out of the
 * opening and into the wall beside it. The door has a single skin.
 */
public class HbmSlidingSealDoorBlock extends Block implements EntityBlock, SimpleWaterloggedBlock,
        CustomDoorBreakTarget, CustomSkinnedDoorTarget, HbmScrewdriverDoorTarget, AccessCardDoorTarget {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * The range must match HEIGHT: y 0..1 for 2 rows. The door is a single column, so unlike its
     * wider siblings it has no x coordinate.
     */
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 1);
    public static final EnumProperty<HbmSlidingSealDoorPart> PART = EnumProperty.create(
            "part",
            HbmSlidingSealDoorPart.class
    );
    /**
     * A property needs at least two values, so the range is 0..1 although customDoorSkinCount is 1
     * and every write is wrapped into 0.
     */
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 1);

    private static final int ROOT_Y_PART = 0;

    private static final int HEIGHT = 2;
    /**
     * Changes are sent to clients without notifying neighbours. Updating one part therefore does
     * not fire neighborChanged on the other part.
     */
    private static final int STATE_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    public HbmSlidingSealDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(Y_PART, ROOT_Y_PART)
                .setValue(PART, HbmSlidingSealDoorPart.ROOT)
                .setValue(SKIN, 0));
    }

    @Override
    public boolean isCustomDoorBreakRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
        // A break counts as rooted only at the ROOT part that still holds its block entity.
        return rootState.getBlock() == this
                && rootState.hasProperty(PART)
                && rootState.getValue(PART) == HbmSlidingSealDoorPart.ROOT
                && blockEntity instanceof HbmSlidingSealDoorBlockEntity;
    }

    @Override
    public BlockPos customDoorBreakRootPos(@NotNull BlockPos pos, @NotNull BlockState state) {
        return rootPos(pos, state);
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

    private int skinIndexAt(@NotNull BlockGetter level, @NotNull BlockPos rootPos) {
        BlockState rootState = level.getBlockState(rootPos);
        int entitySkin = level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door
                ? door.getSkinIndex()
                : 0;
        if (rootState.getBlock() == this && rootState.hasProperty(SKIN)) {
            int stateSkin = rootState.getValue(SKIN);
            // Same precedence as getDrops: the state skin wins unless it is 0 and the entity has a
            // non-zero skin.
            return stateSkin == 0 && entitySkin != 0
                    ? entitySkin
                    : stateSkin;
        }
        return entitySkin;
    }

    @Override
    public @NotNull IntegerProperty customDoorSkinProperty() {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount() {
        return 1;
    }

    @Override
    public @NotNull Iterable<BlockPos> customDoorSkinPartPositions(@NotNull BlockPos rootPos, @NotNull BlockState rootState) {
        // Both cells, root included.
        List<BlockPos> positions = new ArrayList<>(HEIGHT);
        for (int y = 0; y < HEIGHT; y++) {
            positions.add(partPos(rootPos, y));
        }
        return positions;
    }

    @Override
    public int customDoorEntitySkin(@NotNull BlockEntity blockEntity) {
        return blockEntity instanceof HbmSlidingSealDoorBlockEntity door
                ? door.getSkinIndex()
                : 0;
    }

    @Override
    public void customDoorSetEntitySkin(@NotNull BlockEntity blockEntity, int skinIndex) {
        if (blockEntity instanceof HbmSlidingSealDoorBlockEntity door) {
            // This sets the skin without triggering a block update; callers update the part states
            // themselves.
            door.setSkinIndexNoBlockUpdate(skinIndex);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, Y_PART, PART, SKIN);
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        // No block model is drawn for either part.
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos rootPos = context.getClickedPos();
        // The door front faces the placing player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        // Returning null rejects placement unless both cells are free.
        if (!canPlaceDoor(level, rootPos, context)) {
            return null;
        }

        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
                .setValue(SKIN, HbmSlidingSealDoorBlockItem.skinIndexFromStack(context.getItemInHand()));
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
            @NotNull RandomSource random
    ) {
        // A waterlogged part keeps water flowing by scheduling a fluid tick.
        if (state.getValue(WATERLOGGED)) {
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighbourPos, neighbourState,
                random);
    }

    @Override
    protected @NotNull FluidState getFluidState(@NotNull BlockState state) {
        return state.getValue(WATERLOGGED)
                ? Fluids.WATER.getSource(false)
                : super.getFluidState(state);
    }

    @Override
    public void setPlacedBy(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @Nullable LivingEntity placer,
            @NotNull ItemStack stack
    ) {
        // Parts and block entity settings are written only on the server.
        if (level.isClientSide()) {
            return;
        }

        int skinIndex = HbmSlidingSealDoorBlockItem.skinIndexFromStack(stack);
        DoorRedstoneMode redstoneMode = HbmSlidingSealDoorBlockItem.redstoneModeFromStack(stack);
        DoorAccessLevel accessLevel = HbmSlidingSealDoorBlockItem.accessLevelFromStack(stack);
        AccessCardReaderCardLevelMode cardLevelMode = DoorAccessHelper.cardLevelModeFromStack(stack);
        placeDoorParts(
                level,
                pos,
                state.getValue(FACING),
                state.getValue(OPEN),
                state.getValue(POWERED),
                skinIndex);
        // This runs after the parts are placed, so the root block entity at pos is configured last
        // with the item's settings.
        if (level.getBlockEntity(pos) instanceof HbmSlidingSealDoorBlockEntity door) {
            door.setSkinIndex(skinIndex);
            door.setRedstoneMode(redstoneMode);
            door.setAccessLevel(accessLevel);
            door.setCardLevelMode(cardLevelMode);
        }
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull Player player,
            @NotNull BlockHitResult hit
    ) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof HbmSlidingSealDoorBlock doorBlock)) {
            return InteractionResult.PASS;
        }
        // A door in motion consumes the click without toggling or changing settings.
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }
        // Access is checked before the redstone-mode restriction, so denied players see the
        // required level.
        if (level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door
                && !DoorAccessHelper.canOpen(player, door)) {
            DoorAccessHelper.showAccessLevel(player, door.getAccessLevel());
            return InteractionResult.CONSUME;
        }
        if (!doorBlock.canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    @Override
    public @NotNull InteractionResult applyAccessCard(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull ItemStack cardStack
    ) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof HbmSlidingSealDoorBlock doorBlock)) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door) {
            InteractionResult accessResult = DoorAccessHelper.handleAccessCardUse(level, rootPos, player, door, cardStack);
            // A card use that the helper handles (anything but PASS) ends the interaction here.
            // Otherwise it falls through to the normal access check and toggle.
            if (accessResult != InteractionResult.PASS) {
                return accessResult;
            }
            if (!DoorAccessHelper.canOpen(player, door)) {
                DoorAccessHelper.showAccessLevel(player, door.getAccessLevel());
                return InteractionResult.CONSUME;
            }
        }
        if (!doorBlock.canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    @Override
    public @NotNull InteractionResult applyHbmScrewdriverMode(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull HbmScrewdriverMode mode
    ) {
        return switch (mode) {
            case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
            // With a single skin there is nothing to cycle, and this door has no pulse duration or
            // placement setting; PASS leaves the use unhandled.
            case CYCLE_DOOR_SKIN, CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
        };
    }

    private @NotNull InteractionResult cycleCardLevelModeWithScrewdriver(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player
    ) {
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
        if (level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door) {
            DoorAccessHelper.cycleCardLevelMode(level, rootPos, player, door);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private @NotNull InteractionResult cycleRedstoneModeWithScrewdriver(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player
    ) {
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
        if (level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door) {
            DoorRedstoneMode mode = door.cycleRedstoneMode();
            player.sendOverlayMessage(Component.translatable(
                    "tooltip.malisisdoorsreborn.label.redstone",
                    mode.displayName()));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * The click plays for all nearby players because the source player is null.
     */
    private static void playScrewdriverClick(@NotNull Level level, @NotNull BlockPos pos) {
        level.playSound(
                null,
                pos,
                SoundEvents.LEVER_CLICK,
                SoundSource.BLOCKS,
                0.35f,
                1.35f);
    }

    @Override
    public void neighborChanged(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull Block neighbourBlock,
            @Nullable Orientation orientation,
            boolean isMoving
    ) {
        if (level.isClientSide()) {
            return;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof HbmSlidingSealDoorBlock doorBlock)) {
            return;
        }

        // A signal next to either cell counts as powering the door.
        boolean powered = doorBlock.hasDoorSignal(level, rootPos);
        boolean wasPowered = root.getValue(POWERED);
        // The door reacts only to edges; repeated updates with an unchanged signal do nothing.
        if (powered == wasPowered) {
            return;
        }

        // While moving, POWERED is left stale, so the next neighbour change compares against the
        // old value and can still act.
        if (!(level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door) || door.isMoving()) {
            return;
        }
        // Doors with a non-default access level ignore redstone entirely, and POWERED is not
        // updated either.
        if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            return;
        }

        doorBlock.setDoorPowered(level, rootPos, powered);
        doorBlock.applyRedstoneChange(level, rootPos, powered, door.getRedstoneMode());
    }

    @Override
    protected void affectNeighborsAfterRemoval(
            @NotNull BlockState state,
            @NotNull ServerLevel level,
            @NotNull BlockPos pos,
            boolean movedByPiston
    ) {
        // Removing either part removes the whole door, located from that part's root.
        removeDoorParts(level, rootPos(pos, state));
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public @NotNull BlockState playerWillDestroy(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player
    ) {
        // Breaking the top part in survival also destroys the root with drops, because only the
        // root yields the item.
        if (!level.isClientSide() && !player.isCreative()) {
            BlockPos rootPos = rootPos(pos, state);
            BlockState root = level.getBlockState(rootPos);
            if (root.getBlock() == this && !pos.equals(rootPos)) {
                level.destroyBlock(rootPos, true, player);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public @NotNull ItemStack getCloneItemStack(
            @NotNull LevelReader level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            boolean includeData,
            @NotNull Player player
    ) {
        BlockPos rootPos = rootPos(pos, state);
        DoorRedstoneMode redstoneMode = level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door
                ? door.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door
                ? door.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door
                ? door.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return HbmSlidingSealDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_SLIDING_SEAL_DOOR.get(),
                skinIndexAt(level, rootPos),
                redstoneMode,
                accessLevel,
                cardLevelMode);
    }

    @Override
    public @NotNull List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
        // Only the root drops the item, so a broken door yields exactly one stack.
        if (state.getValue(PART) != HbmSlidingSealDoorPart.ROOT) {
            return List.of();
        }

        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        int entitySkin = blockEntity instanceof HbmSlidingSealDoorBlockEntity doorEntity
                ? doorEntity.getSkinIndex()
                : 0;
        int stateSkin = state.hasProperty(SKIN) ? state.getValue(SKIN) : 0;
        // A non-zero skin in the block state wins. The entity's skin is used only when the state
        // reads 0.
        int skinIndex = stateSkin == 0 && entitySkin != 0
                ? entitySkin
                : stateSkin;
        DoorRedstoneMode redstoneMode = blockEntity instanceof HbmSlidingSealDoorBlockEntity doorEntity
                ? doorEntity.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = blockEntity instanceof HbmSlidingSealDoorBlockEntity doorEntity
                ? doorEntity.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = blockEntity instanceof HbmSlidingSealDoorBlockEntity doorEntity
                ? doorEntity.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return List.of(HbmSlidingSealDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_SLIDING_SEAL_DOOR.get(),
                skinIndex,
                redstoneMode,
                accessLevel,
                cardLevelMode));
    }

    @Override
    public @NotNull VoxelShape getShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context
    ) {
        return fullDoorShape(state);
    }

    @Override
    public @NotNull VoxelShape getInteractionShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos) {
        return fullDoorShape(state);
    }

    @Override
    public @NotNull VoxelShape getCollisionShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context
    ) {
        return collisionShapeForPart(state, level, pos);
    }

    /**
     * The outline covers both cells relative to this part, so targeting either part highlights and
     * interacts with the whole door. The box reaches outside the unit cube.
     */
    private VoxelShape fullDoorShape(BlockState state) {
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return Shapes.box(0.0d, -localY, 0.0d, 1.0d, HEIGHT - localY, 1.0d);
    }

    /**
     * The panel fills the cell when closed and slides its whole width towards the across side as
     * the door opens, so at progress 0.25 it covers the far three quarters of the cell and when
     * fully open nothing is left.
     */
    private VoxelShape collisionShapeForPart(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos) {
        BlockPos rootPos = rootPos(pos, state);
        Boolean rootOpen = HbmCollisionHelper.rootOpen(level, rootPos, this);
        // Without a matching root, the part falls back to its own OPEN value and is treated as
        // fully settled (progress 1 or 0).
        boolean opening = rootOpen != null ? rootOpen.booleanValue() : state.getValue(OPEN);
        float progress = rootOpen != null && level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door
                ? door.getProgress(1.0f)
                : (opening ? 1.0f : 0.0f);
        double slide = Math.max(0.0d, Math.min(1.0d, progress));
        if (slide >= 1.0d) {
            return Shapes.empty();
        }
        return acrossSegmentShape(state, slide, 1.0d);
    }

    /**
     * This converts an across span of the cell (0 on the clockwise side, 1 on the across side) into
     * a box. WEST and NORTH have negative steps, so the range is mirrored: a segment at 0..0.25
     * across becomes 0.75..1 in world X or Z.
     */
    private static VoxelShape acrossSegmentShape(@NotNull BlockState state, double minAcross, double maxAcross) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        return switch (across) {
            case EAST -> Shapes.box(minAcross, 0.0d, 0.0d, maxAcross, 1.0d, 1.0d);
            case WEST -> Shapes.box(1.0d - maxAcross, 0.0d, 0.0d, 1.0d - minAcross, 1.0d, 1.0d);
            case SOUTH -> Shapes.box(0.0d, 0.0d, minAcross, 1.0d, 1.0d, maxAcross);
            case NORTH -> Shapes.box(0.0d, 0.0d, 1.0d - maxAcross, 1.0d, 1.0d, 1.0d - minAcross);
            default -> Shapes.empty();
        };
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Only the root carries a block entity; all door settings and animation state live there.
        return state.getValue(PART) == HbmSlidingSealDoorPart.ROOT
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
        if (type != MdrBlockEntities.HBM_SLIDING_SEAL_DOOR.get() || state.getValue(PART) != HbmSlidingSealDoorPart.ROOT) {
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

    private boolean canPlaceDoor(LevelAccessor level, BlockPos rootPos, BlockPlaceContext context) {
        for (int y = 0; y < HEIGHT; y++) {
            BlockPos partPos = partPos(rootPos, y);
            BlockState existing = level.getBlockState(partPos);
            FluidState fluid = level.getFluidState(partPos);
            // A cell must be replaceable and hold either no fluid or water; any other fluid blocks
            // placement.
            if (!existing.canBeReplaced(context)
                    || (fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER)) {
                return false;
            }
        }
        return true;
    }

    private void placeDoorParts(Level level, BlockPos rootPos, Direction facing, boolean open, boolean powered, int skinIndex) {
        // The skin is wrapped into 0..customDoorSkinCount()-1, which is always 0 here.
        BlockState base = defaultBlockState()
                .setValue(FACING, facing)
                .setValue(OPEN, open)
                .setValue(POWERED, powered)
                .setValue(SKIN, Math.floorMod(skinIndex, customDoorSkinCount()));
        for (int y = 0; y < HEIGHT; y++) {
            HbmSlidingSealDoorPart part = y == ROOT_Y_PART
                    ? HbmSlidingSealDoorPart.ROOT
                    : HbmSlidingSealDoorPart.PART;
            BlockPos partPos = partPos(rootPos, y);
            // Each cell's own water decides its WATERLOGGED value, independent of the root.
            boolean waterlogged = level.getFluidState(partPos).getType() == Fluids.WATER;
            level.setBlock(
                    partPos,
                    base.setValue(WATERLOGGED, waterlogged)
                            .setValue(Y_PART, y)
                            .setValue(PART, part),
                    Block.UPDATE_ALL);
        }
    }

    /**
     * Waterlogged parts are turned back into water and others into air. Cells already holding
     * another block are left alone, which also ends the cascade when each removal re-enters here.
     */
    private void removeDoorParts(Level level, BlockPos rootPos) {
        for (int y = 0; y < HEIGHT; y++) {
            BlockPos partPos = partPos(rootPos, y);
            BlockState state = level.getBlockState(partPos);
            if (state.getBlock() != this) {
                continue;
            }
            level.setBlock(partPos,
                    state.getValue(WATERLOGGED)
                            ? Fluids.WATER.defaultFluidState().createLegacyBlock()
                            : Fluids.EMPTY.defaultFluidState().createLegacyBlock(),
                    Block.UPDATE_ALL);
        }
    }

    /**
     * A non-default access level always allows manual use, whatever the redstone mode. Otherwise
     * only REDSTONE_ONLY blocks it. Without a block entity, the toggle is allowed.
     */
    private boolean canManualToggle(@NotNull Level level, @NotNull BlockPos rootPos) {
        if (level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door) {
            if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return true;
            }
            return door.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
        }
        return true;
    }

    private void applyRedstoneChange(@NotNull Level level, @NotNull BlockPos rootPos, boolean powered, @NotNull DoorRedstoneMode mode) {
        switch (mode) {
            // DEFAULT and REDSTONE_ONLY follow the signal both ways. The other two modes act only
            // on the rising edge and leave a falling edge alone.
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
        updateDoorParts(level, rootPos, powered, null);
    }

    /**
     * Only the root block entity is told to open or close. The parts' OPEN values are rewritten
     * separately through setWholeOpen.
     */
    private void setDoorOpen(Level level, BlockPos rootPos, boolean open, @Nullable Player player) {
        BlockState root = level.getBlockState(rootPos);
        if (root.getValue(OPEN) == open) {
            return;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door) {
            door.setOpen(open);
            level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        }
    }

    /**
     * This writes OPEN into both parts; the early return skips the rewrite and the game event when
     * nothing changes.
     */
    public void setWholeOpen(Level level, BlockPos rootPos, BlockState rootState, boolean open) {
        if (rootState.getValue(OPEN) == open) {
            return;
        }

        updateDoorParts(level, rootPos, null, open);
        level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
    }

    /**
     * A null argument keeps each part's current value for that property. Cells not holding this
     * block are skipped.
     */
    private void updateDoorParts(Level level, BlockPos rootPos, @Nullable Boolean powered, @Nullable Boolean open) {
        for (int y = 0; y < HEIGHT; y++) {
            BlockPos partPos = partPos(rootPos, y);
            BlockState state = level.getBlockState(partPos);
            if (state.getBlock() != this) {
                continue;
            }
            if (powered != null) {
                state = state.setValue(POWERED, powered);
            }
            if (open != null) {
                state = state.setValue(OPEN, open);
            }
            level.setBlock(partPos, state, STATE_UPDATE_FLAGS);
        }
    }

    private static boolean isDoorMoving(Level level, BlockPos rootPos) {
        return level.getBlockEntity(rootPos) instanceof HbmSlidingSealDoorBlockEntity door && door.isMoving();
    }

    private boolean hasDoorSignal(Level level, BlockPos rootPos) {
        for (int y = 0; y < HEIGHT; y++) {
            if (level.hasNeighborSignal(partPos(rootPos, y))) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the inverse of partPos: the root is the bottom cell, so the top part's root is one
     * block below it.
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.below(localY);
    }

    /**
     * y parts 0..1 run upward from the root.
     */
    public static BlockPos partPos(BlockPos rootPos, int yPart) {
        return rootPos.above(yPart - ROOT_Y_PART);
    }

    public enum HbmSlidingSealDoorPart implements StringRepresentable {
        ROOT("root"),
        PART("part");

        private final String name;

        HbmSlidingSealDoorPart(final String name) {
            this.name = name;
        }

        @Override
        public @NotNull String getSerializedName() {
            return name;
        }
    }
}
