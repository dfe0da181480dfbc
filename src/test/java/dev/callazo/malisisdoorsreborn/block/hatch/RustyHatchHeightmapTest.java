package dev.callazo.malisisdoorsreborn.block.hatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.Test;

/** RustyHatchHeightmapMixin: rain stops on a closed hatch's panel and falls through an open hatch. */
class RustyHatchHeightmapTest extends GameTest {
    @Test
    void openHatchLetsRainThrough() {
        for (int y = 1; y <= 3; y++) {
            game.level.setBlock(pos(0, y, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        hold(MdrItems.RUSTY_HATCH.get());
        use(pos(0, 3, 3), Direction.NORTH); // a bottom hatch, cells x 0..1, y 1..3, z 1..2, panel at y 3
        assertEquals(4, game.level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 2));

        hold(ItemStack.EMPTY);
        use(pos(0, 3, 2));
        tick(40);

        assertEquals(1, game.level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 2));
        assertEquals(1, game.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 2));
    }
}
