/*
 * Checks how the mod's doors behave on Create contraptions: which door blocks get a registered
 * MovementBehaviour, how a sliding door on an elevator is closed while moving and opened on
 * arrival according to the floor contact's door control, what the contraption renderer submits for
 * sliding and hi-tech doors, and where an open door's collider sits. Tests place doors, assemble
 * them into a contraption with AbstractContraptionEntity.assemble over a corner range, then tick
 * and read either the contraption's block map or its client entity's render submissions.
 */
package dev.callazo.malisisdoorsreborn.compat.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.Create;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.elevator.ElevatorColumn;
import com.simibubi.create.content.contraptions.elevator.ElevatorContactBlock;
import com.simibubi.create.content.contraptions.elevator.ElevatorContraption;
import com.simibubi.create.content.contraptions.render.ContraptionEntityRenderer;
import com.simibubi.create.content.decoration.slidingDoor.DoorControl;
import com.simibubi.create.content.decoration.slidingDoor.DoorControlBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Doors riding Create's contraptions (the tests load Create's stand-in; the launcher's create commands). */
class MdrCreateCompatTest extends GameTest {
    /**
     * Lower cell of the door; the elevator and collider tests start their assembly range here, so
     * the door's lower cell is the block that open reads at BlockPos.ZERO.
     */
    private final BlockPos door = pos(0, 1, 2);

    private static boolean open(AbstractContraptionEntity entity) {
        // Reads OPEN from the contraption's own copy of the block at BlockPos.ZERO, not from the
        // level, so it works on the server entity and on its client entity alike.
        return entity.getContraption().getBlocks().get(BlockPos.ZERO).state().getValue(DoorBlock.OPEN);
    }

    /**
     * Places an elevator contact and sets its door control; the elevator test sets NONE at y 1 and
     * ALL at y 5, so the door may open only at the upper floor.
     */
    private void contact(BlockPos pos, DoorControl mode) {
        game.level.setBlockAndUpdate(pos, Create.ELEVATOR_CONTACT.get().defaultBlockState());
        BlockEntityBehaviour.get(game.level, pos, DoorControlBehaviour.TYPE).set(mode);
    }

    @Test
    void setupGivesCreateAMovementBehaviourForTheSupportedDoorsOnly() {
        assertNotNull(MovementBehaviour.REGISTRY.get(MdrBlocks.WOOD_SLIDING_DOOR.get()));
        assertNotNull(MovementBehaviour.REGISTRY.get(MdrBlocks.HI_TECH_DOOR.get()));
        assertNull(MovementBehaviour.REGISTRY.get(MdrBlocks.LABORATORY_DOOR.get()));
    }

    @Test
    void elevatorDoorClosesWhileMovingAndOpensOnArrivalWhereTheFloorLetsIt() {
        place(MdrItems.WOOD_SLIDING_DOOR.get(), door);
        contact(pos(2, 1, 2), DoorControl.NONE);
        contact(pos(2, 5, 2), DoorControl.ALL);
        AbstractContraptionEntity elevator = AbstractContraptionEntity.assemble(game.level,
                new ElevatorContraption(new ElevatorColumn.ColumnCoords(2, 2)), door, door.above());

        // Called to the y 5 contact: the door stays closed through the first 15 ticks of travel
        // and is open after the 16th, on the server entity and its client copy.
        ElevatorContactBlock.callToContact(game.level, pos(2, 5, 2));
        tick(15);
        assertFalse(open(elevator));
        tick(1);
        assertTrue(open(elevator) && open(elevator.getClientEntity()));

        // Sent back down, the door closes on the first tick; after 20 more the elevator stands at
        // y 1.0 and the door stays closed because that contact's control is NONE.
        ElevatorContactBlock.callToContact(game.level, pos(2, 1, 2));
        tick(1);
        assertFalse(open(elevator));
        tick(20);
        assertEquals(1.0, elevator.getY());
        assertFalse(open(elevator));
    }

    @Test
    void contraptionDrawsItsSlidingAndHiTechDoorsAndQueuesTheGlass() {
        place(MdrItems.HI_TECH_DOOR.get(), pos(0, 1, 3));
        place(MdrItems.WOOD_SLIDING_DOOR.get(), pos(2, 1, 3));
        // The range from pos(-1, 1, 3) to pos(2, 2, 3) takes in both doors: the hi-tech door
        // placed at x 0 and the sliding door at x 2.
        AbstractContraptionEntity entity = AbstractContraptionEntity.assemble(game.level, new Contraption(), pos(-1, 1, 3), pos(2, 2, 3));
        tick(1);

        Map<String, Long> drawn = ContraptionEntityRenderer.render(entity.getClientEntity()).submissions().stream()
                .collect(Collectors.groupingBy(submission -> submission.renderType().name(), Collectors.counting()));
        // Submissions are counted per render type name: five cutout moving-block draws for the
        // door parts and two translucent ones for the hi-tech door's glass.
        assertEquals(Map.of("cutout_moving_block", 5L, "translucent_block_item_sheet", 2L), drawn);
    }

    @Test
    void eachHiTechDoorsGlassLiesInItsOwnDoorOnAContraption() {
        place(MdrItems.HI_TECH_DOOR.get(), pos(0, 1, 3));
        place(MdrItems.HI_TECH_DOOR.get(), pos(5, 1, 3));
        AbstractContraptionEntity entity = AbstractContraptionEntity.assemble(game.level, new Contraption(), pos(-2, 1, 3), pos(7, 2, 3));
        tick(1);

        double cameraX = game.clientPlayer.getEyePosition().x;
        List<Long> glassCentresX = ContraptionEntityRenderer.render(entity.getClientEntity()).submissions().stream()
                .filter(submission -> submission.renderType().name().startsWith("translucent"))
                .map(glass -> Math.round((glass.min().x() + glass.max().x()) / 2 + cameraX)).sorted().toList();
        assertEquals(List.of(0L, 1L, 5L, 6L), glassCentresX, "a pane in each of the two panels of each door");
    }

    @Test
    void openDoorCollidesSlidOutOfItsCellOnAContraptionUntilTheContraptionClosesIt() {
        place(MdrItems.WOOD_SLIDING_DOOR.get(), door);
        use(door);
        AbstractContraptionEntity entity = AbstractContraptionEntity.assemble(game.level, new Contraption(), door, door.above());
        // The opened sliding door's collider is moved 0.8125 (13/16) toward negative x out of its
        // cell and keeps a depth of 0.1875 (3/16) in z.
        assertEquals(new AABB(-0.8125, 0, 0, 0.1875, 1, 0.1875), entity.getContraption().getSimplifiedEntityColliders().getFirst());

        // One tick lets the contraption close the door, after which the collider is back inside
        // the cell, from x 0 to 1.
        tick(1);

        assertFalse(open(entity));
        assertEquals(new AABB(0, 0, 0, 1, 1, 0.1875), entity.getContraption().getSimplifiedEntityColliders().getFirst());
    }
}
