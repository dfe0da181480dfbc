/*
 * Opens a digicode entry screen on the client when the player right-clicks a closed sliding or
 * rotating door. The click is first mapped to the door's lower half, because both the OPEN state
 * and the factory settings are read there. The screen opens only if the settings include a keycode
 * and the redstone behaviour permits opening by hand. It receives the lower position and the
 * expected keycode.
 */
package dev.callazo.malisisdoorsreborn.client;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.screen.digicode.DigicodeEntryScreen;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "malisisdoorsreborn", value = Dist.CLIENT)
public final class DoorDigicodeClientHooks {
    private DoorDigicodeClientHooks() {}

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Right-clicks fire once per hand, so filtering to the main hand keeps the screen from
        // opening twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        Level level = event.getLevel();
        if (!level.isClientSide()) {
            return;
        }

        BlockState clickedState = level.getBlockState(event.getPos());
        if (!(clickedState.getBlock() instanceof SlidingDoorBlock)
                && !(clickedState.getBlock() instanceof RotatingDoorBlock)) {
            return;
        }

        // Upper-half clicks are shifted one block down so the lower half supplies the state and
        // the block entity.
        BlockPos lowerPos = clickedState.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                ? event.getPos()
                : event.getPos().below();

        BlockState lower = level.getBlockState(lowerPos);
        if (lower.getValue(BlockStateProperties.OPEN)) {
            return;
        }

        DoorFactorySettings settings = settingsAt(level, lowerPos);
        // Doors without factory settings or without a keycode are left to their normal
        // interaction.
        if (settings == null || !settings.hasKeycode() || !isHandOpeningAllowed(level, lowerPos, settings)) {
            return;
        }

        Minecraft.getInstance().gui.setScreen(new DigicodeEntryScreen(lowerPos, settings.keycode()));
    }

    /**
     * Opening by hand is allowed when the behaviour permits it and either redstone does not lock
     * it or neither door half receives a neighbour signal.
     */
    private static boolean isHandOpeningAllowed(Level level, BlockPos lowerPos, DoorFactorySettings settings) {
        MdrRedstoneBehaviour behaviour = settings.redstoneBehaviour();
        if (!behaviour.handOpeningAllowed()) {
            return false;
        }

        return !behaviour.redstoneLocksHandOpening()
                || (!level.hasNeighborSignal(lowerPos) && !level.hasNeighborSignal(lowerPos.above()));
    }

    /**
     * Returns null when the lower half holds neither a sliding nor a rotating door block entity.
     */
    private static DoorFactorySettings settingsAt(Level level, BlockPos lowerPos) {
        BlockEntity blockEntity = level.getBlockEntity(lowerPos);
        if (blockEntity instanceof SlidingDoorBlockEntity slidingDoor) {
            return slidingDoor.factorySettings();
        }
        if (blockEntity instanceof RotatingDoorBlockEntity rotatingDoor) {
            return rotatingDoor.factorySettings();
        }
        return null;
    }
}
