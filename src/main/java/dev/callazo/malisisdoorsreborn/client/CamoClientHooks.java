/*
 * Client-side receivers for camouflage sync messages. Each looks up the client level, checks that
 * the block entity at the given position has the expected door, trapdoor or fence gate type, and
 * hands it the camouflage state, which may be null. With no loaded level or a block entity of
 * another type, the message is ignored.
 */
package dev.callazo.malisisdoorsreborn.client;

import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.fencegate.SwingingFenceGateBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.RotatingTrapdoorBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class CamoClientHooks {
    private CamoClientHooks() {}

    /**
     * A null camoState is passed through unchanged, and the block entity decides what it means.
     */
    public static void handleCamoDoorSync(BlockPos pos, @Nullable BlockState camoState) {
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        if (level.getBlockEntity(pos) instanceof RotatingDoorBlockEntity door) {
            door.applyCamoStateFromSync(camoState);
        }
    }

    public static void handleCamoTrapdoorSync(BlockPos pos, @Nullable BlockState camoState) {
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        if (level.getBlockEntity(pos) instanceof RotatingTrapdoorBlockEntity trapdoor) {
            trapdoor.applyCamoStateFromSync(camoState);
        }
    }

    public static void handleCamoFenceGateSync(BlockPos pos, @Nullable BlockState camoState) {
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        if (level.getBlockEntity(pos) instanceof SwingingFenceGateBlockEntity fenceGate) {
            fenceGate.applyCamoStateFromSync(camoState);
        }
    }
}
