/*
 * Checks the tooltip lines of several of the mod's items as the client player sees them. Keys stay
 * untranslated and arguments appear in brackets. It covers a plain door, a big door's frame, a
 * camo trapdoor picked after being dressed with planks, and a hi-tech door placed with access
 * settings.
 */
package dev.callazo.malisisdoorsreborn.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/** The tooltip lines a player reads when hovering the mod's items. */
class ItemTooltipTest extends GameTest {
    private List<String> tooltip(ItemStack stack) {
        // Maps each line to its string, so a translatable line reads as key[argument, ...].
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, game.clientPlayer, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }

    @Test
    void tooltipsShowTheItemsLineAndWhatTheStackCarries() {
        // The first line is the item name, then the item's own tooltip line.
        assertEquals(List.of("item.malisisdoorsreborn.garage_door", "tooltip.malisisdoorsreborn.garage_door"),
                tooltip(new ItemStack(MdrItems.GARAGE_DOOR.get())));
        assertTrue(tooltip(new ItemStack(MdrItems.CARRIAGE_DOOR.get()))
                .contains("tooltip.malisisdoorsreborn.big_door.frame[block.minecraft.quartz_block]"));

        BlockPos trapdoor = pos(0, 1, 4);
        place(MdrItems.CAMO_TRAPDOOR.get(), trapdoor);
        hold(Items.OAK_PLANKS);
        game.sneak(true);
        // A sneaking use with oak planks sets the trapdoor's camo appearance. pickBlock with true
        // then copies that data onto the picked stack.
        use(trapdoor);
        game.sneak(false);
        assertTrue(tooltip(game.player.gameMode.pickBlock(trapdoor, true))
                .contains("tooltip.malisisdoorsreborn.camo.appearance[block.minecraft.oak_planks]"));

        // A hi-tech door picked with an access level shows its redstone mode as overridden by the lock.
        String redstone = "tooltip.malisisdoorsreborn.label.redstone[redstone_mode.malisisdoorsreborn.door.default]";
        ItemStack hiTech = new ItemStack(MdrItems.HI_TECH_DOOR.get());
        assertTrue(tooltip(hiTech).contains(redstone));
        // Access settings go on the stack before placing, so the placed door carries them.
        DoorAccessHelper.setAccessSettings(hiTech, DoorAccessLevel.LEVEL_3, AccessCardReaderCardLevelMode.LEVEL_OR_HIGHER);
        hold(hiTech);
        // Clicking the block at (4, 0, 4) places the door above it, at (4, 1, 4), where it is
        // picked.
        use(pos(4, 0, 4));
        assertTrue(tooltip(game.player.gameMode.pickBlock(pos(4, 1, 4), true))
                .contains(redstone + " tooltip.malisisdoorsreborn.tooltip_suffix.overridden"));
    }
}
