/*
 * Implements a door that fills a three-wide, two-tall grid of cells. The bottom-centre cell is the
 * root and holds the block entity; the five child cells record their offset from it in their block
 * state. Placement returns only the root state, and setPlacedBy then writes all six cells through
 * updateDoorParts. updateDoorParts also rewrites the grid when redstone or a player toggles the
 * door. Interactions on any cell first resolve the root with rootPos and read the skin, redstone
 * mode and access settings from the root's block entity. Removing a cell tears the grid down
 * through removeDoorParts, and child ticks clear parts whose root no longer matches.
 */
package dev.callazo.malisisdoorsreborn.block.hitech;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.blockentity.hitech.HiTechDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmScrewdriverDoorTarget;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.item.HiTechDoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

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
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One block class serves all six cells and also answers access cards and screwdriver modes.
 * Cell-specific behaviour is chosen from the PART, X_PART and Y_PART values in the state.
 */
public class HiTechDoorBlock extends Block implements EntityBlock, SimpleWaterloggedBlock, AccessCardDoorTarget, HbmScrewdriverDoorTarget {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Every cell carries the same skin index, copied from the root, so each cell's state shows the
     * skin chosen in the root's block entity.
     */
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 3);
    /**
     * Stores the cell's horizontal offset from the root, -1..1, shifted up by
     * X_PART_STORAGE_OFFSET into 0..2 because this property's range starts at 0.
     */
    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 2);
    /**
     * Row of the cell: 0 is the bottom row, which holds the root, and 1 is the top row.
     */
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 1);
    /**
     * Marks the single cell that owns the block entity and anchors the grid; every other cell is
     * CHILD.
     */
    public static final EnumProperty<HiTechDoorPart> PART = EnumProperty.create("part", HiTechDoorPart.class);

    private static final int WIDTH = 3;
    private static final int HEIGHT = 2;
    private static final int ROOT_LOCAL_X_PART = 0;
    private static final int ROOT_LOCAL_Y_PART = 0;
    /**
     * Worked value: -(3 - 1) / 2 is -2 / 2 = -1, and MAX is -1 + 3 - 1 = 1, so the columns are -1,
     * 0 and 1, centred on the root.
     */
    private static final int MIN_LOCAL_X_PART = -(WIDTH - 1) / 2;
    private static final int MAX_LOCAL_X_PART = MIN_LOCAL_X_PART + WIDTH - 1;
    /**
     * Added on encode and subtracted on decode, so local -1, 0, 1 are stored as 0, 1, 2.
     */
    private static final int X_PART_STORAGE_OFFSET = 1;

    public HiTechDoorBlock(Properties properties) {
        super(properties);
        // The default state describes the root cell itself: local column 0, stored as X_PART 1, in
        // row 0.
        this.registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(OPEN, false)
            .setValue(POWERED, false)
            .setValue(SKIN, 0)
            .setValue(WATERLOGGED, false)
            .setValue(X_PART, encodeLocalXPart(ROOT_LOCAL_X_PART))
            .setValue(Y_PART, ROOT_LOCAL_Y_PART)
            .setValue(PART, HiTechDoorPart.ROOT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, SKIN, X_PART, Y_PART, PART);
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        // No block model is drawn for any cell of this block.
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(@NotNull BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos rootPos = context.getClickedPos();
        // The door faces back toward the placing player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        if (!canPlaceDoor(level, rootPos, facing, context)) {
            return null;
        }

        ItemStack stack = context.getItemInHand();
        // If the item carries a non-default access level, redstone is ignored, so the door is
        // never marked powered at placement. This matches neighborChanged, which skips locked
        // doors.
        boolean accessLocked = HiTechDoorBlockItem.accessLevelFromStack(stack) != DoorAccessLevel.DEFAULT;
        boolean powered = !accessLocked && hasDoorSignal(level, rootPos, facing);
        // Example: an unlocked CLOSE_WHEN_POWERED door placed beside an active signal gets powered
        // true and open false. A DEFAULT door in the same spot starts open.
        boolean open = switch (HiTechDoorBlockItem.redstoneModeFromStack(stack)) {
            case DEFAULT, REDSTONE_ONLY, OPEN_WHEN_POWERED -> powered;
            case ALWAYS_IGNORE, CLOSE_WHEN_POWERED -> false;
        };
        return defaultBlockState()
            .setValue(FACING, facing)
            .setValue(OPEN, open)
            .setValue(POWERED, powered)
            .setValue(SKIN, HiTechDoorBlockItem.skinIndexFromStack(stack))
            .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER);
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
        // A waterlogged cell keeps its water flowing into neighbours by scheduling the usual water
        // tick on each shape update.
        if (state.getValue(WATERLOGGED)) {
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }

        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighbourPos, neighbourState, random);
    }

    @Override
    protected @NotNull FluidState getFluidState(@NotNull BlockState state) {
        // A waterlogged cell reports a still water source.
        return state.getValue(WATERLOGGED)
            ? Fluids.WATER.getSource(false)
            : super.getFluidState(state);
    }

    @Override
    public void setPlacedBy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable LivingEntity placer, @NotNull ItemStack stack) {
        // Cells and block-entity settings are written only on the server side.
        if (level.isClientSide()) {
            return;
        }

        // Rewrites all six cells, the root included, from the facing, open and powered values
        // chosen at placement. The block entity is configured afterwards, so the item's settings
        // replace the ones updateDoorParts read back from it.
        updateDoorParts(level, pos, state.getValue(FACING), state.getValue(OPEN), state.getValue(POWERED));
        if (level.getBlockEntity(pos) instanceof HiTechDoorBlockEntity door) {
            door.setSkinIndex(HiTechDoorBlockItem.skinIndexFromStack(stack));
            door.setRedstoneMode(HiTechDoorBlockItem.redstoneModeFromStack(stack));
            DoorAccessHelper.applyAccessSettingsFromStack(stack, door);
        }
        // Plays the door sound only when the door is placed already open, for example a DEFAULT
        // door placed with a signal present.
        if (state.getValue(OPEN)) {
            level.playSound(null, pos, MdrSounds.BLAST_DOOR.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull BlockHitResult hit) {
        // The client reports success without acting; the server decides whether the door moves.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // A click on any cell acts on the root. If the root cell is no longer a door of this kind,
        // the click passes.
        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof HiTechDoorBlock doorBlock)) {
            return InteractionResult.PASS;
        }

        // The access check comes before the redstone-mode check, so a refused player sees the
        // required level even on a redstone-only door.
        if (level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity accessDoor && !DoorAccessHelper.canOpen(player, accessDoor)) {
            DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
            return InteractionResult.CONSUME;
        }

        // A door whose root has no block entity can always be toggled by hand.
        if (!doorBlock.canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        // Flips open and keeps the stored POWERED value, so a hand toggle does not disturb the
        // next redstone edge detection.
        doorBlock.setOpen(level, rootPos, root, !root.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    @Override
    public void neighborChanged(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Block neighbourBlock, @Nullable Orientation orientation, boolean moving) {
        if (level.isClientSide()) {
            return;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof HiTechDoorBlock doorBlock)) {
            return;
        }

        // The door counts as powered if any of its six cells receives a signal. An unchanged value
        // means no edge, so other neighbour updates never force a hand-toggled door back.
        boolean powered = hasDoorSignal(level, rootPos, root.getValue(FACING));
        if (powered == root.getValue(POWERED)) {
            return;
        }

        if (!(level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity door)) {
            return;
        }

        // Access-locked doors ignore redstone completely; POWERED is not updated for them either.
        if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            return;
        }

        boolean open = redstoneTarget(root.getValue(OPEN), powered, door.getRedstoneMode());
        // Rewrites the cells even when open stays the same, so the new POWERED value is stored.
        // Example: ALWAYS_IGNORE keeps the door as it is but still records the edge.
        doorBlock.updateDoorParts(level, rootPos, root.getValue(FACING), open, powered);
        if (open != root.getValue(OPEN)) {
            level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
            level.playSound(null, rootPos, MdrSounds.BLAST_DOOR.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
    }

    /**
     * Does nothing when the door is already in the requested state. Otherwise it rewrites the grid
     * with the current POWERED value and credits the game event to the actor, which may be null.
     */
    private void setOpen(Level level, BlockPos rootPos, BlockState root, boolean open, @Nullable Entity actor) {
        if (root.getValue(OPEN) == open) {
            return;
        }

        updateDoorParts(level, rootPos, root.getValue(FACING), open, root.getValue(POWERED));
        level.gameEvent(actor, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        level.playSound(null, rootPos, MdrSounds.BLAST_DOOR.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    @Override
    protected void affectNeighborsAfterRemoval(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos, boolean movedByPiston) {
        // When the root is replaced by a barrier, teardown is deferred to the children's ticks.
        // Any other removal clears the whole grid at once. Each cell cleared there re-enters this
        // method, and isDoorPart stops it at cells already gone.
        if (state.getValue(PART) == HiTechDoorPart.ROOT && level.getBlockState(pos).is(Blocks.BARRIER)) {
            scheduleRootReplacementCheck(level, pos, state.getValue(FACING));
        } else {
            // The root is found from the removed state's stored offsets, since the cell itself has
            // already changed.
            removeDoorParts(level, rootPos(pos, state), state.getValue(FACING));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public void tick(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos, @NotNull RandomSource random) {
        // Only child cells check their root; the root's own ticks do nothing here.
        if (state.getValue(PART) != HiTechDoorPart.CHILD) {
            return;
        }

        BlockPos rootPos = rootPos(pos, state);
        // If the root's chunk is not loaded, the check is retried every 20 ticks rather than
        // judging a root that cannot be read.
        if (!level.isLoaded(rootPos)) {
            level.scheduleTick(pos, this, 20);
            return;
        }

        BlockState root = level.getBlockState(rootPos);
        // The grid is removed if the root cell is no longer this block, no longer ROOT, or faces
        // another way. Only cells whose data still point at that root position are cleared.
        if (root.getBlock() != this || root.getValue(PART) != HiTechDoorPart.ROOT || root.getValue(FACING) != state.getValue(FACING)) {
            removeDoorParts(level, rootPos, state.getValue(FACING));
        }
    }

    /**
     * Schedules a one-tick check on each loaded cell that still belongs to this grid. If the root
     * cell holds a matching ROOT again by then, the children stay; otherwise their tick removes
     * the grid.
     */
    private void scheduleRootReplacementCheck(@NotNull Level level, @NotNull BlockPos rootPos, @NotNull Direction facing) {
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = MIN_LOCAL_X_PART; x <= MAX_LOCAL_X_PART; x++) {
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
     * A cell counts as part of the grid only if its block, part kind, facing, column, row and
     * derived root all match its place in the grid anchored at rootPos. Cells of another door in
     * the same area are therefore left alone.
     */
    private boolean isDoorPart(BlockState state, BlockPos pos, BlockPos rootPos, Direction facing, int x, int y) {
        return state.getBlock() == this
            && state.getValue(PART) == (x == ROOT_LOCAL_X_PART && y == ROOT_LOCAL_Y_PART ? HiTechDoorPart.ROOT : HiTechDoorPart.CHILD)
            && state.getValue(FACING) == facing
            && decodeLocalXPart(state) == x
            && state.getValue(Y_PART) == y
            && rootPos(pos, state).equals(rootPos);
    }

    @Override
    public @NotNull BlockState playerWillDestroy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Player player) {
        // In survival, breaking a child drops the door item at the root position with the root's
        // settings, because getDrops yields nothing for children. Breaking the root is covered by
        // getDrops, and creative breaking drops nothing here.
        if (!level.isClientSide() && !player.isCreative() && state.getValue(PART) != HiTechDoorPart.ROOT) {
            BlockPos rootPos = rootPos(pos, state);
            BlockState root = level.getBlockState(rootPos);
            // No item is dropped if the root is already gone or is not a ROOT cell.
            if (root.getBlock() == this && root.getValue(PART) == HiTechDoorPart.ROOT) {
                ItemStack drop = new ItemStack(MdrItems.HI_TECH_DOOR.get());
                if (level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity door) {
                    HiTechDoorBlockItem.setSkinIndex(drop, door.getSkinIndex());
                    HiTechDoorBlockItem.setRedstoneMode(drop, door.getRedstoneMode());
                    DoorAccessHelper.copyAccessSettingsToStack(drop, door);
                }
                popResource(level, rootPos, drop);
            }
        }

        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public @NotNull ItemStack getCloneItemStack(@NotNull LevelReader level, @NotNull BlockPos pos, @NotNull BlockState state, boolean includeData, @NotNull Player player) {
        BlockPos rootPos = rootPos(pos, state);
        ItemStack stack = new ItemStack(MdrItems.HI_TECH_DOOR.get());
        if (level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity door) {
            HiTechDoorBlockItem.setSkinIndex(stack, door.getSkinIndex());
            HiTechDoorBlockItem.setRedstoneMode(stack, door.getRedstoneMode());
            DoorAccessHelper.copyAccessSettingsToStack(stack, door);
        }
        return stack;
    }

    @Override
    public @NotNull List<ItemStack> getDrops(@NotNull BlockState state, LootParams.@NotNull Builder builder) {
        // Only the root drops anything, so a whole door yields exactly one item.
        if (state.getValue(PART) != HiTechDoorPart.ROOT) {
            return List.of();
        }

        // The block-entity parameter may be absent; the item then keeps its default settings.
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        ItemStack stack = new ItemStack(MdrItems.HI_TECH_DOOR.get());
        if (blockEntity instanceof HiTechDoorBlockEntity door) {
            HiTechDoorBlockItem.setSkinIndex(stack, door.getSkinIndex());
            HiTechDoorBlockItem.setRedstoneMode(stack, door.getRedstoneMode());
            DoorAccessHelper.copyAccessSettingsToStack(stack, door);
        }
        return List.of(stack);
    }

    @Override
    public @NotNull InteractionResult applyAccessCard(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Player player, @NotNull ItemStack cardStack) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // A card used on any cell is handled by the root's block entity. If the root has none, the
        // use passes.
        BlockPos rootPos = rootPos(pos, state);
        if (level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity door) {
            return DoorAccessHelper.handleAccessCardUse(level, rootPos, player, door, cardStack);
        }

        return InteractionResult.PASS;
    }

    @Override
    public @NotNull InteractionResult applyHbmScrewdriverMode(
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull BlockState state,
        @NotNull Player player,
        @NotNull HbmScrewdriverMode mode
    ) {
        // The switch covers each screwdriver mode. Pulse-duration and placement-toggle modes do
        // not apply to this door and pass.
        return switch (mode) {
            case CYCLE_DOOR_SKIN -> cycleSkinWithScrewdriver(level, pos, state, player);
            case CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
            case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
        };
    }

    private @NotNull InteractionResult cycleSkinWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        if (!(level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity door)) {
            return InteractionResult.PASS;
        }

        // cycleSkin returns the new index, and all cells are then updated so their SKIN values
        // match the block entity.
        int skinIndex = door.cycleSkin();
        updateDoorSkin(level, rootPos, level.getBlockState(rootPos).getValue(FACING), skinIndex);
        player.sendOverlayMessage(Component.translatable(
            "tooltip.malisisdoorsreborn.label.skin",
            HiTechDoorBlockItem.skinName(skinIndex)
        ));
        playScrewdriverClick(level, rootPos);
        return InteractionResult.CONSUME;
    }

    private void updateDoorSkin(Level level, BlockPos rootPos, Direction facing, int skinIndex) {
        // Writes only the cells of this block whose skin differs, so an unchanged cell causes no
        // block update.
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = MIN_LOCAL_X_PART; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                BlockPos partPos = partPos(rootPos, facing, localXPart, localYPart);
                BlockState partState = level.getBlockState(partPos);
                if (partState.getBlock() == this && partState.getValue(SKIN) != skinIndex) {
                    level.setBlock(partPos, partState.setValue(SKIN, skinIndex), Block.UPDATE_ALL);
                }
            }
        }
    }

    private @NotNull InteractionResult cycleRedstoneModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        if (!(level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity door)) {
            return InteractionResult.PASS;
        }

        // Only the block entity changes; the cells are untouched. The new mode therefore takes
        // effect at the next signal edge or hand toggle.
        DoorRedstoneMode mode = door.cycleRedstoneMode();
        player.sendOverlayMessage(Component.translatable(
            "tooltip.malisisdoorsreborn.label.redstone",
            mode.displayName()
        ));
        playScrewdriverClick(level, rootPos);
        return InteractionResult.CONSUME;
    }

    private @NotNull InteractionResult cycleCardLevelModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        if (!(level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity door)) {
            return InteractionResult.PASS;
        }

        // Messages and feedback for this mode are left to the helper, so no click is played here.
        DoorAccessHelper.cycleCardLevelMode(level, rootPos, player, door);
        return InteractionResult.CONSUME;
    }

    private static void playScrewdriverClick(@NotNull Level level, @NotNull BlockPos pos) {
        // A quiet, higher-pitched lever click gives feedback for the skin and redstone modes.
        level.playSound(
            null,
            pos,
            SoundEvents.LEVER_CLICK,
            SoundSource.BLOCKS,
            0.35f,
            1.35f
        );
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // From every cell, the outline and hit box span the whole three-by-two door, offset so
        // they line up with this cell.
        return fullDoorShape(state);
    }

    @Override
    public @NotNull VoxelShape getInteractionShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos) {
        return fullDoorShape(state);
    }

    @Override
    protected boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        // Land mobs path through the door only while it is open; other path types keep the default
        // rule.
        return type == PathComputationType.LAND ? state.getValue(OPEN) : super.isPathfindable(state, type);
    }

    @Override
    public @NotNull VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // An open door has no collision. A closed door makes each cell collide only with the part
        // of the slab inside its own block space.
        return state.getValue(OPEN)
            ? Shapes.empty()
            : clippedPartShape(state);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Only the root gets a block entity; children reach it through rootPos.
        return state.getValue(PART) == HiTechDoorPart.ROOT
            ? new HiTechDoorBlockEntity(pos, state)
            : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(@NotNull Level level, @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        // The ticker is attached only on the client and only to the root. The type is checked
        // first, so the cast in the lambda matches.
        if (type == MdrBlockEntities.HI_TECH_DOOR.get() && level.isClientSide() && state.getValue(PART) == HiTechDoorPart.ROOT) {
            return (lvl, pos, st, be) -> HiTechDoorBlockEntity.tickClient(lvl, pos, st, (HiTechDoorBlockEntity) be);
        }

        return null;
    }

    private static boolean canPlaceDoor(Level level, BlockPos rootPos, Direction facing, BlockPlaceContext context) {
        // Checks each of the six cells the door would occupy, using the same layout as partPos.
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = MIN_LOCAL_X_PART; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                BlockPos partPos = partPos(rootPos, facing, localXPart, localYPart);
                FluidState fluid = level.getFluidState(partPos);
                // Every cell must lie within the build height, be replaceable and hold either
                // nothing or a water source.
                // Flowing water or any other fluid blocks placement.
                if (level.isOutsideBuildHeight(partPos) || !level.getBlockState(partPos).canBeReplaced(context)
                    || (fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER)) {
                    return false;
                }
            }
        }

        return true;
    }

    private void updateDoorParts(Level level, BlockPos rootPos, Direction facing, boolean open, boolean powered) {
        BlockState rootState = level.getBlockState(rootPos);
        // The skin is read from the root state, falling back to 0 if the root cell is not this
        // block.
        int skinIndex = rootState.getBlock() == this ? rootState.getValue(SKIN) : 0;
        DoorRedstoneMode redstoneMode = DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = AccessCardReaderCardLevelMode.defaultValue();
        // Settings are read from the block entity before the cells are rewritten and written back
        // to it after the loop, so the rewrite leaves them as they were.
        if (level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity door) {
            redstoneMode = door.getRedstoneMode();
            accessLevel = door.getAccessLevel();
            cardLevelMode = door.getCardLevelMode();
        }

        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = MIN_LOCAL_X_PART; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                BlockPos partPos = partPos(rootPos, facing, localXPart, localYPart);
                // Each cell takes its waterlogged flag from the fluid currently in that cell.
                boolean waterlogged = level.getFluidState(partPos).getType() == Fluids.WATER;
                // Only local (0, 0) becomes ROOT; the five other cells are CHILD with their
                // encoded offsets.
                boolean root = localXPart == ROOT_LOCAL_X_PART && localYPart == ROOT_LOCAL_Y_PART;

                BlockState partState = defaultBlockState()
                    .setValue(FACING, facing)
                    .setValue(OPEN, open)
                    .setValue(POWERED, powered)
                    .setValue(SKIN, skinIndex)
                    .setValue(WATERLOGGED, waterlogged)
                    .setValue(X_PART, encodeLocalXPart(localXPart))
                    .setValue(Y_PART, localYPart)
                    .setValue(PART, root ? HiTechDoorPart.ROOT : HiTechDoorPart.CHILD);

                level.setBlock(partPos, partState, Block.UPDATE_ALL);
            }
        }

        // Restores the captured skin, redstone mode, access level and card mode on the root's
        // block entity.
        if (level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity door) {
            door.setSkinIndex(skinIndex);
            door.setRedstoneMode(redstoneMode);
            door.setAccessLevel(accessLevel);
            door.setCardLevelMode(cardLevelMode);
        }
    }

    private boolean canManualToggle(@NotNull Level level, @NotNull BlockPos rootPos) {
        if (level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity door) {
            // For a locked door, useWithoutItem has already passed the access check, so a hand
            // toggle is allowed. The redstone mode matters only for unlocked doors.
            if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return true;
            }

            return door.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
        }

        return true;
    }

    private static boolean redstoneTarget(boolean currentlyOpen, boolean powered, @NotNull DoorRedstoneMode mode) {
        // Gives the open state after a power edge. Example: OPEN_WHEN_POWERED, closed, power on
        // gives true; power then off gives currentlyOpen, still true. CLOSE_WHEN_POWERED can only
        // close or stay.
        return switch (mode) {
            case DEFAULT, REDSTONE_ONLY -> powered;
            case OPEN_WHEN_POWERED -> powered || currentlyOpen;
            case ALWAYS_IGNORE -> currentlyOpen;
            case CLOSE_WHEN_POWERED -> !powered && currentlyOpen;
        };
    }

    private void removeDoorParts(LevelAccessor level, BlockPos rootPos, Direction facing) {
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = MIN_LOCAL_X_PART; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                BlockPos partPos = partPos(rootPos, facing, localXPart, localYPart);
                // When the accessor is a Level, cells in unloaded chunks are skipped. Any other
                // accessor has all six cells checked.
                if (!(level instanceof Level world) || world.isLoaded(partPos)) {
                    BlockState partState = level.getBlockState(partPos);
                    if (isDoorPart(partState, partPos, rootPos, facing, localXPart, localYPart)) {
                        // A waterlogged cell becomes a water source and any other cell becomes
                        // air, each with a full update that re-enters affectNeighborsAfterRemoval.
                        level.setBlock(partPos, partState.getValue(WATERLOGGED) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
    }

    private static boolean hasDoorSignal(Level level, BlockPos rootPos, Direction facing) {
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = MIN_LOCAL_X_PART; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                // Returns at the first cell that receives any neighbour signal, so one powered
                // edge cell is enough.
                if (level.hasNeighborSignal(partPos(rootPos, facing, localXPart, localYPart))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Inverse of partPos. Example: facing north, the lateral side is east; a cell with X_PART 2
     * (local +1) and Y_PART 1 has its root one block west and one block down.
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        return pos.relative(lateralDirection(state.getValue(FACING)), -decodeLocalXPart(state)).below(state.getValue(Y_PART));
    }

    /**
     * Moves up by the row, then sideways toward the clockwise side by the column; negative columns
     * go the other way.
     */
    private static BlockPos partPos(BlockPos rootPos, Direction facing, int localXPart, int localYPart) {
        return rootPos.above(localYPart).relative(lateralDirection(facing), localXPart);
    }

    private static int encodeLocalXPart(int localXPart) {
        return localXPart + X_PART_STORAGE_OFFSET;
    }

    private static int decodeLocalXPart(BlockState state) {
        return state.getValue(X_PART) - X_PART_STORAGE_OFFSET;
    }

    private static Direction lateralDirection(Direction facing) {
        // Positive columns lie clockwise of the facing: north gives east, east gives south, south
        // gives west and west gives north.
        return facing.getClockWise();
    }

    private static VoxelShape fullDoorShape(BlockState state) {
        return shapeForPart(state, false);
    }

    private static VoxelShape clippedPartShape(BlockState state) {
        return shapeForPart(state, true);
    }

    /**
     * Builds a slab 0.25 thick in the middle of the cell, spanning three blocks sideways and two
     * up, in this cell's coordinates. Example: facing north at column -1, the offset is -1, so x
     * runs 0 to 3 and z 0.375 to 0.625.
     */
    private static VoxelShape shapeForPart(BlockState state, boolean clipToPart) {
        Direction facing = state.getValue(FACING);
        int localXPart = decodeLocalXPart(state);
        int localYPart = state.getValue(Y_PART);
        Direction side = lateralDirection(facing);
        double partOffsetX = side.getStepX() * localXPart;
        double partOffsetZ = side.getStepZ() * localXPart;

        double minX;
        double maxX;
        double minZ;
        double maxZ;
        if (facing.getAxis() == Direction.Axis.X) {
            minX = 0.375 - partOffsetX;
            maxX = 0.625 - partOffsetX;
            minZ = -1.0 - partOffsetZ;
            maxZ = 2.0 - partOffsetZ;
        } else {
            minX = -1.0 - partOffsetX;
            maxX = 2.0 - partOffsetX;
            minZ = 0.375 - partOffsetZ;
            maxZ = 0.625 - partOffsetZ;
        }

        // Row 1 gets y from -1 to 1, so the slab reaches down into the row below.
        double rawMinY = -localYPart;
        double rawMaxY = 2.0 - localYPart;
        if (!clipToPart) {
            return Shapes.box(minX, rawMinY, minZ, maxX, rawMaxY, maxZ);
        }

        // Clipping to the unit cube leaves only the slice inside this cell. For the example above
        // that is x 0 to 1, y 0 to 1, z 0.375 to 0.625.
        double clippedMinX = Math.max(0.0, minX);
        double clippedMinY = Math.max(0.0, rawMinY);
        double clippedMinZ = Math.max(0.0, minZ);
        double clippedMaxX = Math.min(1.0, maxX);
        double clippedMaxY = Math.min(1.0, rawMaxY);
        double clippedMaxZ = Math.min(1.0, maxZ);
        // Returns an empty shape if clipping leaves no volume, instead of a box with inverted
        // bounds.
        if (clippedMinX >= clippedMaxX || clippedMinY >= clippedMaxY || clippedMinZ >= clippedMaxZ) {
            return Shapes.empty();
        }

        return Shapes.box(clippedMinX, clippedMinY, clippedMinZ, clippedMaxX, clippedMaxY, clippedMaxZ);
    }

    /**
     * Values of the PART property; the lowercase names are what the block state stores.
     */
    public enum HiTechDoorPart implements StringRepresentable {
        ROOT("root"),
        CHILD("child");

        private final String name;

        HiTechDoorPart(final String name) {
            this.name = name;
        }

        @Override
        public @NotNull String getSerializedName() {
            return this.name;
        }
    }
}
