// Stand-in for Jade's client registration, written for this mod: keeps the plugins' block providers and builds a block's tooltip.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.config.IPluginConfig;

public class WailaClientRegistration implements IWailaClientRegistration {
    private final List<Registered> providers = new ArrayList<>();

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        providers.add(new Registered(provider, blockClass));
    }

    /** As Jade does for the looked-at block: every provider registered for its class, in order, adds its lines. */
    public List<Component> tooltip(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockAccessor accessor = new Accessor(level, pos.immutable(), state);
        List<Component> lines = new ArrayList<>();
        IPluginConfig config = key -> true;
        for (Registered registered : providers) {
            if (registered.blockClass().isInstance(state.getBlock())) {
                registered.provider().appendTooltip(lines::add, accessor, config);
            }
        }
        return lines;
    }

    private record Registered(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
    }

    private record Accessor(Level getLevel, BlockPos getPosition, BlockState getBlockState) implements BlockAccessor {
    }
}
