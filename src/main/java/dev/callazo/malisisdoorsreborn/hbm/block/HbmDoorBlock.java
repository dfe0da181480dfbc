package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorTarget;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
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
 * What the secure access, vehicle, vault and sliding seal doors share. Such a door is a grid of
 * cells of one block, width columns by height rows, in the plane across its facing. Only the root
 * cell has a block entity, which holds the skin, redstone and access settings and the animation
 * progress; every other cell finds the root through rootPosOf. Each door gives its size, its cell
 * properties, its shapes, its block entity and its item.
 */
abstract class HbmDoorBlock extends Block implements EntityBlock, SimpleWaterloggedBlock, CustomDoorBreakTarget,
        CustomSkinnedDoorTarget, HbmScrewdriverDoorTarget, AccessCardDoorTarget {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final EnumProperty<HbmDoorPart> PART = EnumProperty.create("part", HbmDoorPart.class);

    /**
     * The root is in the bottom row of every door.
     */
    static final int ROOT_Y_PART = 0;
    /**
     * Sends to clients and keeps the known shape, with no neighbour notifications. Rewriting
     * POWERED, OPEN or SKIN across the parts therefore triggers neither neighborChanged nor shape
     * updates on the door's own cells.
     */
    private static final int STATE_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    private final int width;
    private final int height;
    private final int rootXPart;
    /**
     * True for the doors built like the fire door: a root replaced by a barrier only gets its
     * parts re-checked on a later tick, and removal touches only the loaded cells that are part of
     * this exact door. Otherwise removing any cell clears every cell of this block in the grid.
     */
    private final boolean checksReplacedRoot;

    public enum HbmDoorPart implements StringRepresentable {
        ROOT("root"),
        PART("part");

        private final String name;

        HbmDoorPart(final String name) {
            this.name = name;
        }

        @Override
        @NotNull
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * @param rootXPart the root's column; columns run along the counter-clockwise side of facing
     */
    protected HbmDoorBlock(BlockBehaviour.Properties properties, int width, int height, int rootXPart,
            boolean checksReplacedRoot) {
        super(properties);
        this.width = width;
        this.height = height;
        this.rootXPart = rootXPart;
        this.checksReplacedRoot = checksReplacedRoot;
    }

    /**
     * The root position of the door holding this cell: the door's static rootPos.
     */
    protected abstract BlockPos rootPosOf(BlockPos pos, BlockState state);

    /**
     * The state with the door's own column and row properties set to this cell.
     */
    protected abstract BlockState withCell(BlockState state, int xPart, int yPart);

    /**
     * The block entity when it is this door's own type, otherwise null.
     */
    protected abstract @Nullable HbmDoorBlockEntity doorEntity(@Nullable BlockEntity blockEntity);

    protected abstract int skinIndexFromStack(@NotNull ItemStack stack);

    protected abstract Component skinName(int skinIndex);

    /**
     * The door's item carrying these settings.
     */
    protected abstract ItemStack doorStack(int skinIndex, @NotNull DoorRedstoneMode redstoneMode,
            @NotNull DoorAccessLevel accessLevel, @NotNull AccessCardReaderCardLevelMode cardLevelMode);

    /**
     * The outline of the whole door, placed relative to the cell holding this state, so every part
     * reports the full door as its shape.
     */
    protected abstract VoxelShape fullDoorShape(BlockState state);

    /**
     * Collision for one cell at this animation progress, from 0 (closed) to 1 (open).
     */
    protected abstract VoxelShape collisionShapeForPart(BlockState state, float progress);

    private @Nullable HbmDoorBlockEntity doorAt(BlockGetter level, BlockPos pos) {
        return doorEntity(level.getBlockEntity(pos));
    }

    @Override
    public boolean isCustomDoorBreakRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
        // A break counts as rooted only at the ROOT part that still holds its block entity.
        return rootState.getBlock() == this
                && rootState.hasProperty(PART)
                && rootState.getValue(PART) == HbmDoorPart.ROOT
                && doorEntity(blockEntity) != null;
    }

    @Override
    public BlockPos customDoorBreakRootPos(@NotNull BlockPos pos, @NotNull BlockState state) {
        return rootPosOf(pos, state);
    }

    /**
     * The cells still holding the door, cut down to a centred slab from minDepth to maxDepth (the
     * door's depth), oriented by the door's facing.
     */
    protected AABB centredBreakBounds(
            @NotNull BlockGetter level,
            @NotNull BlockPos rootPos,
            @NotNull BlockState rootState,
            double minDepth,
            double maxDepth) {
        Direction facing = rootState.getValue(FACING);
        AABB bounds = HbmBreakingOverlayHelper.fullDoorBounds(
                level,
                rootPos,
                facing,
                this,
                width,
                height,
                this::partPos);
        return HbmBreakingOverlayHelper.centredSlab(bounds, facing, minDepth, maxDepth);
    }

    /**
     * The block-state skin wins, except that a state value of 0 defers to a non-zero entity skin.
     * If the root is not this block, the entity's skin is used, or 0 without an entity. getDrops
     * applies the same rule.
     */
    protected int skinIndexAt(@NotNull BlockGetter level, @NotNull BlockPos rootPos) {
        BlockState rootState = level.getBlockState(rootPos);
        int entitySkin = doorAt(level, rootPos) instanceof HbmDoorBlockEntity door ? door.getSkinIndex() : 0;
        if (rootState.getBlock() != this || !rootState.hasProperty(customDoorSkinProperty())) {
            return entitySkin;
        }

        int stateSkin = rootState.getValue(customDoorSkinProperty());
        if (stateSkin == 0 && entitySkin != 0) {
            return entitySkin;
        }

        return stateSkin;
    }

    @Override
    @NotNull
    public Iterable<BlockPos> customDoorSkinPartPositions(
            @NotNull BlockPos rootPos,
            @NotNull BlockState rootState) {
        // Lists all cells, column by column, whether or not each still holds a door part.
        List<BlockPos> positions = new ArrayList<>(width * height);
        Direction facing = rootState.getValue(FACING);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                positions.add(partPos(rootPos, facing, x, y));
            }
        }
        return positions;
    }

    @Override
    public int customDoorEntitySkin(@NotNull BlockEntity blockEntity) {
        return doorEntity(blockEntity) instanceof HbmDoorBlockEntity door ? door.getSkinIndex() : 0;
    }

    @Override
    public void customDoorSetEntitySkin(@NotNull BlockEntity blockEntity, int skinIndex) {
        if (doorEntity(blockEntity) instanceof HbmDoorBlockEntity door) {
            // This sets the skin without a block update; callers update the part states themselves.
            door.setSkinIndexNoBlockUpdate(skinIndex);
        }
    }

    @Override
    @NotNull
    public RenderShape getRenderShape(@NotNull BlockState state) {
        // No block model is drawn for any part; the block entity renderer draws the door.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos rootPos = context.getClickedPos();
        // The door faces the player who places it.
        Direction facing = context.getHorizontalDirection().getOpposite();
        if (!canPlaceDoor(level, rootPos, facing, context)) {
            return null;
        }

        // The default state is the root cell, so the placement state describes the root.
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(POWERED, hasDoorSignal(level, rootPos, facing))
                .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
                .setValue(customDoorSkinProperty(), skinIndexFromStack(context.getItemInHand()));
    }

    @Override
    @NotNull
    protected BlockState updateShape(
            @NotNull BlockState state,
            @NotNull LevelReader level,
            @NotNull ScheduledTickAccess scheduledTickAccess,
            @NotNull BlockPos pos,
            @NotNull Direction direction,
            @NotNull BlockPos neighbourPos,
            @NotNull BlockState neighbourState,
            @NotNull RandomSource random) {
        // Keeps the contained water ticking like a waterlogged vanilla block.
        if (state.getValue(WATERLOGGED)) {
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighbourPos, neighbourState,
                random);
    }

    @Override
    @NotNull
    protected FluidState getFluidState(@NotNull BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public void setPlacedBy(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @Nullable LivingEntity placer, @NotNull ItemStack stack) {
        // Server only. All cells are written, including the root again, and then the item's skin,
        // redstone mode, access level and card mode are copied onto the root entity.
        if (level.isClientSide()) {
            return;
        }

        int skinIndex = skinIndexFromStack(stack);
        DoorRedstoneMode redstoneMode = HbmDoorBlockItem.redstoneModeFromStack(stack);
        DoorAccessLevel accessLevel = HbmDoorBlockItem.accessLevelFromStack(stack);
        AccessCardReaderCardLevelMode cardLevelMode = DoorAccessHelper.cardLevelModeFromStack(stack);
        placeDoorParts(level, pos, state.getValue(FACING), state.getValue(OPEN), state.getValue(POWERED), skinIndex);
        if (doorAt(level, pos) instanceof HbmDoorBlockEntity door) {
            // The skin is kept both on the entity and in the block states. placeDoorParts has
            // already written it to the states, wrapped into the skin count.
            door.setSkinIndex(skinIndex);
            door.setRedstoneMode(redstoneMode);
            door.setAccessLevel(accessLevel);
            door.setCardLevelMode(cardLevelMode);
        }
        // Placed beside a signal, the door starts POWERED, so the updates its own cells send while
        // it is built change nothing; once whole, it follows the signal with the item's settings.
        if (state.getValue(POWERED) && accessLevel == DoorAccessLevel.DEFAULT) {
            applyRedstoneChange(level, pos, true, redstoneMode);
        }
    }

    @Override
    @NotNull
    public InteractionResult useWithoutItem(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull Player player,
            @NotNull BlockHitResult hit) {
        // The client reports success without changing anything; the server decides.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPosOf(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }
        // Input is ignored while the door is moving.
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }
        // Access is checked before the redstone-mode restriction, so denied players see the
        // required level.
        if (doorAt(level, rootPos) instanceof HbmDoorBlockEntity accessDoor
                && !DoorAccessHelper.canOpen(player, accessDoor)) {
            DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
            return InteractionResult.CONSUME;
        }
        // Redstone-only doors refuse hand use unless an access level is set.
        if (!canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    @Override
    @NotNull
    public InteractionResult applyAccessCard(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull ItemStack cardStack) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPosOf(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        if (doorAt(level, rootPos) instanceof HbmDoorBlockEntity accessDoor) {
            InteractionResult accessResult = DoorAccessHelper.handleAccessCardUse(level, rootPos, player, accessDoor,
                    cardStack);
            // A non-PASS result from the card handler ends the use. PASS falls through to the
            // normal permission check and toggle.
            if (accessResult != InteractionResult.PASS) {
                return accessResult;
            }
            if (!DoorAccessHelper.canOpen(player, accessDoor)) {
                DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
                return InteractionResult.CONSUME;
            }
        }
        // Without a root entity the access checks are skipped, and setDoorOpen then does nothing.
        if (!canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    @Override
    @NotNull
    public InteractionResult applyHbmScrewdriverMode(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull HbmScrewdriverMode mode) {
        return switch (mode) {
            // A door with a single skin has nothing to cycle.
            case CYCLE_DOOR_SKIN -> customDoorSkinCount() > 1
                    ? screwdriverOnRoot(level, pos, state, (rootPos, door) -> cycleSkin(level, rootPos, player, door))
                    : InteractionResult.PASS;
            case CYCLE_REDSTONE_BEHAVIOUR -> screwdriverOnRoot(level, pos, state,
                    (rootPos, door) -> cycleRedstoneMode(level, rootPos, player, door));
            case CYCLE_CARD_LEVELS -> screwdriverOnRoot(level, pos, state,
                    (rootPos, door) -> DoorAccessHelper.cycleCardLevelMode(level, rootPos, player, door));
            // Pulse duration and placement toggling do not apply to these doors.
            case CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
        };
    }

    /**
     * Runs a screwdriver action on the root's entity. The client reports success without changing
     * anything; a cell whose root is not this block passes, and a moving door takes the use without
     * acting.
     */
    @NotNull
    private InteractionResult screwdriverOnRoot(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull BiConsumer<BlockPos, HbmDoorBlockEntity> action) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPosOf(pos, state);
        if (level.getBlockState(rootPos).getBlock() != this) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        if (doorAt(level, rootPos) instanceof HbmDoorBlockEntity door) {
            action.accept(rootPos, door);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private void cycleSkin(Level level, BlockPos rootPos, Player player, HbmDoorBlockEntity door) {
        // cycleSkin returns the new index. The block states are then rewritten so every cell shows
        // it.
        int skinIndex = door.cycleSkin();
        updateDoorSkin(level, rootPos, level.getBlockState(rootPos).getValue(FACING), skinIndex);
        player.sendOverlayMessage(Component.translatable(
                "tooltip.malisisdoorsreborn.label.skin",
                skinName(skinIndex)));
        playScrewdriverClick(level, rootPos);
    }

    private static void cycleRedstoneMode(Level level, BlockPos rootPos, Player player, HbmDoorBlockEntity door) {
        DoorRedstoneMode mode = door.cycleRedstoneMode();
        player.sendOverlayMessage(Component.translatable(
                "tooltip.malisisdoorsreborn.label.redstone",
                mode.displayName()));
        playScrewdriverClick(level, rootPos);
    }

    /**
     * The click plays for all nearby players because the source player is null.
     */
    private static void playScrewdriverClick(@NotNull Level level, @NotNull BlockPos pos) {
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35F, 1.35F);
    }

    @Override
    public void neighborChanged(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull Block neighbourBlock,
            @Nullable Orientation orientation,
            boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }

        BlockPos rootPos = rootPosOf(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return;
        }

        // A signal at any of the cells powers the whole door.
        boolean powered = hasDoorSignal(level, rootPos, root.getValue(FACING));
        boolean wasPowered = root.getValue(POWERED);
        // Only a change against the stored POWERED flag counts, so repeated updates with the same
        // signal do nothing.
        if (powered == wasPowered) {
            return;
        }

        // While the door moves, the change waits and POWERED keeps its old value. The check when
        // the door stops still sees the difference and picks it up.
        if (!(doorAt(level, rootPos) instanceof HbmDoorBlockEntity door) || door.isMoving()) {
            return;
        }
        // Doors with an access level ignore redstone entirely, and POWERED is not updated either.
        if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            return;
        }

        // POWERED is stored on every part before the mode acts, so the next comparison sees the
        // new level.
        setDoorPowered(level, rootPos, powered);
        applyRedstoneChange(level, rootPos, powered, door.getRedstoneMode());
    }

    @Override
    protected void affectNeighborsAfterRemoval(
            @NotNull BlockState state,
            @NotNull ServerLevel level,
            @NotNull BlockPos pos,
            boolean movedByPiston) {
        // A root replaced by a barrier only gets its parts re-checked on a later tick instead of removing them now.
        if (checksReplacedRoot && state.getValue(PART) == HbmDoorPart.ROOT && level.getBlockState(pos).is(Blocks.BARRIER)) {
            scheduleRootReplacementCheck(level, pos, state.getValue(FACING));
        } else {
            // Removing any cell this way clears the whole door. The recursion through each cleared
            // part stops because cells already cleared are no longer parts of it.
            removeDoorParts(level, rootPosOf(pos, state), state.getValue(FACING));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public void tick(
            @NotNull BlockState state,
            @NotNull ServerLevel level,
            @NotNull BlockPos pos,
            @NotNull RandomSource random) {
        // Only non-root cells run this check, which scheduleRootReplacementCheck schedules.
        if (!checksReplacedRoot || state.getValue(PART) != HbmDoorPart.PART) {
            return;
        }

        BlockPos rootPos = rootPosOf(pos, state);
        if (!level.isLoaded(rootPos)) {
            // The root's chunk is not loaded. Retry in 20 ticks instead of deleting parts that may
            // still be valid.
            level.scheduleTick(pos, this, 20);
            return;
        }
        BlockState root = level.getBlockState(rootPos);
        // Parts survive only if a root of this block with the same facing is back at the root
        // position. Otherwise the whole door is cleared.
        if (root.getBlock() != this
                || root.getValue(PART) != HbmDoorPart.ROOT
                || root.getValue(FACING) != state.getValue(FACING)) {
            removeDoorParts(level, rootPos, state.getValue(FACING));
        }
    }

    /**
     * Schedules a one-tick check on each loaded cell that still matches this door, skipping the
     * root position itself.
     */
    private void scheduleRootReplacementCheck(
            @NotNull Level level,
            @NotNull BlockPos rootPos,
            @NotNull Direction facing) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                if (partPos.equals(rootPos) || !level.isLoaded(partPos)) {
                    continue;
                }

                BlockState part = level.getBlockState(partPos);
                if (isDoorPart(part, partPos, rootPos, facing, x, y)) {
                    level.scheduleTick(partPos, this, 1);
                }
            }
        }
    }

    /**
     * A cell at partPos(rootPos, facing, x, y) belongs to this door only if its block, root/part
     * kind and facing match and its own rootPos leads back to the same root, which also means its
     * column and row are x and y. A neighbouring door of this type therefore never matches.
     */
    private boolean isDoorPart(
            BlockState state,
            BlockPos pos,
            BlockPos rootPos,
            Direction facing,
            int x,
            int y) {
        return state.getBlock() == this
                && state.getValue(PART) == (x == rootXPart && y == ROOT_Y_PART
                        ? HbmDoorPart.ROOT
                        : HbmDoorPart.PART)
                && state.getValue(FACING) == facing
                && rootPosOf(pos, state).equals(rootPos);
    }

    @Override
    @NotNull
    public BlockState playerWillDestroy(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player) {
        // In survival, breaking a part breaks the root with drops, because only the root drops an
        // item, and the root's removal then clears the rest. In creative nothing drops, and the
        // removal path alone clears the door.
        if (!level.isClientSide() && !player.isCreative()) {
            BlockPos rootPos = rootPosOf(pos, state);
            BlockState root = level.getBlockState(rootPos);
            if (root.getBlock() == this && !pos.equals(rootPos)) {
                level.destroyBlock(rootPos, true, player);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    @NotNull
    public ItemStack getCloneItemStack(
            @NotNull LevelReader level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            boolean includeData,
            @NotNull Player player) {
        // Settings come from the root entity, with defaults when it is missing.
        BlockPos rootPos = rootPosOf(pos, state);
        HbmDoorBlockEntity door = doorAt(level, rootPos);
        return doorStack(
                skinIndexAt(level, rootPos),
                door != null ? door.getRedstoneMode() : DoorRedstoneMode.DEFAULT,
                door != null ? door.getAccessLevel() : DoorAccessLevel.DEFAULT,
                door != null ? door.getCardLevelMode() : AccessCardReaderCardLevelMode.defaultValue());
    }

    @Override
    @NotNull
    public List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
        // Only the root drops, so a broken door yields exactly one item.
        if (state.getValue(PART) != HbmDoorPart.ROOT) {
            return List.of();
        }
        HbmDoorBlockEntity door = doorEntity(builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY));
        int entitySkin = door != null ? door.getSkinIndex() : 0;
        int stateSkin = state.hasProperty(customDoorSkinProperty()) ? state.getValue(customDoorSkinProperty()) : 0;
        int skinIndex = stateSkin == 0 && entitySkin != 0 ? entitySkin : stateSkin;
        return List.of(doorStack(
                skinIndex,
                door != null ? door.getRedstoneMode() : DoorRedstoneMode.DEFAULT,
                door != null ? door.getAccessLevel() : DoorAccessLevel.DEFAULT,
                door != null ? door.getCardLevelMode() : AccessCardReaderCardLevelMode.defaultValue()));
    }

    @Override
    @NotNull
    public VoxelShape getShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context) {
        return fullDoorShape(state);
    }

    @Override
    @NotNull
    public VoxelShape getInteractionShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos) {
        return fullDoorShape(state);
    }

    @Override
    @NotNull
    public VoxelShape getCollisionShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context) {
        BlockPos rootPos = rootPosOf(pos, state);
        // When the root gives no answer, this cell's own OPEN flag chooses fully open or fully
        // closed.
        Boolean rootOpen = HbmCollisionHelper.rootOpen(level, rootPos, this);
        if (rootOpen == null) {
            return collisionShapeForPart(state, state.getValue(OPEN) ? 1.0F : 0.0F);
        }
        // Otherwise collision follows the animation progress, falling back to 0 or 1 when the root
        // has no entity.
        float progress = doorAt(level, rootPos) instanceof HbmDoorBlockEntity door
                ? door.getProgress(1.0F)
                : rootOpen ? 1.0F : 0.0F;
        return collisionShapeForPart(state, progress);
    }

    /**
     * The outline of a door of full cells, for the cell at localX, localY from the root. For the
     * part at x 0, y 1 of a 3x2 door with its root in column 1, the columns sit at across offsets
     * 0..2 and the rows at y -1 and 0.
     */
    protected VoxelShape gridShape(Direction facing, int localX, int localY) {
        Direction across = facing.getCounterClockWise();
        VoxelShape shape = Shapes.empty();
        for (int x = 0; x < width; x++) {
            int acrossOffset = x - rootXPart - localX;
            double minX = across.getStepX() * acrossOffset;
            double minZ = across.getStepZ() * acrossOffset;
            double x1 = Math.min(minX, minX + 1.0);
            double z1 = Math.min(minZ, minZ + 1.0);
            double x2 = Math.max(minX, minX + 1.0);
            double z2 = Math.max(minZ, minZ + 1.0);
            for (int y = 0; y < height; y++) {
                double y1 = y - localY;
                shape = Shapes.or(shape, Shapes.box(x1, y1, z1, x2, y1 + 1.0, z2));
            }
        }
        return shape;
    }

    /**
     * Converts a span of the cell measured across (0 on the clockwise side, 1 on the across side)
     * into a box inside the unit cell. When across points north or west the axis runs negative, so
     * the span is mirrored: a segment at 0..0.25 across becomes 0.75..1 in world X or Z.
     */
    protected static VoxelShape acrossSegmentShape(@NotNull BlockState state, double minAcross, double maxAcross) {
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
     * Every cell must be replaceable and hold either no fluid or water. A null result from
     * getStateForPlacement cancels the placement. Water cells become waterlogged parts in
     * placeDoorParts.
     */
    private boolean canPlaceDoor(
            LevelAccessor level,
            BlockPos rootPos,
            Direction facing,
            BlockPlaceContext context) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState existing = level.getBlockState(partPos);
                FluidState fluid = level.getFluidState(partPos);
                if (level.isOutsideBuildHeight(partPos) || !existing.canBeReplaced(context)
                        || fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The skin is wrapped into the skin count, and each cell's own water decides its WATERLOGGED
     * value, independent of the root. UPDATE_ALL notifies neighbours.
     */
    private void placeDoorParts(
            Level level,
            BlockPos rootPos,
            Direction facing,
            boolean open,
            boolean powered,
            int skinIndex) {
        BlockState base = defaultBlockState()
                .setValue(FACING, facing)
                .setValue(OPEN, open)
                .setValue(POWERED, powered)
                .setValue(customDoorSkinProperty(), Math.floorMod(skinIndex, customDoorSkinCount()));
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                HbmDoorPart part = x == rootXPart && y == ROOT_Y_PART
                        ? HbmDoorPart.ROOT
                        : HbmDoorPart.PART;
                BlockPos partPos = partPos(rootPos, facing, x, y);
                boolean waterlogged = level.getFluidState(partPos).getType() == Fluids.WATER;
                level.setBlock(
                        partPos,
                        withCell(base.setValue(WATERLOGGED, waterlogged), x, y).setValue(PART, part),
                        Block.UPDATE_ALL);
            }
        }
    }

    /**
     * A waterlogged part leaves water behind; any other part leaves air. With checksReplacedRoot,
     * unloaded cells and anything that is not part of this exact door are skipped; otherwise every
     * cell still holding this block goes. Either way the cascade ends when each removal re-enters
     * here.
     */
    private void removeDoorParts(Level level, BlockPos rootPos, Direction facing) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                if (checksReplacedRoot && !level.isLoaded(partPos)) {
                    continue;
                }
                BlockState state = level.getBlockState(partPos);
                if (checksReplacedRoot ? isDoorPart(state, partPos, rootPos, facing, x, y) : state.getBlock() == this) {
                    level.setBlock(
                            partPos,
                            state.getValue(WATERLOGGED) ? Fluids.WATER.defaultFluidState().createLegacyBlock()
                                    : Fluids.EMPTY.defaultFluidState().createLegacyBlock(),
                            Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * Wraps the index into the skin count and writes it to every cell that is this block, without
     * neighbour notifications.
     */
    private void updateDoorSkin(Level level, BlockPos rootPos, Direction facing, int skinIndex) {
        int normalisedSkin = Math.floorMod(skinIndex, customDoorSkinCount());
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() == this && state.hasProperty(customDoorSkinProperty())) {
                    level.setBlock(
                            partPos,
                            state.setValue(customDoorSkinProperty(), normalisedSkin),
                            STATE_UPDATE_FLAGS);
                }
            }
        }
    }

    /**
     * An access level always permits hand use, because both callers check the player's access
     * first. Otherwise only REDSTONE_ONLY forbids it. Without an entity the toggle is allowed.
     */
    private boolean canManualToggle(@NotNull Level level, @NotNull BlockPos rootPos) {
        if (doorAt(level, rootPos) instanceof HbmDoorBlockEntity door) {
            if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return true;
            }
            return door.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
        }
        return true;
    }

    private void applyRedstoneChange(
            @NotNull Level level,
            @NotNull BlockPos rootPos,
            boolean powered,
            @NotNull DoorRedstoneMode mode) {
        // DEFAULT and REDSTONE_ONLY follow the signal both ways. The other two modes act only when
        // the signal turns on and ignore it turning off.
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
        }
    }

    private void setDoorPowered(Level level, BlockPos rootPos, boolean powered) {
        updateDoorParts(level, rootPos, level.getBlockState(rootPos).getValue(FACING), powered, null);
    }

    private void setDoorOpen(
            Level level,
            BlockPos rootPos,
            boolean open,
            @Nullable Player player) {
        // Does nothing if the root already shows the requested state. OPEN is not written here;
        // only the entity's setOpen is called, which rewrites the parts through setWholeOpen, and
        // the game event fires only when the entity exists. The player is null for redstone
        // changes.
        BlockState root = level.getBlockState(rootPos);
        if (root.getValue(OPEN) == open) {
            return;
        }
        if (doorAt(level, rootPos) instanceof HbmDoorBlockEntity door) {
            door.setOpen(open);
            level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        }
    }

    /**
     * Writes OPEN to every cell at once, leaves POWERED untouched, and emits the event with no
     * source entity. Skipped when the given root state already matches.
     */
    public void setWholeOpen(Level level, BlockPos rootPos, BlockState rootState, boolean open) {
        if (rootState.getValue(OPEN) == open) {
            return;
        }

        updateDoorParts(level, rootPos, rootState.getValue(FACING), null, open);
        level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
    }

    /**
     * A null argument leaves that property unchanged. Cells that are no longer this block are
     * skipped, not restored.
     */
    private void updateDoorParts(
            Level level,
            BlockPos rootPos,
            Direction facing,
            @Nullable Boolean powered,
            @Nullable Boolean open) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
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
    }

    private boolean isDoorMoving(Level level, BlockPos rootPos) {
        return doorAt(level, rootPos) instanceof HbmDoorBlockEntity door && door.isMoving();
    }

    private boolean hasDoorSignal(Level level, BlockPos rootPos, Direction facing) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (level.hasNeighborSignal(partPos(rootPos, facing, x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps a grid cell to a world position. Columns run along the counter-clockwise side of
     * facing, with the root's column at the root; rows count up from the root. The door's static
     * rootPos is the inverse.
     */
    private BlockPos partPos(BlockPos rootPos, Direction facing, int xPart, int yPart) {
        Direction across = facing.getCounterClockWise();
        int localX = xPart - rootXPart;
        return rootPos.relative(across, localX).above(yPart - ROOT_Y_PART);
    }
}
