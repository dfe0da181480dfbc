package dev.callazo.malisisdoorsreborn.block.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import org.junit.jupiter.api.Test;

class RotatingDoorTest extends GameTest {
    private final BlockPos door = pos(0, 1, 2);

    @Test
    void placedDoorOpensByHandOnBothSides() {
        place(MdrItems.OAK_DOOR.get(), door);
        assertTrue(state(door).is(MdrBlocks.OAK_DOOR.get()));
        assertEquals(DoubleBlockHalf.UPPER, state(door.above()).getValue(DoorBlock.HALF));

        use(door);

        assertTrue(state(door).getValue(DoorBlock.OPEN));
        assertTrue(state(door.above()).getValue(DoorBlock.OPEN));
        assertTrue(clientState(door).getValue(DoorBlock.OPEN));
    }
}
