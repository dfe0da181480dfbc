/*
 * Tests forcefield panels and cells through the shared GameTest harness. Panels are placed as
 * items, joined by clicking them with a linker stack, then toggled by use or redstone, or torn
 * down by breaking. linkedField builds a ready field and empties the recorded sound log, so later
 * sound checks see only the action under test. played and messages both take from their logs, so
 * each call sees only the events since the previous take. Assertions read the server level's
 * states and block entities, and a few read game.clientLevel to confirm the client received the
 * change.
 */
package dev.callazo.malisisdoorsreborn.block.forcefield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldCellBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldPanelBlockEntity;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.shapes.Shapes;
import org.junit.jupiter.api.Test;

/** Two panels on the floor at 0 1 3 and 3 1 3, linked by the player into a field of cells at 1 1 3 and 2 1 3. */
class ForcefieldTest extends GameTest {
    /**
     * linkedField clicks master first, the same role the first-clicked panel has in the linking
     * test, where it reports master(); cell is the first of the two cells between master and
     * secondary.
     */
    private final BlockPos master = pos(0, 1, 3);
    private final BlockPos secondary = pos(3, 1, 3);
    private final BlockPos cell = pos(1, 1, 3);

    private void panelAt(BlockPos pos) {
        place(MdrItems.FORCEFIELD_PANEL.get(), pos);
    }

    /** Clicks each panel in turn with the linker held. */
    private ItemStack link(BlockPos... panels) {
        // A new linker is made on each call, so any selection it holds comes only from the clicks
        // below; returning it lets a test read its tooltip or finish a link with it later.
        ItemStack linker = new ItemStack(MdrItems.FORCEFIELD_LINKER.get());
        hold(linker);
        for (BlockPos panel : panels) {
            // The first click selects a panel and the next one links to it, as the selected_panel
            // and linked_target messages in the linking test show.
            use(panel, Direction.NORTH);
        }
        return linker;
    }

    private void linkedField() {
        panelAt(master);
        panelAt(secondary);
        link(master, secondary);
        // Emptying the hand makes later use calls toggle the field instead of selecting, and
        // taking the recorded sounds drops the link's close sound.
        hold(ItemStack.EMPTY);
        game.level.takeRecorded();
    }

    private ForcefieldPanelBlockEntity panel(BlockPos pos) {
        return blockEntity(pos);
    }

    private boolean played(SoundEvent sound) {
        // takeRecorded drains the log, so two played calls in one test each see only the sounds
        // made since the previous call; sounds are matched by their resource location string.
        return game.level.takeRecorded().stream().anyMatch(r -> r.what().equals(sound.location().toString()));
    }

    private List<String> messages() {
        return game.player.takeMessages().stream().map(Component::getString).toList();
    }

    @Test
    void aPlacedPanelIsAnUnlinkedSolidBlock() {
        panelAt(master);
        assertFalse(state(master).getValue(ForcefieldPanelBlock.LINKED));
        assertEquals(RenderShape.MODEL, state(master).getRenderShape());
        // An unlinked panel collides as a full cube, unlike the thin shapes a linked panel gets
        // later in this class.
        assertEquals(Shapes.block().bounds(), state(master).getCollisionShape(game.level, master).bounds());
        assertFalse(panel(master).linked());
    }

    @Test
    void theLinkerFillsTheSharedPlaneBetweenTwoPanelsWithCells() {
        // setBlock puts a panel at height 3 without a player, so the panels at 0 3 3 and 2 1 3
        // span x 0..2 and y 1..3 in the z 3 plane.
        game.level.setBlock(pos(0, 3, 3), MdrBlocks.FORCEFIELD_PANEL.get().defaultBlockState(), Block.UPDATE_ALL);
        panelAt(pos(2, 1, 3));
        game.level.setBlock(pos(1, 2, 3), Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL); // replaced
        game.level.setBlock(pos(1, 1, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL); // skipped
        // Drops the messages from placing the panel, so messages() later holds only the linker's
        // two.
        game.player.takeMessages();

        ItemStack linker = link(pos(0, 3, 3), pos(2, 1, 3));

        assertEquals(List.of(
                Component.translatable("message.malisisdoorsreborn.forcefield_linker.selected_panel", 0, 3, 3).getString(),
                Component.translatable("message.malisisdoorsreborn.forcefield_linker.linked_target", 2, 1, 3).getString()), messages());
        // The 3 by 3 box has nine spots; taking away the two panels and the stone at 1 1 3 leaves
        // these six, which matches cells().size() of 6 below and includes the spot that held fire.
        for (BlockPos pos : List.of(pos(0, 1, 3), pos(0, 2, 3), pos(1, 2, 3), pos(1, 3, 3), pos(2, 2, 3), pos(2, 3, 3))) {
            assertTrue(state(pos).is(MdrBlocks.FORCEFIELD_CELL.get()), pos.toString());
            assertEquals(Direction.Axis.Z, state(pos).getValue(ForcefieldCellBlock.NORMAL_AXIS));
            // Each cell records the first-clicked panel as its master, not the nearer one.
            assertEquals(pos(0, 3, 3), ((ForcefieldCellBlockEntity) blockEntity(pos)).masterPos());
        }
        assertTrue(state(pos(1, 1, 3)).is(Blocks.STONE));
        assertTrue(state(pos(0, 3, 3)).getValue(ForcefieldPanelBlock.LINKED) && state(pos(2, 1, 3)).getValue(ForcefieldPanelBlock.LINKED));
        assertTrue(panel(pos(0, 3, 3)).master() && panel(pos(0, 3, 3)).fieldOn());
        assertEquals(6, panel(pos(0, 3, 3)).cells().size());
        assertTrue(played(MdrSounds.FORCEFIELD_DOOR_CLOSE.get()));
        // While a panel is selected the tooltip has three lines, as the tooltip test shows, so two
        // lines means no selection is left.
        assertEquals(2, linker.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL).size()); // selection cleared
    }

    @Test
    void panelsWithNoSharedPlaneOrTooFarApartOrAlreadyLinkedDoNotLink() {
        panelAt(master);
        // This panel differs from master in x, y and z, so the two share no plane.
        game.level.setBlock(pos(1, 2, 4), MdrBlocks.FORCEFIELD_PANEL.get().defaultBlockState(), Block.UPDATE_ALL);
        // These two share the z 3 plane but lie 16 blocks apart, and the test expects that link to
        // fail.
        panelAt(pos(-8, 1, 3));
        panelAt(pos(8, 1, 3));
        String failed = Component.translatable("message.malisisdoorsreborn.forcefield_linker.failed").getString();

        link(master, pos(1, 2, 4));
        link(pos(-8, 1, 3), pos(8, 1, 3));
        ItemStack selecting = link(master);
        link(master, master); // another linker makes it a field first
        // The selection still points at master, which is now in a field, so the click on 8 1 3
        // must fail.
        hold(selecting);
        use(pos(8, 1, 3), Direction.NORTH);

        // Messages come in click order, so entries 1 and 3 answer the second click of the first
        // two pairs, and the last entry answers the stale selection.
        List<String> messages = messages();
        assertEquals(failed, messages.get(1));
        assertEquals(failed, messages.get(3));
        assertEquals(failed, messages.getLast());
        assertFalse(panel(pos(8, 1, 3)).linked() || panel(pos(1, 2, 4)).linked());
        assertTrue(panel(master).linked());
    }

    @Test
    void clickingOnePanelTwiceMakesItAHorizontalFieldOfItsOwn() {
        panelAt(master);
        link(master, master);
        assertTrue(state(master).getValue(ForcefieldPanelBlock.LINKED));
        // Clicking the same panel twice gives a field whose normal is Y, a flat field lying in the
        // panel itself.
        assertEquals(Direction.Axis.Y, panel(master).normalAxis());
        assertTrue(panel(master).master() && panel(master).fieldOn());
        assertTrue(state(master).getShape(game.level, master).bounds().getYsize() < 0.1); // a flat plane
    }

    @Test
    void theLinkerForgetsItsSelectionOutOfHandAndItsTooltipShowsIt() {
        panelAt(master);
        ItemStack linker = link(master);
        List<Component> tooltip = linker.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL);
        assertEquals(Component.translatable("tooltip.malisisdoorsreborn.forcefield_linker.selected", 0, 1, 3).getString(),
                tooltip.getLast().getString());

        // Ticking while the linker is still in hand keeps the selection, so the tooltip keeps its
        // third line.
        tick(1);
        assertEquals(3, linker.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL).size());
        // Changing the selected slot takes the linker out of hand, and the next tick clears its
        // selection.
        game.player.getInventory().setSelectedSlot(1);
        tick(1);
        assertEquals(2, linker.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL).size());
    }

    @Test
    void clickingALinkedPanelOrACellTogglesTheWholeField() {
        linkedField();
        use(secondary);
        assertFalse(panel(master).fieldOn() || panel(secondary).fieldOn());
        // The client copy of the secondary's block entity is checked too, so the off state has to
        // be sent to the client.
        assertFalse(((ForcefieldPanelBlockEntity) game.clientLevel.getBlockEntity(secondary)).fieldOn());
        assertTrue(played(MdrSounds.FORCEFIELD_DOOR_OPEN.get()));

        // Using a cell rather than a panel switches the field back on for both panels.
        use(cell);
        assertTrue(panel(master).fieldOn() && panel(secondary).fieldOn());
        assertTrue(played(MdrSounds.FORCEFIELD_DOOR_CLOSE.get()));
    }

    @Test
    void aSignalAtAnyPartOfTheFieldSwitchesItOff() {
        linkedField();
        game.power(pos(2, 1, 4), true); // beside the second cell
        assertFalse(panel(master).fieldOn());
        // When the signal goes, the field comes back on without any click.
        game.power(pos(2, 1, 4), false);
        assertTrue(panel(master).fieldOn());
    }

    @Test
    void breakingAPanelOrACellTearsTheFieldDownAndRestoresTheOtherPanels() {
        linkedField();
        // Breaking the secondary panel removes both cells and turns master back into a plain,
        // unlinked panel.
        game.player.gameMode.destroyBlock(secondary);
        assertTrue(state(cell).isAir() && state(pos(2, 1, 3)).isAir() && state(secondary).isAir());
        assertFalse(state(master).getValue(ForcefieldPanelBlock.LINKED));
        assertFalse(panel(master).linked() || panel(master).master());
        assertTrue(played(MdrSounds.FORCEFIELD_DOOR_OPEN.get()));

        panelAt(secondary);
        link(master, secondary);
        // Breaking a cell rather than a panel tears the field down the same way and unlinks both
        // panels.
        game.player.gameMode.destroyBlock(cell);
        assertTrue(state(cell).isAir() && state(pos(2, 1, 3)).isAir());
        assertFalse(panel(master).linked() || panel(secondary).linked());
        assertFalse(state(secondary).getValue(ForcefieldPanelBlock.LINKED));
    }

    @Test
    void anOffFieldCanBeWalkedThroughButItsPanelsStayTargetable() {
        linkedField();
        // While the field is on, cells and linked panels collide as a thin slab across the field's
        // z normal.
        assertTrue(state(cell).getCollisionShape(game.level, cell).bounds().getZsize() < 0.1);
        assertTrue(state(master).getCollisionShape(game.level, master).bounds().getZsize() < 0.1);

        use(master);
        // Once off, the field has no collision at all.
        assertTrue(state(cell).getCollisionShape(game.level, cell).isEmpty());
        assertTrue(state(master).getCollisionShape(game.level, master).isEmpty());
        // The outline shape stays, so the panel can still be aimed at and clicked to switch the
        // field back on.
        assertFalse(state(master).getShape(game.level, master).isEmpty());
        assertTrue(game.clientLevel.getBlockState(cell).getCollisionShape(game.clientLevel, cell).isEmpty());
    }
}
