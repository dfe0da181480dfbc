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
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeStorage.Submission;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.AABB;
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

    /** The box the submissions' vertices span (camera-relative), null when none was drawn. */
    private static AABB box(List<Submission> drawn) {
        return drawn.stream().filter(s -> s.vertices() > 0)
                .map(s -> new AABB(s.min().x, s.min().y, s.min().z, s.max().x, s.max().y, s.max().z)).reduce(AABB::minmax).orElse(null);
    }

    /** Each half submits its parts in turn, the lower half first. */
    private static List<Submission> half(List<Submission> drawn, boolean upper) {
        return upper ? drawn.subList(drawn.size() / 2, drawn.size()) : drawn.subList(0, drawn.size() / 2);
    }

    private static int vertices(List<Submission> drawn) {
        return drawn.stream().mapToInt(Submission::vertices).sum();
    }

    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 0.01;
    }

    @Test
    void eachMovementDrawsTheDoorWhereItsMoveTakesIt() {
        // A door of each movement in a row, all facing south with the hinge on the west (min X) side and the panel
        // along the north (min Z) edge, drawn closed and then a third of the way open.
        Map<DoorFactoryMovement, List<Submission>> closed = new EnumMap<>(DoorFactoryMovement.class);
        Map<DoorFactoryMovement, BlockPos> doors = new EnumMap<>(DoorFactoryMovement.class);
        for (DoorFactoryMovement movement : DoorFactoryMovement.values()) {
            BlockPos at = pos(2 * movement.ordinal() - 14, 1, 4);
            placeFactoryDoor(new DoorFactorySettings(DoorFactoryMode.CREATE, movement, DoorFactorySound.WOOD, MdrRedstoneBehaviour.STANDARD,
                    6, 0, false, false, "", DoorFactoryAppearance.CUSTOM, new DoorFactoryMaterialProfile("minecraft:oak_planks",
                    "minecraft:stone", "minecraft:bricks"), DoorFactoryUiTab.PROPERTIES, ""), at);
            closed.put(movement, render(at));
            use(at);
            doors.put(movement, at);
        }
        tick(3);

        Map<DoorFactoryMovement, List<Submission>> moving = new EnumMap<>(DoorFactoryMovement.class);
        doors.forEach((movement, at) -> moving.put(movement, render(at)));
        int whole = vertices(half(moving.get(DoorFactoryMovement.DISSOLVE), false));
        for (DoorFactoryMovement movement : DoorFactoryMovement.values()) {
            List<Submission> drawn = moving.get(movement), shut = closed.get(movement);
            AABB was = box(shut), wasLower = box(half(shut, false)), wasUpper = box(half(shut, true));
            AABB door = box(drawn), lower = box(half(drawn, false)), upper = box(half(drawn, true));
            boolean holds = switch (movement) {
                // Swings about its hinge corner into the block.
                case ROTATING -> near(door.minZ, was.minZ) && door.maxZ > was.maxZ + 0.3;
                // Turns about the outer edge of its hinge side, out of the block.
                case ROTATE_AROUND -> near(door.minX, was.minX) && door.maxZ < was.maxZ && door.minZ < was.minZ - 0.5;
                // Turns about the panel's inner corner (the hinge corner swings past both edges), out of the block.
                case ROTATE_SLIDE -> door.minX < was.minX - 0.02 && door.maxZ > was.maxZ + 0.02 && door.minZ < was.minZ - 0.5;
                // Splits at the middle, the halves tipping apart into the block.
                case ROTATING_SPLIT -> lower.maxY < wasLower.maxY - 0.05 && upper.minY > wasUpper.minY + 0.05
                        && door.maxZ > was.maxZ + 0.3;
                // Parts from the middle, a panel to each side.
                case SLIDING_LEFT_RIGHT -> door.minX < was.minX - 0.05 && door.maxX > was.maxX + 0.05
                        && drawn.stream().noneMatch(s -> s.min().x < was.getCenter().x && s.max().x > was.getCenter().x);
                // Slides whole toward its hinge side.
                case SLIDING_SIDEWAYS -> near(door.getXsize(), was.getXsize()) && door.minX < was.minX - 0.2;
                // Rises whole.
                case SLIDING_UP -> near(door.getYsize(), was.getYsize()) && door.minY > was.minY + 0.5;
                // The lower half sinks and the upper rises.
                case SLIDING_UP_DOWN -> lower.minY < wasLower.minY - 0.2 && upper.minY > wasUpper.minY + 0.2;
                // Squeezes toward its hinge side, both halves alike.
                case ACCORDION -> near(door.minX, was.minX) && near(lower.maxX, upper.maxX) && door.maxX < was.maxX - 0.2;
                // Gathers toward its hinge side from the bottom; its top edge stays.
                case CURTAIN -> near(door.minX, was.minX) && lower.maxX < was.maxX - 0.2 && near(upper.maxX, was.maxX);
                // Each half spins and shrinks about its own centre.
                case SPINNING -> near(lower.getCenter().x, wasLower.getCenter().x)
                        && near(lower.getCenter().y, wasLower.getCenter().y) && lower.getYsize() < wasLower.getYsize() - 0.05;
                // The halves shrink as they orbit the door's middle, to opposite sides.
                case VORTEX -> near(Math.hypot(lower.getCenter().x - was.getCenter().x, lower.getCenter().y - was.getCenter().y), 0.5)
                        && lower.getCenter().x < was.getCenter().x - 0.3 && upper.getCenter().x > was.getCenter().x + 0.3
                        && lower.getYsize() < wasLower.getYsize() - 0.2;
                // Cells go from all over it: it still spans its full height, its lower half in fewer cells than DISSOLVE's (which
                // that drain has not reached yet) but, a third of the way, in more than half of them.
                case DISINTEGRATING -> near(door.minY, was.minY) && near(door.maxY, was.maxY)
                        && vertices(half(drawn, false)) < whole && vertices(half(drawn, false)) > whole / 2;
                // Drains from the top: the upper half has lost its top while the lower half is whole.
                case DISSOLVE -> upper.maxY < wasUpper.maxY - 0.2 && near(lower.minY, wasLower.minY)
                        && near(lower.maxY, wasLower.maxY);
                // Draws nothing once open.
                case VANISHING -> drawn.isEmpty();
            };
            assertTrue(holds, movement + " drew " + drawn);
        }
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
