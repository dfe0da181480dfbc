package dev.callazo.malisisdoorsreborn.block.garagedoor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import dev.callazo.malisisswitchesreborn.power.LinkedPowerManager;
import java.util.HashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A garage door driven by the linked power of another mod (the launcher's link command). */
class GarageDoorLinkedPowerTest extends GameTest {
    private final BlockPos top = pos(0, 2, 2);

    /** The linked source powers the target: its neighbours are updated, as the other mod does. */
    private void pulse(BlockPos target) {
        game.level.updateNeighborsAt(target, state(target).getBlock());
    }

    /** Lets the movement end and its client sound fade, so the next game starts without one. */
    @AfterEach
    void settle() {
        tick(40);
    }

    @Test
    void aLinkedTargetTogglesTheDoorWhereAPlainUpdateDoesNot() {
        hold(new ItemStack(MdrItems.GARAGE_DOOR.get(), 2));
        use(top.below(2));
        use(top.below());

        pulse(top);
        assertFalse(state(top).getValue(BlockStateProperties.OPEN));

        LinkedPowerManager.TARGET_SOURCES.computeIfAbsent(game.level, level -> new HashMap<>()).put(top, pos(5, 1, 5));
        pulse(top);
        assertTrue(state(top).getValue(BlockStateProperties.OPEN) && state(top.below()).getValue(BlockStateProperties.OPEN));
    }
}
