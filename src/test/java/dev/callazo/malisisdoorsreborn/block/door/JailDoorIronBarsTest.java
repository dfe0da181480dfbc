/*
 * Checks that iron bars beside a jail door connect to it only once it is centred, and then only
 * along the door's plane. The plane runs along x here, so bars to the east and west join the door.
 * Bars in front of it, to the south, do not.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverItem;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.IronBarsBlock;
import org.junit.jupiter.api.Test;

/** JailDoorIronBarsMixin: iron bars join a centred door along its plane, on placement and when it is centred. */
class JailDoorIronBarsTest extends GameTest {
    @Test
    void ironBarsConnectToACentredJailDoorAlongItsPlane() {
        place(MdrItems.JAIL_DOOR.get(), pos(0, 1, 3));
        place(Items.IRON_BARS, pos(1, 1, 3));
        // Before centring, the bars just east of the door do not join it.
        assertFalse(state(pos(1, 1, 3)).getValue(IronBarsBlock.WEST));

        ItemStack screwdriver = new ItemStack(MdrItems.HBM_SCREWDRIVER.get());
        HbmScrewdriverItem.cycleMode(screwdriver, false); // back from the first mode to TOGGLE_DOOR_PLACEMENT
        hold(screwdriver);
        // Unlike the centring helper in the sliding and rotating door test, this use is made
        // without sneaking.
        use(pos(0, 1, 3));
        assertTrue(state(pos(0, 1, 3)).getValue(DoorPlacement.CENTRED));
        assertTrue(state(pos(1, 1, 3)).getValue(IronBarsBlock.WEST));

        // Placed after centring: the bars at x = -1 lie in the door's plane, while those at z = 4
        // stand in front of it.
        place(Items.IRON_BARS, pos(-1, 1, 3));
        place(Items.IRON_BARS, pos(0, 1, 4));
        assertTrue(state(pos(-1, 1, 3)).getValue(IronBarsBlock.EAST));
        assertFalse(state(pos(0, 1, 4)).getValue(IronBarsBlock.NORTH), "bars in front of the door stay apart");
    }
}
