package dev.callazo.malisisdoorsreborn.hbm.client.sound;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts HBM round airlock door start/stop sound events into MDR client sound objects, through
 * {@link HbmDoorSoundHooks#ROUND_AIRLOCK}.
 */
public final class HbmRoundAirlockDoorSoundHooks {
    private HbmRoundAirlockDoorSoundHooks() {}

    public static void handleRoundAirlockDoorSound(@NotNull BlockPos pos, boolean start) {
        HbmDoorSoundHooks.ROUND_AIRLOCK.handle(pos, start);
    }
}
