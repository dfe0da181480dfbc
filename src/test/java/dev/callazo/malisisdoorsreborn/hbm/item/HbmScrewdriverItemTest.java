/*
 * Checks that a sneaking use of the screwdriver applies its current mode to the door it hits. The
 * screwdriver helper makes a fresh screwdriver, steps it to the wanted mode, holds it, sneaks,
 * uses the block and stops sneaking. Results are read from the server block entities, and for the
 * skin also from the client block state and the render output.
 */
package dev.callazo.malisisdoorsreborn.hbm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.block.hitech.HiTechDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.hitech.HiTechDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.SlidingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A sneaking use of the screwdriver hands its mode to the door it hits (the HBM doors: HbmDoorTest). */
class HbmScrewdriverItemTest extends GameTest {
    private void screwdriver(HbmScrewdriverMode mode, BlockPos pos) {
        ItemStack screwdriver = new ItemStack(MdrItems.HBM_SCREWDRIVER.get());
        // Steps forward from the stack's starting mode until it matches. This relies on forward
        // cycling reaching every mode.
        while (HbmScrewdriverItem.modeFromStack(screwdriver) != mode) {
            HbmScrewdriverItem.cycleMode(screwdriver, true);
        }
        hold(screwdriver);
        game.sneak(true);
        use(pos);
        // Sneaking is turned off again so later placements or uses in the same test are not
        // sneaking.
        game.sneak(false);
    }

    @Test
    void screwdriverCyclesTheRedstoneModeOfEachKindOfRedstoneDoor() {
        BlockPos sliding = pos(0, 1, 3);
        BlockPos rotating = pos(3, 1, 3);
        BlockPos trapdoor = pos(-4, 1, 3);
        BlockPos hiTech = pos(0, 1, 8);
        place(MdrItems.LABORATORY_DOOR.get(), sliding);
        place(MdrItems.REINFORCED_DOOR.get(), rotating);
        place(MdrItems.SLIDING_TRAPDOOR.get(), trapdoor);
        place(MdrItems.HI_TECH_DOOR.get(), hiTech);

        // The laboratory door is hit on its upper block, while its block entity is read at the
        // lower position. The mode must reach the door through either half.
        for (BlockPos door : new BlockPos[] {sliding.above(), rotating, trapdoor, hiTech}) {
            screwdriver(HbmScrewdriverMode.CYCLE_REDSTONE_BEHAVIOUR, door);
        }

        // A single redstone cycle takes each kind of door from its placed mode to REDSTONE_ONLY.
        assertEquals(DoorRedstoneMode.REDSTONE_ONLY, this.<SlidingDoorBlockEntity>blockEntity(sliding).getRedstoneMode());
        assertEquals(DoorRedstoneMode.REDSTONE_ONLY, this.<RotatingDoorBlockEntity>blockEntity(rotating).getRedstoneMode());
        assertEquals(DoorRedstoneMode.REDSTONE_ONLY, this.<SlidingTrapdoorBlockEntity>blockEntity(trapdoor).getRedstoneMode());
        assertEquals(DoorRedstoneMode.REDSTONE_ONLY, this.<HiTechDoorBlockEntity>blockEntity(hiTech).getRedstoneMode());
    }

    @Test
    void screwdriverCyclesTheHiTechDoorsSkin() {
        BlockPos hiTech = pos(0, 1, 3);
        place(MdrItems.HI_TECH_DOOR.get(), hiTech);

        screwdriver(HbmScrewdriverMode.CYCLE_DOOR_SKIN, hiTech);

        // One skin step takes the index from 0 to 1. The server entity, the client block state and
        // the render must all agree.
        assertEquals(1, this.<HiTechDoorBlockEntity>blockEntity(hiTech).getSkinIndex());
        assertEquals(1, clientState(hiTech).getValue(HiTechDoorBlock.SKIN));
        // Collects the distinct sprites across all submissions, so the door must be drawn with
        // only the new skin's texture and glass.
        assertEquals(List.of("sprite[malisisdoorsreborn:block/hitech_door_1]", "sprite[minecraft:block/glass]"),
                render(hiTech).stream().flatMap(s -> s.drawnWith().stream()).distinct().toList(), "drawn in the new skin");
    }
}
