// Stand-in for Minecraft's ClientTooltipComponent, written for this mod: one line of a drawn tooltip.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.util.FormattedCharSequence;

public interface ClientTooltipComponent {
    static ClientTooltipComponent create(FormattedCharSequence text) {
        return new ClientTextTooltip(text);
    }

    /** The line's text as shown. */
    String text();

    default int getWidth(Font font) {
        return font.width(text());
    }

    default int getHeight(Font font) {
        return font.lineHeight + 1;
    }

    /** A tooltip line of text. */
    record ClientTextTooltip(FormattedCharSequence sequence) implements ClientTooltipComponent {
        @Override
        public String text() {
            return sequence.text();
        }
    }
}
