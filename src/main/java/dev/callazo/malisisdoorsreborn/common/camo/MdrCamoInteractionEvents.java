/*
 * Intercepts sneaking right-clicks on camo-enabled fence gates, doors and trapdoors to apply or
 * clear their camo. onRightClickBlock filters the click and dispatches on block type. On the
 * client, each handler uses handleClientCamo, which sends a clear or apply message through
 * MdrNetwork and cancels the event. On the server, it calls that block class's tryUpdateCamoState
 * and cancels only when the result consumes the action. Doors are always addressed by their lower
 * half.
 */
package dev.callazo.malisisdoorsreborn.common.camo;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.fencegate.SwingingFenceGateBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.RotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "malisisdoorsreborn")
public final class MdrCamoInteractionEvents {
    private MdrCamoInteractionEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        // Clicks without sneaking are left untouched and get normal block behaviour.
        if (!event.getEntity().isShiftKeyDown()) {
            return;
        }
        // As on the client, an empty offhand never clears: only an empty main hand does.
        if (event.getHand() == InteractionHand.OFF_HAND && event.getEntity().getOffhandItem().isEmpty()) {
            return;
        }

        final Level level = event.getLevel();
        final BlockState state = level.getBlockState(event.getPos());

        // Types are tested in the order fence gate, door, trapdoor; a block whose descriptor has
        // camo disabled falls through and nothing happens.
        if (state.getBlock() instanceof SwingingFenceGateBlock gate && gate.descriptor().camo()) {
            handleFenceGate(event, level, state);
            return;
        }

        if (state.getBlock() instanceof RotatingDoorBlock door && door.descriptor().camo()) {
            handleDoor(event, level, state);
            return;
        }

        if (state.getBlock() instanceof RotatingTrapdoorBlock trapdoor && trapdoor.descriptor().camo()) {
            handleTrapdoor(event, level, state);
        }
    }

    /**
     * Returns true only when it cancelled the event. An empty hand reaching here is always the
     * main hand, because empty offhand clicks were filtered earlier, and it means clear. Otherwise
     * the held item must yield a valid camo state, or the event is left alone.
     */
    private static boolean handleClientCamo(
            final PlayerInteractEvent.RightClickBlock event,
            final BlockState state,
            final BlockPos targetPos) {
        if (event.getHand() == InteractionHand.MAIN_HAND && event.getEntity().getMainHandItem().isEmpty()) {
            sendClearPacket(state, targetPos);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return true;
        }

        if (MdrCamoState.stateFromStack(event.getEntity().getItemInHand(event.getHand()), state) == null) {
            return false;
        }

        // Only the position and hand are sent; the held item itself is not part of the message.
        MdrNetwork.sendApplyCamo(targetPos, event.getHand());
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        return true;
    }

    /**
     * Picks the clear message matching the block type; a block of none of the three types sends
     * nothing.
     */
    private static void sendClearPacket(final BlockState state, final BlockPos targetPos) {
        if (state.getBlock() instanceof SwingingFenceGateBlock) {
            MdrNetwork.sendClearCamoFenceGate(targetPos);
        } else if (state.getBlock() instanceof RotatingDoorBlock) {
            MdrNetwork.sendClearCamoDoor(targetPos);
        } else if (state.getBlock() instanceof RotatingTrapdoorBlock) {
            MdrNetwork.sendClearCamoTrapdoor(targetPos);
        }
    }

    private static void handleFenceGate(final PlayerInteractEvent.RightClickBlock event, final Level level, final BlockState state) {
        // Both client branches return, so the client never calls tryUpdateCamoState and only sends
        // messages.
        if (level.isClientSide()) {
            if (handleClientCamo(event, state, event.getPos())) {
                return;
            }
            return;
        }

        final InteractionResult result = SwingingFenceGateBlock.tryUpdateCamoState(
                state,
                level,
                event.getPos(),
                event.getEntity(),
                event.getHand());

        // A non-consuming result leaves the event uncancelled, so the ordinary right-click still
        // proceeds.
        if (!result.consumesAction()) {
            return;
        }

        event.setCancellationResult(result);
        event.setCanceled(true);
    }

    private static void handleDoor(final PlayerInteractEvent.RightClickBlock event, final Level level, final BlockState state) {
        // Example: a click on the upper half at y 65 targets y 64, so the client message and the
        // server update both use the lower half's position.
        final BlockPos lowerPos = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                ? event.getPos()
                : event.getPos().below();
        if (level.isClientSide()) {
            if (handleClientCamo(event, state, lowerPos)) {
                return;
            }
            return;
        }

        final InteractionResult result = RotatingDoorBlock.tryUpdateCamoState(
                state,
                level,
                lowerPos,
                event.getEntity(),
                event.getHand());

        if (!result.consumesAction()) {
            return;
        }

        event.setCancellationResult(result);
        event.setCanceled(true);
    }

    /**
     * Trapdoors follow the same path as fence gates, using the clicked position directly.
     */
    private static void handleTrapdoor(final PlayerInteractEvent.RightClickBlock event, final Level level, final BlockState state) {
        if (level.isClientSide()) {
            if (handleClientCamo(event, state, event.getPos())) {
                return;
            }
            return;
        }

        final InteractionResult result = RotatingTrapdoorBlock.tryUpdateCamoState(
                state,
                level,
                event.getPos(),
                event.getEntity(),
                event.getHand());

        if (!result.consumesAction()) {
            return;
        }

        event.setCancellationResult(result);
        event.setCanceled(true);
    }
}
