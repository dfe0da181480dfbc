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
import org.junit.jupiter.api.Test;

class ForcefieldLinkerClientOverlayTest extends GameTest {
    private long overlayLines() {
        SubmitNodeStorage frame = Minecraft.getInstance().gameRenderer.renderBlockEntities(List.of(), 0);
        return frame.submissions().stream().filter(s -> s.renderType() == RenderTypes.lines()).count();
    }

    @Test
    void holdingTheLinkerOutlinesEachLinkedFieldNearby() {
        BlockPos master = pos(0, 1, 3);
        BlockPos secondary = pos(3, 1, 3);
        place(MdrItems.FORCEFIELD_PANEL.get(), master);
        place(MdrItems.FORCEFIELD_PANEL.get(), secondary);
        hold(MdrItems.FORCEFIELD_LINKER.get());
        use(master, Direction.NORTH);
        use(secondary, Direction.NORTH);
        tick(5); // the overlay rescans its cached fields every 5 ticks

        assertEquals(1, overlayLines());
        hold(ItemStack.EMPTY);
        assertEquals(0, overlayLines());
    }
}
