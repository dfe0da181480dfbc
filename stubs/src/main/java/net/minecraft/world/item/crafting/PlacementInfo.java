// Stand-in for Minecraft's PlacementInfo, written for this mod: the ingredients the recipe book would put in a grid.
package net.minecraft.world.item.crafting;

import java.util.List;

public record PlacementInfo(List<Ingredient> ingredients) {
    /** The recipe book cannot fill a grid for the recipe. */
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of());
}
