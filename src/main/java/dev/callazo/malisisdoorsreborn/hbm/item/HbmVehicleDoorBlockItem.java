package dev.callazo.malisisdoorsreborn.hbm.item;

import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.NotNull;

/**
 * Item of the HBM vehicle door. It carries the skin, redstone mode and access settings that the block
 * copies onto its root block entity when placed, and gets them back on drops and pick-block.
 */
public class HbmVehicleDoorBlockItem extends HbmDoorBlockItem {

    /**
     * The one skin, matching HbmVehicleDoorBlock.customDoorSkinCount. SKIN_COUNT is the length of this array.
     */
    private static final String[] SKIN_TRANSLATION_KEYS = skinKeys("hbm_vehicle_door", "default");
    public static final int SKIN_COUNT = SKIN_TRANSLATION_KEYS.length;

    public HbmVehicleDoorBlockItem(Supplier<? extends Block> block, Item.Properties properties, String tooltipKey) {
        super(block, properties, tooltipKey, SKIN_TRANSLATION_KEYS);
    }

    public static Component skinName(int skinIndex) {
        return nameOfSkin(SKIN_TRANSLATION_KEYS, skinIndex);
    }

    public static int skinIndexFromStack(@NotNull ItemStack stack) {
        return readSkinIndex(stack, SKIN_COUNT);
    }

    public static int skinIndexForRender(@NotNull ItemStack stack) {
        return readSkinIndexForRender(stack, SKIN_COUNT);
    }

    public static ItemStack stackWithSkinRedstoneAccess(
            @NotNull Item item,
            int skinIndex,
            @NotNull DoorRedstoneMode redstoneMode,
            @NotNull DoorAccessLevel accessLevel,
            @NotNull AccessCardReaderCardLevelMode cardLevelMode) {
        return settingsStack(item, SKIN_COUNT, skinIndex, redstoneMode, accessLevel, cardLevelMode);
    }
}
