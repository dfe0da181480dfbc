/*
 * Checks the door renderers by comparing the Submission lists rendered at a door's position.
 * closedThenOpening gives two frames: one captured right after placing the door, and one captured
 * after the door is used empty-handed and some ticks pass. The tests compare translations, rounded
 * y rotations and render types between those frames. The cracking test sets the shared Minecraft
 * instance's hit result and attack key to mine a door part, then looks for crumbling render types
 * inside the door body's bounds. releaseAttack clears both after every test, so no later test
 * starts while mining.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeStorage.Submission;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The door renderers draw each door as its block entity's progress says. */
class DoorRenderersTest extends GameTest {
    /**
     * The first door of every test sits here; a test's second door goes at pos(4, 1, 4) instead.
     */
    private final BlockPos door = pos(0, 1, 4);

    /** Places the door, renders it closed, opens it by hand and renders it after the ticks: the two frames. */
    private List<List<Submission>> closedThenOpening(ItemLike item, int ticks) {
        place(item, door);
        List<Submission> closed = render(door);
        // An empty hand means the use acts on the door with nothing held.
        hold(ItemStack.EMPTY);
        use(door);
        tick(ticks);
        // Index 0 is the closed frame and index 1 the frame after the ticks; the tests read them
        // in that order.
        return List.of(closed, render(door));
    }

    /**
     * Rounds each angle to one decimal through an int, so -89.96 becomes round(-899.6) = -900,
     * then -90.0f. A -0.0 comes back as 0.0f, which matters because Float.equals tells the two
     * apart and the sets are compared with Set.of(0f).
     */
    private static Set<Float> yRotations(List<Submission> frame) {
        return frame.stream().map(s -> Math.round(s.rotationDegrees().y() * 10) / 10f).collect(Collectors.toSet());
    }

    @AfterEach
    void releaseAttack() {
        // The cracking test leaves the key down and a hit result set on the shared client, and
        // this undoes both.
        Minecraft.getInstance().options.keyAttack.setDown(false);
        Minecraft.getInstance().hitResult = null;
    }

    @Test
    void slidingDoorSlidesAlongItsPlaneAndAPaperDoorIsDrawnTranslucent() {
        // Three ticks catch the sliding door partway through its slide.
        List<List<Submission>> frames = closedThenOpening(MdrItems.WOOD_SLIDING_DOOR.get(), 3);
        Submission closed = frames.get(0).getFirst();
        Submission opening = frames.get(1).getFirst();
        // The x offset must move by more than 0.1 while z stays within 1e-3, so at this facing the
        // slide runs along x.
        assertNotEquals(closed.translation().x(), opening.translation().x(), 0.1f);
        assertEquals(closed.translation().z(), opening.translation().z(), 1e-3f);

        place(MdrItems.SHOJI_DOOR.get(), pos(4, 1, 4));
        // Every submission of the paper door must use the translucent sheet, not just some of
        // them.
        assertTrue(render(pos(4, 1, 4)).stream().allMatch(s -> s.renderType() == Sheets.translucentBlockItemSheet()));
    }

    @Test
    void rotatingDoorSwingsAQuarterTurnAndAReinforcedDoorsWindowIsTranslucent() {
        // Forty ticks leave the door fully open, so every part must read exactly -90.
        List<List<Submission>> frames = closedThenOpening(MdrItems.OAK_DOOR.get(), 40);
        assertEquals(Set.of(0f), yRotations(frames.get(0)));
        assertEquals(Set.of(-90f), yRotations(frames.get(1)));

        place(MdrItems.REINFORCED_DOOR.get(), pos(4, 1, 4));
        // Exactly one submission is translucent (the window), so the rest of the door must use
        // another sheet.
        assertEquals(1, render(pos(4, 1, 4)).stream().filter(s -> s.renderType() == Sheets.translucentBlockItemSheet()).count());
    }

    @Test
    void saloonDoorSwingsThroughWhenPushed() {
        List<List<Submission>> frames = closedThenOpening(MdrItems.SALOON_DOOR.get(), 3);
        assertEquals(Set.of(0f), yRotations(frames.get(0)));
        // The set only has to differ from {0}, so any part turned away from zero passes.
        assertNotEquals(Set.of(0f), yRotations(frames.get(1)));
    }

    @Test
    void largeDoorPanelsSwingApart() {
        List<List<Submission>> frames = closedThenOpening(MdrItems.LARGE_OAK_DOUBLE_DOOR.get(), 40);
        // Two submissions when closed, one per panel; once open, the panels turn opposite ways, to
        // -90 and 90.
        assertEquals(2, frames.get(0).size());
        assertEquals(Set.of(-90f, 90f), yRotations(frames.get(1)));
    }

    @Test
    void holdingAttackOnADoorDrawsItsCrackingOverTheDoor() {
        place(MdrItems.CARRIAGE_DOOR.get(), door);
        // The hit goes on the part above the placed position, while the cracks are looked for in
        // the render at door itself.
        BlockPos part = door.above();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(part), Direction.NORTH, part, false);
        minecraft.options.keyAttack.setDown(true);
        // The particle assertion below expects a hit particle every third tick, so three ticks
        // give at least one.
        tick(3);

        List<Submission> frame = render(door);
        Submission body = frame.getFirst();
        // Crumbling overlays are picked out by the render type's name prefix.
        List<Submission> cracks = frame.stream().filter(s -> s.renderType().name().startsWith("crumbling")).toList();
        // The non-empty check stops allMatch passing on no cracks at all; each crack's x and y
        // bounds must sit inside the body's, with 1e-3 slack, and z is not checked.
        assertTrue(!cracks.isEmpty() && cracks.stream().allMatch(s -> s.min().x() >= body.min().x() - 1e-3
                && s.max().x() <= body.max().x() + 1e-3 && s.min().y() >= body.min().y() - 1e-3
                && s.max().y() <= body.max().y() + 1e-3), "the cracks lie on the door: " + frame);
        assertTrue(minecraft.particleEngine.takeLog().stream().anyMatch(line -> line.contains("carriage_door")),
                "a hit particle every third tick");

        minecraft.options.keyAttack.setDown(false);
        // One tick after releasing the key is enough for the overlay to go.
        tick(1);
        assertTrue(render(door).stream().noneMatch(s -> s.renderType().name().startsWith("crumbling")));
    }
}
