/*
 * Mines a garage door through the client's hit result and attack key, counting crumbling
 * submissions in the door's render as ticks pass and after the key is released. releaseAttack
 * clears the key and hit result, then ticks once so the release takes effect before the next test.
 */
package dev.callazo.malisisdoorsreborn.client.render.garagedoor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GarageDoorBreakingOverlayTest extends GameTest {
    private final BlockPos door = pos(0, 1, 4);

    /**
     * Renders afresh on every call, so each count reflects the current tick.
     */
    private long cracks() {
        return render(door).stream().filter(s -> s.renderType().name().startsWith("crumbling")).count();
    }

    @AfterEach
    void releaseAttack() {
        Minecraft.getInstance().options.keyAttack.setDown(false);
        Minecraft.getInstance().hitResult = null;
        // The tick lets the released key be processed, so no crack carries into the next test.
        tick(1);
    }

    @Test
    void minedGarageDoorShowsItsCrackingUntilReleased() {
        place(MdrItems.GARAGE_DOOR.get(), door);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(door), Direction.NORTH, door, false);
        minecraft.options.keyAttack.setDown(true);
        // Holding the key is not enough by itself: no crack appears before a tick has run.
        assertEquals(0, cracks());

        tick(3);
        // Three ticks give exactly one crumbling submission, not one per tick.
        assertEquals(1, cracks());
        // Drawn over the panel, in the camera-relative space of the frame.
        Vec3 panel = Vec3.atCenterOf(door).subtract(minecraft.gameRenderer.mainCamera().position());
        var crack = render(door).stream().filter(s -> s.renderType().name().startsWith("crumbling")).findFirst().orElseThrow();
        // The panel centre's x and y must lie strictly inside the crack's bounds.
        assertTrue(crack.min().x() < panel.x && panel.x < crack.max().x() && crack.min().y() < panel.y
                && panel.y < crack.max().y(), crack.toString());

        minecraft.options.keyAttack.setDown(false);
        tick(1);
        // One tick after the key is released, the overlay is gone.
        assertEquals(0, cracks());
    }
}
