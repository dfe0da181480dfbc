package dev.callazo.malisisdoorsreborn;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;

/**
 * A fresh single-player game for each test (the mods load once per JVM, as the launcher loads them), and
 * the player's actions on it, as the launcher's commands run them.
 */
public abstract class GameTest {
    static {
        // The tests ask for the other mods the compat jobs join, as the launcher's -Dmods does: Create's stand-in and
        // a door of Macaw's Doors; and, as -Ddatapack does, the world's data pack of src/test/resources/datapack, whose
        // recipe files carry the mod's data conditions.
        System.setProperty("mods", "create,mcwdoors:oak_barn_door");
        System.setProperty("datapack", new java.io.File(GameTest.class.getResource("/datapack/pack.mcmeta").getPath()).getParent());
    }

    protected IntegratedServer game;

    @BeforeEach
    void startGame() {
        game = new IntegratedServer();
    }

    protected static BlockPos pos(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    protected void hold(ItemLike item) {
        hold(new ItemStack(item));
    }

    protected void hold(ItemStack stack) {
        game.hold(InteractionHand.MAIN_HAND, stack);
    }

    /** Right-click on the face of the block at pos (the top face unless given). */
    protected InteractionResult use(BlockPos pos, Direction face) {
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return game.player.gameMode.rightClickBlock(new BlockHitResult(hit, face, pos, false));
    }

    protected InteractionResult use(BlockPos pos) {
        return use(pos, Direction.UP);
    }

    /** Holds the item and places it at pos, clicking the top of the block below (the player stands where it is: 0.5 1 0.5 facing south, unless moved). */
    protected InteractionResult place(ItemLike item, BlockPos pos) {
        hold(item);
        return use(pos.below(), Direction.UP);
    }

    /** Places a door-factory door carrying the settings at pos (custom_rotating_door or custom_door, by its movement). */
    protected void placeFactoryDoor(dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings settings, BlockPos pos) {
        var item = (settings.movement().usesRotatingOutput() ? dev.callazo.malisisdoorsreborn.registry.MdrItems.CUSTOM_ROTATING_DOOR
                : dev.callazo.malisisdoorsreborn.registry.MdrItems.CUSTOM_DOOR).get();
        hold(dev.callazo.malisisdoorsreborn.item.DoorFactoryDoorItem.create((dev.callazo.malisisdoorsreborn.item.DoorFactoryDoorItem) item, settings));
        use(pos.below(), Direction.UP);
    }

    protected BlockState state(BlockPos pos) {
        return game.level.getBlockState(pos);
    }

    protected BlockState clientState(BlockPos pos) {
        return game.clientLevel.getBlockState(pos);
    }

    @SuppressWarnings("unchecked")
    protected <T extends BlockEntity> T blockEntity(BlockPos pos) {
        return (T) game.level.getBlockEntity(pos);
    }

    /** One client frame of the block entities at the positions, with the custom geometry it submits: what was submitted. */
    protected java.util.List<net.minecraft.client.renderer.SubmitNodeStorage.Submission> render(BlockPos... positions) {
        return net.minecraft.client.Minecraft.getInstance().gameRenderer.renderBlockEntities(java.util.List.of(positions), 0)
                .submissions();
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
    }
}
