/*
 * Defines a wall-, floor- or ceiling-mounted reader block that emits redstone once a player passes
 * its access check, either as a timed pulse or as an on/off toggle. Bare-hand use and card use
 * both end in the shared canOpen check, then in press (which schedules tick to switch off) or
 * toggle. The reader's settings live in AccessCardReaderBlockEntity. setPlacedBy copies them from
 * the placed item, and getDrops and getCloneItemStack copy them back onto the item. Screwdriver
 * modes cycle those settings in place, and every power change also notifies the block the reader
 * is mounted on.
 */
package dev.callazo.malisisdoorsreborn.block;

import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.AccessCardItem;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.blockentity.AccessCardReaderBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmScrewdriverDoorTarget;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.item.AccessCardReaderBlockItem;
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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Also acts as a card and screwdriver target, so those items can call applyAccessCard and
 * applyHbmScrewdriverMode on it directly.
 */
public final class AccessCardReaderBlock extends BaseEntityBlock implements AccessCardDoorTarget, HbmScrewdriverDoorTarget {
    public static final MapCodec<AccessCardReaderBlock> CODEC = simpleCodec(AccessCardReaderBlock::new);

    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    /**
     * Rotation of the face around its mount, used only when FACING is UP or DOWN; wall placements
     * keep it at NORTH so equivalent states do not multiply.
     */
    public static final EnumProperty<Direction> ORIENTATION =
        EnumProperty.create("orientation", Direction.class, Direction.Plane.HORIZONTAL);
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    /**
     * Each box is an 8x8 plate 1.2 pixels thick, lying against the side opposite FACING, which is
     * the side of the supporting block; NORTH_SHAPE, for example, sits at z 14.8 to 16.
     */
    private static final VoxelShape NORTH_SHAPE = Block.box(4.0D, 4.0D, 14.8D, 12.0D, 12.0D, 16.0D);
    private static final VoxelShape SOUTH_SHAPE = Block.box(4.0D, 4.0D, 0.0D, 12.0D, 12.0D, 1.2D);
    private static final VoxelShape EAST_SHAPE = Block.box(0.0D, 4.0D, 4.0D, 1.2D, 12.0D, 12.0D);
    private static final VoxelShape WEST_SHAPE = Block.box(14.8D, 4.0D, 4.0D, 16.0D, 12.0D, 12.0D);
    private static final VoxelShape UP_SHAPE = Block.box(4.0D, 0.0D, 4.0D, 12.0D, 1.2D, 12.0D);
    private static final VoxelShape DOWN_SHAPE = Block.box(4.0D, 14.8D, 4.0D, 12.0D, 16.0D, 12.0D);

    public AccessCardReaderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(ORIENTATION, Direction.NORTH)
            .setValue(POWERED, false));
    }

    @Override
    protected @NotNull MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(@NotNull BlockPlaceContext context) {
        // The reader faces away from the clicked surface, so its support is the block at the
        // opposite side.
        Direction facing = context.getClickedFace();
        // On a floor or ceiling the opposite of the player's horizontal look direction is kept, so
        // the face points back toward the player who placed it.
        Direction orientation = facing == Direction.UP || facing == Direction.DOWN
            ? context.getHorizontalDirection().getOpposite()
            : Direction.NORTH;
        BlockState state = defaultBlockState()
            .setValue(FACING, facing)
            .setValue(ORIENTATION, orientation)
            .setValue(POWERED, false);
        // Returning null cancels the placement when there is nothing solid to mount on.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    public void setPlacedBy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable LivingEntity placer,
                            @NotNull ItemStack stack) {
        // Runs only on the server, where the block entity data is saved; the item's access level,
        // behaviour, pulse length and card mode carry over into the new reader.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof AccessCardReaderBlockEntity reader) {
            reader.setAccessLevel(DoorAccessHelper.accessLevelFromStack(stack));
            reader.setRedstoneBehaviour(AccessCardReaderBlockItem.redstoneBehaviourFromStack(stack));
            reader.setPulseDuration(AccessCardReaderBlockItem.pulseDurationFromStack(stack));
            reader.setCardLevelMode(AccessCardReaderBlockItem.cardLevelModeFromStack(stack));
        }
    }

    @Override
    public boolean canSurvive(@NotNull BlockState state, @NotNull LevelReader level, @NotNull BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // The support is the neighbour behind the plate; air or a replaceable block such as grass
        // cannot hold it.
        BlockState support = level.getBlockState(pos.relative(facing.getOpposite()));
        return !support.isAir() && !support.canBeReplaced();
    }

    @Override
    public void neighborChanged(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                                @NotNull Block neighbourBlock, @Nullable Orientation orientation, boolean isMoving) {
        // Breaks the reader with drops once its support is gone; getDrops then keeps the
        // configured settings on the dropped item.
        if (!level.isClientSide() && !state.canSurvive(level, pos)) {
            level.destroyBlock(pos, true);
            return;
        }
        super.neighborChanged(state, level, pos, neighbourBlock, orientation, isMoving);
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                                                     @NotNull Player player, @NotNull BlockHitResult hit) {
        // The client reports success without changing state; the server alone decides access and
        // power.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof AccessCardReaderBlockEntity reader) {
            // A player without access is shown the required level, and CONSUME stops the click
            // from falling through to other handling.
            if (!canOpen(player, reader)) {
                DoorAccessHelper.showAccessLevel(player, reader.getAccessLevel());
                return InteractionResult.CONSUME;
            }
            if (reader.getRedstoneBehaviour() == AccessCardReaderRedstoneBehaviour.PULSE) {
                press(level, pos, state, player, reader.getPulseDuration().ticks());
            } else {
                toggle(level, pos, state, player);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private void press(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable Player player,
                       int pulseDurationTicks) {
        // A press while the pulse is still on is ignored, so repeated clicks neither extend the
        // pulse nor schedule extra ticks.
        if (state.getValue(POWERED)) {
            return;
        }

        BlockState poweredState = state.setValue(POWERED, true);
        level.setBlock(pos, poweredState, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        // tick runs after the pulse length, for example 60 ticks for the default duration, and
        // turns the output off again.
        level.scheduleTick(pos, this, pulseDurationTicks);
        level.playSound(null, pos, MdrSounds.ACCESS_CARD_READER_CLICK.get(), SoundSource.BLOCKS, 0.3F, 0.6F);
        level.gameEvent(player, GameEvent.BLOCK_ACTIVATE, pos);
        updatePowerNeighbours(level, pos, poweredState);
    }

    private void toggle(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable Player player) {
        // Each use flips the output; the pitch is 0.6 for on and 0.5 for off, matching press and
        // tick.
        boolean powered = !state.getValue(POWERED);
        BlockState toggledState = state.setValue(POWERED, powered);
        level.setBlock(pos, toggledState, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        level.playSound(null, pos, MdrSounds.ACCESS_CARD_READER_CLICK.get(), SoundSource.BLOCKS,
            0.3F, powered ? 0.6F : 0.5F);
        level.gameEvent(player, powered ? GameEvent.BLOCK_ACTIVATE : GameEvent.BLOCK_DEACTIVATE, pos);
        updatePowerNeighbours(level, pos, toggledState);
    }

    @Override
    public void tick(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos, @NotNull RandomSource random) {
        if (!state.getValue(POWERED)) {
            return;
        }
        // The output is cleared only while the reader is still in PULSE mode, so a late scheduled
        // tick leaves an ON_OFF reader's latched output alone.
        if (level.getBlockEntity(pos) instanceof AccessCardReaderBlockEntity reader
                && reader.getRedstoneBehaviour() == AccessCardReaderRedstoneBehaviour.PULSE) {
            BlockState unpoweredState = state.setValue(POWERED, false);
            level.setBlock(pos, unpoweredState, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            level.playSound(null, pos, MdrSounds.ACCESS_CARD_READER_CLICK.get(), SoundSource.BLOCKS, 0.3F, 0.5F);
            level.gameEvent(null, GameEvent.BLOCK_DEACTIVATE, pos);
            updatePowerNeighbours(level, pos, unpoweredState);
        }
    }

    @Override
    public boolean isSignalSource(@NotNull BlockState state) {
        return true;
    }

    @Override
    public int getSignal(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos,
                         @NotNull Direction direction) {
        // Weak power of 15 on every side while powered.
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    public int getDirectSignal(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos,
                               @NotNull Direction direction) {
        // Strong power is given only on the side equal to FACING, the side the mounting block
        // queries, so the support block itself becomes powered.
        return state.getValue(POWERED) && direction == state.getValue(FACING) ? 15 : 0;
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                        @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case SOUTH -> SOUTH_SHAPE;
            case EAST -> EAST_SHAPE;
            case WEST -> WEST_SHAPE;
            case UP -> UP_SHAPE;
            case DOWN -> DOWN_SHAPE;
            default -> NORTH_SHAPE;
        };
    }

    @Override
    public @NotNull BlockState rotate(@NotNull BlockState state, @NotNull Rotation rotation) {
        Direction facing = state.getValue(FACING);
        BlockState rotated = state.setValue(FACING, rotation.rotate(facing));
        // The mounted side turns with the rotation; ORIENTATION is turned too on a floor or
        // ceiling and reset to NORTH on a wall, keeping the same rule as getStateForPlacement.
        if (facing == Direction.UP || facing == Direction.DOWN) {
            rotated = rotated.setValue(ORIENTATION, rotation.rotate(state.getValue(ORIENTATION)));
        } else {
            rotated = rotated.setValue(ORIENTATION, Direction.NORTH);
        }
        return rotated;
    }

    @Override
    public @NotNull BlockState mirror(@NotNull BlockState state, @NotNull Mirror mirror) {
        Direction facing = state.getValue(FACING);
        Direction mirroredFacing = mirror.mirror(facing);
        BlockState mirrored = state.setValue(FACING, mirroredFacing);
        // Mirroring follows the same split as rotate: ORIENTATION is mirrored only for UP and DOWN
        // placements.
        if (facing == Direction.UP || facing == Direction.DOWN) {
            mirrored = mirrored.setValue(ORIENTATION, mirror.mirror(state.getValue(ORIENTATION)));
        } else {
            mirrored = mirrored.setValue(ORIENTATION, Direction.NORTH);
        }
        return mirrored;
    }

    @Override
    protected void affectNeighborsAfterRemoval(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos,
                                               boolean movedByPiston) {
        // A reader removed while powered still notifies its neighbours, so redstone driven by it,
        // including through the support block, turns off.
        if (state.getValue(POWERED)) {
            updatePowerNeighbours(level, pos, state);
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    /**
     * Updates neighbours of the reader and of the block behind it; without the second call, blocks
     * fed through the strongly powered support would not react.
     */
    private static void updatePowerNeighbours(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        Block block = state.getBlock();
        level.updateNeighborsAt(pos, block);
        level.updateNeighborsAt(pos.relative(state.getValue(FACING).getOpposite()), block);
    }

    @Override
    public @NotNull ItemStack getCloneItemStack(@NotNull LevelReader level, @NotNull BlockPos pos, @NotNull BlockState state,
                                                boolean includeData, @NotNull Player player) {
        // The picked item starts blank and takes the reader's settings only when the block entity
        // is present.
        ItemStack stack = new ItemStack(MdrItems.ACCESS_CARD_READER.get());
        if (level.getBlockEntity(pos) instanceof AccessCardReaderBlockEntity reader) {
            DoorAccessHelper.setAccessLevel(stack, reader.getAccessLevel());
            AccessCardReaderBlockItem.setRedstoneBehaviour(stack, reader.getRedstoneBehaviour());
            AccessCardReaderBlockItem.setPulseDuration(stack, reader.getPulseDuration());
            AccessCardReaderBlockItem.setCardLevelMode(stack, reader.getCardLevelMode());
        }
        return stack;
    }

    @Override
    public @NotNull List<ItemStack> getDrops(@NotNull BlockState state, LootParams.@NotNull Builder builder) {
        ItemStack drop = new ItemStack(MdrItems.ACCESS_CARD_READER.get());
        // The block entity is optional in the loot context; without it the drop is a plain reader
        // item with default settings.
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (blockEntity instanceof AccessCardReaderBlockEntity reader) {
            DoorAccessHelper.setAccessLevel(drop, reader.getAccessLevel());
            AccessCardReaderBlockItem.setRedstoneBehaviour(drop, reader.getRedstoneBehaviour());
            AccessCardReaderBlockItem.setPulseDuration(drop, reader.getPulseDuration());
            AccessCardReaderBlockItem.setCardLevelMode(drop, reader.getCardLevelMode());
        }
        return List.of(drop);
    }

    @Override
    public @NotNull InteractionResult applyAccessCard(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state,
                                                      @NotNull Player player, @NotNull ItemStack cardStack) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof AccessCardReaderBlockEntity reader) {
            // The card helper gets first chance to act, for example to reconfigure the reader; any
            // result other than PASS ends the call before the reader is pressed.
            InteractionResult accessResult = DoorAccessHelper.handleAccessCardUse(level, pos, player, reader, cardStack);
            if (accessResult != InteractionResult.PASS) {
                return accessResult;
            }
            if (!canOpen(player, reader)) {
                DoorAccessHelper.showAccessLevel(player, reader.getAccessLevel());
                return InteractionResult.CONSUME;
            }
            if (reader.getRedstoneBehaviour() == AccessCardReaderRedstoneBehaviour.PULSE) {
                press(level, pos, state, player, reader.getPulseDuration().ticks());
            } else {
                toggle(level, pos, state, player);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public @NotNull InteractionResult applyHbmScrewdriverMode(@NotNull Level level, @NotNull BlockPos pos,
                                                              @NotNull BlockState state, @NotNull Player player,
                                                              @NotNull HbmScrewdriverMode mode) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof AccessCardReaderBlockEntity reader) {
            Component message;
            // Switching behaviour forces the output off, so a reader cycled from ON_OFF to PULSE
            // is not left latched on with no scheduled tick.
            if (mode == HbmScrewdriverMode.CYCLE_REDSTONE_BEHAVIOUR) {
                AccessCardReaderRedstoneBehaviour behaviour = reader.cycleRedstoneBehaviour();
                if (state.getValue(POWERED)) {
                    BlockState unpoweredState = state.setValue(POWERED, false);
                    level.setBlock(pos, unpoweredState, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                    updatePowerNeighbours(level, pos, unpoweredState);
                }
                message = Component.translatable("tooltip.malisisdoorsreborn.access_card_reader.redstone_behaviour",
                    behaviour.displayName());
            } else if (mode == HbmScrewdriverMode.CYCLE_PULSE_DURATION) {
                // Pulse length is editable only in PULSE mode; otherwise the click is consumed
                // without any change or message.
                if (reader.getRedstoneBehaviour() != AccessCardReaderRedstoneBehaviour.PULSE) {
                    return InteractionResult.CONSUME;
                }
                message = Component.translatable("tooltip.malisisdoorsreborn.access_card_reader.pulse_duration",
                    reader.cyclePulseDuration().displayName());
            } else if (mode == HbmScrewdriverMode.CYCLE_CARD_LEVELS) {
                // Card level mode has no effect on an unrestricted reader, so cycling is refused
                // while the level is DEFAULT.
                if (reader.getAccessLevel() == DoorAccessLevel.DEFAULT) {
                    return InteractionResult.CONSUME;
                }
                message = Component.translatable("tooltip.malisisdoorsreborn.access_card_reader.card_levels",
                    reader.cycleCardLevelMode().displayName());
            } else {
                // Screwdriver modes this reader does not handle pass through to other handling.
                return InteractionResult.PASS;
            }
            player.sendOverlayMessage(message);
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35F, 1.35F);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private static boolean canOpen(@NotNull Player player, @NotNull AccessCardReaderBlockEntity reader) {
        DoorAccessLevel required = reader.getAccessLevel();
        // DEFAULT readers open for anyone, and an admin card anywhere the helper checks overrides
        // the level.
        if (required == DoorAccessLevel.DEFAULT || DoorAccessHelper.hasAdminCard(player)) {
            return true;
        }
        // A matching card in either hand is enough, so the main hand failing still leaves the
        // offhand to check.
        return cardMatches(player.getMainHandItem(), required, reader.getCardLevelMode())
            || cardMatches(player.getOffhandItem(), required, reader.getCardLevelMode());
    }

    private static boolean cardMatches(@NotNull ItemStack stack, @NotNull DoorAccessLevel required,
                                       @NotNull AccessCardReaderCardLevelMode mode) {
        // Admin cards are rejected here because canOpen already handled them through hasAdminCard;
        // any non-card item never matches.
        if (!(stack.getItem() instanceof AccessCardItem card) || card.isAdmin()) {
            return false;
        }
        DoorAccessLevel presented = card.accessLevel();
        return presented != null && mode.accepts(required, presented);
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new AccessCardReaderBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(@NotNull StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ORIENTATION, POWERED);
    }
}
