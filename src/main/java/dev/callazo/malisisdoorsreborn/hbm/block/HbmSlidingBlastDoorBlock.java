/*
 * Builds and runs a door seven cells wide and four tall, where every cell is this same block and
 * carries its own column (X_PART) and row (Y_PART), with the root at column 3 of the bottom row.
 * Only the root cell holds a block entity and a ticker, and every other cell finds the root
 * through rootPos. getStateForPlacement checks all 28 cells, then setPlacedBy fills them and
 * copies the item's skin, redstone and access settings into the root entity. Hand, card,
 * screwdriver and redstone input each resolve the root, do nothing while it moves, and pass open
 * requests to the entity; setWholeOpen writes OPEN into every cell. Collision is computed per cell
 * from the entity's animation progress.
 */
package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorTarget;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSlidingBlastDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSlidingBlastDoorBlockItem;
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
 * One block type serves every cell of the door, and the PART property tells the root apart from
 * the others; the root's block entity holds the skin, redstone mode, access level and card level
 * mode.
 */
public class HbmSlidingBlastDoorBlock extends Block implements EntityBlock, SimpleWaterloggedBlock,
		CustomDoorBreakTarget, CustomSkinnedDoorTarget, HbmScrewdriverDoorTarget, AccessCardDoorTarget {

	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
	public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

	/**
	 * Column range 0..6 matches WIDTH; values run in the across direction, counter-clockwise from
	 * FACING.
	 */
	public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 6);
	/**
	 * Row range 0..3 matches HEIGHT, counted upward from the root's row.
	 */
	public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 3);
	public static final EnumProperty<HbmSlidingBlastDoorPart> PART = EnumProperty.create(
			"part",
			HbmSlidingBlastDoorPart.class
	);
	/**
	 * The property allows 0..4, but every write in this class reduces the skin modulo
	 * customDoorSkinCount (2).
	 */
	public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 4);

	/**
	 * Column 3 is the middle of the seven columns, so the door spreads three cells to each side of
	 * the root.
	 */
	private static final int ROOT_X_PART = 3;
	private static final int ROOT_Y_PART = 0;

	private static final int WIDTH = 7;
	private static final int HEIGHT = 4;
	/**
	 * Only clients are notified; neighbours get no update, so rewriting the door's own cells does
	 * not set off neighborChanged on them.
	 */
	private static final int STATE_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

	public HbmSlidingBlastDoorBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(OPEN, false)
				.setValue(POWERED, false)
				.setValue(WATERLOGGED, false)
				.setValue(X_PART, ROOT_X_PART)
				.setValue(Y_PART, ROOT_Y_PART)
				.setValue(PART, HbmSlidingBlastDoorPart.ROOT)
				.setValue(SKIN, 0));
	}

	/**
	 * Only the ROOT cell of this block that has a door entity counts as a break root, so
	 * breaking-overlay logic never anchors on an ordinary cell.
	 */
	@Override
	public boolean isCustomDoorBreakRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
		return rootState.getBlock() == this
				&& rootState.hasProperty(PART)
				&& rootState.getValue(PART) == HbmSlidingBlastDoorPart.ROOT
				&& blockEntity instanceof HbmSlidingBlastDoorBlockEntity;
	}

	@Override
	public BlockPos customDoorBreakRootPos(@NotNull BlockPos pos, @NotNull BlockState state) {
		return rootPos(pos, state);
	}

	/**
	 * The overlay bounds cover the whole 7×4 grid; partPos is passed in so the helper can place
	 * each cell from the root and facing.
	 */
	@Override
	public AABB customDoorBreakBounds(@NotNull BlockGetter level, @NotNull BlockPos rootPos, @NotNull BlockState rootState) {
		Direction facing = rootState.getValue(FACING);
		return HbmBreakingOverlayHelper.fullDoorBounds(
				level,
				rootPos,
				facing,
				this,
				WIDTH,
				HEIGHT,
				HbmSlidingBlastDoorBlock::partPos);
	}

	@Override
	public BlockState customDoorBreakParticleState(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
		return MdrBlocks.HBM_SLIDING_BLAST_DOOR_PARTICLE_DEFAULT.get().defaultBlockState();
	}

	/**
	 * The SKIN state value wins, except that a state value of 0 gives way to a non-zero entity
	 * skin. For example, state 0 with entity 1 gives 1, and state 1 with entity 0 gives 1. If the
	 * root is not this block, the entity skin is used, or 0 without an entity.
	 */
	private int skinIndexAt(@NotNull BlockGetter level, @NotNull BlockPos rootPos) {
		BlockState rootState = level.getBlockState(rootPos);
		int entitySkin = level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door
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

	@Override
	public @NotNull IntegerProperty customDoorSkinProperty() {
		return SKIN;
	}

	/**
	 * Used as the modulus wherever a skin index is normalised, so indexes cycle 0, 1, 0.
	 */
	@Override
	public int customDoorSkinCount() {
		return 2;
	}

	/**
	 * Lists all 28 cells, root included, column by column and bottom to top within each column.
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
		return blockEntity instanceof HbmSlidingBlastDoorBlockEntity door
				? door.getSkinIndex()
				: 0;
	}

	@Override
	public void customDoorSetEntitySkin(@NotNull BlockEntity blockEntity, int skinIndex) {
		if (blockEntity instanceof HbmSlidingBlastDoorBlockEntity door) {
			door.setSkinIndexNoBlockUpdate(skinIndex);
		}
	}

	/**
	 * X_PART, Y_PART and PART must be registered here, because rootPos, partPos and every shape
	 * method read them from any cell's state.
	 */
	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, OPEN, POWERED, WATERLOGGED, X_PART, Y_PART, PART, SKIN);
	}

	/**
	 * No block model is drawn for any cell.
	 */
	@Override
	public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
		return RenderShape.INVISIBLE;
	}

	@Override
	public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
		Level level = context.getLevel();
		BlockPos rootPos = context.getClickedPos();
		Direction facing = context.getHorizontalDirection().getOpposite();
		if (!canPlaceDoor(level, rootPos, facing, context)) {
			return null;
		}

		return defaultBlockState()
				.setValue(FACING, facing)
				.setValue(POWERED, hasDoorSignal(level, rootPos, facing))
				.setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
				.setValue(SKIN, HbmSlidingBlastDoorBlockItem.skinIndexFromStack(context.getItemInHand()));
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
		// A water tick is scheduled so the held water keeps spreading like other waterlogged
		// blocks.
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
		// Runs only on the server; clients receive the cells through the block updates that
		// placeDoorParts sends.
		if (level.isClientSide()) {
			return;
		}

		int skinIndex = HbmSlidingBlastDoorBlockItem.skinIndexFromStack(stack);
		DoorRedstoneMode redstoneMode = HbmSlidingBlastDoorBlockItem.redstoneModeFromStack(stack);
		DoorAccessLevel accessLevel = HbmSlidingBlastDoorBlockItem.accessLevelFromStack(stack);
		AccessCardReaderCardLevelMode cardLevelMode = DoorAccessHelper.cardLevelModeFromStack(stack);
		// Rewrites the root cell too, giving it its column, row and ROOT part along with the other
		// 27 cells, and copies OPEN and POWERED from the placed state.
		placeDoorParts(
				level,
				pos,
				state.getValue(FACING),
				state.getValue(OPEN),
				state.getValue(POWERED),
				skinIndex);
		// Settings go onto the root entity after every cell exists, and before the redstone check
		// below reads the access level and mode.
		if (level.getBlockEntity(pos) instanceof HbmSlidingBlastDoorBlockEntity door) {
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
	public @NotNull InteractionResult useWithoutItem(
			@NotNull BlockState state,
			@NotNull Level level,
			@NotNull BlockPos pos,
			@NotNull Player player,
			@NotNull BlockHitResult hit
	) {
		// The client reports success at once and the server decides. Moving is checked first, so
		// clicks during the animation do nothing. A denied player is shown the required level. A
		// REDSTONE_ONLY door refuses the toggle. Otherwise the target is the inverse of the root's
		// current OPEN.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}

		BlockPos rootPos = rootPos(pos, state);
		BlockState root = level.getBlockState(rootPos);
		if (!(root.getBlock() instanceof HbmSlidingBlastDoorBlock doorBlock)) {
			return InteractionResult.PASS;
		}
		if (isDoorMoving(level, rootPos)) {
			return InteractionResult.CONSUME;
		}
		if (level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door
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
		if (!(root.getBlock() instanceof HbmSlidingBlastDoorBlock doorBlock)) {
			return InteractionResult.PASS;
		}
		if (isDoorMoving(level, rootPos)) {
			return InteractionResult.CONSUME;
		}
		if (level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door) {
			InteractionResult accessResult = DoorAccessHelper.handleAccessCardUse(level, rootPos, player, door, cardStack);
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
		// Pulse duration and placement toggling do not apply to this door, so they return PASS.
		return switch (mode) {
			case CYCLE_DOOR_SKIN -> cycleSkinWithScrewdriver(level, pos, state, player);
			case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
			case CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
			case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
		};
	}

	/**
	 * Changes only the root entity's card level mode and sends no block updates, since no cell
	 * state depends on it.
	 */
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
		if (level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door) {
			DoorAccessHelper.cycleCardLevelMode(level, rootPos, player, door);
			return InteractionResult.CONSUME;
		}
		return InteractionResult.PASS;
	}

	private @NotNull InteractionResult cycleSkinWithScrewdriver(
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
		if (level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door) {
			// The entity's new skin is copied into every cell's SKIN so the state and the entity
			// agree for skinIndexAt and getDrops.
			int skinIndex = door.cycleSkin();
			updateDoorSkin(level, rootPos, root.getValue(FACING), skinIndex);
			player.sendOverlayMessage(Component.translatable(
					"tooltip.malisisdoorsreborn.label.skin",
					HbmSlidingBlastDoorBlockItem.skinName(skinIndex)));
			playScrewdriverClick(level, rootPos);
			return InteractionResult.CONSUME;
		}
		return InteractionResult.PASS;
	}

	/**
	 * Only the entity's redstone mode changes; POWERED and OPEN stay as they are until the next
	 * signal edge in neighborChanged.
	 */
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
		if (level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door) {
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
	 * A null player sends the click to everyone nearby, the user included, at volume 0.35 and
	 * pitch 1.35.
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

	/**
	 * A change beside any cell rechecks the signal across the whole grid at the root. Only a
	 * rising or falling edge compared with the root's POWERED leads to action.
	 */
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
		if (!(root.getBlock() instanceof HbmSlidingBlastDoorBlock doorBlock)) {
			return;
		}

		boolean powered = doorBlock.hasDoorSignal(level, rootPos, root.getValue(FACING));
		boolean wasPowered = root.getValue(POWERED);
		if (powered == wasPowered) {
			return;
		}

		// While moving, POWERED is left stale, so the check when the door stops compares against
		// the old value and can still act.
		if (!(level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door) || door.isMoving()) {
			return;
		}
		// Doors with a non-default access level ignore redstone completely, matching the check in
		// setPlacedBy.
		if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
			return;
		}

		// POWERED is stored in every cell before the mode acts, so the next neighbour change
		// compares against the new level.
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
		// Clears every cell of the grid when any one is removed. Removing those cells calls this
		// again, and that pass skips cells that are no longer this block.
		removeDoorParts(level, rootPos(pos, state), state.getValue(FACING));
		super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
	}

	@Override
	public @NotNull BlockState playerWillDestroy(
			@NotNull Level level,
			@NotNull BlockPos pos,
			@NotNull BlockState state,
			@NotNull Player player
	) {
		// getDrops gives the item only for the root, so breaking any other cell in survival
		// destroys the root with drops, which then clears the rest. Creative breaking skips this
		// and drops nothing.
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
		// Pick-block reads every setting from the root, wherever the player aimed, and falls back
		// to each setting's default when the root has no door entity.
		BlockPos rootPos = rootPos(pos, state);
		DoorRedstoneMode redstoneMode = level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door
				? door.getRedstoneMode()
				: DoorRedstoneMode.DEFAULT;
		DoorAccessLevel accessLevel = level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door
				? door.getAccessLevel()
				: DoorAccessLevel.DEFAULT;
		AccessCardReaderCardLevelMode cardLevelMode = level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door
				? door.getCardLevelMode()
				: AccessCardReaderCardLevelMode.defaultValue();
		return HbmSlidingBlastDoorBlockItem.stackWithSkinRedstoneAccess(
				MdrItems.HBM_SLIDING_BLAST_DOOR.get(),
				skinIndexAt(level, rootPos),
				redstoneMode,
				accessLevel,
				cardLevelMode);
	}

	@Override
	public @NotNull List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
		// Only the root drops, so one item comes out per door. The skin follows the same
		// state-then-entity rule as skinIndexAt, and the other settings come from the block entity
		// in the loot context.
		if (state.getValue(PART) != HbmSlidingBlastDoorPart.ROOT) {
			return List.of();
		}

		BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
		int entitySkin = blockEntity instanceof HbmSlidingBlastDoorBlockEntity doorEntity
				? doorEntity.getSkinIndex()
				: 0;
		int stateSkin = state.hasProperty(SKIN) ? state.getValue(SKIN) : 0;
		int skinIndex = stateSkin == 0 && entitySkin != 0
				? entitySkin
				: stateSkin;
		DoorRedstoneMode redstoneMode = blockEntity instanceof HbmSlidingBlastDoorBlockEntity doorEntity
				? doorEntity.getRedstoneMode()
				: DoorRedstoneMode.DEFAULT;
		DoorAccessLevel accessLevel = blockEntity instanceof HbmSlidingBlastDoorBlockEntity doorEntity
				? doorEntity.getAccessLevel()
				: DoorAccessLevel.DEFAULT;
		AccessCardReaderCardLevelMode cardLevelMode = blockEntity instanceof HbmSlidingBlastDoorBlockEntity doorEntity
				? doorEntity.getCardLevelMode()
				: AccessCardReaderCardLevelMode.defaultValue();
		return List.of(HbmSlidingBlastDoorBlockItem.stackWithSkinRedstoneAccess(
				MdrItems.HBM_SLIDING_BLAST_DOOR.get(),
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
		// Outline and interaction shapes cover the whole door from any cell, so aiming at any part
		// highlights all of it.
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
	 * Builds the whole 7×4 door as boxes placed relative to this cell. Step values can be
	 * negative, so min and max put each box's corners in order. For example, facing NORTH, across
	 * is WEST (stepX -1). From column 0, the box for column 6 has offset 6, so minX = -6 and x
	 * spans -6..-5. From row 2, the rows span y -2..2.
	 */
	private VoxelShape fullDoorShape(BlockState state) {
		Direction across = state.getValue(FACING).getCounterClockWise();
		int localX = state.getValue(X_PART) - ROOT_X_PART;
		int localY = state.getValue(Y_PART) - ROOT_Y_PART;
		VoxelShape shape = Shapes.empty();
		for (int x = 0; x < WIDTH; x++) {
			int otherLocalX = x - ROOT_X_PART;
			int acrossOffset = otherLocalX - localX;
			double minX = across.getStepX() * acrossOffset;
			double minZ = across.getStepZ() * acrossOffset;
			double x1 = Math.min(minX, minX + 1.0d);
			double z1 = Math.min(minZ, minZ + 1.0d);
			double x2 = Math.max(minX, minX + 1.0d);
			double z2 = Math.max(minZ, minZ + 1.0d);

			for (int y = 0; y < HEIGHT; y++) {
				double y1 = y - localY;
				shape = Shapes.or(shape, Shapes.box(x1, y1, z1, x2, y1 + 1.0d, z2));
			}
		}
		return shape;
	}

	/**
	 * Columns 0 and 6 are always solid. Inner cells get a top half-slab in the top row, and
	 * columns 1 and 5 get a half block on their outer side. Two moving panels are then added,
	 * measured in across units from the root, where this cell spans localX ± 0.5.
	 */
	private VoxelShape collisionShapeForPart(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos) {
		int localX = state.getValue(X_PART) - ROOT_X_PART;
		int localY = state.getValue(Y_PART) - ROOT_Y_PART;
		VoxelShape shape = Shapes.empty();

		if (localX != -ROOT_X_PART && localX != ROOT_X_PART) {
			if (localY == HEIGHT - 1) {
				shape = Shapes.box(0.0d, 0.5d, 0.0d, 1.0d, 1.0d, 1.0d);
			}
			int xPart = state.getValue(X_PART);
			if (xPart == 1 || xPart == WIDTH - 2) {
				shape = Shapes.or(shape, retractedDoorSideShape(state, xPart));
			}
		} else {
			shape = Shapes.block();
		}

		BlockPos rootPos = rootPos(pos, state);
		Boolean rootOpen = HbmCollisionHelper.rootOpen(level, rootPos, this);
		boolean hasRoot = rootOpen != null;
		// When the helper returns null, the cell's own OPEN decides. Progress is then taken as 1
		// when open and 0 when closed, which gives 1200 ms either way: fully open, or fully
		// closed.
		boolean opening = hasRoot ? rootOpen.booleanValue() : state.getValue(OPEN);
		float progress = hasRoot && level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door
				? door.getProgress(1.0f)
				: (opening ? 1.0f : 0.0f);
		// Converts progress to milliseconds of a 1200 ms animation. While closing, elapsed time is
		// counted from 1 - progress.
		float elapsedMs = (opening ? progress : 1.0f - progress) * 1200.0f;
		// Panel travel is capped at 2.125 blocks.
		double open = Math.max(0.0d, Math.min(2.125d, blastDoorProgress(elapsedMs, opening) * 2.125d));
		double partMin = localX - 0.5d;
		double partMax = localX + 0.5d;

		// The left panel spans -2.5 to -open and the right panel -0.125+open to 2.5. Closed (open
		// 0), they overlap by 0.125 in the middle. Fully open (2.125), the left keeps -2.5..-2.125
		// and the right keeps 2.0..2.5.
		shape = addAcrossIntersection(shape, state, partMin, partMax, -ROOT_X_PART + 0.5d, -open);
		shape = addAcrossIntersection(shape, state, partMin, partMax, -0.125d + open, ROOT_X_PART - 0.5d);
		return shape;
	}

	/**
	 * Column 1's outer side points away from across, toward column 0, and column 5's points along
	 * across, toward column 6; the half block fills that side.
	 */
	private VoxelShape retractedDoorSideShape(@NotNull BlockState state, int xPart) {
		Direction across = state.getValue(FACING).getCounterClockWise();
		Direction outerSide = xPart == 1 ? across.getOpposite() : across;
		return switch (outerSide) {
			case EAST -> Shapes.box(0.5d, 0.0d, 0.0d, 1.0d, 1.0d, 1.0d);
			case WEST -> Shapes.box(0.0d, 0.0d, 0.0d, 0.5d, 1.0d, 1.0d);
			case SOUTH -> Shapes.box(0.0d, 0.0d, 0.5d, 1.0d, 1.0d, 1.0d);
			case NORTH -> Shapes.box(0.0d, 0.0d, 0.0d, 1.0d, 1.0d, 0.5d);
			default -> Shapes.empty();
		};
	}

	private static VoxelShape addAcrossIntersection(
			@NotNull VoxelShape shape,
			@NotNull BlockState state,
			double partMin,
			double partMax,
			double panelMin,
			double panelMax
	) {
		// Clips the panel interval to this cell's interval. No overlap leaves the shape unchanged.
		double minAcross = Math.max(partMin, panelMin);
		double maxAcross = Math.min(partMax, panelMax);
		if (minAcross >= maxAcross) {
			return shape;
		}
		return Shapes.or(shape, acrossSegmentShape(state, partMin, minAcross, maxAcross));
	}

	/**
	 * Turns across offsets into 0..1 block-local coordinates. For WEST and NORTH, positive across
	 * runs toward the negative axis, so the range is mirrored. For example, WEST with min 0.2 and
	 * max 0.6 gives x 0.4..0.8.
	 */
	private static VoxelShape acrossSegmentShape(@NotNull BlockState state, double partMin, double minAcross, double maxAcross) {
		double min = Math.max(0.0d, Math.min(1.0d, minAcross - partMin));
		double max = Math.max(0.0d, Math.min(1.0d, maxAcross - partMin));
		Direction across = state.getValue(FACING).getCounterClockWise();
		return switch (across) {
			case EAST -> Shapes.box(min, 0.0d, 0.0d, max, 1.0d, 1.0d);
			case WEST -> Shapes.box(1.0d - max, 0.0d, 0.0d, 1.0d - min, 1.0d, 1.0d);
			case SOUTH -> Shapes.box(0.0d, 0.0d, min, 1.0d, 1.0d, max);
			case NORTH -> Shapes.box(0.0d, 0.0d, 1.0d - max, 1.0d, 1.0d, 1.0d - min);
			default -> Shapes.empty();
		};
	}

	// Fraction of the full panel travel after elapsedMs of the opening or closing animation.
	private static double blastDoorProgress(float elapsedMs, boolean opening) {
		// Opening waits 350 ms, creeps to 5% by 550 ms, then eases to 100% at 1200 ms. For
		// example, at 875 ms: sinUp(0.5) ≈ 0.293, giving 0.05 + 0.95 × 0.293 ≈ 0.328, or about
		// 0.70 blocks of 2.125.
		if (opening) {
			if (elapsedMs <= 350.0f) {
				return 0.0d;
			}
			if (elapsedMs <= 550.0f) {
				return 0.05d * ((elapsedMs - 350.0f) / 200.0d);
			}
			return 0.05d + 0.95d * sinUp((elapsedMs - 550.0f) / 650.0d);
		}

		// Closing eases from 100% down to 5% over 650 ms, slides linearly to 0 by 850 ms, and
		// stays at 0 after that.
		if (elapsedMs <= 650.0f) {
			return 1.0d + -0.95d * sinUp(elapsedMs / 650.0d);
		}
		if (elapsedMs <= 850.0f) {
			return 0.05d * (1.0d - (elapsedMs - 650.0f) / 200.0d);
		}
		return 0.0d;
	}

	/**
	 * Clamps the input to 0..1 and returns 1 - cos(t·π/2): 0 at 0, 1 at 1, starting slowly and
	 * speeding up toward the end.
	 */
	private static double sinUp(double value) {
		double clamped = Math.max(0.0d, Math.min(1.0d, value));
		return 1.0d - Math.cos(clamped * Math.PI * 0.5d);
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
		// Only the root gets an entity, which is why every lookup in this class goes through
		// rootPos first.
		return state.getValue(PART) == HbmSlidingBlastDoorPart.ROOT
				? new HbmSlidingBlastDoorBlockEntity(pos, state)
				: null;
	}

	@Override
	public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(
			@NotNull Level level,
			@NotNull BlockState state,
			@NotNull BlockEntityType<T> type
	) {
		// Non-root cells and foreign entity types get no ticker; the client and server use
		// separate tick methods.
		if (type != MdrBlockEntities.HBM_SLIDING_BLAST_DOOR.get() || state.getValue(PART) != HbmSlidingBlastDoorPart.ROOT) {
			return null;
		}
		if (level.isClientSide()) {
			return (lvl, pos, st, be) -> HbmSlidingBlastDoorBlockEntity.tickClient(
					lvl,
					pos,
					st,
					(HbmSlidingBlastDoorBlockEntity) be);
		}
		return (lvl, pos, st, be) -> HbmSlidingBlastDoorBlockEntity.tickServer(
				lvl,
				pos,
				st,
				(HbmSlidingBlastDoorBlockEntity) be);
	}

	/**
	 * Placement is refused if any of the 28 cells fails, so a door is never built partly.
	 */
	private boolean canPlaceDoor(LevelAccessor level, BlockPos rootPos, Direction facing, BlockPlaceContext context) {
		for (int x = 0; x < WIDTH; x++) {
			for (int y = 0; y < HEIGHT; y++) {
				BlockPos partPos = partPos(rootPos, facing, x, y);
				BlockState existing = level.getBlockState(partPos);
				FluidState fluid = level.getFluidState(partPos);
				// A cell must lie within the build height, be replaceable and hold either no fluid
				// or water; any other fluid blocks placement.
				if (level.isOutsideBuildHeight(partPos) || !existing.canBeReplaced(context)
						|| (fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER)) {
					return false;
				}
			}
		}
		return true;
	}

	private void placeDoorParts(Level level, BlockPos rootPos, Direction facing, boolean open, boolean powered, int skinIndex) {
		// The skin is normalised with floorMod, so 3 becomes 1 and -1 becomes 1.
		BlockState base = defaultBlockState()
				.setValue(FACING, facing)
				.setValue(OPEN, open)
				.setValue(POWERED, powered)
				.setValue(SKIN, Math.floorMod(skinIndex, customDoorSkinCount()));
		for (int x = 0; x < WIDTH; x++) {
			for (int y = 0; y < HEIGHT; y++) {
				HbmSlidingBlastDoorPart part = x == ROOT_X_PART && y == ROOT_Y_PART
						? HbmSlidingBlastDoorPart.ROOT
						: HbmSlidingBlastDoorPart.PART;
				BlockPos partPos = partPos(rootPos, facing, x, y);
				// Reads the fluid before the cell is overwritten, so existing water makes that
				// cell waterlogged.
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

	private void removeDoorParts(Level level, BlockPos rootPos, Direction facing) {
		for (int x = 0; x < WIDTH; x++) {
			for (int y = 0; y < HEIGHT; y++) {
				BlockPos partPos = partPos(rootPos, facing, x, y);
				BlockState state = level.getBlockState(partPos);
				if (state.getBlock() != this) {
					continue;
				}
				// Each cell turns back into water source where it was waterlogged, or into air
				// otherwise. Cells that already hold another block are left alone.
				level.setBlock(partPos,
						state.getValue(WATERLOGGED)
								? Fluids.WATER.defaultFluidState().createLegacyBlock()
								: Fluids.EMPTY.defaultFluidState().createLegacyBlock(),
						Block.UPDATE_ALL);
			}
		}
	}

	/**
	 * Rewrites only SKIN in each cell of this block, without neighbour updates.
	 */
	private void updateDoorSkin(Level level, BlockPos rootPos, Direction facing, int skinIndex) {
		int normalisedSkin = Math.floorMod(skinIndex, customDoorSkinCount());
		for (int x = 0; x < WIDTH; x++) {
			for (int y = 0; y < HEIGHT; y++) {
				BlockPos partPos = partPos(rootPos, facing, x, y);
				BlockState state = level.getBlockState(partPos);
				if (state.getBlock() != this || !state.hasProperty(SKIN)) {
					continue;
				}
				level.setBlock(partPos, state.setValue(SKIN, normalisedSkin), STATE_UPDATE_FLAGS);
			}
		}
	}

	/**
	 * A non-default access level always allows a manual toggle. Otherwise only REDSTONE_ONLY
	 * forbids it, and a missing entity allows it.
	 */
	private boolean canManualToggle(@NotNull Level level, @NotNull BlockPos rootPos) {
		if (level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door) {
			if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
				return true;
			}
			return door.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
		}
		return true;
	}

	private void applyRedstoneChange(@NotNull Level level, @NotNull BlockPos rootPos, boolean powered, @NotNull DoorRedstoneMode mode) {
		// DEFAULT and REDSTONE_ONLY follow both edges. OPEN_WHEN_POWERED only opens on a rising
		// edge and CLOSE_WHEN_POWERED only closes on one; a falling edge does nothing for either.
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
		// Passing null for open leaves OPEN untouched in every cell.
		updateDoorParts(level, rootPos, level.getBlockState(rootPos).getValue(FACING), powered, null);
	}

	private void setDoorOpen(Level level, BlockPos rootPos, boolean open, @Nullable Player player) {
		// Does nothing when the root's OPEN already matches. It does not write OPEN itself; the
		// request goes to the entity, and the game event is emitted only when an entity exists.
		BlockState root = level.getBlockState(rootPos);
		if (root.getValue(OPEN) == open) {
			return;
		}

		if (level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door) {
			door.setOpen(open);
			level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
		}
	}

	/**
	 * Writes OPEN into all cells and emits the open or close event with no source entity; it does
	 * nothing when OPEN already matches.
	 */
	public void setWholeOpen(Level level, BlockPos rootPos, BlockState rootState, boolean open) {
		if (rootState.getValue(OPEN) == open) {
			return;
		}

		updateDoorParts(level, rootPos, rootState.getValue(FACING), null, open);
		level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
	}

	/**
	 * A null argument leaves that property as it is, so one loop serves both POWERED and OPEN
	 * changes.
	 */
	private void updateDoorParts(Level level, BlockPos rootPos, Direction facing, @Nullable Boolean powered, @Nullable Boolean open) {
		for (int x = 0; x < WIDTH; x++) {
			for (int y = 0; y < HEIGHT; y++) {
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

	private static boolean isDoorMoving(Level level, BlockPos rootPos) {
		// False when there is no door entity, so a door without one never counts as moving.
		return level.getBlockEntity(rootPos) instanceof HbmSlidingBlastDoorBlockEntity door && door.isMoving();
	}

	/**
	 * Returns true as soon as any of the 28 cells receives a signal.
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
	 * Inverse of partPos. For example, facing NORTH (across WEST), a cell with X_PART 5 and Y_PART
	 * 2 at (10,66,0) has localX 2, moves 2 east and 2 down, and gives a root at (12,64,0).
	 */
	public static BlockPos rootPos(BlockPos pos, BlockState state) {
		Direction across = state.getValue(FACING).getCounterClockWise();
		int localX = state.getValue(X_PART) - ROOT_X_PART;
		int localY = state.getValue(Y_PART) - ROOT_Y_PART;
		return pos.relative(across, -localX).below(localY);
	}

	/**
	 * Steps localX cells along the across direction, counter-clockwise from facing, and then up by
	 * the row.
	 */
	public static BlockPos partPos(BlockPos rootPos, Direction facing, int xPart, int yPart) {
		Direction across = facing.getCounterClockWise();
		int localX = xPart - ROOT_X_PART;
		return rootPos.relative(across, localX).above(yPart - ROOT_Y_PART);
	}

	/**
	 * The serialized names "root" and "part" are the values stored for the PART property in block
	 * states.
	 */
	public enum HbmSlidingBlastDoorPart implements StringRepresentable {
		ROOT("root"),
		PART("part");

		private final String name;

		HbmSlidingBlastDoorPart(final String name) {
			this.name = name;
		}

		@Override
		public @NotNull String getSerializedName() {
			return name;
		}
	}
}
