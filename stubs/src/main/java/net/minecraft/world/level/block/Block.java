// Stand-in for Minecraft's Block, written for this mod: a block kind with its states, placement, breaking and drops.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike Minecraft, which gives block states their ids once from the block registry during
 * bootstrap, this stub numbers every possible state inside the Block constructor. A block that is
 * built but never registered still takes ids, and ids follow the order of construction. Breaking a
 * block also does less here than in the game, as noted on the steps below.
 */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_SKIP_ON_PLACE = 512;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;
    public static final int UPDATE_LIMIT = 512;

    /** Every state of every block made so far, numbered in creation order (the game's state ids). */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    private static final Map<BlockState, Integer> ID_BY_STATE = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        synchronized (STATE_IDS) {
            for (BlockState state : stateDefinition.getPossibleStates()) {
                ID_BY_STATE.put(state, STATE_IDS.size());
                STATE_IDS.add(state);
            }
        }
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public static int getId(BlockState state) {
        if (state == null) {
            return 0;
        }
        synchronized (STATE_IDS) {
            return ID_BY_STATE.getOrDefault(state, 0);
        }
    }

    public static BlockState stateById(int id) {
        synchronized (STATE_IDS) {
            return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    /** A box in sixteenths of a block, as block shapes are written. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** The block item that places this block (found among the registered items), or air. */
    @Override
    public Item asItem() {
        if (item == null) {
            for (Item candidate : BuiltInRegistries.ITEM) {
                if (candidate instanceof BlockItem blockItem && blockItem.getBlock() == this) {
                    item = candidate;
                    break;
                }
            }
        }
        return item != null ? item : BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("air"));
    }

    /** The block's id: from its registry entry, else from the id its properties were given. */
    public Identifier id() {
        return BuiltInRegistries.BLOCK.getResourceKey(this).map(ResourceKey::identifier)
                .orElse(properties.id() == null ? null : properties.id().identifier());
    }

    public String getDescriptionId() {
        Identifier id = id();
        return id == null ? "block.unregistered" : id.toLanguageKey("block");
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** Before the player's break removes the block: break particles and the destroy game event. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Minecraft's playerWillDestroy also angers nearby piglins when the block is one they
        // guard; this stub skips that.
        level.levelEvent(player, LevelEvent.PARTICLES_DESTROY_BLOCK, pos, getId(state));
        level.gameEvent(player, GameEvent.BLOCK_DESTROY, pos);
        return state;
    }

    /** After the player's break removed the block: the drops, for the tool in hand. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity,
                              ItemStack tool) {
        // Minecraft's playerDestroy also awards the block-mined statistic and adds food exhaustion
        // to the player before dropping; here only the drops happen.
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData,
                                       Player player) {
        return new ItemStack(this);
    }

    public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) {
        return false;
    }

    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) {
        return soundType;
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity entity, ItemStack tool) {
        LootParams.Builder builder = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(builder);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity,
                                     Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            // Unlike Minecraft, this branch never calls the state's after-break hook
            // (spawnAfterBreak), so no experience comes from the break.
            for (ItemStack stack : getDrops(state, serverLevel, pos, blockEntity, entity, tool)) {
                popResource(level, pos, stack);
            }
        }
    }

    /** Drops a stack at the position: the level records it as a dropped item. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft also checks the block-drops game rule and spawns an item entity at a random
        // offset in the block; this stub does neither.
        if (!level.isClientSide() && !stack.isEmpty()) {
            level.dropItem(pos, stack);
        }
    }

    /** Applies the result of a shape update: air breaks the block (with drops unless suppressed). */
    public static void updateOrDestroy(BlockState oldState, BlockState newState, Level level, BlockPos pos, int flags,
                                       int recursionLeft) {
        if (newState != oldState) {
            if (newState.isAir()) {
                if (!level.isClientSide()) {
                    level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
                }
            } else {
                level.setBlock(pos, newState, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    @Override
    public String toString() {
        Identifier id = id();
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
