/*
 * Checks the client overlay drawn for forcefield links. While the player holds the linker, each
 * linked field nearby is outlined once with a line box spanning its panels, in the frame's
 * camera-relative coordinates. Once the hand is empty, no lines are drawn.
 */
package dev.callazo.malisisdoorsreborn.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ForcefieldLinkerClientOverlayTest extends GameTest {
    /**
     * Renders one frame with no extra block entities at partial tick 0, and keeps only the
     * line-type submissions, which is where the overlay's boxes appear.
     */
    private List<SubmitNodeStorage.Submission> overlayLines() {
        SubmitNodeStorage frame = Minecraft.getInstance().gameRenderer.renderBlockEntities(List.of(), 0);
        return frame.submissions().stream().filter(s -> s.renderType() == RenderTypes.lines()).toList();
    }

    @Test
    void holdingTheLinkerOutlinesEachLinkedFieldNearby() {
        BlockPos master = pos(0, 1, 3);
        BlockPos secondary = pos(3, 1, 3);
        place(MdrItems.FORCEFIELD_PANEL.get(), master);
        place(MdrItems.FORCEFIELD_PANEL.get(), secondary);
        hold(MdrItems.FORCEFIELD_LINKER.get());
        // Linking the master panel first and then the secondary, both through their north faces,
        // forms one field between them.
        use(master, Direction.NORTH);
        use(secondary, Direction.NORTH);
        tick(5); // the overlay rescans its cached fields every 5 ticks

        List<SubmitNodeStorage.Submission> lines = overlayLines();
        // Two linked panels make a single field, so exactly one line box is expected.
        assertEquals(1, lines.size());
        // The field spans the panels, drawn in the camera-relative space of the frame.
        Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        // The box runs from the master's x to one past the secondary's x, covering its last block.
        // For example, with panels at x 0 and x 3, world x runs from 0 to 4, and camera x is
        // subtracted from both ends.
        assertEquals(master.getX() - camera.x, lines.getFirst().min().x(), 0.01);
        assertEquals(secondary.getX() + 1 - camera.x, lines.getFirst().max().x(), 0.01);
        hold(ItemStack.EMPTY);
        // Checked right after emptying the hand with no tick in between, so the overlay depends on
        // the held item in the current frame.
        assertEquals(0, overlayLines().size());
    }
}
