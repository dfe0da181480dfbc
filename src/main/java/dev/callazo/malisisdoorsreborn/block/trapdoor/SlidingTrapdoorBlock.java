/*
 * Implements a sliding trapdoor block whose panel is drawn and animated by its block entity, while
 * the block decides the open state from hand clicks, access cards, screwdriver modes and redstone.
 * On placement, the redstone mode and access settings are read from the item stack into the block
 * state and then into the block entity. Pick-block and drops write them back onto a new stack, so
 * these settings survive breaking and re-placing. Every open or close goes through
 * setTrapdoorOpen, which sets OPEN and POWERED, emits a game event and plays the variant's sound.
 * The shape methods offset the descriptor's closed shape by the block entity's slide fraction on
 * the client, or by the OPEN property elsewhere.
 */
package dev.callazo.malisisdoorsreborn.block.trapdoor;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.SlidingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.common.MdrProximityHelper;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmScrewdriverDoorTarget;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.item.RedstoneSlidingTrapdoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.trapdoor.SlidingTrapdoorDescriptor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sliding trapdoor block shared by all sliding trapdoor variants.
 *
 * <p>Variant-specific data (slide distance, collision shapes, opening sounds, hand-controllability)
 * lives in the {@link SlidingTrapdoorDescriptor}.
 *
 * <p>The block extends {@link TrapDoorBlock} to inherit the vanilla trapdoor state properties.
 * The block itself draws nothing; its visuals come from the {@link SlidingTrapdoorBlockEntity}.
 */
@SuppressWarnings("deprecation")
public class SlidingTrapdoorBlock extends TrapDoorBlock implements EntityBlock,
        AccessCardDoorTarget, HbmScrewdriverDoorTarget {

    /**
     * Slide fractions within this distance of 0 count as closed, and within it of 1 count as fully
     * open, so float noise at either end of the animation neither produces a barely moved shape
     * nor keeps the outline hidden.
     */
    private static final float ANIMATION_EPSILON = 1.0E-4F;

    private final SlidingTrapdoorDescriptor descriptor;

    public SlidingTrapdoorBlock(final SlidingTrapdoorDescriptor descriptor, final BlockBehaviour.Properties properties) {
        super(descriptor.blockSetType(), properties);
        this.descriptor = descriptor;
    }

    public SlidingTrapdoorDescriptor descriptor() {
        return this.descriptor;
    }

    /**
     * Access cards, redstone modes, screwdriver settings and item-stack round trips are enabled
     * only for the plain sliding trapdoor descriptor, compared by identity; every other variant
     * falls back to the inherited TrapDoorBlock behaviour in the methods below.
     */
    private boolean supportsAccessControl() {
        return this.descriptor == SlidingTrapdoorDescriptor.SLIDING_TRAPDOOR;
    }

    @Override
    public @NotNull BlockState getStateForPlacement(@NotNull final BlockPlaceContext context) {
        final BlockState state = super.getStateForPlacement(context);
        if (!this.supportsAccessControl()) {
            return state;
        }

        final ItemStack stack = context.getItemInHand();
        // A stack carrying a non-default access level places the trapdoor closed and unpowered
        // whatever the neighbour signal is, matching onPlace and neighborChanged, which ignore
        // redstone for such trapdoors.
        if (DoorAccessHelper.accessLevelFromStack(stack) != DoorAccessLevel.DEFAULT) {
            return state
                    .setValue(BlockStateProperties.OPEN, false)
                    .setValue(BlockStateProperties.POWERED, false);
        }

        final DoorRedstoneMode mode = RedstoneSlidingTrapdoorBlockItem.redstoneModeFromStack(stack);
        final boolean powered = context.getLevel().hasNeighborSignal(context.getClickedPos());
        // POWERED always records the real signal so neighborChanged can detect the next edge. For
        // example, placed next to an active lever: CLOSE_WHEN_POWERED gives open=false,
        // powered=true; OPEN_WHEN_POWERED gives open=true, powered=true.
        final boolean open = switch (mode) {
            case DEFAULT, REDSTONE_ONLY, OPEN_WHEN_POWERED -> powered;
            case ALWAYS_IGNORE, CLOSE_WHEN_POWERED -> false;
        };

        return state
                .setValue(BlockStateProperties.OPEN, open)
                .setValue(BlockStateProperties.POWERED, powered);
    }

    @Override
    public void setPlacedBy(
            @NotNull final Level level,
            @NotNull final BlockPos pos,
            @NotNull final BlockState state,
            @Nullable final LivingEntity placer,
            @NotNull final ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The block entity only exists once the block is placed, so the stack's redstone mode and
        // access settings are copied into it here rather than in getStateForPlacement; this runs
        // on the server only.
        if (!level.isClientSide() && this.supportsAccessControl()
                && level.getBlockEntity(pos) instanceof SlidingTrapdoorBlockEntity trapdoor) {
            trapdoor.setRedstoneMode(RedstoneSlidingTrapdoorBlockItem.redstoneModeFromStack(stack));
            DoorAccessHelper.applyAccessSettingsFromStack(stack, trapdoor);
        }
    }

    /**
     * The trapdoor is drawn by its block entity, so the block model itself is not rendered.
     */
    @Override
    public @NotNull RenderShape getRenderShape(@NotNull final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(
            @NotNull final BlockState state,
            @NotNull final Level level,
            @NotNull final BlockPos pos,
            @NotNull final Player player,
            @NotNull final BlockHitResult hit) {
        // The client just reports success; the server makes the actual decision and changes the
        // state.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (this.supportsAccessControl()
                && level.getBlockEntity(pos) instanceof SlidingTrapdoorBlockEntity trapdoor) {
            // A denied player is shown the required access level, and the click is consumed so no
            // other handler acts on it.
            if (!DoorAccessHelper.canOpen(player, trapdoor)) {
                DoorAccessHelper.showAccessLevel(player, trapdoor.getAccessLevel());
                return InteractionResult.CONSUME;
            }
            if (!canManualToggle(trapdoor)) {
                return InteractionResult.CONSUME;
            }

            // keepPowered is true, so POWERED keeps tracking the real neighbour signal rather than
            // mirroring the new open state.
            this.setTrapdoorOpen(level, pos, state, !state.getValue(TrapDoorBlock.OPEN), player, true);
            return InteractionResult.CONSUME;
        }

        // Variants without access control arrive here; returning PASS when the descriptor forbids
        // opening by hand lets the interaction continue elsewhere.
        if (!this.descriptor.handOpeningAllowed()) {
            return InteractionResult.PASS;
        }

        this.setTrapdoorOpen(level, pos, state, !state.getValue(TrapDoorBlock.OPEN), player, true);
        return InteractionResult.CONSUME;
    }

    @Override
    public void onPlace(
            @NotNull final BlockState state,
            @NotNull final Level level,
            @NotNull final BlockPos pos,
            @NotNull final BlockState oldState,
            final boolean isMoving) {
        // This only runs when a different block was replaced; state changes of this same block,
        // such as those made by setTrapdoorOpen, skip both super.onPlace and the redstone sync
        // below.
        if (level.isClientSide() || state.getBlock() == oldState.getBlock()) {
            return;
        }
        super.onPlace(state, level, pos, oldState, isMoving);
        // Trapdoors with a non-default access level ignore redstone entirely, so their open and
        // powered state is left as placed.
        if (this.supportsAccessControl() && level.getBlockEntity(pos) instanceof SlidingTrapdoorBlockEntity trapdoor
                && trapdoor.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            return;
        }

        // Flag 3 updates neighbours and sends the change to clients.
        final boolean powered = level.hasNeighborSignal(pos);
        if (powered != state.getValue(BlockStateProperties.POWERED)) {
            level.setBlock(pos, state.setValue(BlockStateProperties.POWERED, powered), 3);
        }

        final boolean wasOpen = state.getValue(BlockStateProperties.OPEN);
        final boolean targetOpen = redstoneTarget(trapdoorAt(level, pos), wasOpen, powered);
        if (targetOpen != wasOpen) {
            // The state is read again because setBlock above may have replaced it, so the OPEN
            // comparison in setTrapdoorOpen sees the current value.
            this.setTrapdoorOpen(level, pos, level.getBlockState(pos), targetOpen, null, true);
        }
    }

    @Override
    public void neighborChanged(
            @NotNull final BlockState state,
            @NotNull final Level level,
            @NotNull final BlockPos pos,
            @NotNull final Block neighborBlock,
            @Nullable final Orientation orientation,
            final boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }
        if (this.supportsAccessControl()
                && level.getBlockEntity(pos) instanceof SlidingTrapdoorBlockEntity trapdoor
                && trapdoor.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            return;
        }

        final boolean powered = level.hasNeighborSignal(pos);
        final boolean wasPowered = state.getValue(BlockStateProperties.POWERED);
        final boolean wasOpen = state.getValue(BlockStateProperties.OPEN);
        // Only changes in the signal matter. An update with unchanged power leaves the trapdoor
        // alone, so a manual toggle stays in place until the signal next changes.
        if (powered == wasPowered) {
            return;
        }

        final BlockState updated = state.setValue(BlockStateProperties.POWERED, powered);
        level.setBlock(pos, updated, 3);

        // For example, with OPEN_WHEN_POWERED, a closed trapdoor whose signal rises gets target
        // true and opens; when the signal falls, powered || currentlyOpen is still true, so it
        // stays open.
        final boolean targetOpen = redstoneTarget(trapdoorAt(level, pos), wasOpen, powered);
        if (targetOpen != wasOpen) {
            this.setTrapdoorOpen(level, pos, level.getBlockState(pos), targetOpen, null, true);
        }
    }

    /**
     * Set the {@link TrapDoorBlock#OPEN} state, update {@code POWERED}, fire the matching vanilla
     * game event, and play the variant's open or close sound.
     */
    public void setTrapdoorOpen(
            @NotNull final Level level,
            @NotNull final BlockPos pos,
            @NotNull final BlockState state,
            final boolean open,
            @Nullable final Entity actor,
            final boolean keepPowered) {
        // This guards against a re-read state that no longer belongs to a sliding trapdoor, since
        // its OPEN and sound data would not apply.
        if (!(state.getBlock() instanceof SlidingTrapdoorBlock)) {
            return;
        }
        // Already being in the requested state is a no-op, so no duplicate game event or sound is
        // produced.
        if (state.getValue(TrapDoorBlock.OPEN) == open) {
            return;
        }

        BlockState updated = state.setValue(TrapDoorBlock.OPEN, open);
        // With keepPowered false, POWERED follows the open state instead of the signal; every call
        // in this class passes true.
        if (!keepPowered) {
            updated = updated.setValue(BlockStateProperties.POWERED, open);
        } else {
            updated = updated.setValue(BlockStateProperties.POWERED, level.hasNeighborSignal(pos));
        }

        level.setBlock(pos, updated, 3);
        // The actor is null for redstone-driven changes, so the event then carries no source
        // entity.
        level.gameEvent(actor, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);

        final SoundEvent sound = open ? this.descriptor.openSound() : this.descriptor.closeSound();
        // A null player here means the sound is sent to every nearby listener, including the
        // actor.
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /**
     * Only the airlock trapdoor variant uses proximity opening.
     */
    public boolean isProximityDetectionEnabled() {
        // The descriptor is compared by identity, as in supportsAccessControl.
        return this.descriptor == SlidingTrapdoorDescriptor.AIRLOCK_TRAPDOOR;
    }

    public boolean isPlayerNearProximitySensor(final ServerLevel level, final BlockPos pos, final BlockState state) {
        // This delegates to the proximity helper, passing the block's horizontal facing and a
        // range of 2.0.
        return MdrProximityHelper.isPlayerNear(level, pos, state.getValue(BlockStateProperties.HORIZONTAL_FACING), 2.0);
    }

    @Override
    public @NotNull ItemStack getCloneItemStack(
            @NotNull final LevelReader level,
            @NotNull final BlockPos pos,
            @NotNull final BlockState state,
            final boolean includeData,
            @NotNull final Player player) {
        if (!this.supportsAccessControl()) {
            return super.getCloneItemStack(level, pos, state, includeData, player);
        }

        // The stack gets the block entity's redstone mode and access settings, so placing it
        // recreates the same configuration; without a block entity, it is a plain stack.
        final ItemStack stack = new ItemStack(this);
        if (level.getBlockEntity(pos) instanceof SlidingTrapdoorBlockEntity trapdoor) {
            RedstoneSlidingTrapdoorBlockItem.setRedstoneMode(stack, trapdoor.getRedstoneMode());
            DoorAccessHelper.copyAccessSettingsToStack(stack, trapdoor);
        }
        return stack;
    }

    @Override
    public @NotNull List<ItemStack> getDrops(
            @NotNull final BlockState state,
            @NotNull final LootParams.Builder builder) {
        if (!this.supportsAccessControl()) {
            return super.getDrops(state, builder);
        }

        final ItemStack drop = new ItemStack(this);
        // The block entity is an optional loot parameter; when it is absent, the single drop
        // carries no settings. This path always returns exactly one item of this block.
        final BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (blockEntity instanceof SlidingTrapdoorBlockEntity trapdoor) {
            RedstoneSlidingTrapdoorBlockItem.setRedstoneMode(drop, trapdoor.getRedstoneMode());
            DoorAccessHelper.copyAccessSettingsToStack(drop, trapdoor);
        }
        return List.of(drop);
    }

    @Override
    public @NotNull InteractionResult applyAccessCard(
            @NotNull final Level level,
            @NotNull final BlockPos pos,
            @NotNull final BlockState state,
            @NotNull final Player player,
            @NotNull final ItemStack cardStack) {
        // Only the access-controlled variant reacts to cards; the others PASS on both client and
        // server.
        if (!this.supportsAccessControl()) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (level.getBlockEntity(pos) instanceof SlidingTrapdoorBlockEntity trapdoor) {
            // Any result other than PASS from the helper ends handling. Only on PASS is the card
            // use treated as an open attempt, with the same access and redstone-only checks as a
            // bare-hand click.
            final InteractionResult accessResult = DoorAccessHelper.handleAccessCardUse(
                    level, pos, player, trapdoor, cardStack);
            if (accessResult != InteractionResult.PASS) {
                return accessResult;
            }

            if (!DoorAccessHelper.canOpen(player, trapdoor)) {
                DoorAccessHelper.showAccessLevel(player, trapdoor.getAccessLevel());
                return InteractionResult.CONSUME;
            }
            if (!canManualToggle(trapdoor)) {
                return InteractionResult.CONSUME;
            }

            this.setTrapdoorOpen(level, pos, state, !state.getValue(TrapDoorBlock.OPEN), player, true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public @NotNull InteractionResult applyHbmScrewdriverMode(
            @NotNull final Level level,
            @NotNull final BlockPos pos,
            @NotNull final BlockState state,
            @NotNull final Player player,
            @NotNull final HbmScrewdriverMode mode) {
        if (!this.supportsAccessControl()) {
            return InteractionResult.PASS;
        }

        // The switch covers every screwdriver mode, so adding a mode forces a decision here.
        return switch (mode) {
            case CYCLE_REDSTONE_BEHAVIOUR -> this.cycleRedstoneModeWithScrewdriver(level, pos, player);
            case CYCLE_CARD_LEVELS -> this.cycleCardLevelModeWithScrewdriver(level, pos, player);
            // Skins, pulse durations and door placement do not apply to this block, so these modes
            // are left to other handlers.
            case CYCLE_DOOR_SKIN, CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
        };
    }

    private @NotNull InteractionResult cycleRedstoneModeWithScrewdriver(
            @NotNull final Level level,
            @NotNull final BlockPos pos,
            @NotNull final Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof SlidingTrapdoorBlockEntity trapdoor) {
            // The block entity advances its own mode and returns the new one, which is shown as an
            // overlay message and confirmed by a quiet, high-pitched lever click.
            final DoorRedstoneMode mode = trapdoor.cycleRedstoneMode();
            player.sendOverlayMessage(Component.translatable(
                    "tooltip.malisisdoorsreborn.label.redstone", mode.displayName()));
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35F, 1.35F);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private @NotNull InteractionResult cycleCardLevelModeWithScrewdriver(
            @NotNull final Level level,
            @NotNull final BlockPos pos,
            @NotNull final Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof SlidingTrapdoorBlockEntity trapdoor) {
            DoorAccessHelper.cycleCardLevelMode(level, pos, player, trapdoor);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** With the default access level, {@code REDSTONE_ONLY} allows operation by signal only. */
    private static boolean canManualToggle(final @NotNull SlidingTrapdoorBlockEntity trapdoor) {
        // For example, DEFAULT access with REDSTONE_ONLY gives false, so hand and card clicks do
        // nothing; any non-default access level gives true whatever the mode is.
        return trapdoor.getAccessLevel() != DoorAccessLevel.DEFAULT
                || trapdoor.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
    }

    private static @Nullable SlidingTrapdoorBlockEntity trapdoorAt(
            final @NotNull Level level,
            final @NotNull BlockPos pos) {
        // This returns null when no sliding trapdoor block entity is present, which redstoneTarget
        // treats as "keep the current state".
        return level.getBlockEntity(pos) instanceof SlidingTrapdoorBlockEntity trapdoor
                ? trapdoor : null;
    }

    /**
     * The open state a redstone change drives the trapdoor towards.
     *
     * @param trapdoor     the block entity, or {@code null} if there is none
     * @param currentlyOpen the current open state
     * @param powered      whether a neighbouring signal is present
     */
    private static boolean redstoneTarget(
            final @Nullable SlidingTrapdoorBlockEntity trapdoor,
            final boolean currentlyOpen,
            final boolean powered) {
        // With no block entity, or with a non-default access level, redstone never changes the
        // state.
        if (trapdoor == null || trapdoor.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            return currentlyOpen;
        }

        // DEFAULT and REDSTONE_ONLY follow the signal both ways. CLOSE_WHEN_POWERED can only
        // close: an open trapdoor whose signal rises gives !true && true = false and closes; when
        // the signal falls, !false && false = false, so it stays closed.
        return switch (trapdoor.getRedstoneMode()) {
            case DEFAULT, REDSTONE_ONLY -> powered;
            case OPEN_WHEN_POWERED -> powered || currentlyOpen;
            case ALWAYS_IGNORE -> currentlyOpen;
            case CLOSE_WHEN_POWERED -> !powered && currentlyOpen;
        };
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull final BlockPos pos, @NotNull final BlockState state) {
        return new SlidingTrapdoorBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            @NotNull final Level level,
            @NotNull final BlockState state,
            @NotNull final BlockEntityType<T> type) {
        // Tickers are only given for the registered sliding trapdoor type, with separate client
        // and server tick functions chosen by side.
        if (type != MdrBlockEntities.SLIDING_TRAPDOOR.get()) return null;
        if (level.isClientSide()) {
            return (lvl, p, st, be) -> SlidingTrapdoorBlockEntity.tickClient(lvl, p, st,
                    (SlidingTrapdoorBlockEntity) be);
        }
        return (lvl, p, st, be) -> SlidingTrapdoorBlockEntity.tickServer(lvl, p, st,
                (SlidingTrapdoorBlockEntity) be);
    }

    /**
     * On the client the outline follows the block entity's slide animation.
     */
    @Override
    public @NotNull VoxelShape getShape(
            @NotNull final BlockState state,
            @NotNull final BlockGetter level,
            @NotNull final BlockPos pos,
            @NotNull final CollisionContext ctx) {
        // Only a client-side Level gives access to the animated slide; any other BlockGetter falls
        // back to the static closed shape below.
        if (level instanceof Level lvl && lvl.isClientSide()) {
            float slide = getClientSlide(level, pos);
            if (shouldHideSelectionOutline(state, slide)) return Shapes.empty();
            if (slide <= ANIMATION_EPSILON) {
                // The shape is always built from the closed state and then moved, so any movement
                // comes from the slide offset alone.
                return this.descriptor.closedShape(forceClosed(state));
            }
            Direction slideDir = getSlideDirection(state);
            // For instance, with slide 0.5, a slide distance of 0.8 and facing north, the slide
            // direction is south (stepZ +1), so the shape moves 0.4 along +Z.
            double off = slide * this.descriptor.slideDistance();
            return this.descriptor.closedShape(forceClosed(state))
                    .move(off * slideDir.getStepX(), 0, off * slideDir.getStepZ());
        }
        return this.descriptor.closedShape(forceClosed(state));
    }

    /**
     * Collision moves with the slide and is clipped to the block's own cube.
     */
    @Override
    public @NotNull VoxelShape getCollisionShape(
            @NotNull final BlockState state,
            @NotNull final BlockGetter level,
            @NotNull final BlockPos pos,
            @NotNull final CollisionContext ctx) {
        // Off the client, collision snaps to fully slid or closed from OPEN; on the client, it
        // follows the animation.
        float slide = getSlideForShape(level, pos, state);
        VoxelShape base = this.descriptor.closedShape(forceClosed(state));
        if (slide <= ANIMATION_EPSILON) {
            return base;
        }
        Direction slideDir = getSlideDirection(state);
        double off = slide * this.descriptor.slideDistance();
        VoxelShape moved = base.move(off * slideDir.getStepX(), 0, off * slideDir.getStepZ());
        // ANDing with the full cube clips the part that slid past the block's bounds. For example,
        // a panel spanning z 0 to 1 moved by 0.8 keeps only z 0.8 to 1, and a panel moved a full
        // block leaves an empty shape.
        return Shapes.joinUnoptimized(moved, Shapes.block(), BooleanOp.AND).optimize();
    }

    @Override
    public @NotNull VoxelShape getInteractionShape(
            @NotNull final BlockState state,
            @NotNull final BlockGetter level,
            @NotNull final BlockPos pos) {
        // Using getShape makes the interaction shape move with the outline and become empty
        // whenever the outline is hidden.
        return this.getShape(state, level, pos, CollisionContext.empty());
    }

    /** The selection outline is hidden while the panel is still sliding. */
    private static boolean shouldHideSelectionOutline(BlockState state, float slide) {
        if (!state.hasProperty(BlockStateProperties.OPEN)) return false;
        boolean open = state.getValue(BlockStateProperties.OPEN);
        // While opening (OPEN true), slide 0.6 is hidden and 0.99995 is shown. While closing (OPEN
        // false), the outline stays hidden until the slide drops to 1e-4 or below.
        return open ? slide < 1.0F - ANIMATION_EPSILON : slide > ANIMATION_EPSILON;
    }

    private static Direction getSlideDirection(BlockState state) {
        // The panel slides away from the direction the trapdoor faces.
        return state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
    }

    private static BlockState forceClosed(BlockState state) {
        // States without an OPEN property are returned unchanged.
        return state.hasProperty(BlockStateProperties.OPEN)
                ? state.setValue(BlockStateProperties.OPEN, Boolean.FALSE) : state;
    }

    private static float getClientSlide(BlockGetter level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof SlidingTrapdoorBlockEntity trapdoorBe) {
            // With no sliding trapdoor block entity, the slide counts as 0, which gives the
            // unmoved closed shape.
            return trapdoorBe.getSlideNoPartial();
        }
        return 0.0F;
    }

    private static float getSlideForShape(BlockGetter level, BlockPos pos, BlockState state) {
        if (level instanceof Level lvl && lvl.isClientSide()) {
            return getClientSlide(level, pos);
        }
        // Off the client, there is no animation to read, so the slide is 1 when OPEN is true and 0
        // otherwise.
        return state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN) ? 1.0F : 0.0F;
    }

}
