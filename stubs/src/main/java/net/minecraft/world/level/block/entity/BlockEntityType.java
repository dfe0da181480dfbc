// Stand-in for Minecraft's BlockEntityType, written for this mod: a block-entity kind and the only blocks it serves.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private final Set<Block> validBlocks;

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
        this(factory, Set.of(validBlocks));
    }

    /**
     * The factory is ignored here and there is no create method, unlike Minecraft, which keeps the
     * factory to build its block entities.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.validBlocks = Set.copyOf(validBlocks);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    public Set<Block> getValidBlocks() {
        return validBlocks;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.getResourceKey(this)
                .map(key -> key.identifier().toString()).orElse("BlockEntityType");
    }
}
