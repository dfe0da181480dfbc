// Stand-in for Minecraft's BlockState, written for this mod: one canonical combination of property values, forwarding to its block.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block owner;
    private final StateDefinition<Block, BlockState> definition;
    private final int index;

    /** Called only by a StateDefinition while it makes its states. */
    public BlockState(Block owner, StateDefinition<Block, BlockState> definition, int index) {
        this.owner = owner;
        this.definition = definition;
        this.index = index;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    // Properties

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        int p = definition.propertyIndex(property);
        if (p < 0) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getPossibleValues().get(definition.valueIndex(index, p));
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        int p = definition.propertyIndex(property);
        if (p < 0) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        int v = property.getPossibleValues().indexOf(value);
        if (v < 0) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        return definition.withValueIndex(index, p, v);
    }

    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        List<T> values = property.getPossibleValues();
        int next = (values.indexOf(getValue(property)) + 1) % values.size();
        return setValue(property, values.get(next));
    }

    public boolean hasProperty(Property<?> property) {
        return definition.propertyIndex(property) >= 0;
    }

    public Collection<Property<?>> getProperties() {
        return definition.getProperties();
    }

    // Forwarded to the block

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return owner.canBeReplaced(this, context);
    }

    public boolean canOcclude() {
        return owner.properties().canOcclude;
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
        return owner instanceof EntityBlock entityBlock ? entityBlock.getTicker(level, this, type) : null;
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public VoxelShape getInteractionShape(BlockGetter level, BlockPos pos) {
        return owner.getInteractionShape(this, level, pos);
    }

    public VoxelShape getOcclusionShape() {
        return owner.getOcclusionShape(this);
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return coversFullBlock(getCollisionShape(level, pos));
    }

    /** Opaque full cubes render solid: the block occludes and its shape fills the cell. */
    public boolean isSolidRender() {
        return canOcclude() && coversFullBlock(getOcclusionShape());
    }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return !isSignalSource() && isCollisionShapeFullBlock(level, pos);
    }

    /** True when one box of the collision shape covers the whole face on that side. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // The game checks the block's support shape (by default its collision shape) as a whole
        // against the face. So several boxes that together fill a face make it sturdy in the game,
        // but not in this stub.
        for (AABB box : getCollisionShape(level, pos).toAabbs()) {
            boolean touches = switch (face) {
                case DOWN -> box.minY <= 1.0E-7;
                case UP -> box.maxY >= 1.0 - 1.0E-7;
                case NORTH -> box.minZ <= 1.0E-7;
                case SOUTH -> box.maxZ >= 1.0 - 1.0E-7;
                case WEST -> box.minX <= 1.0E-7;
                case EAST -> box.maxX >= 1.0 - 1.0E-7;
            };
            boolean spans = switch (face.getAxis()) {
                case Y -> covers(box.minX, box.maxX) && covers(box.minZ, box.maxZ);
                case Z -> covers(box.minX, box.maxX) && covers(box.minY, box.maxY);
                case X -> covers(box.minY, box.maxY) && covers(box.minZ, box.maxZ);
            };
            if (touches && spans) {
                return true;
            }
        }
        return false;
    }

    /**
     * The game compares the whole shape with a full cube, so a shape split into boxes that
     * together fill the cell counts as full there. Here a single box must fill it, and this
     * carries into isSolidRender, isCollisionShapeFullBlock and isRedstoneConductor.
     */
    private static boolean coversFullBlock(VoxelShape shape) {
        for (AABB box : shape.toAabbs()) {
            if (covers(box.minX, box.maxX) && covers(box.minY, box.maxY) && covers(box.minZ, box.maxZ)) {
                return true;
            }
        }
        return false;
    }

    private static boolean covers(double min, double max) {
        return min <= 1.0E-7 && max >= 1.0 - 1.0E-7;
    }

    /** A hash of the position, used to pick a model variant and particle jitter. */
    public long getSeed(BlockPos pos) {
        // This mix is not the game's position seed, so the same position picks other model
        // variants and particle jitter than it would in the game.
        long seed = pos.asLong() * 0x9E3779B97F4A7C15L;
        return seed ^ (seed >>> 29);
    }

    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        return owner.getDestroyProgress(this, player, level, pos);
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties().requiresCorrectToolForDrops;
    }

    public SoundType getSoundType() {
        return owner.properties().soundType;
    }

    public boolean isSignalSource() {
        return owner.isSignalSource(this);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getSignal(this, level, pos, direction);
    }

    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getDirectSignal(this, level, pos, direction);
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        owner.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, Orientation orientation,
                                      boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighborBlock, orientation, movedByPiston);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos,
                                  Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return owner.updateShape(this, level, scheduledTickAccess, pos, direction, neighborPos, neighborState, random);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier,
                             boolean intersects) {
        owner.entityInside(this, level, pos, entity, effectApplier, intersects);
    }

    public void onExplosionHit(ServerLevel level, BlockPos pos, Explosion explosion,
                               BiConsumer<ItemStack, BlockPos> dropConsumer) {
        owner.onExplosionHit(this, level, pos, explosion, dropConsumer);
    }

    public List<ItemStack> getDrops(LootParams.Builder params) {
        return owner.getDrops(this, params);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(owner.toString());
        if (!definition.getProperties().isEmpty()) {
            out.append('[');
            boolean first = true;
            for (Property<?> property : definition.getProperties()) {
                if (!first) out.append(',');
                first = false;
                out.append(property.getName()).append('=').append(valueName(property));
            }
            out.append(']');
        }
        return out.toString();
    }

    private <T extends Comparable<T>> String valueName(Property<T> property) {
        return property.getName(getValue(property));
    }
}
