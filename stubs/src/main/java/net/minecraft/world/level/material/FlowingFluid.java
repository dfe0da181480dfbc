// Stand-in for Minecraft's FlowingFluid, written for this mod: a fluid with source and flowing states.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    protected FlowingFluid(String name, int tickDelay) {
        super(name, tickDelay);
    }

    public FluidState getSource(boolean falling) {
        return state(true);
    }
}
