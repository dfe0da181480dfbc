/*
 * Checks that the rusty handle shows two tooltip lines, its name and then its translated
 * description line.
 */
package dev.callazo.malisisdoorsreborn.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

class RustyHandleItemTest extends GameTest {
    @Test
    void itsTooltipDescribesIt() {
        var lines = new ItemStack(MdrItems.RUSTY_HANDLE.get()).getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL);
        assertEquals(2, lines.size());
        // Compares against the same key resolved to a string, so the check holds whatever the key
        // translates to.
        assertEquals(Component.translatable("tooltip.malisisdoorsreborn.rusty_handle").getString(), lines.get(1).getString());
    }
}
