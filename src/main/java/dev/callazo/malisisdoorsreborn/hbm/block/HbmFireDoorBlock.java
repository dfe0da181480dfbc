/*
 * Implements a door four cells wide and three high, built from twelve states of one block. The
 * cell in column 2, row 0 is the root: it carries the block entity, the ticker and the dropped
 * item, while the other cells are PART states that store their column and row in X_PART and
 * Y_PART. rootPos and partPos convert between a cell and its root, so the hand, card, screwdriver
 * and redstone handlers first resolve the root and do nothing while its block entity reports
 * movement. Opening goes to the block entity through setDoorOpen, whereas POWERED, OPEN and SKIN
 * are copied into the cells by rewriting their states. Removing any matching cell clears the rest,
 * except that a root swapped for a barrier only schedules a later check from its parts; outlines
 * cover the whole door, and collision follows the root's animation progress.
 */
package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorTarget;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmFireDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmFireDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.level.pathfinder.PathComputationType;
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
 * All twelve cells share this block and differ only in their state values, so each override below
 * works out from the state which cell it was called on.
 */
public class HbmFireDoorBlock extends Block
        implements EntityBlock, SimpleWaterloggedBlock, CustomDoorBreakTarget, CustomSkinnedDoorTarget,
        HbmScrewdriverDoorTarget, AccessCardDoorTarget {

    /**
     * Direction the door faces; placement sets it opposite to the placer's horizontal look, and
     * the row of cells runs along its counter-clockwise turn.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Column of a cell within the door, 0 to 3; the root sits in column 2, and columns 0 and 3 are
     * solid frame for collision and pathfinding.
     */
    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 3);
    /**
     * Row of a cell, 0 at the bottom up to 2; the root is in row 0, so every other row lies above
     * it.
     */
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 2);
    /**
     * Marks the single root cell apart from the other eleven; isDoorPart requires ROOT exactly
     * when column and row equal ROOT_X_PART and ROOT_Y_PART.
     */
    public static final EnumProperty<HbmFireDoorPart> PART = EnumProperty.create("part", HbmFireDoorPart.class);
    /**
     * Skin index kept in the state of every cell; its range 0 to 4 matches customDoorSkinCount and
     * the floorMod by 5 applied before it is written.
     */
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 4);

    /**
     * With the root in column 2 of a width of 4, two columns lie on the clockwise side of the root
     * and one on its counter-clockwise side.
     */
    private static final int ROOT_X_PART = 2;
    private static final int ROOT_Y_PART = 0;
    private static final int WIDTH = 4;
    private static final int HEIGHT = 3;
    /**
     * Syncs the change to clients but sends no neighbour notification, so rewriting POWERED, OPEN
     * or SKIN does not set off neighborChanged on the door's own cells.
     */
    private static final int STATE_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /**
     * The name strings are the serialized values of PART, so they appear in saved block state
     * data.
     */
    public enum HbmFireDoorPart implements StringRepresentable {
        ROOT("root"),
        PART("part");

        private final String name;

        HbmFireDoorPart(final String name) {
            this.name = name;
        }

        @Override
        @NotNull
        public String getSerializedName() {
            return name;
        }
    }

    public HbmFireDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state is a closed, unpowered, dry root facing north with skin 0; placement and
        // placeDoorParts start from it and change only what they set.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(X_PART, ROOT_X_PART)
                .setValue(Y_PART, ROOT_Y_PART)
                .setValue(PART, HbmFireDoorPart.ROOT)
                .setValue(SKIN, 0));
    }

    /**
     * Only a root cell that still carries its door block entity counts as the break root; any
     * other cell is redirected through customDoorBreakRootPos.
     */
    @Override
    public boolean isCustomDoorBreakRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
        return rootState.getBlock() == this
                && rootState.hasProperty(PART)
                && rootState.getValue(PART) == HbmFireDoorPart.ROOT
                && blockEntity instanceof HbmFireDoorBlockEntity;
    }

    @Override
    public net.minecraft.core.BlockPos customDoorBreakRootPos(
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull BlockState state) {
        return rootPos(pos, state);
    }

    @Override
    public AABB customDoorBreakBounds(
            @NotNull BlockGetter level,
            @NotNull net.minecraft.core.BlockPos rootPos,
            @NotNull BlockState rootState) {
        Direction facing = rootState.getValue(FACING);
        // The helper receives partPos so it visits the same twelve positions used everywhere else
        // in this class; the result is then narrowed by centredSlab with the fractions 5/16 and
        // 11/16.
        AABB bounds = HbmBreakingOverlayHelper.fullDoorBounds(
                level,
                rootPos,
                facing,
                this,
                WIDTH,
                HEIGHT,
                HbmFireDoorBlock::partPos);
        return HbmBreakingOverlayHelper.centredSlab(bounds, facing, 5.0 / 16.0, 11.0 / 16.0);
    }

    @Override
    public BlockState customDoorBreakParticleState(
            @NotNull Level level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull BlockState state) {
        // Particles take the skin from the root, so a crack on any cell shows the same material;
        // skinIndexAt still answers when the root is gone.
        net.minecraft.core.BlockPos rootPos = rootPos(pos, state);
        return dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakHelper
                .particleStateForSkinIndex(skinIndexAt(level, rootPos));
    }

    /**
     * Settles the skin from the root's state and block entity. If the root is no longer this
     * block, the entity value is used, or 0 without an entity; otherwise the state wins unless it
     * is 0 while the entity holds a non-zero skin. For example, state 0 with entity 3 gives 3,
     * while state 2 with entity 4 gives 2.
     */
    private int skinIndexAt(@NotNull BlockGetter level, @NotNull net.minecraft.core.BlockPos rootPos) {
        BlockState rootState = level.getBlockState(rootPos);
        int entitySkin = level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity door ? door.getSkinIndex() : 0;
        if (rootState.getBlock() != this || !rootState.hasProperty(SKIN)) {
            return entitySkin;
        }

        int stateSkin = rootState.getValue(SKIN);
        if (stateSkin == 0 && entitySkin != 0) {
            return entitySkin;
        }

        return stateSkin;
    }

    @Override
    @NotNull
    public IntegerProperty customDoorSkinProperty() {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount() {
        return 5;
    }

    @Override
    @NotNull
    public Iterable<net.minecraft.core.BlockPos> customDoorSkinPartPositions(
            @NotNull net.minecraft.core.BlockPos rootPos,
            @NotNull BlockState rootState) {
        // Lists the twelve positions column by column, bottom row first within each column, root
        // included.
        List<net.minecraft.core.BlockPos> positions = new ArrayList<>(WIDTH * HEIGHT);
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
        return blockEntity instanceof HbmFireDoorBlockEntity door ? door.getSkinIndex() : 0;
    }

    @Override
    public void customDoorSetEntitySkin(@NotNull BlockEntity blockEntity, int skinIndex) {
        // Any other block entity type is ignored without error.
        if (blockEntity instanceof HbmFireDoorBlockEntity door) {
            door.setSkinIndexNoBlockUpdate(skinIndex);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, X_PART, Y_PART, PART, SKIN);
    }

    @Override
    @NotNull
    public RenderShape getRenderShape(@NotNull BlockState state) {
        // No state draws a block model; the shapes below still give every cell an outline and
        // collision.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        net.minecraft.core.BlockPos rootPos = context.getClickedPos();
        // The door faces back toward the placer: a player looking north places a door facing
        // south.
        Direction facing = context.getHorizontalDirection().getOpposite();
        // All twelve cells must fit before any state is returned; null cancels the placement
        // outright.
        if (!canPlaceDoor(level, rootPos, facing, context)) {
            return null;
        }

        // POWERED is read from all twelve target positions before those cells exist, and
        // waterlogging only from the clicked position; placeDoorParts later reads water again for
        // each cell.
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(POWERED, hasDoorSignal(level, rootPos, facing))
                .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
                .setValue(SKIN, HbmFireDoorBlockItem.skinIndexFromStack(context.getItemInHand()));
    }

    @Override
    @NotNull
    protected BlockState updateShape(
            @NotNull BlockState state,
            @NotNull LevelReader level,
            @NotNull ScheduledTickAccess scheduledTickAccess,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull Direction direction,
            @NotNull net.minecraft.core.BlockPos neighbourPos,
            @NotNull BlockState neighbourState,
            @NotNull RandomSource random) {
        // Waterlogged cells schedule a water tick on each shape update so the contained water
        // keeps behaving like a source.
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
    public void setPlacedBy(@NotNull Level level, @NotNull net.minecraft.core.BlockPos pos,
            @NotNull BlockState state, @Nullable LivingEntity placer, @NotNull ItemStack stack) {
        // Building the other cells and storing the item settings run on the server only; clients
        // learn the result from the block updates.
        if (level.isClientSide()) {
            return;
        }

        int skinIndex = HbmFireDoorBlockItem.skinIndexFromStack(stack);
        DoorRedstoneMode redstoneMode = HbmFireDoorBlockItem.redstoneModeFromStack(stack);
        DoorAccessLevel accessLevel = HbmFireDoorBlockItem.accessLevelFromStack(stack);
        AccessCardReaderCardLevelMode cardLevelMode = DoorAccessHelper.cardLevelModeFromStack(stack);
        // All twelve cells are written first, the root included, and only then is the root's block
        // entity fetched to receive the stack's skin, redstone mode, access level and card-level
        // mode.
        placeDoorParts(level, pos, state.getValue(FACING), state.getValue(OPEN), state.getValue(POWERED), skinIndex);
        if (level.getBlockEntity(pos) instanceof HbmFireDoorBlockEntity door) {
            door.setSkinIndex(skinIndex);
            door.setRedstoneMode(redstoneMode);
            door.setAccessLevel(accessLevel);
            door.setCardLevelMode(cardLevelMode);
        }
        // Placed beside a signal, the door starts POWERED, so the updates its own cells send while
        // it is built change nothing; once whole, it follows the signal with the item's settings.
        if (state.getValue(POWERED) && accessLevel == DoorAccessLevel.DEFAULT) {
            // Doors with an access level never get here; neighborChanged likewise ignores redstone
            // for them.
            applyRedstoneChange(level, pos, true, redstoneMode);
        }
    }

    @Override
    @NotNull
    public InteractionResult useWithoutItem(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull Player player,
            @NotNull BlockHitResult hit) {
        // The client reports success so the hand swings; the server makes the real decision.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // The clicked cell may be any of the twelve, so the root is derived from X_PART and Y_PART
        // first; a position that no longer holds this block passes the click on.
        net.minecraft.core.BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }
        // Clicks during motion are consumed without effect, so a click cannot reverse a door
        // mid-move.
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }
        // A player without clearance is only shown the required level.
        if (level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity accessDoor
                && !DoorAccessHelper.canOpen(player, accessDoor)) {
            DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
            return InteractionResult.CONSUME;
        }
        // Doors with default access in REDSTONE_ONLY mode refuse manual toggling; see
        // canManualToggle.
        if (!canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        // The request is the opposite of the root's OPEN value; setDoorOpen passes it to the block
        // entity and writes no block state itself.
        setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    @Override
    @NotNull
    public InteractionResult applyAccessCard(
            @NotNull Level level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull ItemStack cardStack) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        net.minecraft.core.BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        // Unlike the hand path, the root is matched by class, so a root of any block of this class
        // handles the card.
        if (!(root.getBlock() instanceof HbmFireDoorBlock doorBlock)) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity accessDoor) {
            // The card helper gets first say; any result other than PASS ends the use there, and
            // only PASS falls through to the clearance check and the toggle.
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
        // Without a door block entity at the root, the access checks are skipped and
        // canManualToggle allows the toggle.
        if (!doorBlock.canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    @Override
    @NotNull
    public InteractionResult applyHbmScrewdriverMode(
            @NotNull Level level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull HbmScrewdriverMode mode) {
        // The switch expression must name every screwdriver mode, so a new mode does not compile
        // until it is handled here; pulse duration and placement toggling return PASS.
        return switch (mode) {
            case CYCLE_DOOR_SKIN -> cycleSkinWithScrewdriver(level, pos, state, player);
            case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
            case CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
        };
    }

    @NotNull
    private InteractionResult cycleCardLevelModeWithScrewdriver(
            @NotNull Level level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        net.minecraft.core.BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        // Cycling the card-level mode is left entirely to the access helper, which receives the
        // root's block entity.
        if (level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity door) {
            DoorAccessHelper.cycleCardLevelMode(level, rootPos, player, door);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @NotNull
    private InteractionResult cycleSkinWithScrewdriver(
            @NotNull Level level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        net.minecraft.core.BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity door) {
            // The block entity advances the skin and returns the new index; updateDoorSkin then
            // writes it, wrapped into 0 to 4, into SKIN of every cell that is still this block.
            int skinIndex = door.cycleSkin();
            updateDoorSkin(level, rootPos, root.getValue(FACING), skinIndex);
            player.sendOverlayMessage(Component.translatable(
                    "tooltip.malisisdoorsreborn.label.skin",
                    HbmFireDoorBlockItem.skinName(skinIndex)));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @NotNull
    private InteractionResult cycleRedstoneModeWithScrewdriver(
            @NotNull Level level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        net.minecraft.core.BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity door) {
            DoorRedstoneMode mode = door.cycleRedstoneMode();
            // Only the block entity changes here: redstone mode has no block state property, so no
            // cell is rewritten.
            player.sendOverlayMessage(Component.translatable(
                    "tooltip.malisisdoorsreborn.label.redstone",
                    mode.displayName()));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private static void playScrewdriverClick(@NotNull Level level, @NotNull net.minecraft.core.BlockPos pos) {
        // With a null player, the server sends the click to everyone nearby, the user included.
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35F, 1.35F);
    }

    @Override
    public void neighborChanged(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull Block neighbourBlock,
            @Nullable Orientation orientation,
            boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }

        // Any of the twelve cells can receive the update, but the signal is judged for the door as
        // a whole from the root.
        net.minecraft.core.BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof HbmFireDoorBlock doorBlock)) {
            return;
        }

        // The signal is true if any cell position is powered, and it is compared with the root's
        // POWERED, which holds the last applied signal; an unchanged signal returns early, so
        // repeated updates from one source have no effect.
        boolean powered = doorBlock.hasDoorSignal(level, rootPos, root.getValue(FACING));
        boolean wasPowered = root.getValue(POWERED);
        if (powered == wasPowered) {
            return;
        }

        // While the door moves, the change waits and POWERED keeps its old value. The check when
        // the door stops still sees the difference and picks it up.
        if (!(level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity door) || door.isMoving()) {
            return;
        }
        // Doors with an access level ignore redstone, and their POWERED is not updated either.
        if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            return;
        }

        // POWERED is written to every cell before the mode is applied, so the next update compares
        // against the new value.
        doorBlock.setDoorPowered(level, rootPos, powered);
        doorBlock.applyRedstoneChange(level, rootPos, powered, door.getRedstoneMode());
    }

    @Override
    protected void affectNeighborsAfterRemoval(
            @NotNull BlockState state,
            @NotNull ServerLevel level,
            @NotNull net.minecraft.core.BlockPos pos,
            boolean movedByPiston) {
        // A root replaced by a barrier only gets its parts re-checked on a later tick instead of removing them now.
        if (state.getValue(PART) == HbmFireDoorPart.ROOT && level.getBlockState(pos).is(Blocks.BARRIER)) {
            scheduleRootReplacementCheck(level, pos, state.getValue(FACING));
        } else {
            // Any other removal clears the whole door, from the root derived from the removed
            // state. Each cleared cell comes back through this method, but removeDoorParts only
            // clears cells that still match, so the cascade ends once none are left.
            removeDoorParts(level, rootPos(pos, state), state.getValue(FACING));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public void tick(
            @NotNull BlockState state,
            @NotNull ServerLevel level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull RandomSource random) {
        // Scheduled ticks only matter for non-root cells, which the barrier check schedules; a
        // root ignores them.
        if (state.getValue(PART) != HbmFireDoorPart.PART) {
            return;
        }

        net.minecraft.core.BlockPos rootPos = rootPos(pos, state);
        // With the root's chunk unloaded nothing can be decided, so the check retries 20 ticks
        // later instead of clearing a door that may still be whole.
        if (!level.isLoaded(rootPos)) {
            level.scheduleTick(pos, this, 20);
            return;
        }
        BlockState root = level.getBlockState(rootPos);
        // The cell stays while its root is still this block's root cell with the same facing, so a
        // root put back before this tick keeps the door; a barrier or anything else clears every
        // matching cell.
        if (root.getBlock() != this
                || root.getValue(PART) != HbmFireDoorPart.ROOT
                || root.getValue(FACING) != state.getValue(FACING)) {
            removeDoorParts(level, rootPos, state.getValue(FACING));
        }
    }

    private void scheduleRootReplacementCheck(
            @NotNull Level level,
            @NotNull net.minecraft.core.BlockPos rootPos,
            @NotNull Direction facing) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                net.minecraft.core.BlockPos partPos = partPos(rootPos, facing, x, y);
                // The root position now holds the barrier and is skipped, and unloaded cells are
                // left alone.
                if (partPos.equals(rootPos) || !level.isLoaded(partPos)) {
                    continue;
                }

                BlockState part = level.getBlockState(partPos);
                if (isDoorPart(part, partPos, rootPos, facing, x, y)) {
                    // A one-tick delay lets each part's tick look at the root only after the
                    // current change has finished.
                    level.scheduleTick(partPos, this, 1);
                }
            }
        }
    }

    /**
     * A cell belongs to the door at rootPos only when every stored value agrees: same block, ROOT
     * exactly at column 2 row 0, same facing, the expected column and row, and a derived root
     * equal to rootPos. The block comparison comes first because getValue throws on states that
     * lack the property.
     */
    private boolean isDoorPart(
            BlockState state,
            net.minecraft.core.BlockPos pos,
            net.minecraft.core.BlockPos rootPos,
            Direction facing,
            int x,
            int y) {
        return state.getBlock() == this
                && state.getValue(PART) == (x == ROOT_X_PART && y == ROOT_Y_PART
                        ? HbmFireDoorPart.ROOT
                        : HbmFireDoorPart.PART)
                && state.getValue(FACING) == facing
                && state.getValue(X_PART) == x
                && state.getValue(Y_PART) == y
                && rootPos(pos, state).equals(rootPos);
    }

    @Override
    @NotNull
    public BlockState playerWillDestroy(
            @NotNull Level level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player) {
        // In survival, breaking a non-root cell also breaks the root with drops, since only the
        // root yields the item; the root's removal then clears the remaining cells. In creative
        // only the removal cascade runs.
        if (!level.isClientSide() && !player.isCreative()) {
            net.minecraft.core.BlockPos rootPos = rootPos(pos, state);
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
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull BlockState state,
            boolean includeData,
            @NotNull Player player) {
        net.minecraft.core.BlockPos rootPos = rootPos(pos, state);
        // Each value comes from the root's block entity and falls back to its default when the
        // entity is missing, the same fallbacks getDrops uses.
        DoorRedstoneMode redstoneMode = level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity redstoneDoor
                ? redstoneDoor.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity accessDoor
                ? accessDoor.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity cardDoor
                ? cardDoor.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return HbmFireDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_FIRE_DOOR.get(),
                skinIndexAt(level, rootPos),
                redstoneMode,
                accessLevel,
                cardLevelMode);
    }

    @Override
    @NotNull
    public List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
        // Non-root cells drop nothing, so a door yields at most one item however it is broken.
        if (state.getValue(PART) != HbmFireDoorPart.ROOT) {
            return List.of();
        }
        // The block entity parameter is optional; when it is absent every setting falls back to
        // its default.
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        int entitySkin = blockEntity instanceof HbmFireDoorBlockEntity skinDoor ? skinDoor.getSkinIndex() : 0;
        int stateSkin = state.hasProperty(SKIN) ? state.getValue(SKIN) : 0;
        // Same choice as skinIndexAt: a state skin of 0 yields to a non-zero entity skin,
        // otherwise the state value is kept.
        int skinIndex = stateSkin == 0 && entitySkin != 0 ? entitySkin : stateSkin;
        DoorRedstoneMode redstoneMode = blockEntity instanceof HbmFireDoorBlockEntity redstoneDoor
                ? redstoneDoor.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = blockEntity instanceof HbmFireDoorBlockEntity accessDoor
                ? accessDoor.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = blockEntity instanceof HbmFireDoorBlockEntity cardDoor
                ? cardDoor.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return List.of(HbmFireDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_FIRE_DOOR.get(),
                skinIndex,
                redstoneMode,
                accessLevel,
                cardLevelMode));
    }

    @Override
    @NotNull
    public VoxelShape getShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull CollisionContext context) {
        // The outline is the whole door from whichever cell is targeted, so the twelve cells
        // highlight as one object.
        return fullDoorShape(state);
    }

    @Override
    @NotNull
    public VoxelShape getInteractionShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull net.minecraft.core.BlockPos pos) {
        return fullDoorShape(state);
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
    @NotNull
    public VoxelShape getCollisionShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull net.minecraft.core.BlockPos pos,
            @NotNull CollisionContext context) {
        net.minecraft.core.BlockPos rootPos = rootPos(pos, state);
        // When the helper returns null, the cell's own OPEN flag decides, as progress 0 when
        // closed or 1 when open.
        Boolean rootOpen = HbmCollisionHelper.rootOpen(level, rootPos, this);
        if (rootOpen == null) {
            return collisionShapeForPart(state);
        }
        // Otherwise the root entity's progress is used, so collision follows the animation;
        // without that entity, the helper's value picks 0 or 1.
        float progress = level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity door
                ? door.getProgress(1.0F)
                : rootOpen ? 1.0F : 0.0F;
        return collisionShapeForPart(state, progress);
    }

    /**
     * Builds the union of all twelve unit cubes in coordinates local to the calling cell, so boxes
     * for other cells reach outside the 0 to 1 block space; acrossOffset is each column's distance
     * from this cell along the counter-clockwise side of FACING.
     */
    private VoxelShape fullDoorShape(BlockState state) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        VoxelShape shape = Shapes.empty();
        for (int x = 0; x < WIDTH; x++) {
            // Example: facing north makes across point west; for the cell in column 0, localX is
            // -2, so column 3 gives acrossOffset 3 - 2 + 2 = 3, minX -3 and a box from -3 to -2 in
            // X.
            int acrossOffset = x - ROOT_X_PART - localX;
            double minX = across.getStepX() * acrossOffset;
            double minZ = across.getStepZ() * acrossOffset;
            double x1 = Math.min(minX, minX + 1.0);
            double z1 = Math.min(minZ, minZ + 1.0);
            double x2 = Math.max(minX, minX + 1.0);
            double z2 = Math.max(minZ, minZ + 1.0);
            for (int y = 0; y < HEIGHT; y++) {
                // Rows are offset the same way: for a cell in row 1, the bottom row's box spans -1
                // to 0.
                double y1 = y - localY;
                shape = Shapes.or(shape, Shapes.box(x1, y1, z1, x2, y1 + 1.0, z2));
            }
        }
        return shape;
    }

    private VoxelShape collisionShapeForPart(BlockState state) {
        return collisionShapeForPart(state, state.getValue(OPEN) ? 1.0F : 0.0F);
    }

    private VoxelShape collisionShapeForPart(BlockState state, float progress) {
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        VoxelShape shape = Shapes.empty();
        // Outer columns are solid frame; the top row has a lintel.
        if (localX == 1 || localX == -2) {
            // localX 1 and -2 are columns 3 and 0, which stay full cubes whatever the progress.
            shape = Shapes.block();
        } else if (localY == 2) {
            // In the middle columns of row 2, the lintel fills the top quarter of the cell, 12 to
            // 16 in pixel units.
            shape = Block.box(0.0, 12.0, 0.0, 16.0, 16.0, 16.0);
        }

        // The panel rises up to 2.75 blocks as the door opens.
        double raise = Math.clamp(progress, 0.0F, 1.0F) * 2.75;
        // Example: progress 0.5 gives raise 1.375, so row 0 gets no panel, row 1 a panel from
        // 0.375 up and row 2 a full panel; at progress 1, raise 2.75 leaves only 0.75 to 1 in the
        // top row.
        double minY = Math.max(0.0, raise - localY);
        // A panel whose bottom has reached 1 or more has slid out of this cell and adds nothing.
        if (minY < 1.0) {
            shape = Shapes.or(shape, Shapes.box(0.0, minY, 0.0, 1.0, 1.0, 1.0));
        }
        return shape;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(@NotNull net.minecraft.core.BlockPos pos, @NotNull BlockState state) {
        // Only the root gets a block entity, which is why every handler looks the entity up at the
        // root.
        return state.getValue(PART) == HbmFireDoorPart.ROOT ? new HbmFireDoorBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            @NotNull Level level,
            @NotNull BlockState state,
            @NotNull BlockEntityType<T> type) {
        // Tickers exist only for the root and the door's entity type, with separate client and
        // server paths.
        if (type == MdrBlockEntities.HBM_FIRE_DOOR.get() && state.getValue(PART) == HbmFireDoorPart.ROOT) {
            if (level.isClientSide()) {
                return (lvl, pos, st, be) -> HbmFireDoorBlockEntity.tickClient(lvl, pos, st,
                        (HbmFireDoorBlockEntity) be);
            }
            return (lvl, pos, st, be) -> HbmFireDoorBlockEntity.tickServer(lvl, pos, st, (HbmFireDoorBlockEntity) be);
        }
        return null;
    }

    private boolean canPlaceDoor(
            LevelAccessor level,
            net.minecraft.core.BlockPos rootPos,
            Direction facing,
            BlockPlaceContext context) {
        // Each of the twelve positions must lie within build height, be replaceable by this
        // placement and hold either no fluid or water; a single failure refuses the whole door.
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                net.minecraft.core.BlockPos partPos = partPos(rootPos, facing, x, y);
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

    private void placeDoorParts(
            Level level,
            net.minecraft.core.BlockPos rootPos,
            Direction facing,
            boolean open,
            boolean powered,
            int skinIndex) {
        // Skin is wrapped into 0 to 4 with floorMod, so a stack value of 7 becomes 2 and -1
        // becomes 4 instead of being rejected by setValue.
        BlockState base = defaultBlockState()
                .setValue(FACING, facing)
                .setValue(OPEN, open)
                .setValue(POWERED, powered)
                .setValue(SKIN, Math.floorMod(skinIndex, 5));
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                // Exactly one cell, column 2 row 0, becomes ROOT, the same rule isDoorPart checks
                // on removal.
                HbmFireDoorPart part = x == ROOT_X_PART && y == ROOT_Y_PART
                        ? HbmFireDoorPart.ROOT
                        : HbmFireDoorPart.PART;
                net.minecraft.core.BlockPos partPos = partPos(rootPos, facing, x, y);
                // Waterlogging is taken per cell from the fluid already there, so only cells
                // placed into water hold it.
                boolean waterlogged = level.getFluidState(partPos).getType() == Fluids.WATER;
                level.setBlock(
                        partPos,
                        base.setValue(WATERLOGGED, waterlogged)
                                .setValue(X_PART, x)
                                .setValue(Y_PART, y)
                                .setValue(PART, part),
                        Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Clears only cells that still match this door, leaving any unrelated block that now stands at
     * a position untouched, and skips unloaded positions.
     */
    private void removeDoorParts(Level level, net.minecraft.core.BlockPos rootPos, Direction facing) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                net.minecraft.core.BlockPos partPos = partPos(rootPos, facing, x, y);
                if (!level.isLoaded(partPos)) {
                    continue;
                }
                BlockState state = level.getBlockState(partPos);
                if (isDoorPart(state, partPos, rootPos, facing, x, y)) {
                    // A cleared cell becomes a water source if it was waterlogged and air
                    // otherwise, with full updates so neighbours react.
                    level.setBlock(
                            partPos,
                            state.getValue(WATERLOGGED) ? Fluids.WATER.defaultFluidState().createLegacyBlock()
                                    : Fluids.EMPTY.defaultFluidState().createLegacyBlock(),
                            Block.UPDATE_ALL);
                }
            }
        }
    }

    private void updateDoorSkin(Level level, net.minecraft.core.BlockPos rootPos, Direction facing, int skinIndex) {
        int normalisedSkin = Math.floorMod(skinIndex, 5);
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                net.minecraft.core.BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                // Positions that no longer hold this block are skipped; the update flags change
                // the look without notifying neighbours.
                if (state.getBlock() == this && state.hasProperty(SKIN)) {
                    level.setBlock(
                            partPos,
                            state.setValue(SKIN, normalisedSkin),
                            STATE_UPDATE_FLAGS);
                }
            }
        }
    }

    /**
     * Manual toggling is refused in one case only: default access combined with REDSTONE_ONLY.
     * Doors with an access level, or without a block entity, pass here, though the callers check
     * clearance before.
     */
    private boolean canManualToggle(@NotNull Level level, @NotNull net.minecraft.core.BlockPos rootPos) {
        if (level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity door) {
            if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return true;
            }
            return door.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
        }
        return true;
    }

    private void applyRedstoneChange(
            @NotNull Level level,
            @NotNull net.minecraft.core.BlockPos rootPos,
            boolean powered,
            @NotNull DoorRedstoneMode mode) {
        // DEFAULT and REDSTONE_ONLY follow the signal both ways; OPEN_WHEN_POWERED only opens and
        // CLOSE_WHEN_POWERED only closes on a rising signal, so losing power leaves those doors as
        // they are. The null player gives the game event no source entity.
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

    /**
     * Only POWERED changes; the null argument leaves OPEN as it is in every cell.
     */
    private void setDoorPowered(Level level, net.minecraft.core.BlockPos rootPos, boolean powered) {
        updateDoorParts(level, rootPos, level.getBlockState(rootPos).getValue(FACING), powered, null);
    }

    private void setDoorOpen(
            Level level,
            net.minecraft.core.BlockPos rootPos,
            boolean open,
            @Nullable Player player) {
        // Does nothing when the root's OPEN already matches; otherwise the block entity receives
        // the request and a game event is emitted, with no block state written here. Without a
        // block entity nothing happens at all.
        BlockState root = level.getBlockState(rootPos);
        if (root.getValue(OPEN) == open) {
            return;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity door) {
            door.setOpen(open);
            level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        }
    }

    /**
     * Writes OPEN into every cell that is still this block and emits the open or close game event
     * without a source entity; unlike setDoorOpen, it bypasses the block entity.
     */
    public void setWholeOpen(Level level, net.minecraft.core.BlockPos rootPos, BlockState rootState, boolean open) {
        if (rootState.getValue(OPEN) == open) {
            return;
        }

        updateDoorParts(level, rootPos, rootState.getValue(FACING), null, open);
        level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
    }

    private void updateDoorParts(
            Level level,
            net.minecraft.core.BlockPos rootPos,
            Direction facing,
            @Nullable Boolean powered,
            @Nullable Boolean open) {
        // A null powered or open leaves that property as it was, so one loop serves both
        // setDoorPowered and setWholeOpen; positions no longer holding this block are skipped.
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                net.minecraft.core.BlockPos partPos = partPos(rootPos, facing, x, y);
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

    /**
     * A missing block entity counts as not moving.
     */
    private static boolean isDoorMoving(Level level, net.minecraft.core.BlockPos rootPos) {
        return level.getBlockEntity(rootPos) instanceof HbmFireDoorBlockEntity door && door.isMoving();
    }

    private boolean hasDoorSignal(Level level, net.minecraft.core.BlockPos rootPos, Direction facing) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                // Returns at the first of the twelve positions that receives a signal from any
                // side, so power reaching any cell counts for the whole door.
                if (level.hasNeighborSignal(partPos(rootPos, facing, x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inverse of partPos: steps back along the counter-clockwise side by the cell's column offset
     * and down by its row. Example: facing north gives across west; a cell in column 0, row 1 has
     * localX -2 and localY 1, so the root is two blocks west and one down.
     */
    public static net.minecraft.core.BlockPos rootPos(net.minecraft.core.BlockPos pos, BlockState state) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.relative(across, -localX).below(localY);
    }

    /**
     * Column offsets run from the root along the counter-clockwise turn of facing, and rows
     * straight up. Example: facing north, column 0 row 2 is two blocks east of the root and two
     * up, and column 3 row 0 is one block west.
     */
    public static net.minecraft.core.BlockPos partPos(
            net.minecraft.core.BlockPos rootPos,
            Direction facing,
            int xPart,
            int yPart) {
        Direction across = facing.getCounterClockWise();
        int localX = xPart - ROOT_X_PART;
        return rootPos.relative(across, localX).above(yPart - ROOT_Y_PART);
    }
}
