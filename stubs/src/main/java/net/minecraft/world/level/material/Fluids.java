// Stand-in for Minecraft's Fluids, written for this mod: the empty fluid and water.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", 0);
    public static final FlowingFluid WATER = new FlowingFluid("water", 5);
}
