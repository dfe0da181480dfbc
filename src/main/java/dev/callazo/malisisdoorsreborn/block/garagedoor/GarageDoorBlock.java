/*
 * Runs a redstone-driven garage door. Panels stack into columns, and scans stop after ten panels.
 * Side-by-side columns with the same vertical extent form a run that opens and closes together. On
 * the server, neighbour updates enter through neighborChanged, which finds the column top and
 * collects the run's column tops. It then sorts the update into a linked-control pulse, a button
 * press or a held redstone level before it toggles or sets the run. Each run's memory lives in the
 * block entity at every column top: the last held signal, the last button signal, the game tick a
 * control was last handled, and the animation phase that also decides whether panels collide. OPEN
 * and TOP are block-state values kept in step with each column, and sound messages are keyed to
 * one anchor position per run.
 */
package dev.callazo.malisisdoorsreborn.block.garagedoor;

import dev.callazo.malisisdoorsreborn.blockentity.garagedoor.GarageDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Self-animating solid door — open/close driven entirely by BlockEntity ticks.
 *
 * <ul>
 *   <li>{@code facing} — horizontal direction (N/S/E/W) of the panel face</li>
 *   <li>{@code open} — render state, updated by the block entity's animation</li>
 *   <li>{@code powered} — used to detect linked control outputs on a panel</li>
 *   <li>{@code top} — true on the highest placed panel in the vertical column</li>
 * </ul>
 *
 * <p>The BlockEntity tracks animation phase/progress and drives block-state render
 * updates through {@code open}.
 */
public final class GarageDoorBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /** true on the topmost placed panel in this vertical column, false on every other one */
    public static final BooleanProperty TOP = BooleanProperty.create("top");

    /**
     * Panel outline in sixteenths of a block: a full-width, full-height slab two pixels thick
     * centred in the block, spanning z 7 to 9 for north/south facing and x 7 to 9 for east/west
     * facing.
     */
    private static final VoxelShape NORTH_SOUTH_SHAPE = Block.box(0, 0, 7, 16, 16, 9);
    private static final VoxelShape EAST_WEST_SHAPE = Block.box(7, 0, 0, 9, 16, 16);
    /**
     * Flag set passed to every setBlock in this class that rewrites OPEN, TOP or POWERED on panels
     * already in the world.
     */
    private static final int INTERNAL_STATE_UPDATE_FLAGS = 18;

    /**
     * Texture identifiers given at construction; this class only stores and returns them, and the
     * block model itself is never drawn (see getRenderShape).
     */
    private final Identifier panelTexture;
    private final Identifier topPanelTexture;

    public GarageDoorBlock(BlockBehaviour.Properties properties,
                           Identifier panelTexture,
                           Identifier topPanelTexture) {
        super(properties);
        this.panelTexture = panelTexture;
        this.topPanelTexture = topPanelTexture;
        // Defaults describe a lone closed, unpowered, dry panel. TOP starts true because a single
        // panel is the top of its own column, and placement then overrides facing and
        // waterlogging.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(TOP, true));
    }

    public Identifier panelTexture() {
        return this.panelTexture;
    }

    public Identifier topPanelTexture() {
        return this.topPanelTexture;
    }

    /**
     * Placing next to an existing column joins it, with a panel directly above taking priority
     * over one directly below, so a panel slid in under a column inherits that column's facing and
     * open and powered values.
     */
    @Override
    public @NotNull BlockState getStateForPlacement(@NotNull BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        // Only a water source in the target space counts, because flowing water has a different
        // fluid type.
        boolean waterlogged = level.getFluidState(pos).getType() == Fluids.WATER;

        BlockState above = level.getBlockState(pos.above());
        if (above.getBlock() == this) {
            // The new panel sits under an existing one, so it cannot be the top.
            return this.defaultBlockState()
                    .setValue(FACING, above.getValue(FACING))
                    .setValue(OPEN, above.getValue(OPEN))
                    .setValue(POWERED, above.getValue(POWERED))
                    .setValue(WATERLOGGED, waterlogged)
                    .setValue(TOP, false);
        }

        BlockState below = level.getBlockState(pos.below());
        if (below.getBlock() == this) {
            // The new panel becomes the top, but the old top below still says TOP=true until
            // setPlacedBy recounts the column.
            return this.defaultBlockState()
                    .setValue(FACING, below.getValue(FACING))
                    .setValue(OPEN, below.getValue(OPEN))
                    .setValue(POWERED, below.getValue(POWERED))
                    .setValue(WATERLOGGED, waterlogged)
                    .setValue(TOP, true);
        }

        // With no panel above or below, the panel faces the placer: a player looking north gets a
        // panel facing south, while OPEN and POWERED keep their false defaults.
        return this.defaultBlockState()
                .setValue(FACING, ctx.getHorizontalDirection().getOpposite())
                .setValue(WATERLOGGED, waterlogged);
    }

    @Override
    public void setPlacedBy(@NotNull Level level,
                            @NotNull BlockPos pos,
                            @NotNull BlockState state,
                            @Nullable LivingEntity placer,
                            @NotNull ItemStack stack) {
        // Server only: recomputes TOP for the whole column from its new top, so the panel that was
        // the top before this one was stacked on loses the flag.
        if (!level.isClientSide()) {
            refreshColumnTopStates(level, pos, state.getValue(FACING));
        }
    }

    @Override
    protected @NotNull BlockState updateShape(@NotNull BlockState state,
                                              @NotNull LevelReader level,
                                              @NotNull ScheduledTickAccess scheduledTickAccess,
                                              @NotNull BlockPos pos,
                                              @NotNull Direction direction,
                                              @NotNull BlockPos neighbourPos,
                                              @NotNull BlockState neighbourState,
                                              @NotNull RandomSource random) {
        // A block appearing or vanishing above or below can change which panel is the top. The
        // recount is deferred to tick, one game tick later, instead of being done during the shape
        // update.
        if (direction == Direction.UP || direction == Direction.DOWN) {
            scheduledTickAccess.scheduleTick(pos, this, 1);
        }
        // Standard waterlogging: keeps the contained water flowing at its normal delay.
        if (state.getValue(WATERLOGGED)) {
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighbourPos,
                neighbourState, random);
    }

    @Override
    public void tick(@NotNull BlockState state,
                     @NotNull ServerLevel level,
                     @NotNull BlockPos pos,
                     @NotNull RandomSource random) {
        // Scheduled from updateShape; rebuilds TOP for the column that holds this panel.
        refreshColumnTopStates(level, pos, state.getValue(FACING));
    }

    @Override
    public void neighborChanged(@NotNull BlockState state,
                                @NotNull Level level,
                                @NotNull BlockPos pos,
                                @NotNull Block neighbourBlock,
                                @Nullable Orientation orientation,
                                boolean isMoving) {
        // Control logic runs only on the server, where the block entities hold the run's signal
        // memory.
        if (level.isClientSide()) {
            return;
        }
        handleGarageControlSignal(level, pos, neighbourBlock);
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state,
                                                     @NotNull Level level,
                                                     @NotNull BlockPos pos,
                                                     @NotNull Player player,
                                                     @NotNull BlockHitResult hit) {
        // Garage doors are controlled by redstone only.
        return InteractionResult.PASS;
    }

    /**
     * Linked-control pulses are tested first, then buttons, then held redstone, and the first kind
     * that matches handles the update and returns. markRunControlHandled is called just before any
     * toggle or set, so neighbour updates that reach several panels of one run in the same game
     * tick act only once.
     */
    private void handleGarageControlSignal(Level level, BlockPos pos, Block neighbourBlock) {
        BlockState state = level.getBlockState(pos);
        // The panel may have been replaced before this deferred or chained update reached it.
        if (state.getBlock() != this) {
            return;
        }
        Direction facing = state.getValue(FACING);
        BlockPos top = findTop(level, pos, facing);
        // An empty set means the column has a single panel, is not cleanly bounded, or sits beside
        // a column of different extent; such doors ignore every control signal.
        Set<BlockPos> runTops = collectRunTops(level, top, facing);
        if (runTops.isEmpty()) {
            return;
        }

        if (isExplicitLinkedControlUpdate(level, neighbourBlock, runTops, facing)) {
            // A pulse that arrives while any column is still animating is dropped, not queued.
            if (runHasMovingColumn(level, runTops)) {
                return;
            }
            if (!markRunControlHandled(level, runTops)) {
                return;
            }
            // Linked updates act as pulses; record the current neighbour signal
            // so the held-signal logic below sees no new edge from them.
            syncRunNeighbourSignal(level, runTops, facing);
            toggleRun(level, runTops);
            return;
        }

        if (isButtonControlUpdate(level, neighbourBlock, runTops, facing)) {
            boolean poweredButton = runHasPoweredButton(level, runTops, facing);
            // A rising edge needs a powered button now, while the run remembers either no earlier
            // button signal or an unpowered one. A press gives true after false and toggles; the
            // following release stores false and returns.
            boolean risingEdge = updateRunButtonSignal(level, runTops, poweredButton) && poweredButton;
            if (!risingEdge) {
                // A button's power can also reach the panels as neighbour signal. Storing the
                // current level here stops the held-signal path from later reading the button's
                // change as a new edge.
                syncRunNeighbourSignal(level, runTops, facing);
                return;
            }
            // A press during animation is used up: the button memory already says pressed, so only
            // a release followed by a fresh press toggles again.
            if (runHasMovingColumn(level, runTops)) {
                syncRunNeighbourSignal(level, runTops, facing);
                return;
            }
            if (!markRunControlHandled(level, runTops)) {
                return;
            }
            toggleRun(level, runTops);
            return;
        }

        if (!isMaintainedRedstoneControlUpdate(level, neighbourBlock, runTops, facing)) {
            // Keep the run's remembered neighbour signal current.
            syncRunNeighbourSignal(level, runTops, facing);
            return;
        }

        // The held signal counts direct redstone at any panel, or signal at a linked-target block
        // next to the run.
        boolean neighbourSignal = runHasPhysicalNeighbourSignal(level, runTops, facing);
        // Null means no column top had a remembered level yet; either way, the new level is stored
        // on every top before the comparisons below.
        Boolean previousSignal = updateRunNeighbourSignal(level, runTops, neighbourSignal);
        if (previousSignal == null) {
            // First observed signal for this run: only a high signal opens it.
            if (neighbourSignal && !runHasMovingColumn(level, runTops)) {
                if (!markRunControlHandled(level, runTops)) {
                    return;
                }
                setRunPhysicalState(level, runTops, true);
            }
            return;
        }
        if (previousSignal == neighbourSignal) {
            // No edge in the held signal, nothing to do.
            return;
        }
        // The new level is already stored, so an edge that arrives while a column is moving is not
        // acted on once the animation ends.
        if (runHasMovingColumn(level, runTops)) {
            return;
        }
        if (!markRunControlHandled(level, runTops)) {
            return;
        }
        // Open follows the level, so high opens and low closes; columns already moving or resting
        // that way are skipped inside setRunPhysicalState.
        setRunPhysicalState(level, runTops, neighbourSignal);
    }

    /**
     * A panel counts when it is POWERED, or when the update came from another panel of this block
     * and the panel is a linked target. Otherwise, a non-door block beside any panel counts if it
     * has the same block type as the updating neighbour and is a linked target.
     */
    private boolean isExplicitLinkedControlUpdate(Level level,
                                                  Block neighbourBlock,
                                                  Set<BlockPos> runTops,
                                                  Direction facing) {
        for (BlockPos top : runTops) {
            for (BlockPos panel : collectColumn(level, top, facing)) {
                BlockState panelState = level.getBlockState(panel);
                if ((neighbourBlock == this
                        || (panelState.hasProperty(POWERED) && panelState.getValue(POWERED)))
                        && isDirectGaragePanelLinkedOutput(level, panel, panelState)) {
                    return true;
                }
                for (Direction direction : Direction.values()) {
                    BlockPos candidate = panel.relative(direction);
                    BlockState candidateState = level.getBlockState(candidate);
                    if (candidateState.getBlock() != this
                            && candidateState.getBlock() == neighbourBlock
                            && isMsrLinkedTarget(level, candidate)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A button neighbour qualifies only while the run actually sees a signal, which leaves a plain
     * button release to the button path. Otherwise any of these qualifies: a neighbour whose
     * default state is a signal source, a run that is currently powered, a run with a linked
     * target beside it, or a run that remembers a high level. The last one lets a falling edge
     * through after the source block is replaced by a non-source.
     */
    private boolean isMaintainedRedstoneControlUpdate(Level level,
                                                      Block neighbourBlock,
                                                      Set<BlockPos> runTops,
                                                      Direction facing) {
        if (isButtonLikeBlock(neighbourBlock) && !runHasPhysicalNeighbourSignal(level, runTops, facing)) {
            return false;
        }
        return isPhysicalRedstoneSource(neighbourBlock)
                || runHasPhysicalNeighbourSignal(level, runTops, facing)
                || runHasAdjacentLinkedTarget(level, runTops, facing)
                || runHadNeighbourSignal(level, runTops);
    }

    /**
     * Requires the panel to be this block with a POWERED property, and to be either powered or
     * present in the linked-target map.
     */
    private boolean isDirectGaragePanelLinkedOutput(Level level, BlockPos panelPos, BlockState panelState) {
        return panelState.getBlock() == this
                && panelState.hasProperty(POWERED)
                && (panelState.getValue(POWERED) || isMsrLinkedTarget(level, panelPos));
    }

    /**
     * Loads a class by name at runtime and reads its static TARGET_SOURCES field by reflection,
     * expecting a map from level to a map keyed by block position. It returns true only when this
     * level's inner map holds the position as a key. A missing class or field, a value of another
     * type, or no entry for the level all give false. The lookup repeats on every call, and the
     * run scans call it for each side of every panel.
     */
    private static boolean isMsrLinkedTarget(Level level, BlockPos targetPos) {
        try {
            Class<?> managerClass = Class.forName(
                    "dev.callazo.malisisswitchesreborn.power.LinkedPowerManager");
            Field targetSourcesField = managerClass.getDeclaredField("TARGET_SOURCES");
            targetSourcesField.setAccessible(true);
            Object value = targetSourcesField.get(null);
            if (!(value instanceof Map<?, ?> targetSourcesByLevel)) {
                return false;
            }
            Object targetSources = targetSourcesByLevel.get(level);
            if (!(targetSources instanceof Map<?, ?> targetSourceMap)) {
                return false;
            }
            return targetSourceMap.containsKey(targetPos.immutable());
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Judged from the block's default state, so the answer depends only on the block type and not
     * on whether the neighbour is currently on.
     */
    private static boolean isPhysicalRedstoneSource(Block neighbourBlock) {
        return neighbourBlock.defaultBlockState().isSignalSource();
    }

    private boolean isButtonControlUpdate(Level level,
                                          Block neighbourBlock,
                                          Set<BlockPos> runTops,
                                          Direction facing) {
        if (!isButtonLikeBlock(neighbourBlock)) {
            return false;
        }
        // Buttons update neighbours on press and again on release; the release
        // counts as a button update while the run still remembers a held button.
        return runHasPoweredButton(level, runTops, facing) || runHadButtonSignal(level, runTops);
    }

    private static boolean isButtonLikeBlock(Block block) {
        return block instanceof ButtonBlock;
    }

    /**
     * Searches two steps out from each panel. It checks the panel and its six neighbours, then
     * every non-door neighbour together with that block's own six neighbours. A button mounted on
     * a stone block that touches a panel is found through the stone block.
     */
    private boolean runHasPoweredButton(Level level, Set<BlockPos> runTops, Direction facing) {
        for (BlockPos top : runTops) {
            for (BlockPos panel : collectColumn(level, top, facing)) {
                if (hasPoweredButtonAtOrAdjacentTo(level, panel)) {
                    return true;
                }
                for (Direction direction : Direction.values()) {
                    BlockPos candidate = panel.relative(direction);
                    if (level.getBlockState(candidate).getBlock() != this
                            && hasPoweredButtonAtOrAdjacentTo(level, candidate)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasPoweredButtonAtOrAdjacentTo(Level level, BlockPos pos) {
        if (isPoweredButton(level.getBlockState(pos))) {
            return true;
        }
        for (Direction direction : Direction.values()) {
            if (isPoweredButton(level.getBlockState(pos.relative(direction)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Buttons use the same shared POWERED property, so this reads whether the button is pressed;
     * hasProperty guards against a ButtonBlock state without it.
     */
    private static boolean isPoweredButton(BlockState state) {
        return state.getBlock() instanceof ButtonBlock
                && state.hasProperty(POWERED)
                && state.getValue(POWERED);
    }

    private boolean runHasPhysicalNeighbourSignal(Level level,
                                                  Set<BlockPos> runTops,
                                                  Direction facing) {
        return runHasNeighbourSignal(level, runTops, facing)
                || runHasAdjacentLinkedTargetSignal(level, runTops, facing);
    }

    private boolean runHasNeighbourSignal(Level level, Set<BlockPos> runTops, Direction facing) {
        for (BlockPos top : runTops) {
            for (BlockPos panel : collectColumn(level, top, facing)) {
                if (level.hasNeighborSignal(panel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only non-door neighbours that are linked targets and also receive signal themselves count.
     */
    private boolean runHasAdjacentLinkedTargetSignal(Level level, Set<BlockPos> runTops, Direction facing) {
        for (BlockPos top : runTops) {
            for (BlockPos panel : collectColumn(level, top, facing)) {
                for (Direction direction : Direction.values()) {
                    BlockPos candidate = panel.relative(direction);
                    if (level.getBlockState(candidate).getBlock() != this
                            && isMsrLinkedTarget(level, candidate)
                            && level.hasNeighborSignal(candidate)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts a linked target beside any panel whether or not it currently receives signal.
     */
    private boolean runHasAdjacentLinkedTarget(Level level, Set<BlockPos> runTops, Direction facing) {
        for (BlockPos top : runTops) {
            for (BlockPos panel : collectColumn(level, top, facing)) {
                for (Direction direction : Direction.values()) {
                    BlockPos candidate = panel.relative(direction);
                    if (level.getBlockState(candidate).getBlock() != this
                            && isMsrLinkedTarget(level, candidate)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void syncRunNeighbourSignal(Level level, Set<BlockPos> runTops, Direction facing) {
        updateRunNeighbourSignal(level, runTops, runHasPhysicalNeighbourSignal(level, runTops, facing));
    }

    /**
     * Reads the previous level from the first column top, in run order, whose memory is
     * initialised, and returns null when none is. It then writes the new level to every top so the
     * whole run shares one remembered value. Tops without a garage door block entity are skipped
     * in both passes.
     */
    private Boolean updateRunNeighbourSignal(Level level, Set<BlockPos> runTops, boolean signal) {
        Boolean previous = null;
        boolean initialised = false;
        for (BlockPos top : runTops) {
            if (!(level.getBlockEntity(top) instanceof GarageDoorBlockEntity be)) {
                continue;
            }
            if (be.garageNeighbourSignalInitialised() && !initialised) {
                previous = be.lastGarageNeighbourSignal();
                initialised = true;
            }
        }
        for (BlockPos top : runTops) {
            if (level.getBlockEntity(top) instanceof GarageDoorBlockEntity be) {
                be.setGarageNeighbourSignal(signal);
            }
        }
        return initialised ? previous : null;
    }

    private boolean runHadNeighbourSignal(Level level, Set<BlockPos> runTops) {
        for (BlockPos top : runTops) {
            if (level.getBlockEntity(top) instanceof GarageDoorBlockEntity be
                    && be.garageNeighbourSignalInitialised()
                    && be.lastGarageNeighbourSignal()) {
                return true;
            }
        }
        return false;
    }

    private boolean runHadButtonSignal(Level level, Set<BlockPos> runTops) {
        for (BlockPos top : runTops) {
            if (level.getBlockEntity(top) instanceof GarageDoorBlockEntity be
                    && be.garageButtonSignalInitialised()
                    && be.lastGarageButtonSignal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same read-then-write pattern as updateRunNeighbourSignal, applied to button memory.
     * It returns true only when signal is true and the stored value was false or unset, so a
     * stored true with signal true gives false and holding a button does not toggle again.
     */
    private boolean updateRunButtonSignal(Level level, Set<BlockPos> runTops, boolean signal) {
        boolean previous = false;
        boolean initialised = false;
        for (BlockPos top : runTops) {
            if (!(level.getBlockEntity(top) instanceof GarageDoorBlockEntity be)) {
                continue;
            }
            if (be.garageButtonSignalInitialised() && !initialised) {
                previous = be.lastGarageButtonSignal();
                initialised = true;
            }
        }
        for (BlockPos top : runTops) {
            if (level.getBlockEntity(top) instanceof GarageDoorBlockEntity be) {
                be.setGarageButtonSignal(signal);
            }
        }
        return signal && (!initialised || !previous);
    }

    /**
     * Allows one handled control per run per game tick. If any top already carries the current
     * game time it refuses; otherwise it stamps every top. Checking all tops before marking any
     * means a refused call leaves no partial stamps behind.
     */
    private boolean markRunControlHandled(Level level, Set<BlockPos> runTops) {
        long gameTime = level.getGameTime();
        for (BlockPos top : runTops) {
            if (level.getBlockEntity(top) instanceof GarageDoorBlockEntity be
                    && be.garageControlHandledAt(gameTime)) {
                return false;
            }
        }
        for (BlockPos top : runTops) {
            if (level.getBlockEntity(top) instanceof GarageDoorBlockEntity be) {
                be.markGarageControlHandled(gameTime);
            }
        }
        return true;
    }

    private void toggleRun(Level level, Set<BlockPos> runTops) {
        // The run closes when any column top has fully OPENED and opens otherwise, so a fully
        // closed run or one whose columns differ starts opening.
        boolean closing = runIsOpen(level, runTops);
        boolean soundStarted = false;
        for (BlockPos top : runTops) {
            BlockState topState = level.getBlockState(top);
            if (topState.getBlock() != this) {
                continue;
            }
            Direction facing = topState.getValue(FACING);
            // Every column is set to render OPEN before its animation starts, whichever direction
            // it moves.
            setColumnRenderOpen(level, top, facing, true);
            if (level.getBlockEntity(top) instanceof GarageDoorBlockEntity be) {
                // The sound message goes out once per toggle, from the first column that has a
                // block entity.
                if (!soundStarted) {
                    playGarageDoorSound(level, top);
                    soundStarted = true;
                }
                if (closing) {
                    be.startClosing();
                } else {
                    be.startOpening();
                }
            }
        }
    }

    /**
     * Unlike toggleRun, each column is compared with the target: columns already OPENING or OPENED
     * are left alone when opening, and CLOSING or CLOSED columns when closing. The sound is sent
     * only if at least one column actually starts moving.
     */
    private void setRunPhysicalState(Level level, Set<BlockPos> runTops, boolean open) {
        boolean soundStarted = false;
        for (BlockPos top : runTops) {
            BlockState topState = level.getBlockState(top);
            if (topState.getBlock() != this) {
                continue;
            }
            if (!(level.getBlockEntity(top) instanceof GarageDoorBlockEntity be)) {
                continue;
            }
            if (open && (be.phase() == GarageDoorBlockEntity.DoorPhase.OPENING
                    || be.phase() == GarageDoorBlockEntity.DoorPhase.OPENED)) {
                continue;
            }
            if (!open && (be.phase() == GarageDoorBlockEntity.DoorPhase.CLOSING
                    || be.phase() == GarageDoorBlockEntity.DoorPhase.CLOSED)) {
                continue;
            }
            Direction facing = topState.getValue(FACING);
            setColumnRenderOpen(level, top, facing, true);
            if (!soundStarted) {
                playGarageDoorSound(level, top);
                soundStarted = true;
            }
            if (open) {
                be.startOpening();
            } else {
                be.startClosing();
            }
        }
    }

    /**
     * True if at least one column top is in the OPENED phase; OPENING does not count.
     */
    private boolean runIsOpen(Level level, Set<BlockPos> runTops) {
        for (BlockPos top : runTops) {
            if (level.getBlockEntity(top) instanceof GarageDoorBlockEntity be
                    && be.phase() == GarageDoorBlockEntity.DoorPhase.OPENED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes only panels whose OPEN differs, so repeated calls cause no block updates.
     */
    private void setColumnRenderOpen(Level level, BlockPos top, Direction facing, boolean renderOpen) {
        for (BlockPos panel : collectColumn(level, top, facing)) {
            BlockState panelState = level.getBlockState(panel);
            if (panelState.getBlock() == this
                    && panelState.getValue(OPEN) != renderOpen) {
                level.setBlock(panel, panelState.setValue(OPEN, renderOpen), INTERNAL_STATE_UPDATE_FLAGS);
            }
        }
    }

    public static void refreshGarageDoorRedstoneMarkers(Level level, BlockPos pos) {
        // Intentionally a no-op.
    }

    /**
     * Server only; the start message is keyed to the run anchor so every column of a run refers to
     * the same sound.
     */
    private static void playGarageDoorSound(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof GarageDoorBlock)) {
                return;
            }
            BlockPos anchor = soundRunAnchor(level, pos, state);
            MdrNetwork.sendGarageDoorSound(serverLevel, anchor, true);
        }
    }

    /**
     * Stop is held back while any column of the anchor's run is still moving, so the first column
     * to finish does not cut off the sound for the others.
     */
    public static void stopGarageDoorSound(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof GarageDoorBlock)) {
                return;
            }
            BlockPos anchor = soundRunAnchor(level, pos, state);
            if (soundRunHasMovingColumn(level, anchor, state)) {
                return;
            }
            MdrNetwork.sendGarageDoorSound(serverLevel, anchor, false);
        }
    }

    /**
     * Sends stop without the moving check. When the state is no longer a garage door, the given
     * position itself is used as the key.
     */
    public static void forceStopGarageDoorSound(Level level, BlockPos pos, BlockState state) {
        if (level instanceof ServerLevel serverLevel) {
            if (state.getBlock() instanceof GarageDoorBlock) {
                MdrNetwork.sendGarageDoorSound(serverLevel, soundRunAnchor(level, pos, state), false);
            } else {
                MdrNetwork.sendGarageDoorSound(serverLevel, pos, false);
            }
        }
    }

    /**
     * Walks counter-clockwise from facing for up to nine columns, moving to the top of each
     * neighbouring column, and returns the last position reached. With no neighbouring column, the
     * given position is returned. Facing north, the clockwise side is east, so the walk goes west
     * and the westmost column's top becomes the anchor for the whole row.
     */
    private static BlockPos soundRunAnchor(Level level, BlockPos top, BlockState topState) {
        Block block = topState.getBlock();
        Direction facing = topState.getValue(FACING);
        Direction side = facing.getClockWise();
        BlockPos anchor = top;
        for (int width = 1; width < 10; width++) {
            BlockPos candidate = anchor.relative(side.getOpposite());
            if (!sameGarageDoor(level, candidate, block, facing)) {
                break;
            }
            anchor = soundColumnTop(level, candidate, block, facing);
        }
        return anchor.immutable();
    }

    /**
     * Walks from the anchor toward the clockwise side for up to ten columns, checking the block
     * entity at each column's top.
     */
    private static boolean soundRunHasMovingColumn(Level level, BlockPos anchor, BlockState anchorState) {
        Block block = anchorState.getBlock();
        Direction facing = anchorState.getValue(FACING);
        Direction side = facing.getClockWise();
        BlockPos cursor = anchor;
        for (int width = 0; width < 10 && sameGarageDoor(level, cursor, block, facing); width++) {
            BlockPos top = soundColumnTop(level, cursor, block, facing);
            if (level.getBlockEntity(top) instanceof GarageDoorBlockEntity be && be.isMoving()) {
                return true;
            }
            cursor = top.relative(side);
        }
        return false;
    }

    /**
     * Climbs at most nine blocks from pos while the block above is the same door block with the
     * same facing.
     */
    private static BlockPos soundColumnTop(Level level, BlockPos pos, Block block, Direction facing) {
        BlockPos cursor = pos;
        for (int height = 1; height < 10 && sameGarageDoor(level, cursor.above(), block, facing); height++) {
            cursor = cursor.above();
        }
        return cursor;
    }

    /**
     * Static form for callers without an instance; it compares against the given block rather than
     * this.
     */
    private static boolean sameGarageDoor(Level level, BlockPos pos, Block block, Direction facing) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() == block && state.getValue(FACING) == facing;
    }

    /**
     * A single moving column blocks control for the whole run.
     */
    private boolean runHasMovingColumn(Level level, Set<BlockPos> runTops) {
        for (BlockPos top : runTops) {
            if (level.getBlockEntity(top) instanceof GarageDoorBlockEntity be && be.isMoving()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns tops in this order: counter-clockwise columns nearest first, then the root column,
     * then clockwise columns nearest first. The result is empty when top is not this block or the
     * root column is not exact.
     */
    private Set<BlockPos> collectRunTops(Level level, BlockPos top, Direction facing) {
        Set<BlockPos> tops = new LinkedHashSet<>();
        BlockState topState = level.getBlockState(top);
        if (topState.getBlock() != this) {
            return tops;
        }
        ColumnBounds rootBounds = columnBounds(level, top, facing);
        if (rootBounds == null || !isExactColumn(level, rootBounds, facing)) {
            return tops;
        }

        // A run is a flat row of adjacent same-facing columns with identical bounds;
        // a neighbouring column with different bounds invalidates the whole run.
        Direction side = facing.getClockWise();
        if (!collectMatchingColumns(level, rootBounds, facing, side.getOpposite(), tops)) {
            return Set.of();
        }
        tops.add(rootBounds.top());
        if (!collectMatchingColumns(level, rootBounds, facing, side, tops)) {
            return Set.of();
        }
        return tops;
    }

    /**
     * Steps up to nine columns outward along side, giving each candidate the root's bottom and top
     * heights. An empty candidate span ends the run and returns true, while a span that touches a
     * panel without exactly matching the bounds rejects the run. If the root spans y 64 to 66 and
     * a neighbour has panels at 64 to 67, the neighbour is occupied but continues above 66, so the
     * whole run is rejected.
     */
    private boolean collectMatchingColumns(Level level,
                                           ColumnBounds rootBounds,
                                           Direction facing,
                                           Direction side,
                                           Set<BlockPos> tops) {
        for (int width = 1; width < 10; width++) {
            ColumnBounds candidate = rootBounds.relative(side, width);
            boolean occupied = columnHasGarageDoor(level, candidate, facing);
            if (!occupied) {
                return true;
            }
            if (!isExactColumn(level, candidate, facing)) {
                return false;
            }
            tops.add(candidate.top());
        }
        return true;
    }

    /**
     * Extends from pos up to nine blocks down and nine up over same-facing panels of this block;
     * returns null when pos itself is not such a panel.
     */
    private @Nullable ColumnBounds columnBounds(Level level, BlockPos pos, Direction facing) {
        if (!sameGarageDoor(level, pos, facing)) {
            return null;
        }
        BlockPos bottom = pos;
        for (int height = 1; height < 10; height++) {
            BlockPos below = bottom.below();
            if (!sameGarageDoor(level, below, facing)) {
                break;
            }
            bottom = below;
        }
        BlockPos top = pos;
        for (int height = 1; height < 10; height++) {
            BlockPos above = top.above();
            if (!sameGarageDoor(level, above, facing)) {
                break;
            }
            top = above;
        }
        return new ColumnBounds(bottom.immutable(), top.immutable());
    }

    /**
     * A span counts as occupied if any panel lies inside it or directly above or below it. A
     * neighbouring column that is only offset vertically, such as one at 67 to 69 beside 64 to 66,
     * still blocks the run.
     */
    private boolean columnHasGarageDoor(Level level, ColumnBounds bounds, Direction facing) {
        for (BlockPos cursor = bounds.bottom(); cursor.getY() <= bounds.top().getY(); cursor = cursor.above()) {
            if (sameGarageDoor(level, cursor, facing)) {
                return true;
            }
        }
        return sameGarageDoor(level, bounds.bottom().below(), facing)
                || sameGarageDoor(level, bounds.top().above(), facing);
    }

    /**
     * A column is exact when it has at least two panels, every block of the span is a same-facing
     * panel, and nothing continues directly above or below. A single panel therefore never forms a
     * run.
     */
    private boolean isExactColumn(Level level, ColumnBounds bounds, Direction facing) {
        if (bounds.height() < 2) {
            return false;
        }
        for (BlockPos cursor = bounds.bottom(); cursor.getY() <= bounds.top().getY(); cursor = cursor.above()) {
            if (!sameGarageDoor(level, cursor, facing)) {
                return false;
            }
        }
        return !sameGarageDoor(level, bounds.bottom().below(), facing)
                && !sameGarageDoor(level, bounds.top().above(), facing);
    }

    /**
     * Inclusive vertical span: bottom at y 64 and top at y 66 gives a height of 3.
     */
    private record ColumnBounds(BlockPos bottom, BlockPos top) {
        private int height() {
            return top.getY() - bottom.getY() + 1;
        }

        private ColumnBounds relative(Direction side, int distance) {
            return new ColumnBounds(bottom.relative(side, distance), top.relative(side, distance));
        }
    }

    /**
     * Collects panels from top downward, stopping at the first block that does not match or after
     * ten panels. A HashSet keeps no order.
     */
    private Set<BlockPos> collectColumn(Level level, BlockPos top, Direction facing) {
        Set<BlockPos> panels = new HashSet<>();
        BlockPos cursor = top;
        for (int height = 0; height < 10 && sameGarageDoor(level, cursor, facing); height++) {
            panels.add(cursor);
            cursor = cursor.below();
        }
        return panels;
    }

    /**
     * Climbs while the block above matches, for at most nine steps, so in taller stacks the result
     * is at most nine blocks above pos.
     */
    private BlockPos findTop(Level level, BlockPos pos, Direction facing) {
        BlockPos cursor = pos;
        for (int height = 1; height < 10 && sameGarageDoor(level, cursor.above(), facing); height++) {
            cursor = cursor.above();
        }
        return cursor;
    }

    /**
     * Instance form that compares against this block.
     */
    private boolean sameGarageDoor(Level level, BlockPos pos, Direction facing) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() == this && state.getValue(FACING) == facing;
    }

    /**
     * Only the panels reached from the found top downward are rewritten, and panels whose TOP
     * already matches are left untouched.
     */
    private void refreshColumnTopStates(Level level, BlockPos pos, Direction facing) {
        BlockPos top = findTop(level, pos, facing);
        for (BlockPos panel : collectColumn(level, top, facing)) {
            BlockState state = level.getBlockState(panel);
            boolean shouldBeTop = panel.equals(top);
            if (state.getValue(TOP) != shouldBeTop) {
                level.setBlock(panel, state.setValue(TOP, shouldBeTop), INTERNAL_STATE_UPDATE_FLAGS);
            }
        }
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state,
                                        @NotNull BlockGetter level,
                                        @NotNull BlockPos pos,
                                        @NotNull CollisionContext context) {
        // Outline and collision share one test, so an open or moving door can be neither targeted
        // nor collided with.
        return columnShouldCollide(level, pos, state) ? panelShape(state) : Shapes.empty();
    }

    @Override
    public @NotNull VoxelShape getCollisionShape(@NotNull BlockState state,
                                                 @NotNull BlockGetter level,
                                                 @NotNull BlockPos pos,
                                                 @NotNull CollisionContext context) {
        return columnShouldCollide(level, pos, state) ? panelShape(state) : Shapes.empty();
    }

    /**
     * Climbs up to nine blocks to the column top and reads its block entity phase. Panels are
     * solid only when the phase is CLOSED, so they stop colliding once opening starts and collide
     * again only after closing completes. Without a block entity at the top, a panel is solid
     * exactly when OPEN is false; non-garage states count as solid.
     */
    private static boolean columnShouldCollide(BlockGetter level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof GarageDoorBlock)) {
            return true;
        }
        Direction facing = state.getValue(FACING);
        BlockPos top = pos;
        for (int height = 1; height < 10; height++) {
            BlockPos above = top.above();
            BlockState aboveState = level.getBlockState(above);
            if (aboveState.getBlock() != state.getBlock() || aboveState.getValue(FACING) != facing) {
                break;
            }
            top = above;
        }
        if (level.getBlockEntity(top) instanceof GarageDoorBlockEntity be) {
            return be.phase() == GarageDoorBlockEntity.DoorPhase.CLOSED;
        }
        return !state.getValue(OPEN);
    }

    /**
     * Picks the thin slab that matches the facing axis.
     */
    private static VoxelShape panelShape(BlockState state) {
        Direction facing = state.getValue(FACING);
        return facing.getAxis() == Direction.Axis.Z ? NORTH_SOUTH_SHAPE : EAST_WEST_SHAPE;
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        // The standard block model is not drawn for any state of this block.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected @NotNull FluidState getFluidState(@NotNull BlockState state) {
        // A waterlogged panel reports a still water source.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    /**
     * Sets OPEN to true and POWERED to false on every panel of the column below top, and does
     * nothing when top is not a garage door. Block states are shared per value combination, so
     * reference inequality means a value really changed and only those panels are written.
     */
    public static void finishClosingColumn(Level level, BlockPos top) {
        BlockState topState = level.getBlockState(top);
        if (!(topState.getBlock() instanceof GarageDoorBlock garageDoor)) {
            return;
        }
        Direction facing = topState.getValue(FACING);
        for (BlockPos panel : garageDoor.collectColumn(level, top, facing)) {
            BlockState panelState = level.getBlockState(panel);
            if (panelState.getBlock() != garageDoor) {
                continue;
            }
            BlockState updated = panelState
                    .setValue(OPEN, true)
                    .setValue(POWERED, false);
            if (updated != panelState) {
                level.setBlock(panel, updated, INTERNAL_STATE_UPDATE_FLAGS);
            }
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
        // All five properties must be declared here, otherwise setting them on the default state
        // in the constructor would be invalid.
        builder.add(new Property[]{FACING, OPEN, POWERED, WATERLOGGED, TOP});
    }

    @Override
    public @NotNull BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new GarageDoorBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(@NotNull Level level,
                                                                             @NotNull BlockState state,
                                                                             @NotNull BlockEntityType<T> type) {
        // Only the registered garage door block entity type gets a ticker, and client and server
        // run different tick methods. The unchecked casts hold because the type was just compared.
        if (type != MdrBlockEntities.GARAGE_DOOR.get()) {
            return null;
        }
        if (level.isClientSide()) {
            return (BlockEntityTicker<T>) (BlockEntityTicker<GarageDoorBlockEntity>)
                    (lvl, pos, st, be) -> GarageDoorBlockEntity.tickClient(lvl, pos, st, be);
        }
        return (BlockEntityTicker<T>) (BlockEntityTicker<GarageDoorBlockEntity>)
                (lvl, pos, st, be) -> GarageDoorBlockEntity.tickServer(lvl, pos, st, be);
    }
}
