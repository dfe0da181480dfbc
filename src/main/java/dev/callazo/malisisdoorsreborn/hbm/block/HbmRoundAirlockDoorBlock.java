/*
 * Implements a 4-wide, 4-tall airlock door made of sixteen cells of one block. Only the root cell,
 * at column 2 and row 0, gets the block entity, which holds skin, redstone mode, access level,
 * card mode and movement progress. Every interaction, neighbour update, break and shape query on
 * any cell first finds the root through rootPos, then works on the whole footprint by looping
 * partPos over columns 1 to 4 and rows 0 to 3. Open requests go to the root entity's setOpen,
 * while setWholeOpen and setDoorPowered rewrite OPEN and POWERED on every cell. Collision narrows
 * with the entity's progress, so a gap widens from the door's centre line.
 */
package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorTarget;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmRoundAirlockDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmRoundAirlockDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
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
 * Each cell stores its column and row in X_PART and Y_PART, so any cell can work out where the
 * root is without holding a block entity of its own. The interface methods below all resolve to
 * that root before acting.
 */
public class HbmRoundAirlockDoorBlock extends Block implements EntityBlock, SimpleWaterloggedBlock,
    CustomDoorBreakTarget, CustomSkinnedDoorTarget, HbmScrewdriverDoorTarget, AccessCardDoorTarget
{

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Columns in use are 1 to 4 and rows 0 to 3. The ranges also admit column 0 and row 4, which
     * lie outside that footprint; isRetiredLegacyPart and reconcileLegacyFootprint deal with cells
     * holding those values.
     */
    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 4);
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 4);
    public static final EnumProperty<HbmRoundAirlockDoorPart> PART =
        EnumProperty.create("part", HbmRoundAirlockDoorPart.class);
    /**
     * Skin index kept on every cell as well as in the root entity, limited to 0..2 to match
     * customDoorSkinCount. placeDoorParts and updateDoorSkin reduce the index with floorMod 3
     * before writing it.
     */
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 2);

    /**
     * With the root at column 2 and MIN_X_PART at 1, the door spans localX -1 to 2: one column on
     * the clockwise side of the root and two on the counter-clockwise (across) side.
     */
    private static final int ROOT_X_PART = 2;
    private static final int ROOT_Y_PART = 0;
    private static final int MIN_X_PART = ROOT_X_PART - 1;
    private static final int WIDTH = 4;
    private static final int HEIGHT = 4;
    /**
     * Flags for rewriting cells in place: clients are told of the change, but neighbours get no
     * update and UPDATE_KNOWN_SHAPE skips shape updates. Flipping POWERED, OPEN or SKIN on all
     * sixteen cells therefore does not run neighborChanged on the door's own cells.
     */
    private static final int STATE_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /**
     * The default state is a closed, unpowered, dry root cell facing north with skin 0.
     * getStateForPlacement and placeDoorParts overwrite facing, power, water, skin, column, row
     * and part.
     */
    public HbmRoundAirlockDoorBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
        registerDefaultState(this.stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(OPEN, false)
            .setValue(POWERED, false)
            .setValue(WATERLOGGED, false)
            .setValue(X_PART, ROOT_X_PART)
            .setValue(Y_PART, ROOT_Y_PART)
            .setValue(PART, HbmRoundAirlockDoorPart.ROOT)
            .setValue(SKIN, 0));
    }

    /**
     * True only for a ROOT cell of this block that also carries a door entity. Non-root cells, and
     * a root whose entity is missing, both give false.
     */
    @Override
    public boolean isCustomDoorBreakRoot(@NotNull BlockState rootState, BlockEntity blockEntity)
    {
        return rootState.getBlock() == this && rootState.hasProperty(PART)
            && rootState.getValue(PART) == HbmRoundAirlockDoorPart.ROOT
            && blockEntity instanceof HbmRoundAirlockDoorBlockEntity;
    }

    @Override
    public BlockPos customDoorBreakRootPos(@NotNull BlockPos pos, @NotNull BlockState state)
    {
        return rootPos(pos, state);
    }

    /**
     * Bounds are relative to the root and cover the whole door: 4 blocks across, 4 high, and the
     * middle 6 pixels (5/16 to 11/16) deep. Columns at localX -1..2 step along the
     * counter-clockwise direction, so a positive step gives -1 to 3 and a negative step gives -2
     * to 2. Example: facing NORTH, across is WEST with stepX -1, so X runs -2 to 2 and Z runs 5/16
     * to 11/16.
     */
    @Override
    public AABB customDoorBreakBounds(@NotNull BlockGetter level, @NotNull BlockPos rootPos, @NotNull BlockState rootState)
    {
        Direction facing = rootState.getValue(FACING);
        Direction across = facing.getCounterClockWise();
        int step = across.getAxis() == Direction.Axis.X ? across.getStepX() : across.getStepZ();
        double minAcross = step > 0 ? -1.0D : -2.0D;
        double maxAcross = step > 0 ? 3.0D : 2.0D;
        return facing.getAxis() == Direction.Axis.Z
            ? new AABB(minAcross, 0.0D, 5.0D / 16.0D, maxAcross, 4.0D, 11.0D / 16.0D)
            : new AABB(5.0D / 16.0D, 0.0D, minAcross, 11.0D / 16.0D, 4.0D, maxAcross);
    }

    /**
     * Break particles come from one of three particle blocks chosen by the door's skin. The skin
     * is read at the root, so every cell gives the same particles.
     */
    @Override
    public BlockState customDoorBreakParticleState(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state)
    {
        BlockPos rootPos = rootPos(pos, state);
        return particleStateForSkinIndex(skinIndexAt(level, rootPos));
    }

    /**
     * floorMod keeps out-of-range indices usable: -1 maps to case 2, and 3 maps to the default
     * case.
     */
    private static BlockState particleStateForSkinIndex(int skinIndex)
    {
        return switch (Math.floorMod(skinIndex, 3))
        {
            case 1 -> MdrBlocks.HBM_ROUND_AIRLOCK_DOOR_PARTICLE_CLEAN.get().defaultBlockState();
            case 2 -> MdrBlocks.HBM_ROUND_AIRLOCK_DOOR_PARTICLE_GREEN.get().defaultBlockState();
            default -> MdrBlocks.HBM_ROUND_AIRLOCK_DOOR_PARTICLE_DEFAULT.get().defaultBlockState();
        };
    }

    /**
     * Merges the root cell's SKIN with the entity's skin: the state wins unless it is 0 while the
     * entity holds a non-zero skin. Example: state 0 with entity 2 gives 2, and state 1 with
     * entity 2 gives 1. If the root position holds another block, only the entity skin counts;
     * with neither present the result is 0.
     */
    private int skinIndexAt(@NotNull BlockGetter level, @NotNull BlockPos rootPos)
    {
        BlockState rootState = level.getBlockState(rootPos);
        int entitySkin = level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door
            ? door.getSkinIndex()
            : 0;

        if (rootState.getBlock() == this && rootState.hasProperty(SKIN))
        {
            int stateSkin = rootState.getValue(SKIN);
            return stateSkin == 0 && entitySkin != 0 ? entitySkin : stateSkin;
        }

        return entitySkin;
    }

    @Override
    public @NotNull IntegerProperty customDoorSkinProperty()
    {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount()
    {
        return 3;
    }

    /**
     * Lists all sixteen cell positions column by column, bottom row first, using the facing on the
     * given root state. The list is sized to WIDTH times HEIGHT up front.
     */
    @Override
    public @NotNull Iterable<BlockPos> customDoorSkinPartPositions(@NotNull BlockPos rootPos, @NotNull BlockState rootState)
    {
        List<BlockPos> positions = new ArrayList<>(WIDTH * HEIGHT);
        Direction facing = rootState.getValue(FACING);

        for (int x = MIN_X_PART; x < MIN_X_PART + WIDTH; x++)
        {
            for (int y = ROOT_Y_PART; y < ROOT_Y_PART + HEIGHT; y++)
            {
                positions.add(partPos(rootPos, facing, x, y));
            }
        }

        return positions;
    }

    /**
     * Entities of any other type report skin 0.
     */
    @Override
    public int customDoorEntitySkin(@NotNull BlockEntity blockEntity)
    {
        return blockEntity instanceof HbmRoundAirlockDoorBlockEntity doorEntity ? doorEntity.getSkinIndex() : 0;
    }

    /**
     * Entities of other types are ignored. Only the entity is changed here; cell states are left
     * as they are.
     */
    @Override
    public void customDoorSetEntitySkin(@NotNull BlockEntity blockEntity, int skinIndex)
    {
        if (blockEntity instanceof HbmRoundAirlockDoorBlockEntity door)
        {
            door.setSkinIndexNoBlockUpdate(skinIndex);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, X_PART, Y_PART, PART, SKIN);
    }

    /**
     * INVISIBLE means no block model is drawn for any cell.
     */
    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state)
    {
        return RenderShape.INVISIBLE;
    }

    /**
     * Only the two outer columns occlude, each with a 1-pixel slab on the face pointing away from
     * the door; the middle columns return an empty shape. localX -1 lies on the clockwise side of
     * facing and localX 2 on the counter-clockwise side.
     */
    @Override
    public @NotNull VoxelShape getOcclusionShape(@NotNull BlockState state)
    {
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        Direction outward;

        if (localX == -1)
        {
            outward = state.getValue(FACING).getClockWise();
        }
        else if (localX == 2)
        {
            outward = state.getValue(FACING).getCounterClockWise();
        }
        else
        {
            return Shapes.empty();
        }

        // Example: facing NORTH, column localX 2 points WEST, which gives the slab from pixel 0 to
        // 1 on X.
        return switch (outward)
        {
            case NORTH -> Block.box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 1.0D);
            case SOUTH -> Block.box(0.0D, 0.0D, 15.0D, 16.0D, 16.0D, 16.0D);
            case WEST -> Block.box(0.0D, 0.0D, 0.0D, 1.0D, 16.0D, 16.0D);
            case EAST -> Block.box(15.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
            default -> Shapes.empty();
        };
    }

    /**
     * Facing is the opposite of the placer's horizontal look direction, so the door's front faces
     * the placer. Returning null when any of the sixteen cells is blocked cancels the placement.
     * POWERED starts from the signal at any future cell, and setPlacedBy acts on it; SKIN comes
     * from the item.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context)
    {
        Level level = context.getLevel();
        BlockPos rootPos = context.getClickedPos();
        Direction facing = context.getHorizontalDirection().getOpposite();

        if (!canPlaceDoor(level, rootPos, facing, context))
        {
            return null;
        }

        return defaultBlockState()
            .setValue(FACING, facing)
            .setValue(POWERED, hasDoorSignal(level, rootPos, facing))
            .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
            .setValue(SKIN, HbmRoundAirlockDoorBlockItem.skinIndexFromStack(context.getItemInHand()));
    }

    /**
     * A waterlogged cell schedules a water tick on every shape update, so the water around it
     * keeps flowing.
     */
    @Override
    protected @NotNull BlockState updateShape(@NotNull BlockState state, @NotNull LevelReader level, @NotNull ScheduledTickAccess scheduledTickAccess, @NotNull BlockPos pos, @NotNull Direction direction, @NotNull BlockPos neighbourPos, @NotNull BlockState neighbourState, @NotNull RandomSource random)
    {
        if (state.getValue(WATERLOGGED))
        {
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }

        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighbourPos, neighbourState, random);
    }

    @Override
    protected @NotNull FluidState getFluidState(@NotNull BlockState state)
    {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    /**
     * Runs only on the server, after the root state is set. placeDoorParts writes all sixteen
     * cells, the root included, and only then are the item's skin, redstone mode, access level and
     * card mode copied onto the door entity found at the root. A door placed with a non-default
     * access level skips the initial redstone response, just as neighborChanged ignores redstone
     * for such doors.
     */
    @Override
    public void setPlacedBy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable LivingEntity placer, @NotNull ItemStack stack)
    {
        if (!level.isClientSide())
        {
            int skinIndex = HbmRoundAirlockDoorBlockItem.skinIndexFromStack(stack);
            DoorRedstoneMode redstoneMode = HbmRoundAirlockDoorBlockItem.redstoneModeFromStack(stack);
            DoorAccessLevel accessLevel = HbmRoundAirlockDoorBlockItem.accessLevelFromStack(stack);
            AccessCardReaderCardLevelMode cardLevelMode = DoorAccessHelper.cardLevelModeFromStack(stack);

            placeDoorParts(level, pos, state.getValue(FACING), state.getValue(OPEN), state.getValue(POWERED), skinIndex);

            if (level.getBlockEntity(pos) instanceof HbmRoundAirlockDoorBlockEntity door)
            {
                door.setSkinIndex(skinIndex);
                door.setRedstoneMode(redstoneMode);
                door.setAccessLevel(accessLevel);
                door.setCardLevelMode(cardLevelMode);
            }
            // Placed beside a signal, the door starts POWERED, so the updates its own cells send
            // while it is built change nothing; once whole, it follows the signal with the item's
            // settings.
            if (state.getValue(POWERED) && accessLevel == DoorAccessLevel.DEFAULT)
            {
                applyRedstoneChange(level, pos, true, redstoneMode);
            }
        }
    }

    /**
     * Hand use on any cell resolves to the root. On the server, the checks run in this order: a
     * moving door swallows the click, a player who fails the access check is shown the required
     * level, and a door that may not be toggled by hand ignores the click. Otherwise OPEN is
     * flipped from the root's current state. The client answers SUCCESS without checking; once the
     * root is this kind of block the server always answers CONSUME, and PASS only when it is not.
     */
    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull BlockHitResult hit)
    {
        if (level.isClientSide())
        {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() instanceof HbmRoundAirlockDoorBlock doorBlock)
        {
            if (isDoorMoving(level, rootPos))
            {
                return InteractionResult.CONSUME;
            }
            if (level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity accessDoor
                && !DoorAccessHelper.canOpen(player, accessDoor))
            {
                DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
                return InteractionResult.CONSUME;
            }
            if (!doorBlock.canManualToggle(level, rootPos))
            {
                return InteractionResult.CONSUME;
            }

            doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * Follows useWithoutItem, but DoorAccessHelper.handleAccessCardUse first gets the chance to
     * claim the click, and any result other than PASS is returned as is. Only after that do the
     * access check, the manual-toggle check and the toggle run. If the root has no door entity,
     * the access steps are skipped and canManualToggle, which then allows it, decides.
     */
    @Override
    public @NotNull InteractionResult applyAccessCard(@NotNull Level level, @NotNull BlockPos pos,
        @NotNull BlockState state, @NotNull Player player, @NotNull ItemStack cardStack)
    {
        if (level.isClientSide())
        {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() instanceof HbmRoundAirlockDoorBlock doorBlock)
        {
            if (isDoorMoving(level, rootPos))
            {
                return InteractionResult.CONSUME;
            }
            if (level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity accessDoor)
            {
                InteractionResult accessResult = DoorAccessHelper.handleAccessCardUse(level, rootPos, player, accessDoor, cardStack);
                if (accessResult != InteractionResult.PASS)
                {
                    return accessResult;
                }
                if (!DoorAccessHelper.canOpen(player, accessDoor))
                {
                    DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
                    return InteractionResult.CONSUME;
                }
            }
            if (!doorBlock.canManualToggle(level, rootPos))
            {
                return InteractionResult.CONSUME;
            }

            doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * Skin, redstone behaviour and card levels can be changed on this door; pulse duration and
     * placement toggling do not apply and return PASS.
     */
    @Override
    public @NotNull InteractionResult applyHbmScrewdriverMode(@NotNull Level level, @NotNull BlockPos pos,
        @NotNull BlockState state, @NotNull Player player, @NotNull HbmScrewdriverMode mode)
    {
        return switch (mode)
        {
            case CYCLE_DOOR_SKIN -> cycleSkinWithScrewdriver(level, pos, state, player);
            case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            case CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
            case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
        };
    }

    /**
     * Returns SUCCESS on the client, PASS when the root is not this block or has no entity, and
     * CONSUME without change while the door moves. The cycling itself is left to
     * DoorAccessHelper.cycleCardLevelMode, and unlike the other two screwdriver handlers no click
     * is played here.
     */
    private @NotNull InteractionResult cycleCardLevelModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
        @NotNull BlockState state, @NotNull Player player)
    {
        if (level.isClientSide())
        {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this)
        {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos))
        {
            return InteractionResult.CONSUME;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door)
        {
            DoorAccessHelper.cycleCardLevelMode(level, rootPos, player, door);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * The entity advances the skin and returns the new index. updateDoorSkin then writes that
     * index to every cell's SKIN so the states and the entity agree, and the player sees the skin
     * name in the overlay.
     */
    private @NotNull InteractionResult cycleSkinWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
        @NotNull BlockState state, @NotNull Player player)
    {
        if (level.isClientSide())
        {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this)
        {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos))
        {
            return InteractionResult.CONSUME;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door)
        {
            int skinIndex = door.cycleSkin();
            updateDoorSkin(level, rootPos, root.getValue(FACING), skinIndex);
            player.sendOverlayMessage(Component.translatable(
                "tooltip.malisisdoorsreborn.label.skin",
                HbmRoundAirlockDoorBlockItem.skinName(skinIndex)));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Only the root entity's redstone mode changes, since no cell state holds the mode, so no cell
     * is rewritten. The new mode is read at the next signal edge in neighborChanged and by
     * canManualToggle.
     */
    private @NotNull InteractionResult cycleRedstoneModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
        @NotNull BlockState state, @NotNull Player player)
    {
        if (level.isClientSide())
        {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this)
        {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos))
        {
            return InteractionResult.CONSUME;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door)
        {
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
     * A null player in Level.playSound sends the click to every nearby player, including the one
     * using the screwdriver; volume is 0.35 and pitch 1.35.
     */
    private static void playScrewdriverClick(@NotNull Level level, @NotNull BlockPos pos)
    {
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35F, 1.35F);
    }

    /**
     * Every cell forwards neighbour updates to the root, and hasDoorSignal judges the signal over
     * all sixteen cells, so a lever beside any cell drives the whole door. Only edges count: when
     * the combined signal matches the root's POWERED, nothing happens. On an edge, POWERED is
     * written to all cells before applyRedstoneChange acts on the entity's redstone mode. Without
     * a root entity, signal changes are ignored.
     */
    @Override
    public void neighborChanged(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Block neighbourBlock, @Nullable Orientation orientation, boolean isMoving)
    {
        if (level.isClientSide())
        {
            return;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() instanceof HbmRoundAirlockDoorBlock doorBlock)
        {
            boolean powered = doorBlock.hasDoorSignal(level, rootPos, root.getValue(FACING));
            boolean wasPowered = root.getValue(POWERED);
            if (powered == wasPowered)
            {
                return;
            }
            // While the door moves, POWERED is left unchanged, so the check when it stops detects
            // the same edge again. Doors with a non-default access level ignore redstone
            // completely and record no change of POWERED.
            if (level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door && !door.isMoving())
            {
                if (door.getAccessLevel() != DoorAccessLevel.DEFAULT)
                {
                    return;
                }
                doorBlock.setDoorPowered(level, rootPos, powered);
                doorBlock.applyRedstoneChange(level, rootPos, powered, door.getRedstoneMode());
            }
        }
    }

    /**
     * Removing any current cell clears the whole footprint found from that cell's root.
     * removeDoorParts skips positions that no longer hold this block, so cells already cleared are
     * not set again. Cells at column 0 or row 4 are removed alone and leave the door standing.
     */
    @Override
    protected void affectNeighborsAfterRemoval(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos, boolean movedByPiston)
    {
        if (isRetiredLegacyPart(state))
        {
            super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
            return;
        }

        removeDoorParts(level, rootPos(pos, state), state.getValue(FACING));
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    /**
     * In survival, breaking a non-root cell on the server also destroys the root, with drops and
     * with the breaking player as the cause, because only the root yields the item in getDrops.
     * Creative breaks skip this, so no item drops; the rest of the door is still cleared through
     * affectNeighborsAfterRemoval.
     */
    @Override
    public @NotNull BlockState playerWillDestroy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Player player)
    {
        if (!level.isClientSide() && !player.isCreative())
        {
            if (isRetiredLegacyPart(state))
            {
                return super.playerWillDestroy(level, pos, state, player);
            }

            BlockPos rootPos = rootPos(pos, state);
            BlockState root = level.getBlockState(rootPos);
            if (root.getBlock() == this && !pos.equals(rootPos))
            {
                level.destroyBlock(rootPos, true, player);
            }
        }

        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * Pick-block gives a door item carrying the root's skin, redstone mode, access level and card
     * level mode. Each setting falls back to its default when the root has no door entity, and the
     * skin uses the same merge as skinIndexAt.
     */
    @Override
    public @NotNull ItemStack getCloneItemStack(@NotNull LevelReader level, @NotNull BlockPos pos, @NotNull BlockState state, boolean includeData, @NotNull Player player)
    {
        BlockPos rootPos = rootPos(pos, state);
        DoorRedstoneMode redstoneMode = level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door
            ? door.getRedstoneMode()
            : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door
            ? door.getAccessLevel()
            : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door
            ? door.getCardLevelMode()
            : AccessCardReaderCardLevelMode.defaultValue();
        return HbmRoundAirlockDoorBlockItem.stackWithSkinRedstoneAccess(
            MdrItems.HBM_ROUND_AIRLOCK_DOOR.get(),
            skinIndexAt(level, rootPos),
            redstoneMode,
            accessLevel,
            cardLevelMode);
    }

    /**
     * Only the ROOT cell drops, so breaking the door yields one item. Settings come from the block
     * entity passed in the loot parameters, and the skin uses the same state-over-entity merge as
     * skinIndexAt; for example, state 0 with entity 1 gives 1.
     */
    @Override
    public @NotNull List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder)
    {
        if (state.getValue(PART) != HbmRoundAirlockDoorPart.ROOT)
        {
            return List.of();
        }

        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        int entitySkin = blockEntity instanceof HbmRoundAirlockDoorBlockEntity door ? door.getSkinIndex() : 0;
        int stateSkin = state.hasProperty(SKIN) ? state.getValue(SKIN) : 0;
        int skinIndex = stateSkin == 0 && entitySkin != 0 ? entitySkin : stateSkin;
        DoorRedstoneMode redstoneMode = blockEntity instanceof HbmRoundAirlockDoorBlockEntity door
            ? door.getRedstoneMode()
            : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = blockEntity instanceof HbmRoundAirlockDoorBlockEntity door
            ? door.getAccessLevel()
            : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = blockEntity instanceof HbmRoundAirlockDoorBlockEntity door
            ? door.getCardLevelMode()
            : AccessCardReaderCardLevelMode.defaultValue();
        return List.of(HbmRoundAirlockDoorBlockItem.stackWithSkinRedstoneAccess(
            MdrItems.HBM_ROUND_AIRLOCK_DOOR.get(), skinIndex, redstoneMode, accessLevel, cardLevelMode));
    }

    /**
     * The outline covers the whole 4 by 4 door from whichever cell is targeted.
     */
    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context)
    {
        return fullDoorShape(state);
    }

    /**
     * Clicks use the same whole-door shape as the outline, so any point on the door hits it.
     */
    @Override
    public @NotNull VoxelShape getInteractionShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos)
    {
        return fullDoorShape(state);
    }

    /**
     * When HbmCollisionHelper.rootOpen gives null, this cell's own OPEN decides the shape.
     * Otherwise progress comes from the root entity; if the root has no entity, the helper's open
     * flag gives 1 or 0.
     */
    @Override
    public @NotNull VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context)
    {
        BlockPos rootPos = rootPos(pos, state);
        Boolean rootOpen = HbmCollisionHelper.rootOpen(level, rootPos, this);
        if (rootOpen == null)
        {
            return collisionShapeForPart(state);
        }

        float progress = level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door
            ? door.getProgress(1.0F)
            : rootOpen.booleanValue() ? 1.0F : 0.0F;
        return collisionShapeForPart(state, progress);
    }

    /**
     * Builds the outline relative to this cell: for every column and row it adds a unit box
     * shifted by that cell's offset from this one, so the union reaches beyond 0..1 to cover the
     * whole door. Example: facing NORTH (across WEST, stepX -1) with this cell at localX 0, row 0,
     * column 1 has otherLocalX -1, offset -1 and baseX 1, so its boxes sit one block east.
     * acrossBounds gives 0..16 for every column, so each box is a full block.
     */
    private VoxelShape fullDoorShape(BlockState state)
    {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        VoxelShape shape = Shapes.empty();

        // Columns 1 to 4, the same span as MIN_X_PART through MIN_X_PART + WIDTH - 1.
        for (int x = 1; x < 5; x++)
        {
            int otherLocalX = x - ROOT_X_PART;
            int acrossOffset = otherLocalX - localX;
            double[] bounds = acrossBounds(state, otherLocalX);
            double baseX = across.getStepX() * acrossOffset;
            double baseZ = across.getStepZ() * acrossOffset;
            double minAcross = bounds[0] / 16.0D;
            double maxAcross = bounds[1] / 16.0D;

            for (int y = 0; y < HEIGHT; y++)
            {
                double y1 = y - localY;
                if (state.getValue(FACING).getAxis() == Direction.Axis.Z)
                {
                    shape = Shapes.or(shape, Shapes.box(
                        baseX + minAcross, y1, baseZ,
                        baseX + maxAcross, y1 + 1.0D, baseZ + 1.0D));
                }
                else
                {
                    shape = Shapes.or(shape, Shapes.box(
                        baseX, y1, baseZ + minAcross,
                        baseX + 1.0D, y1 + 1.0D, baseZ + maxAcross));
                }
            }
        }

        return shape;
    }

    /**
     * Fixed collision, fully closed or fully open according to this cell's OPEN.
     */
    private VoxelShape collisionShapeForPart(BlockState state)
    {
        return collisionShapeForPart(state, state.getValue(OPEN) ? 1.0F : 0.0F);
    }

    /**
     * Rows outside 0..3 collide with nothing. The outer columns are solid blocks; in the middle
     * columns, the top row keeps its upper half (pixels 8 to 16, full depth) solid. The sliding
     * leaf segments are then added on top.
     */
    private VoxelShape collisionShapeForPart(BlockState state, float progress)
    {
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;

        if (localY < 0 || localY >= HEIGHT)
        {
            return Shapes.empty();
        }

        VoxelShape shape = Shapes.empty();
        if (localX == -1 || localX == 2)
        {
            double[] bounds = acrossBounds(state, localX);
            shape = fullDepthShape(state, bounds[0], bounds[1], 0.0D, 16.0D);
        }
        else if (localY == 3)
        {
            shape = fullDepthShape(state, 0.0D, 16.0D, 8.0D, 16.0D);
        }

        // The opening gap widens from the centre line as the door slides open
        double slide = Math.max(0.0D, Math.min(1.0D, progress)) * 1.5D;
        // Positions are measured in blocks along across, with column k covering k - 0.5 to k +
        // 0.5, so the gap is centred on 0.5, the boundary between the root column and the next.
        // Progress is clamped to 0..1 and scaled by 1.5. When closed, the two edges overlap by
        // 0.25; fully open, the gap runs from -0.875 to 1.875 and clears both middle columns.
        double gapMin = 0.625D - slide;
        double gapMax = 0.375D + slide;

        // The leaves still meet while gapMin is at or past gapMax, which holds for progress up to
        // 1/12 (0.625 - 1.5p >= 0.375 + 1.5p), so the whole cell stays solid.
        if (gapMin >= gapMax)
        {
            return Shapes.or(shape, Shapes.block());
        }

        // Example at progress 0.5: slide is 0.75, so the gap runs from -0.125 to 1.125. Column 0
        // spans -0.5 to 0.5, so leftMax is -0.125 and it keeps its first 0.375. Column 1 spans 0.5
        // to 1.5, so rightMin is 1.125 and it keeps its last 0.375.
        double partMin = localX - 0.5D;
        double partMax = localX + 0.5D;
        double leftMax = Math.min(partMax, gapMin);
        if (leftMax > partMin)
        {
            shape = Shapes.or(shape, acrossSegmentShape(state, partMin, partMin, leftMax));
        }

        double rightMin = Math.max(partMin, gapMax);
        if (rightMin < partMax)
        {
            shape = Shapes.or(shape, acrossSegmentShape(state, partMin, rightMin, partMax));
        }

        return shape;
    }

    /**
     * Turns a span along across into a box, first converting it to 0..1 within the cell by
     * subtracting partMin and clamping. For NORTH and WEST the across direction runs toward
     * smaller coordinates, so the span is mirrored to 1 - max through 1 - min. The box is full
     * height and full depth.
     */
    private static VoxelShape acrossSegmentShape(@NotNull BlockState state, double partMin, double minAcross, double maxAcross)
    {
        double min = Math.max(0.0D, Math.min(1.0D, minAcross - partMin));
        double max = Math.max(0.0D, Math.min(1.0D, maxAcross - partMin));
        Direction across = state.getValue(FACING).getCounterClockWise();
        return switch (across)
        {
            case NORTH -> Shapes.box(0.0D, 0.0D, 1.0D - max, 1.0D, 1.0D, 1.0D - min);
            case SOUTH -> Shapes.box(0.0D, 0.0D, min, 1.0D, 1.0D, max);
            case WEST -> Shapes.box(1.0D - max, 0.0D, 0.0D, 1.0D - min, 1.0D, 1.0D);
            case EAST -> Shapes.box(min, 0.0D, 0.0D, max, 1.0D, 1.0D);
            default -> Shapes.empty();
        };
    }

    /**
     * Across span of a column in pixels; it is 0 to 16 for every column, so the outer columns and
     * the outline boxes are full width.
     */
    private static double @NotNull [] acrossBounds(@NotNull BlockState state, int localX)
    {
        return new double[] {0.0D, 16.0D};
    }

    /**
     * Box in pixels covering the given across and vertical ranges and the full 16 pixels along the
     * facing axis; facing on Z means across runs along X.
     */
    private static VoxelShape fullDepthShape(@NotNull BlockState state, double minAcross, double maxAcross, double minY, double maxY)
    {
        return state.getValue(FACING).getAxis() == Direction.Axis.Z
            ? Block.box(minAcross, minY, 0.0D, maxAcross, maxY, 16.0D)
            : Block.box(0.0D, minY, minAcross, 16.0D, maxY, maxAcross);
    }

    /**
     * Only the root cell gets a block entity; the other fifteen rely on the root's entity, which
     * is why every handler first resolves rootPos.
     */
    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state)
    {
        return state.getValue(PART) == HbmRoundAirlockDoorPart.ROOT
            ? new HbmRoundAirlockDoorBlockEntity(pos, state)
            : null;
    }

    /**
     * Tickers are returned only for the root cell and the door's own entity type, with separate
     * client and server tick methods.
     */
    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(@NotNull Level level, @NotNull BlockState state, @NotNull BlockEntityType<T> type)
    {
        if (type == MdrBlockEntities.HBM_ROUND_AIRLOCK_DOOR.get() && state.getValue(PART) == HbmRoundAirlockDoorPart.ROOT)
        {
            if (level.isClientSide())
            {
                return (lvl, pos, st, be) -> HbmRoundAirlockDoorBlockEntity.tickClient(lvl, pos, st, (HbmRoundAirlockDoorBlockEntity) be);
            }
            return (lvl, pos, st, be) -> HbmRoundAirlockDoorBlockEntity.tickServer(lvl, pos, st, (HbmRoundAirlockDoorBlockEntity) be);
        }

        return null;
    }

    /**
     * All sixteen cells must be inside build height, replaceable in this placement context, and
     * free of any fluid other than water; a single failure rejects the whole door. Water is
     * allowed because placeDoorParts waterlogs those cells.
     */
    private boolean canPlaceDoor(LevelAccessor level, BlockPos rootPos, Direction facing, BlockPlaceContext context)
    {
        for (int x = MIN_X_PART; x < MIN_X_PART + WIDTH; x++)
        {
            for (int y = ROOT_Y_PART; y < ROOT_Y_PART + HEIGHT; y++)
            {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState existing = level.getBlockState(partPos);
                FluidState fluid = level.getFluidState(partPos);
                if (level.isOutsideBuildHeight(partPos)
                    || !existing.canBeReplaced(context)
                    || (fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Writes every cell with UPDATE_ALL from one base state whose skin is reduced modulo 3, giving
     * the ROOT part only to column 2, row 0. Each cell is waterlogged from the fluid at its own
     * position, read just before it is replaced, so dry and submerged cells can mix.
     */
    private void placeDoorParts(Level level, BlockPos rootPos, Direction facing, boolean open, boolean powered, int skinIndex)
    {
        BlockState base = defaultBlockState()
            .setValue(FACING, facing)
            .setValue(OPEN, open)
            .setValue(POWERED, powered)
            .setValue(SKIN, Math.floorMod(skinIndex, 3));

        for (int x = MIN_X_PART; x < MIN_X_PART + WIDTH; x++)
        {
            for (int y = ROOT_Y_PART; y < ROOT_Y_PART + HEIGHT; y++)
            {
                HbmRoundAirlockDoorPart part = x == ROOT_X_PART && y == ROOT_Y_PART
                    ? HbmRoundAirlockDoorPart.ROOT
                    : HbmRoundAirlockDoorPart.PART;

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
     * Replaces each cell still holding this block with a water source if it was waterlogged, or
     * with air otherwise, using UPDATE_ALL so neighbours react. Positions holding anything else
     * are left alone.
     */
    private void removeDoorParts(Level level, BlockPos rootPos, Direction facing)
    {
        for (int x = MIN_X_PART; x < MIN_X_PART + WIDTH; x++)
        {
            for (int y = ROOT_Y_PART; y < ROOT_Y_PART + HEIGHT; y++)
            {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() == this)
                {
                    level.setBlock(partPos,
                        state.getValue(WATERLOGGED)
                            ? Fluids.WATER.defaultFluidState().createLegacyBlock()
                            : Fluids.EMPTY.defaultFluidState().createLegacyBlock(),
                        Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * Writes the reduced skin onto every remaining cell with STATE_UPDATE_FLAGS; an index of 4,
     * for example, is stored as 1. Positions holding another block are skipped.
     */
    private void updateDoorSkin(Level level, BlockPos rootPos, Direction facing, int skinIndex)
    {
        int normalisedSkin = Math.floorMod(skinIndex, 3);
        for (int x = MIN_X_PART; x < MIN_X_PART + WIDTH; x++)
        {
            for (int y = ROOT_Y_PART; y < ROOT_Y_PART + HEIGHT; y++)
            {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() == this && state.hasProperty(SKIN))
                {
                    level.setBlock(partPos, state.setValue(SKIN, normalisedSkin), STATE_UPDATE_FLAGS);
                }
            }
        }
    }

    /**
     * Clears cells of this door at column 0 (rows 0 to 4) and in row 4 (columns 1 to 4), nine
     * positions outside the current footprint. It runs only on the server and only for a ROOT cell
     * of this block. partPos puts column 0 one block beyond column 1 on the clockwise side, and
     * row 4 one block above the top row.
     */
    public void reconcileLegacyFootprint(@NotNull Level level, @NotNull BlockPos rootPos, @NotNull BlockState rootState)
    {
        if (level.isClientSide()
            || rootState.getBlock() != this
            || rootState.getValue(PART) != HbmRoundAirlockDoorPart.ROOT)
        {
            return;
        }

        Direction facing = rootState.getValue(FACING);
        for (int y = 0; y <= 4; y++)
        {
            removeLegacyPart(level, rootPos, partPos(rootPos, facing, 0, y), 0, y);
        }
        for (int x = 1; x < 5; x++)
        {
            removeLegacyPart(level, rootPos, partPos(rootPos, facing, x, 4), x, 4);
        }
    }

    /**
     * A position is cleared only if it holds this block with exactly the expected column and row
     * and resolves back to this root, so cells belonging to a neighbouring door are not touched.
     * The cell becomes water or air, as in removeDoorParts.
     */
    private void removeLegacyPart(@NotNull Level level, @NotNull BlockPos rootPos, @NotNull BlockPos legacyPos,
        int expectedX, int expectedY)
    {
        BlockState legacyState = level.getBlockState(legacyPos);
        if (legacyState.getBlock() != this
            || !legacyState.hasProperty(X_PART)
            || !legacyState.hasProperty(Y_PART)
            || legacyState.getValue(X_PART) != expectedX
            || legacyState.getValue(Y_PART) != expectedY
            || !rootPos(legacyPos, legacyState).equals(rootPos))
        {
            return;
        }

        level.setBlock(legacyPos,
            legacyState.getValue(WATERLOGGED)
                ? Fluids.WATER.defaultFluidState().createLegacyBlock()
                : Fluids.EMPTY.defaultFluidState().createLegacyBlock(),
            Block.UPDATE_ALL);
    }

    /**
     * True for cells at column 0 or at row 4 and above, which lie outside the 1..4 by 0..3
     * footprint; states lacking either property are not counted.
     */
    private static boolean isRetiredLegacyPart(@NotNull BlockState state)
    {
        return state.hasProperty(X_PART)
            && state.hasProperty(Y_PART)
            && (state.getValue(X_PART) < MIN_X_PART || state.getValue(Y_PART) >= ROOT_Y_PART + HEIGHT);
    }

    /**
     * Doors with a non-default access level may always be toggled by hand (neighborChanged ignores
     * redstone for them). With default access, only REDSTONE_ONLY blocks hand use. Without a door
     * entity, toggling is allowed.
     */
    private boolean canManualToggle(@NotNull Level level, @NotNull BlockPos rootPos)
    {
        if (level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door)
        {
            if (door.getAccessLevel() != DoorAccessLevel.DEFAULT)
            {
                return true;
            }

            return door.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
        }

        return true;
    }

    /**
     * DEFAULT and REDSTONE_ONLY follow the signal both ways. OPEN_WHEN_POWERED only opens on a
     * rising edge and CLOSE_WHEN_POWERED only closes on one; a falling edge leaves those doors as
     * they are. No player is passed, so the game event has no source entity.
     */
    private void applyRedstoneChange(@NotNull Level level, @NotNull BlockPos rootPos, boolean powered, @NotNull DoorRedstoneMode mode)
    {
        switch (mode)
        {
            case DEFAULT, REDSTONE_ONLY -> setDoorOpen(level, rootPos, powered, null);
            case OPEN_WHEN_POWERED ->
            {
                if (powered)
                {
                    setDoorOpen(level, rootPos, true, null);
                }
            }
            case CLOSE_WHEN_POWERED ->
            {
                if (powered)
                {
                    setDoorOpen(level, rootPos, false, null);
                }
            }
        }
    }

    /**
     * Writes POWERED on every cell, using the facing stored on the root, and leaves OPEN
     * unchanged.
     */
    private void setDoorPowered(Level level, BlockPos rootPos, boolean powered)
    {
        updateDoorParts(level, rootPos, level.getBlockState(rootPos).getValue(FACING), powered, null);
    }

    /**
     * Compares against the root's OPEN state and returns if it already matches. Otherwise the
     * request goes to the root entity, and an open or close game event is emitted at the root with
     * the player as source. No cell state is written here, and with no entity nothing happens.
     */
    private void setDoorOpen(Level level, BlockPos rootPos, boolean open, @Nullable Player player)
    {
        BlockState root = level.getBlockState(rootPos);
        if (root.getValue(OPEN) == open)
        {
            return;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door)
        {
            door.setOpen(open);
            level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        }
    }

    /**
     * Writes OPEN on all cells at once and emits the matching game event with no source. Skipped
     * when the given root state already has that value.
     */
    public void setWholeOpen(Level level, BlockPos rootPos, BlockState rootState, boolean open)
    {
        if (rootState.getValue(OPEN) == open)
        {
            return;
        }

        updateDoorParts(level, rootPos, rootState.getValue(FACING), null, open);
        level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
    }

    /**
     * A null argument leaves that property unchanged, so one loop serves both setDoorPowered and
     * setWholeOpen. Positions that no longer hold this block are skipped.
     */
    private void updateDoorParts(Level level, BlockPos rootPos, Direction facing, @Nullable Boolean powered, @Nullable Boolean open)
    {
        for (int x = MIN_X_PART; x < MIN_X_PART + WIDTH; x++)
        {
            for (int y = ROOT_Y_PART; y < ROOT_Y_PART + HEIGHT; y++)
            {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() == this)
                {
                    if (powered != null)
                    {
                        state = state.setValue(POWERED, powered);
                    }
                    if (open != null)
                    {
                        state = state.setValue(OPEN, open);
                    }
                    level.setBlock(partPos, state, STATE_UPDATE_FLAGS);
                }
            }
        }
    }

    /**
     * False when the root has no door entity, so such a door is never treated as moving.
     */
    private static boolean isDoorMoving(Level level, BlockPos rootPos)
    {
        return level.getBlockEntity(rootPos) instanceof HbmRoundAirlockDoorBlockEntity door && door.isMoving();
    }

    /**
     * True when any of the sixteen cells receives redstone from a neighbour; the search stops at
     * the first powered cell.
     */
    private boolean hasDoorSignal(Level level, BlockPos rootPos, Direction facing)
    {
        for (int x = MIN_X_PART; x < MIN_X_PART + WIDTH; x++)
        {
            for (int y = ROOT_Y_PART; y < ROOT_Y_PART + HEIGHT; y++)
            {
                if (level.hasNeighborSignal(partPos(rootPos, facing, x, y)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inverse of partPos: steps -localX along across and localY down. Example: facing NORTH
     * (across WEST), a cell at column 4, row 3 has localX 2, so the root is 2 blocks east and 3
     * below. Column 0 cells (localX -2) resolve the same way.
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state)
    {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.relative(across, -localX).below(localY);
    }

    /**
     * Column xPart lands xPart - 2 blocks along the counter-clockwise side of facing, and row
     * yPart lands that many blocks above the root. Example: facing EAST (across NORTH), column 1,
     * row 2 is one block south and two up from the root.
     */
    public static BlockPos partPos(BlockPos rootPos, Direction facing, int xPart, int yPart)
    {
        Direction across = facing.getCounterClockWise();
        int localX = xPart - ROOT_X_PART;
        return rootPos.relative(across, localX).above(yPart - ROOT_Y_PART);
    }

    /**
     * The serialized names are the values of the part property in block states. ROOT marks the one
     * cell that has the block entity, the drop and the ticker.
     */
    public enum HbmRoundAirlockDoorPart implements StringRepresentable
    {
        ROOT("root"),
        PART("part");

        private final String name;

        HbmRoundAirlockDoorPart(final String name)
        {
            this.name = name;
        }

        @Override
        public @NotNull String getSerializedName()
        {
            return this.name;
        }
    }
}
