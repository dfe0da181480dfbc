/*
 * Places a card reader on the floor from a configured stack, sneak-clicks it with the screwdriver
 * set to a chosen mode, and reads the block entity. It checks three things: the pulse length
 * changes only in PULSE behaviour, a change of behaviour leaves the reader unpowered, and card
 * level modes cycle only on a reader whose access level is not DEFAULT.
 */
package dev.callazo.malisisdoorsreborn.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.blockentity.AccessCardReaderBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.item.AccessCardReaderBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The screwdriver on the card reader: redstone behaviour, pulse length and card levels. */
class AccessCardReaderScrewdriverTest extends GameTest {
    private final BlockPos reader = pos(0, 1, 2);

    private void placeReader(DoorAccessLevel level, AccessCardReaderRedstoneBehaviour behaviour) {
        ItemStack stack = new ItemStack(MdrItems.ACCESS_CARD_READER.get());
        DoorAccessHelper.setAccessLevel(stack, level);
        AccessCardReaderBlockItem.setRedstoneBehaviour(stack, behaviour);
        hold(stack);
        // With no face given, the click lands on the top of the block below, so the reader stands
        // on the floor at reader.
        use(reader.below());
    }

    private void screwdriver(HbmScrewdriverMode mode) {
        ItemStack screwdriver = new ItemStack(MdrItems.HBM_SCREWDRIVER.get());
        // Each call uses a new screwdriver, so the wanted mode is reached by stepping forward from
        // the stack's starting mode.
        while (HbmScrewdriverItem.modeFromStack(screwdriver) != mode) {
            HbmScrewdriverItem.cycleMode(screwdriver, true);
        }
        hold(screwdriver);
        game.sneak(true);
        use(reader);
        game.sneak(false);
    }

    private AccessCardReaderBlockEntity entity() {
        return blockEntity(reader);
    }

    @Test
    void screwdriverSwitchesTheBehaviourOffAndSetsThePulseOnlyInPulseMode() {
        placeReader(DoorAccessLevel.DEFAULT, AccessCardReaderRedstoneBehaviour.ON_OFF);
        // An empty-handed use switches the ON_OFF reader on, so the later check shows that
        // changing the behaviour turns it off.
        hold(ItemStack.EMPTY);
        use(reader);
        assertTrue(state(reader).getValue(AccessCardReaderBlock.POWERED));

        screwdriver(HbmScrewdriverMode.CYCLE_PULSE_DURATION);
        // In ON_OFF, the pulse-duration mode leaves the duration at its default.
        assertEquals(AccessCardReaderPulseDuration.defaultValue(), entity().getPulseDuration(), "no pulse length for ON_OFF");
        screwdriver(HbmScrewdriverMode.CYCLE_REDSTONE_BEHAVIOUR);
        // One behaviour step from ON_OFF gives PULSE.
        assertEquals(AccessCardReaderRedstoneBehaviour.PULSE, entity().getRedstoneBehaviour());
        assertFalse(state(reader).getValue(AccessCardReaderBlock.POWERED), "a new behaviour starts off");
        screwdriver(HbmScrewdriverMode.CYCLE_PULSE_DURATION);
        // In PULSE, one step moves the duration from its default to default.next(), and the player
        // is told the new duration.
        assertEquals(AccessCardReaderPulseDuration.defaultValue().next(), entity().getPulseDuration());
        assertTrue(game.player.takeMessages().getLast().getString().contains("pulse_duration"));
    }

    @Test
    void screwdriverCyclesCardLevelsOnlyOnAReaderWithAnAccessLevel() {
        placeReader(DoorAccessLevel.DEFAULT, AccessCardReaderRedstoneBehaviour.PULSE);
        // The starting mode is kept, so the two placements can be compared against it.
        AccessCardReaderCardLevelMode before = entity().getCardLevelMode();
        screwdriver(HbmScrewdriverMode.CYCLE_CARD_LEVELS);
        assertEquals(before, entity().getCardLevelMode());

        // Clears the spot, so the second reader can be placed at the same position.
        game.level.removeBlock(reader, false);
        placeReader(DoorAccessLevel.LEVEL_2, AccessCardReaderRedstoneBehaviour.PULSE);
        screwdriver(HbmScrewdriverMode.CYCLE_CARD_LEVELS);
        // With LEVEL_2 set, one screwdriver click moves the mode to before.next().
        assertEquals(before.next(), entity().getCardLevelMode());
    }
}
