/*
 * Runs a three-by-three water door whose nine cells are blocks of this class; each cell records
 * its column, row, facing, hinge, skin and whether it is the root. The root is the bottom-middle
 * cell. Only the root has a block entity, which holds the open and moving state, skin, redstone
 * mode, access level and card mode. Every interaction, redstone change, drop and removal first
 * maps the touched cell to the root with rootPos, and partPos maps the root back to all nine
 * cells. OPEN and POWERED are copied onto every cell through updateDoorParts. The collision shape
 * follows the swinging leaf by reading the root entity's progress.
 */
package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorTarget;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmWaterDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmWaterDoorBlockItem;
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
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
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
 * Three-by-three HBM-style vertical water door.
 *
 * The logical open state is stored on the root block entity. Each block in the
 * opening stores its local door position and skin.
 */
public class HbmWaterDoorBlock extends Block implements EntityBlock, SimpleWaterloggedBlock, CustomDoorBreakTarget,
        CustomSkinnedDoorTarget,
        HbmScrewdriverDoorTarget, AccessCardDoorTarget {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    /**
     * Column of a cell across the opening (0 to 2) and, with Y_PART, its row counted upward from
     * the bottom (0 to 2); rootPos and partPos turn these into world offsets.
     */
    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 2);
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 2);
    /**
     * Tells the root apart from the other cells; only a ROOT cell gets a block entity, a ticker
     * and item drops.
     */
    public static final EnumProperty<HbmWaterDoorPart> PART = EnumProperty.create("part", HbmWaterDoorPart.class);
    /**
     * Skin index 0 or 1, copied onto every cell; it must match customDoorSkinCount and the
     * floorMod(..., 2) calls, because setValue throws for a value outside this range.
     */
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 1);

    /**
     * The root sits in the middle column of the bottom row; rootPos, partPos and the shape code
     * all subtract these values to get offsets centred on the root.
     */
    private static final int ROOT_X_PART = 1;
    private static final int ROOT_Y_PART = 0;
    private static final int WIDTH = 3;
    private static final int HEIGHT = 3;
    /**
     * Sends changes to clients and sets UPDATE_KNOWN_SHAPE but not UPDATE_NEIGHBORS, so rewriting
     * OPEN or POWERED across the nine cells does not make the door's own cells fire neighbour or
     * shape updates at each other.
     */
    private static final int STATE_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /**
     * The default state is already a root cell, so the single state placed by getStateForPlacement
     * is the root; the other eight cells are added in setPlacedBy.
     */
    public HbmWaterDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(HINGE, DoorHingeSide.LEFT)
                .setValue(X_PART, ROOT_X_PART)
                .setValue(Y_PART, ROOT_Y_PART)
                .setValue(PART, HbmWaterDoorPart.ROOT)
                .setValue(SKIN, 0));
    }

    // ================================
    // Breaking particles / overlay
    // ================================

    @Override
    public boolean isCustomDoorBreakRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
        // Only the root, with its block entity present, counts as the break root; other cells are
        // sent there through customDoorBreakRootPos.
        return rootState.getBlock() == this
                && rootState.hasProperty(PART)
                && rootState.getValue(PART) == HbmWaterDoorPart.ROOT
                && blockEntity instanceof HbmWaterDoorBlockEntity;
    }

    @Override
    public BlockPos customDoorBreakRootPos(@NotNull BlockPos pos, @NotNull BlockState state) {
        return rootPos(pos, state);
    }

    @Override
    public AABB customDoorBreakBounds(@NotNull BlockGetter level,
            @NotNull BlockPos rootPos,
            @NotNull BlockState rootState) {
        Direction facing = rootState.getValue(FACING);
        // The helper receives the grid size and partPos, the same cell mapping used everywhere
        // else in this class.
        AABB bounds = HbmBreakingOverlayHelper.fullDoorBounds(level, rootPos, facing, this, WIDTH, HEIGHT,
                HbmWaterDoorBlock::partPos);
        // Water door breaking overlay is intentionally thin/slab-like.
        return HbmBreakingOverlayHelper.directionalSlab(bounds, facing, 0.25D);
    }

    @Override
    public BlockState customDoorBreakParticleState(@NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state) {
        BlockPos rootPos = rootPos(pos, state);
        // floorMod keeps the index at 0 or 1 even for odd stored values; for example 3 gives 1 and
        // -1 gives 1. Index 1 picks the clean particle block and 0 the default one.
        int skinIndex = Math.floorMod(skinIndexAt(level, rootPos), 2);
        return skinIndex == 1
                ? MdrBlocks.HBM_WATER_DOOR_PARTICLE_CLEAN.get().defaultBlockState()
                : MdrBlocks.HBM_WATER_DOOR_PARTICLE_DEFAULT.get().defaultBlockState();
    }

    /**
     * Combines the root's SKIN state and the entity's skin: the state wins unless it is 0 while
     * the entity holds a non-zero value. For example, state 0 with entity 1 gives 1, state 1 with
     * entity 0 gives 1, and both 0 gives 0. If the root is not this block, the entity value is
     * used, or 0 when there is no entity.
     */
    private int skinIndexAt(@NotNull BlockGetter level, @NotNull BlockPos rootPos) {
        BlockState rootState = level.getBlockState(rootPos);
        int entitySkin = level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door
                ? door.getSkinIndex()
                : 0;
        if (rootState.getBlock() == this && rootState.hasProperty(SKIN)) {
            int stateSkin = rootState.getValue(SKIN);
            return stateSkin == 0 && entitySkin != 0
                    ? entitySkin
                    : stateSkin;
        }
        return entitySkin;
    }

    // ================================
    // Skin-preserving update support
    // ================================

    @Override
    @NotNull
    public IntegerProperty customDoorSkinProperty() {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount() {
        // Must agree with the SKIN range 0..1.
        return 2;
    }

    @Override
    @NotNull
    public Iterable<BlockPos> customDoorSkinPartPositions(@NotNull BlockPos rootPos,
            @NotNull BlockState rootState) {
        // Lists all nine cells, root included, column by column from x = 0 and bottom to top
        // within each column.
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
        return blockEntity instanceof HbmWaterDoorBlockEntity doorEntity
                ? doorEntity.getSkinIndex()
                : 0;
    }

    @Override
    public void customDoorSetEntitySkin(@NotNull BlockEntity blockEntity, int skinIndex) {
        if (blockEntity instanceof HbmWaterDoorBlockEntity door) {
            // Any entity that is not a water door entity is ignored.
            door.setSkinIndexNoBlockUpdate(skinIndex);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All nine properties must be registered here, because setValue in the constructor and
        // elsewhere throws for a property the state does not have.
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, HINGE, X_PART, Y_PART, PART, SKIN);
    }

    @Override
    @NotNull
    public RenderShape getRenderShape(@NotNull BlockState state) {
        // The visible door is rendered separately; the block model stays invisible.
        return RenderShape.INVISIBLE;
    }

    /**
     * The clicked position becomes the root, so the door grows upward and to both sides from it.
     * Returning null cancels the placement when any of the nine cells cannot be used.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos rootPos = context.getClickedPos();
        // The door faces the player; for example, a player looking north gives a door facing
        // SOUTH.
        Direction facing = context.getHorizontalDirection().getOpposite();

        if (!canPlaceDoor(level, rootPos, facing, context)) {
            return null;
        }

        // POWERED checks all nine cells for a signal, but WATERLOGGED is judged at the root only
        // here; placeDoorParts later sets it for each cell separately.
        return this.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(POWERED, hasDoorSignal(level, rootPos, facing))
                .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
                .setValue(HINGE, hingeForPlacement(context, rootPos, facing))
                .setValue(SKIN, HbmWaterDoorBlockItem.skinIndexFromStack(context.getItemInHand()));
    }

    @Override
    @NotNull
    protected BlockState updateShape(@NotNull BlockState state, @NotNull LevelReader level, @NotNull ScheduledTickAccess scheduledTickAccess, @NotNull BlockPos pos,
            @NotNull Direction direction, @NotNull BlockPos neighborPos, @NotNull BlockState neighborState, @NotNull net.minecraft.util.RandomSource random) {
        // A waterlogged cell schedules a water tick so nearby water keeps flowing, as with other
        // waterlogged blocks.
        if (state.getValue(WATERLOGGED)) {
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    @NotNull
    protected FluidState getFluidState(@NotNull BlockState state) {
        // A waterlogged cell always reports a still water source, whatever the door is doing.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public void setPlacedBy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable LivingEntity placer, @NotNull ItemStack stack) {
        // The other cells and the entity settings are created on the server only and reach clients
        // through block updates.
        if (level.isClientSide()) {
            return;
        }

        // Reads every setting from the item before any cells are placed, so the stack is read once
        // and all nine cells get the same skin.
        int skinIndex = HbmWaterDoorBlockItem.skinIndexFromStack(stack);
        dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode redstoneMode = HbmWaterDoorBlockItem
                .redstoneModeFromStack(stack);
        dev.callazo.malisisdoorsreborn.access.DoorAccessLevel accessLevel = HbmWaterDoorBlockItem
                .accessLevelFromStack(stack);
        dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode cardLevelMode =
                dev.callazo.malisisdoorsreborn.access.DoorAccessHelper.cardLevelModeFromStack(stack);

        // Rewrites all nine cells, the root included, with the state's facing, hinge, OPEN and
        // POWERED; the raw skin index is normalised inside placeDoorParts.
        placeDoorParts(level, pos, state.getValue(FACING), state.getValue(HINGE), state.getValue(OPEN), state.getValue(POWERED), skinIndex);

        // Copies the item's settings onto the root entity; if no water door entity is at the root,
        // nothing is copied and the entity keeps its defaults.
        if (level.getBlockEntity(pos) instanceof HbmWaterDoorBlockEntity door) {
            door.setSkinIndex(skinIndex);
            door.setRedstoneMode(redstoneMode);
            door.setAccessLevel(accessLevel);
            door.setCardLevelMode(cardLevelMode);
        }
        // Placed beside a signal, the door starts POWERED, so the updates its own cells send while
        // it is built change nothing; once whole, it follows the signal with the item's settings.
        if (state.getValue(POWERED)
                && accessLevel == dev.callazo.malisisdoorsreborn.access.DoorAccessLevel.DEFAULT) {
            applyRedstoneChange(level, pos, true, redstoneMode);
        }
    }

    // ================================
    // Interaction / redstone
    // ================================

    @Override
    @NotNull
    public InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull BlockHitResult hit) {
        // The client reports SUCCESS at once and does nothing else; the door only changes on the
        // server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // Any of the nine cells can be clicked; all state is read from the root.
        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof HbmWaterDoorBlock doorBlock)) {
            return InteractionResult.PASS;
        }

        // A click during movement is consumed without effect, so the door cannot be reversed
        // mid-swing.
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        // The access check runs before the redstone-mode check, so a player without access sees
        // the access level even when hand use is also blocked.
        if (level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity accessDoor) {
            if (!dev.callazo.malisisdoorsreborn.access.DoorAccessHelper.canOpen(player, accessDoor)) {
                dev.callazo.malisisdoorsreborn.access.DoorAccessHelper.showAccessLevel(player,
                        accessDoor.getAccessLevel());
                return InteractionResult.CONSUME;
            }
        }

        // In REDSTONE_ONLY mode with the DEFAULT access level, hand use is refused here; see
        // canManualToggle.
        if (!doorBlock.canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        // Toggles against the root cell's OPEN value, not the entity's state; setDoorOpen hands
        // the change to the entity.
        doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    @Override
    @NotNull
    public InteractionResult applyAccessCard(@NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull ItemStack cardStack) {
        // Follows the same steps as useWithoutItem, but the card handler gets the first chance to
        // act.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof HbmWaterDoorBlock doorBlock)) {
            return InteractionResult.PASS;
        }

        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity accessDoor) {
            // Any result other than PASS from the card handler ends the use; on PASS the normal
            // access and redstone checks follow.
            InteractionResult accessResult = dev.callazo.malisisdoorsreborn.access.DoorAccessHelper
                    .handleAccessCardUse(level, rootPos, player, accessDoor, cardStack);
            if (accessResult != InteractionResult.PASS) {
                return accessResult;
            }

            if (!dev.callazo.malisisdoorsreborn.access.DoorAccessHelper.canOpen(player, accessDoor)) {
                dev.callazo.malisisdoorsreborn.access.DoorAccessHelper.showAccessLevel(player,
                        accessDoor.getAccessLevel());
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
    @NotNull
    public InteractionResult applyHbmScrewdriverMode(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player, @NotNull HbmScrewdriverMode mode) {
        // The switch expression covers every mode without a default branch, so adding a mode
        // constant forces a case here; pulse duration and placement toggling do not apply to this
        // door and return PASS.
        return switch (mode) {
            case CYCLE_DOOR_SKIN -> cycleSkinWithScrewdriver(level, pos, state, player);
            case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            case CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
            case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
        };
    }

    @NotNull
    private InteractionResult cycleCardLevelModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player) {
        // All three screwdriver handlers check the same way: client returns SUCCESS, a non-door
        // root returns PASS, and a moving door consumes the use with no change.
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

        if (level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door) {
            // The helper gets the root position and the entity, so the mode is stored only on the
            // entity.
            dev.callazo.malisisdoorsreborn.access.DoorAccessHelper.cycleCardLevelMode(level, rootPos, player, door);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    @NotNull
    private InteractionResult cycleSkinWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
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

        if (level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door) {
            // The entity advances and returns the new skin; the same index is written onto all
            // nine cells and shown to the player.
            int skinIndex = door.cycleSkin();
            updateDoorSkin(level, rootPos, root.getValue(FACING), skinIndex);
            player.sendOverlayMessage(Component.translatable("tooltip.malisisdoorsreborn.label.skin",
                    HbmWaterDoorBlockItem.skinName(skinIndex)));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    @NotNull
    private InteractionResult cycleRedstoneModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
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

        if (level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door) {
            // Only the entity stores the redstone mode; no cell state changes, so no block update
            // is sent.
            dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode mode = door.cycleRedstoneMode();
            player.sendOverlayMessage(Component.translatable("tooltip.malisisdoorsreborn.label.redstone",
                    mode.displayName()));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    private static void playScrewdriverClick(@NotNull Level level, @NotNull BlockPos pos) {
        // A null player makes the server send the click to everyone nearby, the user included, at
        // volume 0.35 and pitch 1.35.
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35F, 1.35F);
    }

    /**
     * A change next to any cell re-checks the signal over all nine cells, so the door acts as one
     * redstone input.
     */
    @Override
    public void neighborChanged(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
            @NotNull Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        if (level.isClientSide()) {
            return;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof HbmWaterDoorBlock doorBlock)) {
            return;
        }

        boolean powered = doorBlock.hasDoorSignal(level, rootPos, root.getValue(FACING));
        // Only a change in the combined signal acts; a second source added next to a powered door
        // changes nothing.
        if (powered == root.getValue(POWERED)) {
            return;
        }

        // While the door moves, the change waits and POWERED is not recorded. The check when the
        // door stops therefore compares against the old value and can still act.
        if (!(level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door) || door.isMoving()) {
            return;
        }

        // A door with a non-default access level ignores redstone completely and does not even
        // record POWERED.
        if (door.getAccessLevel() != dev.callazo.malisisdoorsreborn.access.DoorAccessLevel.DEFAULT) {
            return;
        }

        // POWERED is written to all cells first, so the next update compares against the new
        // value; applyRedstoneChange then opens or closes according to the mode.
        doorBlock.setDoorPowered(level, rootPos, powered);
        doorBlock.applyRedstoneChange(level, rootPos, powered, door.getRedstoneMode());
    }

    @Override
    protected void affectNeighborsAfterRemoval(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos, boolean movedByPiston) {
        // Removing any cell clears all nine. The recursive removals this causes stop because
        // removeDoorParts skips cells that are no longer this block.
        removeDoorParts(level, rootPos(pos, state), state.getValue(FACING));
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    @NotNull
    public BlockState playerWillDestroy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Player player) {
        // Skipped on the client and in creative mode, where no drops are wanted.
        if (!level.isClientSide() && !player.isCreative()) {
            BlockPos rootPos = rootPos(pos, state);
            BlockState root = level.getBlockState(rootPos);
            // Breaking the root with drops then removes the rest of the door through
            // affectNeighborsAfterRemoval.
            if (root.getBlock() == this && !pos.equals(rootPos)) {
                // Only the root drops the item, so break it when another part is mined.
                level.destroyBlock(rootPos, true, player);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    @NotNull
    public ItemStack getCloneItemStack(@NotNull LevelReader level, @NotNull BlockPos pos, @NotNull BlockState state, boolean includeData, @NotNull Player player) {
        // Pick-block builds the same item a drop would give, with the root's skin, redstone mode,
        // access level and card mode; without an entity, defaults are used.
        BlockPos rootPos = rootPos(pos, state);
        dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode redstoneMode =
                level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door
                        ? door.getRedstoneMode()
                        : dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode.DEFAULT;
        dev.callazo.malisisdoorsreborn.access.DoorAccessLevel accessLevel =
                level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door
                        ? door.getAccessLevel()
                        : dev.callazo.malisisdoorsreborn.access.DoorAccessLevel.DEFAULT;
        dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode cardLevelMode =
                level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door
                        ? door.getCardLevelMode()
                        : dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode.defaultValue();
        return HbmWaterDoorBlockItem.stackWithSkinRedstoneAccess(MdrItems.HBM_WATER_DOOR.get(), skinIndexAt(level, rootPos),
                redstoneMode, accessLevel, cardLevelMode);
    }

    @Override
    @NotNull
    public List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
        // Non-root cells drop nothing, which is why playerWillDestroy breaks the root when another
        // cell is mined.
        if (state.getValue(PART) != HbmWaterDoorPart.ROOT) {
            return List.of();
        }

        // The block entity may be absent from the loot parameters; every setting then falls back
        // to its default.
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        int entitySkin = blockEntity instanceof HbmWaterDoorBlockEntity doorEntity
                ? doorEntity.getSkinIndex()
                : 0;
        int stateSkin = state.hasProperty(SKIN)
                ? state.getValue(SKIN)
                : 0;
        // Same rule as skinIndexAt: a state skin of 0 gives way to a non-zero entity skin, for
        // example state 0 with entity 1 drops skin 1.
        int skinIndex = stateSkin == 0
                && entitySkin != 0
                ? entitySkin
                : stateSkin;
        dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode redstoneMode =
                blockEntity instanceof HbmWaterDoorBlockEntity doorEntity
                        ? doorEntity.getRedstoneMode()
                        : dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode.DEFAULT;
        dev.callazo.malisisdoorsreborn.access.DoorAccessLevel accessLevel =
                blockEntity instanceof HbmWaterDoorBlockEntity doorEntity
                        ? doorEntity.getAccessLevel()
                        : dev.callazo.malisisdoorsreborn.access.DoorAccessLevel.DEFAULT;
        dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode cardLevelMode =
                blockEntity instanceof HbmWaterDoorBlockEntity doorEntity
                        ? doorEntity.getCardLevelMode()
                        : dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode.defaultValue();

        return List.of(HbmWaterDoorBlockItem.stackWithSkinRedstoneAccess(MdrItems.HBM_WATER_DOOR.get(), skinIndex,
                redstoneMode, accessLevel, cardLevelMode));
    }

    // ================================
    // Shapes
    // ================================

    @Override
    @NotNull
    public VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // Outline and interaction shapes cover the whole closed door from whichever cell is
        // targeted, whether open or moving.
        return fullDoorShape(state);
    }

    @Override
    @NotNull
    public VoxelShape getInteractionShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos) {
        return fullDoorShape(state);
    }
    @Override
    @NotNull
    public VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos,
            @NotNull CollisionContext context) {
        // Collision follows the leaf: the root entity's progress decides where the swinging panel
        // is inside this cell.
        BlockPos rootPos = rootPos(pos, state);
        // When the helper gives no answer for the root, this cell's own OPEN value decides the
        // shape.
        Boolean rootOpen = HbmCollisionHelper.rootOpen(level, rootPos, this);
        if (rootOpen == null) {
            return collisionShapeForPart(state);
        }

        // Without a root entity the door is treated as at rest: progress 1 when open, 0 when
        // closed.
        float progress = level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door
                ? door.getProgress(1.0F)
                : rootOpen ? 1.0F : 0.0F;
        return collisionShapeForPart(state, progress, rootOpen);
    }


    /**
     * Builds one shape, in this cell's own coordinates, that spans all nine cells, so it reaches
     * beyond the unit box. For example, for the cell at X_PART 0 and Y_PART 2 (localX -1, localY
     * 2), the cell x = 2, y = 0 gets acrossOffset 2 and y1 = -2.
     */
    private VoxelShape fullDoorShape(BlockState state) {
        Direction facing = state.getValue(FACING);
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;

        VoxelShape shape = Shapes.empty();
        for (int x = 0; x < WIDTH; x++) {
            int otherLocalX = x - ROOT_X_PART;
            int acrossOffset = otherLocalX - localX;
            for (int y = 0; y < HEIGHT; y++) {
                double y1 = y - localY;
                shape = Shapes.or(shape, doorSlabShape(facing, acrossOffset, y1, y1 + 1.0D));
            }
        }
        return shape;
    }

    /**
     * Shape for a door at rest: progress 1 and opening when OPEN, otherwise progress 0 and
     * closing.
     */
    private VoxelShape collisionShapeForPart(BlockState state) {
        return collisionShapeForPart(state, state.getValue(OPEN) ? 1.0F : 0.0F, state.getValue(OPEN));
    }

    private VoxelShape collisionShapeForPart(BlockState state, float progress, boolean opening) {
        Direction facing = state.getValue(FACING);
        int xPart = state.getValue(X_PART);
        int yPart = state.getValue(Y_PART);

        // Progress is clamped to 0..1 and then eased; a result of 0 or below means the leaf is
        // shut.
        double doorProgress = waterDoorProgress(Math.max(0.0D, Math.min(1.0D, progress)), opening);
        if (doorProgress <= 0.0D) {
            // Fully closed: a half-block-deep slab.
            return halfDepthShape(facing, 0, 0.0D, 1.0D);
        }

        VoxelShape shape = Shapes.empty();

        // Side frame and lintel are fixed. The rotating leaf is half-depth,
        // represented through oriented slabs so partially opened door positions follow
        // the swinging plate instead of collapsing back to one rotated block's corner.
        if (xPart == 0 || xPart == 2) {
            shape = Shapes.or(shape, sideFrameShape(facing, xPart));
        }
        if (yPart == HEIGHT - 1) {
            shape = Shapes.or(shape, halfDepthShape(facing, 0, 0.25D, 1.0D));
        }

        // The leaf turns at most 120 degrees; for example, an eased progress of 0.5 gives 60
        // degrees.
        double angle = Math.toRadians(120.0D * doorProgress);
        // Door coordinates put the root column's centre at across 0, so this cell covers across
        // from localX - 0.5 to localX + 0.5, for example -1.5 to -0.5 for column 0.
        int localX = xPart - 1;
        double partMin = localX - 0.5D;
        double partMax = localX + 0.5D;
        boolean rightHinge = state.getValue(HINGE) == DoorHingeSide.RIGHT;
        // The pivot sits 0.3125 inside the door's outer edge at ±1.5 on the hinge side, at depth
        // 0.25, the middle of the 0..0.5 leaf. The sign of the angle flips with the hinge so the
        // two hinges swing as mirror images.
        double pivotAcross = rightHinge ? 1.1875D : -1.1875D;
        double signedAngle = rightHinge ? angle : -angle;
        double sin = Math.sin(signedAngle);
        double cos = Math.cos(signedAngle);
        double pivotDepth = 0.25D;

        // The 2.5-long leaf (across -1.25 to 1.25) is cut into 12 pieces about 0.208 long. Each
        // piece is rotated and boxed on its own, so a leaf at an angle becomes a staircase of
        // small boxes rather than one large box.
        int segments = 12;
        double halfLength = 1.25D;
        for (int i = 0; i < segments; i++) {
            double a0 = -halfLength + (2.0D * halfLength * i / segments);
            double a1 = -halfLength + (2.0D * halfLength * (i + 1) / segments);

            double minAcross = Double.POSITIVE_INFINITY;
            double maxAcross = Double.NEGATIVE_INFINITY;
            double minDepth = Double.POSITIVE_INFINITY;
            double maxDepth = Double.NEGATIVE_INFINITY;

            // The four corners of the piece: its two across ends at depths 0 and 0.5.
            for (double a : new double[] { a0, a1 }) {
                for (double d : new double[] { 0.0D, 0.5D }) {
                    double da = a - pivotAcross;
                    double dd = d - pivotDepth;
                    // A plain 2D rotation about the pivot; at angle 0, sin is 0 and cos is 1, so
                    // each corner stays where it was.
                    double rotatedAcross = pivotAcross + da * cos - dd * sin;
                    double rotatedDepth = pivotDepth + da * sin + dd * cos;
                    minAcross = Math.min(minAcross, rotatedAcross);
                    maxAcross = Math.max(maxAcross, rotatedAcross);
                    minDepth = Math.min(minDepth, rotatedDepth);
                    maxDepth = Math.max(maxDepth, rotatedDepth);
                }
            }

            // Only the across range is clipped to this cell's column; the depth range passes
            // through unchanged. Pieces that fall outside the column are skipped.
            double clippedMinAcross = Math.max(partMin, minAcross);
            double clippedMaxAcross = Math.min(partMax, maxAcross);
            if (clippedMinAcross < clippedMaxAcross) {
                shape = Shapes.or(shape, orientedPanelShape(state, localX, clippedMinAcross, clippedMaxAcross, minDepth, maxDepth));
            }
        }
        return shape;
    }

    /**
     * Maps linear progress to the leaf's eased position. When opening, nothing moves until
     * progress 0.5; 0.75 gives sinFull(0.5) = 0.5 and 1 gives 1. When closing, progress 1 gives 1,
     * 0.75 gives 1 - sinFull(0.5) = 0.5, and anything at or below 0.5 gives 0, so the leaf moves
     * during the second half of an opening and the first half of a closing.
     */
    private static double waterDoorProgress(double progress, boolean opening) {
        if (opening) {
            return sinFull(Math.max(0.0D, Math.min(1.0D, (progress - 0.5D) / 0.5D)));
        }

        double elapsed = 1.0D - progress;
        return 1.0D - sinFull(Math.max(0.0D, Math.min(1.0D, elapsed / 0.5D)));
    }

    private static double sinFull(double value) {
        // Cosine ease from 0 to 1: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, with zero slope at both
        // ends.
        return 0.5D - 0.5D * Math.cos(Math.PI * value);
    }

    /**
     * Converts a box in door coordinates (across, depth) into this cell's block coordinates at
     * full height. Across is measured from the cell centre along the counterclockwise direction,
     * and depth from the cell centre toward the facing side. For example, facing NORTH with localX
     * 0, across -0.5..0.5 and depth 0..0.5 give x 0..1 and z 0..0.5, the same as the closed slab.
     */
    private static VoxelShape orientedPanelShape(@NotNull BlockState state, int localX,
            double minAcross, double maxAcross, double minDepth, double maxDepth) {
        Direction facing = state.getValue(FACING);
        Direction across = facing.getCounterClockWise();
        double minX = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        for (double a : new double[] { minAcross, maxAcross }) {
            for (double d : new double[] { minDepth, maxDepth }) {
                double x = 0.5D + across.getStepX() * (a - localX) + facing.getStepX() * d;
                double z = 0.5D + across.getStepZ() * (a - localX) + facing.getStepZ() * d;
                minX = Math.min(minX, x);
                minZ = Math.min(minZ, z);
                maxX = Math.max(maxX, x);
                maxZ = Math.max(maxZ, z);
            }
        }
        return Shapes.box(minX, 0.0D, minZ, maxX, 1.0D, maxZ);
    }

    /**
     * A quarter-section post, half a block wide and half deep, on the outer half of an edge column
     * and on the facing half in depth. Column 2 takes the first box and column 0 the second, for
     * example west and east halves for NORTH.
     */
    private static VoxelShape sideFrameShape(Direction facing, int xPart) {
        boolean minSide = xPart == WIDTH - 1;
        return switch (facing) {
            case NORTH -> minSide
                    ? Shapes.box(0.0D, 0.0D, 0.0D, 0.5D, 1.0D, 0.5D)
                    : Shapes.box(0.5D, 0.0D, 0.0D, 1.0D, 1.0D, 0.5D);
            case SOUTH -> minSide
                    ? Shapes.box(0.5D, 0.0D, 0.5D, 1.0D, 1.0D, 1.0D)
                    : Shapes.box(0.0D, 0.0D, 0.5D, 0.5D, 1.0D, 1.0D);
            case WEST -> minSide
                    ? Shapes.box(0.0D, 0.0D, 0.5D, 0.5D, 1.0D, 1.0D)
                    : Shapes.box(0.0D, 0.0D, 0.0D, 0.5D, 1.0D, 0.5D);
            case EAST -> minSide
                    ? Shapes.box(0.5D, 0.0D, 0.0D, 1.0D, 1.0D, 0.5D)
                    : Shapes.box(0.5D, 0.0D, 0.5D, 1.0D, 1.0D, 1.0D);
            default -> Shapes.block();
        };
    }

    /**
     * A slab 0.25 thick at the facing edge, shifted acrossOffset cells along the counterclockwise
     * direction to match partPos. Its y range may lie outside 0..1 because fullDoorShape measures
     * from the current cell.
     */
    private static VoxelShape doorSlabShape(Direction facing, int acrossOffset, double y1, double y2) {
        Direction across = facing.getCounterClockWise();
        double baseX = across.getStepX() * acrossOffset;
        double baseZ = across.getStepZ() * acrossOffset;
        double near = 0.0D;
        double far = 0.25D;

        return switch (facing) {
            case NORTH -> Shapes.box(baseX, y1, baseZ + near, baseX + 1.0D, y2, baseZ + far);
            case SOUTH -> Shapes.box(baseX, y1, baseZ + 1.0D - far, baseX + 1.0D, y2, baseZ + 1.0D - near);
            case WEST -> Shapes.box(baseX + near, y1, baseZ, baseX + far, y2, baseZ + 1.0D);
            case EAST -> Shapes.box(baseX + 1.0D - far, y1, baseZ, baseX + 1.0D - near, y2, baseZ + 1.0D);
            default -> Shapes.block();
        };
    }

    /**
     * A full-width slab half a block deep on the facing side; the y range lets the lintel start at
     * 0.25 instead of 0.
     */
    private static VoxelShape halfDepthShape(Direction facing, int acrossOffset, double y1, double y2) {
        Direction across = facing.getCounterClockWise();
        double baseX = across.getStepX() * acrossOffset;
        double baseZ = across.getStepZ() * acrossOffset;
        return switch (facing) {
            case NORTH -> Shapes.box(baseX, y1, baseZ, baseX + 1.0D, y2, baseZ + 0.5D);
            case SOUTH -> Shapes.box(baseX, y1, baseZ + 0.5D, baseX + 1.0D, y2, baseZ + 1.0D);
            case WEST -> Shapes.box(baseX, y1, baseZ, baseX + 0.5D, y2, baseZ + 1.0D);
            case EAST -> Shapes.box(baseX + 0.5D, y1, baseZ, baseX + 1.0D, y2, baseZ + 1.0D);
            default -> Shapes.block();
        };
    }

    // ================================
    // Block entity / ticking
    // ================================

    @Nullable
    @Override
    public BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Only the root gets an entity, so every lookup of door state from another cell has to go
        // through rootPos first.
        return state.getValue(PART) == HbmWaterDoorPart.ROOT ? new HbmWaterDoorBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(@NotNull Level level, @NotNull BlockState state,
            @NotNull BlockEntityType<T> type) {
        // Only the root of the registered water-door type ticks; client and server run separate
        // tick methods.
        if (type != MdrBlockEntities.HBM_WATER_DOOR.get() || state.getValue(PART) != HbmWaterDoorPart.ROOT) {
            return null;
        }

        if (level.isClientSide()) {
            return (lvl, pos, st, be) -> HbmWaterDoorBlockEntity.tickClient(lvl, pos, st, (HbmWaterDoorBlockEntity) be);
        }

        return (lvl, pos, st, be) -> HbmWaterDoorBlockEntity.tickServer(lvl, pos, st, (HbmWaterDoorBlockEntity) be);
    }

    // ================================
    // Door structure helpers
    // ================================

    private static DoorHingeSide hingeForPlacement(BlockPlaceContext context, BlockPos rootPos, Direction facing) {
        // The hinge goes on the side of the clicked point relative to the root's centre.
        Direction right = facing.getCounterClockWise();
        // Projects the click onto the counterclockwise direction from the root centre. For
        // example, when facing NORTH (counterclockwise is WEST, stepX -1), a click 0.2 west of
        // centre gives rightOffset 0.2 and RIGHT, while a click exactly on the centre gives LEFT.
        double clickX = context.getClickLocation().x - (rootPos.getX() + 0.5D);
        double clickZ = context.getClickLocation().z - (rootPos.getZ() + 0.5D);
        double rightOffset = clickX * right.getStepX() + clickZ * right.getStepZ();
        return rightOffset > 0.0D ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT;
    }

    /**
     * All nine cells must lie within the build height, be replaceable and hold either no fluid or water. Flowing water has type
     * FLOWING_WATER, not WATER, so it blocks placement as well.
     */
    private boolean canPlaceDoor(LevelAccessor level, BlockPos rootPos, Direction facing, BlockPlaceContext context) {
        // Stops at the first cell that fails. Replaceability is judged for each cell with the same
        // click context.
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState existing = level.getBlockState(partPos);
                FluidState fluid = level.getFluidState(partPos);
                if (level.isOutsideBuildHeight(partPos) || !existing.canBeReplaced(context) || (fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void placeDoorParts(Level level, BlockPos rootPos, Direction facing, DoorHingeSide hinge, boolean open,
            boolean powered, int skinIndex) {
        // floorMod keeps the skin within the property range, so an out-of-range index from the
        // item becomes 0 or 1 instead of making setValue throw.
        BlockState base = defaultBlockState()
                .setValue(FACING, facing)
                .setValue(HINGE, hinge)
                .setValue(OPEN, open)
                .setValue(POWERED, powered)
                .setValue(SKIN, Math.floorMod(skinIndex, 2));

        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                // Exactly one cell, column 1 and row 0, is written as ROOT; this must agree with
                // the constant values read by rootPos.
                HbmWaterDoorPart part = x == ROOT_X_PART && y == ROOT_Y_PART ? HbmWaterDoorPart.ROOT : HbmWaterDoorPart.PART;
                BlockPos partPos = partPos(rootPos, facing, x, y);
                // Each cell's waterlogging comes from its own position; canPlaceDoor already ruled
                // out any fluid other than water.
                boolean waterlogged = level.getFluidState(partPos).getType() == Fluids.WATER;
                // UPDATE_ALL notifies neighbours, so the door's own cells can see neighbour
                // changes while the others are being placed; setPlacedBy's comment explains how
                // POWERED handles this.
                level.setBlock(partPos, base.setValue(WATERLOGGED, waterlogged)
                        .setValue(X_PART, x)
                        .setValue(Y_PART, y)
                        .setValue(PART, part), Block.UPDATE_ALL);
            }
        }
    }

    private void removeDoorParts(Level level, BlockPos rootPos, Direction facing) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() == this) {
                    // A waterlogged cell leaves a water source behind; any other cell becomes air.
                    level.setBlock(partPos, state.getValue(WATERLOGGED)
                            ? Fluids.WATER.defaultFluidState().createLegacyBlock()
                            : Fluids.EMPTY.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL);
                }
            }
        }
    }

    private void updateDoorSkin(Level level, BlockPos rootPos, Direction facing, int skinIndex) {
        // Normalises once and writes the skin to every cell with UPDATE_ALL, so clients redraw the
        // door.
        int normalisedSkin = Math.floorMod(skinIndex, 2);
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() == this && state.hasProperty(SKIN)) {
                    level.setBlock(partPos, state.setValue(SKIN, normalisedSkin), Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * Hand use is refused only for a door with the DEFAULT access level in REDSTONE_ONLY mode. A
     * door with a non-default access level is always allowed here, because its access was checked
     * before this call; with no entity, it is allowed.
     */
    private boolean canManualToggle(@NotNull Level level, @NotNull BlockPos rootPos) {
        if (level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door) {
            if (door.getAccessLevel() != dev.callazo.malisisdoorsreborn.access.DoorAccessLevel.DEFAULT) {
                return true;
            }
            return door.getRedstoneMode() != dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode.REDSTONE_ONLY;
        }
        return true;
    }

    private void applyRedstoneChange(@NotNull Level level, @NotNull BlockPos rootPos, boolean powered,
            @NotNull dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode mode) {
        // DEFAULT and REDSTONE_ONLY follow the signal both ways. OPEN_WHEN_POWERED only opens and
        // CLOSE_WHEN_POWERED only closes, both on a rising signal; a falling signal leaves those
        // two alone.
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
        // Passes null for open, so only POWERED changes on the cells.
        updateDoorParts(level, rootPos, level.getBlockState(rootPos).getValue(FACING), powered, null);
    }

    /**
     * Compares against the root cell's OPEN value and passes the request to the entity without
     * writing OPEN to the cells itself. The game event is emitted only when an entity exists;
     * player is null for redstone changes.
     */
    private void setDoorOpen(Level level, BlockPos rootPos, boolean open, @Nullable Player player) {
        BlockState root = level.getBlockState(rootPos);
        if (root.getValue(OPEN) == open) {
            return;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door) {
            door.setOpen(open);
            level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        }
    }

    /**
     * Writes the new OPEN value onto all nine cells and emits the game event with no source
     * entity; a matching value leaves everything untouched.
     */
    public void setWholeOpen(Level level, BlockPos rootPos, BlockState rootState, boolean open) {
        if (rootState.getValue(OPEN) == open) {
            return;
        }

        updateDoorParts(level, rootPos, rootState.getValue(FACING), null, open);
        level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
    }

    /**
     * A null argument leaves that property as it is. Positions that no longer hold this block are
     * skipped, so a partly removed door does not throw.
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

    /**
     * Without a root entity the door counts as not moving.
     */
    private static boolean isDoorMoving(Level level, BlockPos rootPos) {
        return level.getBlockEntity(rootPos) instanceof HbmWaterDoorBlockEntity door && door.isMoving();
    }

    /**
     * Returns true as soon as any of the nine cells has a neighbour signal.
     */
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
     * Inverse of partPos. For example, facing NORTH (counterclockwise WEST), the cell X_PART 2,
     * Y_PART 2 at (10, 66, 5) has localX 1 and localY 2, which gives the root (11, 64, 5);
     * partPos(root, NORTH, 2, 2) gives (10, 66, 5) again.
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.relative(across, -localX).below(localY);
    }

    public static BlockPos partPos(BlockPos rootPos, Direction facing, int xPart, int yPart) {
        Direction across = facing.getCounterClockWise();
        int localX = xPart - ROOT_X_PART;
        // Column offsets run along the counterclockwise direction of facing and rows run upward
        // from the root.
        return rootPos.relative(across, localX).above(yPart - ROOT_Y_PART);
    }

    /**
     * The serialized names are the values stored in block states and used by state files, so
     * renaming them changes saved and model data.
     */
    public enum HbmWaterDoorPart implements StringRepresentable {
        ROOT("root"),
        PART("part");

        private final String name;

        HbmWaterDoorPart(final String name) {
            this.name = name;
        }

        @Override
        @NotNull
        public String getSerializedName() {
            return this.name;
        }
    }
}
