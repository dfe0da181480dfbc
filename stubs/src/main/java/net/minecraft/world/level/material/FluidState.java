// Stand-in for Minecraft's FluidState, written for this mod: the fluid in a block, source or flowing.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public Fluid getType() {
        return type;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean isSource() {
        return source;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    /** The block this fluid leaves behind when its holder goes: still water, or air. */
    public BlockState createLegacyBlock() {
        return type.legacyBlock().defaultBlockState();
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : type + (source ? "" : "[flowing]");
    }
}
