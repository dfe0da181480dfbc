// Stand-in for Minecraft's Level, written for this mod: blocks and block entities by position, setBlock with its flags, redstone, ticks, entities, recorded effects.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    /** Neighbour updates go out in this order, as in the game. */
    public static final Direction[] UPDATE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    /** Shape updates go out in this order, as in the game. */
    public static final Direction[] UPDATE_SHAPE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    public final RandomSource random;
    public final boolean isClientSide;
    private final int minY;
    private final int maxY;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Recorded> recorded = new ArrayList<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final List<Drop> drops = new ArrayList<>();
    private final java.util.ArrayDeque<Iterator<Runnable>> neighbourUpdates = new java.util.ArrayDeque<>();
    private final List<Iterator<Runnable>> addedThisStep = new ArrayList<>();
    private long gameTime;

    /** One thing the level was asked to show, play or drop: kind, id, position, details. */
    public record Recorded(String kind, String what, Vec3 pos, String detail) {
        @Override
        public String toString() {
            return kind + " " + what + " at " + fmt(pos.x) + " " + fmt(pos.y) + " " + fmt(pos.z)
                    + (detail.isEmpty() ? "" : " (" + detail + ")");
        }

        private static String fmt(double v) {
            return v == Math.rint(v) ? Long.toString((long) v) : String.format(java.util.Locale.ROOT, "%.2f", v);
        }
    }

    /** A stack dropped into the world. */
    public record Drop(BlockPos pos, ItemStack stack) {
    }

    /** A block or fluid tick due at a game time. */
    public record ScheduledTick(BlockPos pos, Object type, long dueTime) {
    }

    protected Level(boolean clientSide, int minY, int maxY, RandomSource random) {
        this.isClientSide = clientSide;
        this.minY = minY;
        this.maxY = maxY;
        this.random = random;
    }

    protected Level(boolean clientSide) {
        this(clientSide, -64, 319, RandomSource.create(0L));
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getMaxY() {
        return maxY;
    }

    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    /** Every position that holds something other than air. */
    public Map<BlockPos, BlockState> blockStates() {
        return java.util.Collections.unmodifiableMap(blocks);
    }

    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, Block.UPDATE_LIMIT);
    }

    /**
     * Writes the state and does the game's work as the flags say: block-entity removal (on the server, after its
     * preRemoveSideEffects when the block changed) and creation, the old
     * block's affectNeighborsAfterRemoval (server, when the block changed and UPDATE_NEIGHBORS is set) and the
     * new state's onPlace (server), the client update (UPDATE_CLIENTS), neighbour updates (UPDATE_NEIGHBORS) and
     * shape updates of the six neighbours (unless UPDATE_KNOWN_SHAPE).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        pos = pos.immutable();
        BlockState oldState = getBlockState(pos);
        if (oldState == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        boolean blockChanged = oldState.getBlock() != state.getBlock();
        boolean movedByPiston = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;

        BlockEntity oldBlockEntity = blockEntities.get(pos);
        if (oldBlockEntity != null && blockChanged && !isClientSide) {
            oldBlockEntity.preRemoveSideEffects(pos, oldState);
        }
        if (oldBlockEntity != null && (blockChanged || !state.hasBlockEntity())) {
            removeBlockEntity(pos);
        }
        if (!isClientSide && blockChanged && this instanceof ServerLevel serverLevel
                && ((flags & Block.UPDATE_NEIGHBORS) != 0 || movedByPiston)) {
            oldState.affectNeighborsAfterRemoval(serverLevel, pos, movedByPiston);
        }
        if (!isClientSide && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0) {
            state.onPlace(this, pos, oldState, movedByPiston);
        }
        if (state.hasBlockEntity() && getBlockState(pos) == state) {
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null && !blockEntity.getType().isValid(state)) {
                removeBlockEntity(pos);
                blockEntity = null;
            }
            if (blockEntity == null) {
                blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            } else {
                blockEntity.setBlockState(state);
            }
        }

        BlockState placed = getBlockState(pos);
        if (placed == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0 && (!isClientSide || (flags & Block.UPDATE_INVISIBLE) == 0)) {
                sendBlockUpdated(pos, oldState, state, flags);
            }
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
                updateNeighborsAt(pos, oldState.getBlock());
            }
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS),
                        recursionLeft - 1);
            }
        }
        return true;
    }

    /** Asks each neighbour to update its shape against the state at pos, applying the answers. */
    public void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : UPDATE_SHAPE_ORDER) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbourState = getBlockState(neighbourPos);
            BlockState updated = neighbourState.updateShape(this, this, neighbourPos, direction.getOpposite(), pos,
                    state, random);
            Block.updateOrDestroy(neighbourState, updated, this, neighbourPos, flags, recursionLeft);
        }
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, Block.UPDATE_LIMIT);
    }

    /** Breaks the block as the game does: break particles, drops (when asked), air or its fluid, destroy event. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        FluidState fluid = getFluidState(pos);
        levelEvent(null, net.minecraft.world.level.block.LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        }
        boolean changed = setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
        if (changed) {
            gameEvent(breaker, GameEvent.BLOCK_DESTROY, pos);
        }
        return changed;
    }

    // Block entities

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** The game marks the chunk as needing a save; the stand-in has nothing more to do. */
    public void blockEntityChanged(BlockPos pos) {
    }

    /** Tells clients that the block (and its block entity's data) changed; the server level sends it on. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // Neighbours and redstone

    public void updateNeighborsAt(BlockPos pos, Block sourceBlock) {
        updateNeighborsAt(pos, sourceBlock, null);
    }

    public void updateNeighborsAt(BlockPos pos, Block sourceBlock, Orientation orientation) {
        updateNeighborsAtExceptFromFacing(pos, sourceBlock, null, orientation);
    }

    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block sourceBlock, Direction skip, Orientation orientation) {
        List<Runnable> steps = new ArrayList<>();
        for (Direction direction : UPDATE_ORDER) {
            if (direction != skip) {
                BlockPos neighbour = pos.relative(direction);
                steps.add(() -> getBlockState(neighbour).handleNeighborChanged(this, neighbour, sourceBlock, orientation, false));
            }
        }
        runNeighbourUpdates(steps);
    }

    /**
     * As the game's collecting neighbour updater: updates asked for while one runs wait until that one step
     * returns, then run in the order asked for, before the rest of its steps.
     */
    private void runNeighbourUpdates(List<Runnable> steps) {
        if (!neighbourUpdates.isEmpty()) {
            addedThisStep.add(steps.iterator());
            return;
        }
        neighbourUpdates.push(steps.iterator());
        try {
            while (!neighbourUpdates.isEmpty()) {
                Iterator<Runnable> update = neighbourUpdates.peek();
                if (!update.hasNext()) {
                    neighbourUpdates.pop();
                    continue;
                }
                update.next().run();
                for (int i = addedThisStep.size() - 1; i >= 0; i--) {
                    neighbourUpdates.push(addedThisStep.get(i));
                }
                addedThisStep.clear();
            }
        } finally {
            neighbourUpdates.clear();
            addedThisStep.clear();
        }
    }

    /** The signal the block at pos sends towards direction's opposite; conductors pass on direct signals. */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getDirectSignal(pos.relative(direction), direction));
            if (best >= 15) {
                break;
            }
        }
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getSignal(pos.relative(direction), direction) > 0) {
                return true;
            }
        }
        return false;
    }

    // Ticks

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduleTickOf(pos, block, delay);
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        scheduleTickOf(pos, fluid, delay);
    }

    private void scheduleTickOf(BlockPos pos, Object type, int delay) {
        BlockPos immutable = pos.immutable();
        for (ScheduledTick tick : scheduledTicks) {
            if (tick.pos().equals(immutable) && tick.type() == type) {
                return;
            }
        }
        scheduledTicks.add(new ScheduledTick(immutable, type, gameTime + Math.max(delay, 0)));
    }

    /**
     * One game tick: the game time advances, due block ticks run on a server level (oldest first, only while the
     * block is still there; fluid ticks are dropped, the stand-in has no flowing fluids), the entities other than
     * players tick, then every block entity's ticker runs.
     */
    public void tick() {
        gameTime++;
        if (this instanceof ServerLevel serverLevel) {
            List<ScheduledTick> due = new ArrayList<>();
            for (ScheduledTick tick : scheduledTicks) {
                if (tick.dueTime() <= gameTime) {
                    due.add(tick);
                }
            }
            scheduledTicks.removeAll(due);
            for (ScheduledTick tick : due) {
                if (tick.type() instanceof Block block) {
                    BlockState state = getBlockState(tick.pos());
                    if (state.is(block)) {
                        state.tick(serverLevel, tick.pos(), random);
                    }
                }
            }
        }
        // The level ticks its entities; players are ticked by the server and the client themselves.
        for (Entity entity : List.copyOf(entities)) {
            if (!(entity instanceof Player) && entities.contains(entity)) {
                entity.tick();
            }
        }
        tickBlockEntities();
        checkEntitiesInsideBlocks();
    }

    /**
     * Each entity gets entityInside from every block whose cell its bounding box overlaps (intersects tells
     * whether the block's shape itself is touched), as the game does after an entity moves.
     */
    public void checkEntitiesInsideBlocks() {
        InsideBlockEffectApplier applier = new InsideBlockEffectApplier() {
        };
        for (Entity entity : List.copyOf(entities)) {
            AABB box = entity.getBoundingBox().deflate(1.0E-5);
            BlockPos from = BlockPos.containing(box.minX, box.minY, box.minZ);
            BlockPos to = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
            for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
                BlockPos at = pos.immutable();
                BlockState state = getBlockState(at);
                if (state.isAir()) {
                    continue;
                }
                boolean intersects = false;
                for (AABB part : state.getShape(this, at).toAabbs()) {
                    intersects |= part.move(at).intersects(box);
                }
                state.entityInside(this, at, entity, applier, intersects);
            }
        }
    }

    public void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved() || blockEntities.get(blockEntity.getBlockPos()) != blockEntity) {
                continue;
            }
            BlockState state = blockEntity.getBlockState();
            if (!blockEntity.getType().isValid(state)) {
                continue;
            }
            BlockEntityTicker<BlockEntity> ticker = tickerFor(state, blockEntity);
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private BlockEntityTicker<BlockEntity> tickerFor(BlockState state, BlockEntity blockEntity) {
        return (BlockEntityTicker<BlockEntity>) state.getTicker(this,
                (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) blockEntity.getType());
    }

    /** A random tick at pos, as the game gives to randomly ticking blocks; false when the block takes none. */
    public boolean randomTick(BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!(this instanceof ServerLevel serverLevel) || !state.isRandomlyTicking()) {
            return false;
        }
        state.randomTick(serverLevel, pos, random);
        return true;
    }

    // Heightmaps

    /** The y above the highest block at (x, z) that the heightmap type counts, or the bottom of the level. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        Predicate<BlockState> counts = type.isOpaque();
        for (int y = maxY; y >= minY; y--) {
            if (counts.test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return minY;
    }

    // Entities

    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        entity.setLevel(this);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity)) {
                T typed = type.cast(entity);
                if (entity.getBoundingBox().intersects(area) && filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    // Recorded effects

    public List<Recorded> recorded() {
        return List.copyOf(recorded);
    }

    /** Returns what was recorded since the last call and forgets it. */
    public List<Recorded> takeRecorded() {
        List<Recorded> out = List.copyOf(recorded);
        recorded.clear();
        return out;
    }

    /** Returns the stacks dropped since the last call and forgets them. */
    public List<Drop> takeDrops() {
        List<Drop> out = List.copyOf(drops);
        drops.clear();
        return out;
    }

    protected void record(String kind, String what, Vec3 pos, String detail) {
        recorded.add(new Recorded(kind, what, pos, detail));
    }

    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        playSound(source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch);
    }

    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
                          float volume, float pitch) {
        record("sound", String.valueOf(sound.location()), new Vec3(x, y, z),
                category + " " + volume + " " + pitch);
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch,
                               boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch, distanceDelay);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume,
                               float pitch, boolean distanceDelay) {
        record("local sound", String.valueOf(sound.location()), new Vec3(x, y, z),
                category + " " + volume + " " + pitch);
    }

    public void levelEvent(Entity source, int type, BlockPos pos, int data) {
        record("level event", Integer.toString(type), Vec3.atLowerCornerOf(pos), "data " + data);
    }

    public void gameEvent(Entity source, GameEvent event, BlockPos pos) {
        gameEvent(source, event, Vec3.atLowerCornerOf(pos));
    }

    /** Game events happen on the server only (a client level ignores them, as in the game). */
    public void gameEvent(Entity source, GameEvent event, Vec3 pos) {
        if (!isClientSide) {
            record("game event", event.name(), pos, source == null ? "" : "by " + source.getClass().getSimpleName());
        }
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        record("particle", String.valueOf(particle), new Vec3(x, y, z), dx + " " + dy + " " + dz);
    }

    /** A stack dropped into the world at pos (the game spawns an item entity; the stand-in records it). */
    public void dropItem(BlockPos pos, ItemStack stack) {
        drops.add(new Drop(pos.immutable(), stack));
        record("drop", stack.getCount() + " " + stack.getItem(), Vec3.atCenterOf(pos), "");
    }
}
