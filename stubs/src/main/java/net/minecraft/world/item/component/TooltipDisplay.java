// Stand-in for Minecraft's TooltipDisplay, written for this mod: which tooltip parts are shown.
package net.minecraft.world.item.component;

import java.util.Set;
import net.minecraft.core.component.DataComponentType;

public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, Set.of());
}
