/*
 * Checks how the client draws HBM doors: each door's render submissions differ once it has opened,
 * and a mined fire door shows a single crack overlay and scatters particles of its skin. Tests
 * place a door at root and drive mining through Minecraft's hit result and attack key. They
 * compare the submission lists that render returns. The AfterEach step releases the attack key and
 * clears the hit result, so mining started in one test does not carry into the next.
 */
package dev.callazo.malisisdoorsreborn.hbm.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmFireDoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage.Submission;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The HBM doors as the client draws them: their moving parts, and their cracks and particles while mined. */
class HbmDoorRenderersTest extends GameTest {
    private final BlockPos root = pos(0, 1, 3);

    @AfterEach
    void releaseAttack() {
        Minecraft.getInstance().options.keyAttack.setDown(false);
        Minecraft.getInstance().hitResult = null;
        // One tick lets the client register the released key before the next test starts.
        tick(1);
    }

    @ParameterizedTest
    @ValueSource(strings = {"cargo", "fire", "qe_containment", "qe_sliding", "round_airlock", "secure_access", "sliding_blast",
            "sliding_seal", "vault", "vehicle", "water"})
    void eachDoorIsDrawnOpenOtherwiseThanClosed(String name) {
        // Builds the item id from the parameter, for example "vault" becomes
        // malisisdoorsreborn:hbm_vault_door.
        place(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_" + name + "_door")), root);
        List<Submission> closed = render(root);
        // An empty hand makes the use open the door instead of using a held item.
        hold(ItemStack.EMPTY);
        use(root);
        // Gives the door time to move before the second render.
        tick(100);

        // The whole submission list is compared, so any change in what is drawn passes.
        assertNotEquals(closed, render(root));
    }

    @Test
    void minedDoorCracksWholeAndScattersTheParticlesOfItsSkin() {
        // A fire door stack with skin 1 and default redstone, access and card-level settings.
        hold(HbmFireDoorBlockItem.stackWithSkinRedstoneAccess(MdrItems.HBM_FIRE_DOOR.get(), 1, DoorRedstoneMode.DEFAULT,
                DoorAccessLevel.DEFAULT, AccessCardReaderCardLevelMode.EXACT_LEVEL));
        // Clicking the block below root places the door with its root there.
        use(root.below());
        // A door block two across and two up from root, so mining it tests that the crack is not
        // drawn only on the mined block.
        BlockPos corner = pos(2, 3, 3);
        Minecraft minecraft = Minecraft.getInstance();
        // Drains the particles logged so far, so only the mining particles are checked.
        minecraft.particleEngine.takeLog();
        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(corner), Direction.NORTH, corner, false);
        minecraft.options.keyAttack.setDown(true);
        tick(3);

        assertTrue(minecraft.particleEngine.takeLog().stream().anyMatch(line -> line.contains("hbm_fire_door_particle_black")));
        // Crumbling render types are the crack overlay. There must be exactly one, drawn from
        // root, even though the corner block is mined.
        List<Submission> cracks = render(root).stream().filter(s -> s.renderType().name().startsWith("crumbling")).toList();
        assertEquals(1, cracks.size(), "one overlay over the whole door, drawn from its root");
        // Breaking the corner must log at least one particle, and every logged particle must be of
        // the skin.
        game.player.gameMode.destroyBlock(corner);
        List<String> broken = minecraft.particleEngine.takeLog();
        assertTrue(!broken.isEmpty() && broken.stream().allMatch(line -> line.contains("hbm_fire_door_particle_black")), broken.toString());
    }
}
