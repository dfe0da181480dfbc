// Stand-in for Minecraft's Fluid, written for this mod: a fluid kind with its states and block.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Fluid {
    private final String name;
    private final int tickDelay;
    private final FluidState source;
    private final FluidState flowing;

    protected Fluid(String name, int tickDelay) {
        this.name = name;
        this.tickDelay = tickDelay;
        this.source = new FluidState(this, true);
        this.flowing = new FluidState(this, false);
    }

    public FluidState defaultFluidState() {
        return source;
    }

    FluidState state(boolean isSource) {
        return isSource ? source : flowing;
    }

    public int getTickDelay(LevelReader level) {
        return tickDelay;
    }

    /** The block that holds this fluid on its own: water for water, air for the empty fluid. */
    public Block legacyBlock() {
        return this == Fluids.WATER ? Blocks.WATER : Blocks.AIR;
    }

    @Override
    public String toString() {
        return name;
    }
}
