// Stand-in for Minecraft's ClientTooltipPositioner, written for this mod: places a tooltip of a given size near the mouse.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;

@FunctionalInterface
public interface ClientTooltipPositioner {
    Vector2i positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth,
            int tooltipHeight);
}
