package dev.callazo.malisisdoorsreborn.block.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryUiTab;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeStorage.Submission;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import org.junit.jupiter.api.Test;

/** Doors made by the door factory behave as their settings say. */
class FactoryDoorTest extends GameTest {
    private final BlockPos door = pos(0, 1, 2);
    private final BlockPos beside = pos(1, 1, 2);

    private void placeDoor(DoorFactoryMovement movement, DoorFactorySound sound, MdrRedstoneBehaviour behaviour, int autoClose) {
        placeFactoryDoor(new DoorFactorySettings(DoorFactoryMode.CREATE, movement, sound, behaviour, 6, autoClose, false, false, ""), door);
        game.level.takeRecorded();
    }

    private boolean open() {
        return state(door).getValue(DoorBlock.OPEN);
    }

    private boolean soundPlayed() {
        return game.level.takeRecorded().stream().anyMatch(event -> event.kind().equals("sound"));
    }

    @Test
    void slidingFactoryDoorFollowsItsRedstoneBehaviourAndSound() {
        placeDoor(DoorFactoryMovement.SLIDING_UP, DoorFactorySound.BLAST, MdrRedstoneBehaviour.REDSTONE_ONLY, 0);

        use(door);
        assertFalse(open());
        game.power(beside, true);

        assertTrue(open());
        assertTrue(game.level.recorded().stream().anyMatch(event -> event.what().equals("malisisdoorsreborn:blast_door")));
    }

    @Test
    void rotatingFactoryDoorFollowsItsRedstoneBehaviourAndSound() {
        placeDoor(DoorFactoryMovement.ROTATING, DoorFactorySound.SILENT, MdrRedstoneBehaviour.HAND_ONLY, 0);

        game.power(beside, true);
        assertFalse(open());
        game.level.takeRecorded();
        use(door);

        assertTrue(open());
        assertFalse(soundPlayed());
    }

    @Test
    void onlyDoubleDoorSettingsOpenANeighbourTogether() {
        for (boolean doubleDoor : new boolean[] {true, false}) {
            int x = doubleDoor ? 0 : 4;
            var settings = new DoorFactorySettings(DoorFactoryMode.CREATE, DoorFactoryMovement.ROTATING,
                    DoorFactorySound.WOOD, MdrRedstoneBehaviour.STANDARD, 6, 0, doubleDoor, false, "");
            placeFactoryDoor(settings, pos(x, 1, 2));
            placeFactoryDoor(settings, pos(x + 1, 1, 2));

            use(pos(x, 1, 2));

            assertEquals(doubleDoor, state(pos(x + 1, 1, 2)).getValue(DoorBlock.OPEN));
        }
    }

    @Test
    void customFactoryDoorIsDrawnFromItsMaterials() {
        placeFactoryDoor(new DoorFactorySettings(DoorFactoryMode.CREATE, DoorFactoryMovement.ROTATING, DoorFactorySound.WOOD,
                MdrRedstoneBehaviour.STANDARD, 6, 0, false, false, "", DoorFactoryAppearance.CUSTOM,
                new DoorFactoryMaterialProfile("minecraft:oak_planks", "minecraft:glass", "minecraft:bricks"), DoorFactoryUiTab.PROPERTIES, ""), door);

        // A frame and a panel for each half; only the glass top panel is translucent.
        List<Submission> drawn = render(door);
        assertEquals(List.of(RenderTypes.cutoutMovingBlock(), RenderTypes.cutoutMovingBlock(), RenderTypes.cutoutMovingBlock(),
                RenderTypes.translucentMovingBlock()), drawn.stream().map(Submission::renderType).toList());
        assertEquals(List.of(List.of("sprite[minecraft:block/oak_planks]"), List.of("sprite[minecraft:block/bricks]"),
                List.of("sprite[minecraft:block/oak_planks]"), List.of("sprite[minecraft:block/glass]")),
                drawn.stream().map(Submission::drawnWith).toList());
    }

    @Test
    void spinningFactoryDoorHasTurnedTwiceItsProgressInTurns() {
        placeFactoryDoor(new DoorFactorySettings(DoorFactoryMode.CREATE, DoorFactoryMovement.SPINNING, DoorFactorySound.WOOD,
                MdrRedstoneBehaviour.STANDARD, 20, 0, false, false, ""), door);
        use(door);
        tick(3);

        // A tenth of the way open: 72 degrees about the facing axis (while shrunk to 0.9).
        render(door).forEach(part -> assertEquals(72f, Math.abs(part.rotationDegrees().z()), 0.1f));
    }

    @Test
    void factoryDoorClosesItselfAfterItsDelay() {
        placeDoor(DoorFactoryMovement.ROTATING, DoorFactorySound.WOOD, MdrRedstoneBehaviour.STANDARD, 20);
        use(door);

        tick(19);
        assertTrue(open());
        tick(1);

        assertFalse(open());
    }

    @Test
    void poweredFactoryDoorWaitsUntilThePowerGoes() {
        placeDoor(DoorFactoryMovement.SLIDING_LEFT_RIGHT, DoorFactorySound.SLIDING, MdrRedstoneBehaviour.HAND_ONLY, 10);
        use(door);
        game.power(beside, true);

        tick(20);
        assertTrue(open());
        game.power(beside, false);
        tick(10);

        assertFalse(open());
    }
}
