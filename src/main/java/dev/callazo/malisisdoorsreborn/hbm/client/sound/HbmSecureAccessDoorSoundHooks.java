package dev.callazo.malisisdoorsreborn.hbm.client.sound;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts HBM secure access door start/stop sound events into MDR client sound objects, through
 * {@link HbmDoorSoundHooks#SECURE_ACCESS}.
 */
public final class HbmSecureAccessDoorSoundHooks {
    private HbmSecureAccessDoorSoundHooks() {}

    public static void handleSecureAccessDoorSound(@NotNull BlockPos pos, boolean start) {
        HbmDoorSoundHooks.SECURE_ACCESS.handle(pos, start);
    }
}
