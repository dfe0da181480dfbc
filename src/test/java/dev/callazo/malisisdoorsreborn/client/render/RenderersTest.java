/*
 * Checks the block-entity renderers by their frame submissions. Each door without its own detailed
 * test draws something when closed, and the positions or angles of its parts change once it starts
 * moving. Translucent doors are sorted by z. Gate leaves swing in mirror, and trapdoors turn to 90
 * degrees. Only the moving panel of the rusty hatch changes, and forcefield cells are translucent
 * only while the field is on.
 */
package dev.callazo.malisisdoorsreborn.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeStorage.Submission;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;

/** Every block-entity renderer draws its block; the other renderer families follow their block's state. */
class RenderersTest extends GameTest {
    private final BlockPos door = pos(0, 1, 4);

    /** Every block entity of the client level, in one frame. */
    private List<Submission> renderAll() {
        // Gathers the position of every block entity in the client level and renders them all in
        // one frame, so each door's parts appear whatever their cell.
        return render(game.clientLevel.blockEntities().stream().map(BlockEntity::getBlockPos).toArray(BlockPos[]::new));
    }

    /** A stone column at x 0, z 3 from y 1 to 4, for the blocks hung on a wall. */
    private void buildWall() {
        for (int y = 1; y <= 4; y++) {
            game.level.setBlock(pos(0, y, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Where a frame's parts are along what moves as the door opens (rounded to the hundredth). */
    private static Set<Float> measure(List<Submission> frame, Function<Submission, Float> along) {
        // Rounds each value to the nearest hundredth, for example 0.8125 becomes 81 and then 0.81.
        // Collecting into a set means the order and repeats of parts do not matter.
        return frame.stream().map(along).map(value -> Math.round(value * 100) / 100f).collect(Collectors.toSet());
    }

    @Test
    void eachRendererWithoutADetailedTestDrawsItsBlockClosedAndThenMovingAsTheDoorMoves() {
        Function<Submission, Float> x = s -> s.translation().x(), y = s -> s.translation().y(), z = s -> s.translation().z();
        Function<Submission, Float> turnY = s -> s.rotationDegrees().y();
        // Sliding, rotating, saloon and large doors are DoorRenderersTest's; gates, trapdoors and the hatch are below;
        // the HBM doors' renderers are HbmDoorRenderersTest's.
        Map<Supplier<? extends Item>, Function<Submission, Float>> doors = Map.of(
                // A curtain's lower half folds its free edge (+x here) towards its hinge side.
                MdrItems.WHITE_CURTAIN, s -> s.max().x(), MdrItems.WOOD_SLIDING_TRAPDOOR, z, MdrItems.GARAGE_DOOR, y,
                MdrItems.CARRIAGE_DOOR, turnY, MdrItems.HI_TECH_DOOR, x);
        doors.forEach((item, along) -> {
            // A fresh server for each door keeps earlier doors out of renderAll.
            game = new IntegratedServer();
            place(item.get(), door);
            boolean garage = item == MdrItems.GARAGE_DOOR;
            if (garage) {
                hold(item.get());
                use(door); // a second panel on top: a garage door is a column of two or more, moved by redstone
            }
            List<Submission> closed = renderAll();
            assertFalse(closed.isEmpty(), item.get() + " closed");
            hold(ItemStack.EMPTY);
            if (garage) {
                // The signal at 1 1 4, beside the bottom panel, is what starts the garage door
                // moving.
                game.power(pos(1, 1, 4), true);
            } else {
                use(door);
            }
            // Three ticks into the move, the rounded positions along the chosen axis must differ
            // from the closed frame.
            tick(3);
            assertNotEquals(measure(closed, along), measure(renderAll(), along), item.get() + " moving");
        });
        // The rusty ladder is checked on its own fresh server, only for drawing something.
        game = new IntegratedServer();
        buildWall();
        hold(MdrItems.RUSTY_LADDER.get());
        use(pos(0, 3, 3), Direction.NORTH);
        assertFalse(renderAll().isEmpty(), "rusty ladder");
    }

    @Test
    void translucentDoorsAreDrawnFarthestFirst() {
        place(MdrItems.SHOJI_DOOR.get(), pos(0, 1, 3));
        place(MdrItems.SHOJI_DOOR.get(), pos(0, 1, 8));

        List<Submission> translucent = render(pos(0, 1, 3), pos(0, 1, 8)).stream()
                .filter(s -> s.renderType() == Sheets.translucentBlockItemSheet()).toList();

        // Two shoji doors give four translucent submissions in all.
        assertEquals(4, translucent.size());
        // The first translucent submission drawn has the larger z, the door at z 8, and the last
        // has the smaller z.
        assertTrue(translucent.getFirst().translation().z() > translucent.getLast().translation().z());
    }

    @Test
    void gateLeavesAndTrapdoorsSwingOpen() {
        place(MdrItems.OAK_FENCE_GATE.get(), door);
        hold(ItemStack.EMPTY);
        use(door);
        tick(3);
        List<Submission> gate = render(door);
        // An open gate draws two leaves whose y rotations are opposite and not zero.
        assertEquals(2, gate.size());
        assertEquals(gate.get(0).rotationDegrees().y(), -gate.get(1).rotationDegrees().y(), 0.1f);
        assertNotEquals(0f, gate.get(0).rotationDegrees().y(), 0.1f);

        BlockPos trapdoor = pos(3, 1, 4);
        place(MdrItems.OAK_TRAPDOOR.get(), trapdoor);
        // A closed trapdoor has no x rotation, and after 40 ticks it has turned a full 90 degrees,
        // in either direction.
        assertEquals(0f, render(trapdoor).getFirst().rotationDegrees().x(), 0.1f);
        hold(ItemStack.EMPTY);
        use(trapdoor);
        tick(40);
        assertEquals(90f, Math.abs(render(trapdoor).getFirst().rotationDegrees().x()), 0.1f);
    }

    @Test
    void rustyHatchPanelTurnsAsItOpens() {
        buildWall();
        hold(MdrItems.RUSTY_HATCH.get());
        use(pos(0, 3, 3), Direction.NORTH);
        BlockPos origin = pos(0, 3, 2);
        List<Submission> closed = render(origin);
        hold(ItemStack.EMPTY);
        use(origin);
        tick(5);
        List<Submission> opening = render(origin);

        // The opening hatch draws as many parts as the closed one, and exactly one part differs.
        assertEquals(closed.size(), opening.size());
        assertEquals(1, opening.stream().filter(s -> !closed.contains(s)).count(), "only the moving panel changes");
    }

    @Test
    void forcefieldCellsAreDrawnTranslucentWhileTheFieldIsOn() {
        place(MdrItems.FORCEFIELD_PANEL.get(), door);
        place(MdrItems.FORCEFIELD_PANEL.get(), pos(3, 1, 4));
        hold(MdrItems.FORCEFIELD_LINKER.get());
        use(door, Direction.NORTH);
        use(pos(3, 1, 4), Direction.NORTH);
        hold(ItemStack.EMPTY);
        // While the field is on, the linked panels yield four translucent submissions in total.
        assertEquals(4, renderAll().stream().filter(s -> s.renderType() == Sheets.translucentBlockItemSheet()).count());

        // The signal at 0 1 5, beside the master panel, switches the field off, and one tick later
        // nothing translucent is drawn.
        game.power(pos(0, 1, 5), true);
        tick(1);
        assertEquals(0, renderAll().stream().filter(s -> s.renderType() == Sheets.translucentBlockItemSheet()).count());
    }
}
