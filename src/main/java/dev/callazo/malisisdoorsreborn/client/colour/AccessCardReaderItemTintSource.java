package dev.callazo.malisisdoorsreborn.client.colour;

import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Item tint source for the Access Card Reader.
 *
 * Returns an ARGB colour based on the {@link DoorAccessLevel} read from the
 * item stack.
 */
public final class AccessCardReaderItemTintSource implements ItemTintSource {
    /**
     * The tint source holds no state, so a unit codec over one shared instance serializes nothing.
     */
    public static final MapCodec<AccessCardReaderItemTintSource> MAP_CODEC =
            MapCodec.unit(new AccessCardReaderItemTintSource());

    private AccessCardReaderItemTintSource() {}

    @Override
    public int calculate(@NotNull ItemStack stack, @Nullable ClientLevel level,
            @Nullable LivingEntity entity) {
        // The colour depends only on the access level read from the stack; level and entity are
        // ignored.
        DoorAccessLevel accessLevel = DoorAccessHelper.accessLevelFromStack(stack);
        return colour(accessLevel);
    }

    @Override
    public @NotNull MapCodec<AccessCardReaderItemTintSource> type() {
        return MAP_CODEC;
    }

    /**
     * ARGB colour for the given access level.
     */
    public static int colour(@NotNull DoorAccessLevel accessLevel) {
        // The switch expression has no default, so adding a DoorAccessLevel constant without a
        // case here fails to compile. Every colour is fully opaque (alpha 0xFF).
        return switch (accessLevel) {
            case DEFAULT -> 0xFF3A3E42; // dark grey
            case LEVEL_1 -> 0xFF24C300; // green
            case LEVEL_2 -> 0xFF0024C3; // blue
            case LEVEL_3 -> 0xFFC30000; // red
            case LEVEL_4 -> 0xFFD55802; // orange
            case LEVEL_5 -> 0xFFFFFFFF; // white
        };
    }
}
