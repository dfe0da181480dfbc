// Stand-in for Minecraft's DefaultTooltipPositioner, written for this mod: the tooltip up and to the right of the mouse, kept on screen.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;

public final class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final ClientTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    private DefaultTooltipPositioner() {}

    @Override
    public Vector2i positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth,
            int tooltipHeight) {
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + tooltipWidth > screenWidth) {
            x = Math.max(mouseX - 24 - tooltipWidth, 4);
        }
        if (y + tooltipHeight + 3 > screenHeight) {
            y = screenHeight - tooltipHeight - 3;
        }
        return new Vector2i(x, Math.max(y, 4));
    }
}
