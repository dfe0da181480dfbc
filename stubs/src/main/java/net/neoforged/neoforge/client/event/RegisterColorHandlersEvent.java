// Stand-in for NeoForge's RegisterColorHandlersEvent, written for this mod: where blocks get tint sources and item tint source types are named.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    protected RegisterColorHandlersEvent() {}

    public static class BlockTintSources extends RegisterColorHandlersEvent {
        private final BlockColors blockColors;

        public BlockTintSources(BlockColors blockColors) {
            this.blockColors = blockColors;
        }

        /** The list gives the source of each tint index, for every one of the blocks. */
        public void register(List<BlockTintSource> tintSources, Block... blocks) {
            blockColors.register(tintSources, blocks);
        }
    }

    public static class ItemTintSources extends RegisterColorHandlersEvent {
        public ItemTintSources() {}

        public void register(Identifier id, MapCodec<? extends ItemTintSource> codec) {
            net.minecraft.client.color.item.ItemTintSources.register(id, codec);
        }
    }
}
