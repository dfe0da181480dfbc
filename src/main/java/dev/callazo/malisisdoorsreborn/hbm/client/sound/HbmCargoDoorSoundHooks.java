package dev.callazo.malisisdoorsreborn.hbm.client.sound;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts HBM cargo door start/stop sound events into MDR client sound objects, through
 * {@link HbmDoorSoundHooks#CARGO}.
 */
public final class HbmCargoDoorSoundHooks {
    private HbmCargoDoorSoundHooks() {}

    public static void handleCargoDoorSound(@NotNull BlockPos pos, boolean start) {
        HbmDoorSoundHooks.CARGO.handle(pos, start);
    }
}
