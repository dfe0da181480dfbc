/*
 * Builds the Jade tooltip rows that show how this mod's doors, hatches, trapdoors and access card
 * readers are configured. appendTooltip first resolves the looked-at block to the block entity
 * that holds the settings; for multi-block doors that entity sits at a root or origin position,
 * not at the hovered block. It then calls the per-type appenders in a fixed order. Each appender
 * checks the entity's type itself and adds nothing on a mismatch, so every appender can be called
 * on every entity. Last come the access rows, either for a card reader or for an access-controlled
 * door. The provider keeps no state between calls.
 */
package dev.callazo.malisisdoorsreborn.compat.jade;

import dev.callazo.malisisdoorsreborn.access.AccessControlledDoor;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.hatch.RustyHatchBlock;
import dev.callazo.malisisdoorsreborn.block.hitech.HiTechDoorBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.SlidingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.AccessCardReaderBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.hatch.RustyHatchBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.hitech.HiTechDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.SlidingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.SlidingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmCargoDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmFireDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmQeContainmentDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmQeSlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmRoundAirlockDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmSecureAccessDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmSlidingBlastDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmSlidingSealDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmVaultDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmVehicleDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmWaterDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmCargoDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmFireDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmQeContainmentDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmQeSlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmRoundAirlockDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSecureAccessDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSlidingBlastDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSlidingSealDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmVaultDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmVehicleDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmWaterDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmCargoDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmFireDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmQeContainmentDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmQeSlidingDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmRoundAirlockDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSecureAccessDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSlidingBlastDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSlidingSealDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmVaultDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmVehicleDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmWaterDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.HiTechDoorBlockItem;
import dev.callazo.malisisdoorsreborn.trapdoor.SlidingTrapdoorDescriptor;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

@NullMarked
public enum DoorAccessTooltipProvider implements IBlockComponentProvider {
    /**
     * The single enum constant makes a stateless singleton, which MdrJadePlugin registers with
     * Jade.
     */
    INSTANCE;

    /**
     * Namespaced id that getUid returns to identify this provider to Jade.
     */
    private static final Identifier UID = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "door_access");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // For a multi-block door this is the entity at the structure's root, so hovering any part
        // of the door gives the same rows.
        BlockEntity blockEntity = doorBlockEntity(accessor);
        // Nothing is added when the resolved position holds no block entity. This check also keeps
        // the null from reaching the pattern switch in appendHbmConfiguration, which would throw
        // on null.
        if (blockEntity == null) {
            return;
        }

        // Rows appear in the order they are added, so the configuration rows always come before
        // the access rows added below.
        appendHiTechConfiguration(tooltip, blockEntity);
        appendRotatingDoorConfiguration(tooltip, blockEntity);
        appendSlidingDoorConfiguration(tooltip, blockEntity);
        appendSlidingTrapdoorConfiguration(tooltip, blockEntity);
        appendRustyHatchConfiguration(tooltip, blockEntity);
        appendHbmConfiguration(tooltip, blockEntity);

        // The reader branch is tested first and excludes the door branch. Unlike doors, a reader
        // always shows its redstone behaviour and its access label, even at the default level.
        if (blockEntity instanceof AccessCardReaderBlockEntity reader) {
            tooltip.add(Component.translatable(
                            "tooltip.malisisdoorsreborn.access_card_reader.redstone_behaviour",
                            reader.getRedstoneBehaviour().displayName().copy().withStyle(ChatFormatting.GRAY))
                    .withStyle(ChatFormatting.GRAY));
            // A pulse duration only applies in PULSE mode, so the row is hidden for the other
            // behaviours.
            if (reader.getRedstoneBehaviour() == AccessCardReaderRedstoneBehaviour.PULSE) {
                tooltip.add(Component.translatable(
                                "tooltip.malisisdoorsreborn.access_card_reader.pulse_duration",
                                reader.getPulseDuration().displayName().copy().withStyle(ChatFormatting.GRAY))
                        .withStyle(ChatFormatting.GRAY));
            }
            // The card-level mode is listed only when a non-default access level is set.
            if (reader.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                tooltip.add(Component.translatable(
                                "tooltip.malisisdoorsreborn.access_card_reader.card_levels",
                                reader.getCardLevelMode().displayName().copy().withStyle(ChatFormatting.GRAY))
                        .withStyle(ChatFormatting.GRAY));
            }
            // The reader's access label is added for every level, including DEFAULT.
            tooltip.add(Component.translatable(
                    "tooltip.malisisdoorsreborn.label.access",
                    reader.getAccessLevel().displayName()));
        } else if (blockEntity instanceof AccessControlledDoor door && door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            // Doors only show the access rows once their access level differs from the default.
            tooltip.add(Component.translatable(
                            "tooltip.malisisdoorsreborn.access_card_reader.card_levels",
                            door.getCardLevelMode().displayName().copy().withStyle(ChatFormatting.GRAY))
                    .withStyle(ChatFormatting.GRAY));
            // Added after the card-level row, so the access label always ends the door's rows.
            tooltip.add(Component.translatable(
                    "tooltip.malisisdoorsreborn.label.access",
                    door.getAccessLevel().displayName()));
        }
    }

    /**
     * Adds the skin row, then the redstone row, for HiTech door entities only. The skin name comes
     * from the item's skinName lookup on the stored skin index.
     */
    private static void appendHiTechConfiguration(final ITooltip tooltip, final BlockEntity blockEntity) {
        if (!(blockEntity instanceof HiTechDoorBlockEntity door)) {
            return;
        }
        // HiTech doors show their skin and redstone setting; "(overridden)" when the access level
        // is not the default.
        tooltip.add(Component.translatable("tooltip.malisisdoorsreborn.label.skin",
                HiTechDoorBlockItem.skinName(door.getSkinIndex())));
        // Kept as a MutableComponent so the suffix can be appended to the same row before it is
        // added.
        MutableComponent redstoneTooltip = Component.translatable("tooltip.malisisdoorsreborn.label.redstone",
                door.getRedstoneMode().displayName());
        if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            redstoneTooltip
                    .append(Component.literal(" "))
                    .append(Component.translatable("tooltip.malisisdoorsreborn.tooltip_suffix.overridden")
                            .withStyle(ChatFormatting.YELLOW));
        }
        // Added only after the optional suffix, so the suffix stays on the redstone row and does
        // not become a row of its own.
        tooltip.add(redstoneTooltip);
    }

    /**
     * Adds a redstone row for rotating doors, with the same suffix rule as the other appenders.
     */
    private static void appendRotatingDoorConfiguration(final ITooltip tooltip, final BlockEntity blockEntity) {
        // Non-rotating-door entities are ignored here.
        if (!(blockEntity instanceof RotatingDoorBlockEntity door)) return;
        // Only Reinforced and Bunker doors show the redstone setting.
        if (!(door.getBlockState().getBlock() instanceof RotatingDoorBlock doorBlock)) return;
        // The descriptors are compared by identity. Any other rotating door descriptor gets no
        // redstone row.
        boolean hardened = doorBlock.descriptor() == RotatingDoorDescriptor.REINFORCED_DOOR
                || doorBlock.descriptor() == RotatingDoorDescriptor.BUNKER_DOOR;
        if (!hardened) return;
        MutableComponent redstoneTooltip = Component.translatable("tooltip.malisisdoorsreborn.label.redstone",
                door.getRedstoneMode().displayName());
        if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            redstoneTooltip
                    .append(Component.literal(" "))
                    .append(Component.translatable("tooltip.malisisdoorsreborn.tooltip_suffix.overridden")
                            .withStyle(ChatFormatting.YELLOW));
        }
        tooltip.add(redstoneTooltip);
    }

    /**
     * Works the same way as the rotating door appender, but for sliding door entities and their
     * descriptors.
     */
    private static void appendSlidingDoorConfiguration(final ITooltip tooltip, final BlockEntity blockEntity) {
        if (!(blockEntity instanceof SlidingDoorBlockEntity door)) return;
        // Only Laboratory and Factory doors show the redstone setting.
        if (!(door.getBlockState().getBlock() instanceof SlidingDoorBlock doorBlock)) return;
        boolean supported = doorBlock.descriptor() == SlidingDoorDescriptor.LABORATORY_DOOR
                || doorBlock.descriptor() == SlidingDoorDescriptor.FACTORY_DOOR;
        // For example, a sliding door with any descriptor other than the two listed adds nothing
        // at all.
        if (!supported) return;
        MutableComponent redstoneTooltip = Component.translatable("tooltip.malisisdoorsreborn.label.redstone",
                door.getRedstoneMode().displayName());
        if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            redstoneTooltip
                    .append(Component.literal(" "))
                    .append(Component.translatable("tooltip.malisisdoorsreborn.tooltip_suffix.overridden")
                            .withStyle(ChatFormatting.YELLOW));
        }
        tooltip.add(redstoneTooltip);
    }

    /**
     * Adds a redstone row only for sliding trapdoors whose descriptor is exactly SLIDING_TRAPDOOR.
     */
    private static void appendSlidingTrapdoorConfiguration(final ITooltip tooltip, final BlockEntity blockEntity) {
        if (!(blockEntity instanceof SlidingTrapdoorBlockEntity trapdoor)) return;
        if (!(trapdoor.getBlockState().getBlock() instanceof SlidingTrapdoorBlock trapdoorBlock)) return;
        // Any other trapdoor descriptor gets no row, even when its entity has a redstone mode.
        if (trapdoorBlock.descriptor() != SlidingTrapdoorDescriptor.SLIDING_TRAPDOOR) return;
        MutableComponent redstoneTooltip = Component.translatable("tooltip.malisisdoorsreborn.label.redstone",
                trapdoor.getRedstoneMode().displayName());
        if (trapdoor.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            redstoneTooltip
                    .append(Component.literal(" "))
                    .append(Component.translatable("tooltip.malisisdoorsreborn.tooltip_suffix.overridden")
                            .withStyle(ChatFormatting.YELLOW));
        }
        tooltip.add(redstoneTooltip);
    }

    private static void appendRustyHatchConfiguration(final ITooltip tooltip, final BlockEntity blockEntity) {
        if (!(blockEntity instanceof RustyHatchBlockEntity hatch)) {
            return;
        }
        // Rusty hatches show only the redstone setting; "(overridden)" when the access level is not the default.
        MutableComponent redstoneTooltip = Component.translatable("tooltip.malisisdoorsreborn.label.redstone",
                hatch.getRedstoneMode().displayName());
        if (hatch.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            redstoneTooltip
                    .append(Component.literal(" "))
                    .append(Component.translatable("tooltip.malisisdoorsreborn.tooltip_suffix.overridden")
                            .withStyle(ChatFormatting.YELLOW));
        }
        tooltip.add(redstoneTooltip);
    }

    /**
     * Collects the skin name and the redstone name from the matching HBM entity. Each entity type
     * pairs with its own item class's skinName lookup.
     */
    private static void appendHbmConfiguration(final ITooltip tooltip, final BlockEntity blockEntity) {
        // HBM doors show a skin and a redstone setting, like HiTech doors.
        Component skin;
        Component redstone;
        // Pattern switch over the entity's runtime type. The caller has already excluded null,
        // which this switch would reject with a NullPointerException.
        switch (blockEntity) {
            case HbmFireDoorBlockEntity d -> { skin = HbmFireDoorBlockItem.skinName(d.getSkinIndex()); redstone = d.getRedstoneMode().displayName(); }
            case HbmVehicleDoorBlockEntity d -> { skin = HbmVehicleDoorBlockItem.skinName(d.getSkinIndex()); redstone = d.getRedstoneMode().displayName(); }
            case HbmSlidingBlastDoorBlockEntity d -> { skin = HbmSlidingBlastDoorBlockItem.skinName(d.getSkinIndex()); redstone = d.getRedstoneMode().displayName(); }
            case HbmQeContainmentDoorBlockEntity d -> { skin = HbmQeContainmentDoorBlockItem.skinName(d.getSkinIndex()); redstone = d.getRedstoneMode().displayName(); }
            case HbmCargoDoorBlockEntity d -> { skin = HbmCargoDoorBlockItem.skinName(d.getSkinIndex()); redstone = d.getRedstoneMode().displayName(); }
            case HbmRoundAirlockDoorBlockEntity d -> { skin = HbmRoundAirlockDoorBlockItem.skinName(d.getSkinIndex()); redstone = d.getRedstoneMode().displayName(); }
            case HbmVaultDoorBlockEntity d -> { skin = HbmVaultDoorBlockItem.skinName(d.getSkinIndex()); redstone = d.getRedstoneMode().displayName(); }
            case HbmSlidingSealDoorBlockEntity d -> { skin = HbmSlidingSealDoorBlockItem.skinName(d.getSkinIndex()); redstone = d.getRedstoneMode().displayName(); }
            case HbmQeSlidingDoorBlockEntity d -> { skin = HbmQeSlidingDoorBlockItem.skinName(d.getSkinIndex()); redstone = d.getRedstoneMode().displayName(); }
            case HbmSecureAccessDoorBlockEntity d -> { skin = HbmSecureAccessDoorBlockItem.skinName(d.getSkinIndex()); redstone = d.getRedstoneMode().displayName(); }
            case HbmWaterDoorBlockEntity d -> { skin = HbmWaterDoorBlockItem.skinName(d.getSkinIndex()); redstone = d.getRedstoneMode().displayName(); }
            // Non-HBM entities leave both locals unassigned and return, so nothing below runs for
            // them.
            default -> { return; }
        }
        // The cast relies on each matched HBM entity type implementing AccessControlledDoor. A new
        // case for a type that does not implement it would throw ClassCastException here.
        AccessControlledDoor door = (AccessControlledDoor) blockEntity;
        // The skin row comes before the redstone row, matching the HiTech order.
        tooltip.add(Component.translatable("tooltip.malisisdoorsreborn.label.skin", skin));
        MutableComponent redstoneTooltip = Component.translatable("tooltip.malisisdoorsreborn.label.redstone", redstone);
        if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            redstoneTooltip
                    .append(Component.literal(" "))
                    .append(Component.translatable("tooltip.malisisdoorsreborn.tooltip_suffix.overridden")
                            .withStyle(ChatFormatting.YELLOW));
        }
        tooltip.add(redstoneTooltip);
    }

    /**
     * Maps the hovered block to the position that holds the door's block entity. It returns
     * whatever the level holds there, which may be null.
     */
    private static @Nullable BlockEntity doorBlockEntity(final BlockAccessor accessor) {
        Level level = accessor.getLevel();
        BlockPos pos = accessor.getPosition();
        BlockState state = accessor.getBlockState();

        // Example: hovering the upper half of a rotating door at y=65 reads HALF as UPPER, so
        // rootPos becomes pos.below() at y=64.
        BlockPos rootPos;
        if (state.getBlock() instanceof RotatingDoorBlock || state.getBlock() instanceof SlidingDoorBlock) {
            // Both Vanilla-style doors are two-block structures: the lower half holds the BE.
            rootPos = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                    ? pos
                    : pos.below();
        } else if (state.getBlock() instanceof HiTechDoorBlock) {
            // Each multi-block type supplies its own static root or origin computation from the
            // hovered position and state. The mapping itself lives in the block class, not here.
            rootPos = HiTechDoorBlock.rootPos(pos, state);
        } else if (state.getBlock() instanceof RustyHatchBlock) {
            // Rusty hatches call their lookup originPos, but it serves the same role as rootPos.
            rootPos = RustyHatchBlock.originPos(pos, state);
        } else if (state.getBlock() instanceof HbmFireDoorBlock) {
            rootPos = HbmFireDoorBlock.rootPos(pos, state);
        } else if (state.getBlock() instanceof HbmSecureAccessDoorBlock) {
            rootPos = HbmSecureAccessDoorBlock.rootPos(pos, state);
        } else if (state.getBlock() instanceof HbmVehicleDoorBlock) {
            rootPos = HbmVehicleDoorBlock.rootPos(pos, state);
        } else if (state.getBlock() instanceof HbmSlidingBlastDoorBlock) {
            rootPos = HbmSlidingBlastDoorBlock.rootPos(pos, state);
        } else if (state.getBlock() instanceof HbmCargoDoorBlock) {
            rootPos = HbmCargoDoorBlock.rootPos(pos, state);
        } else if (state.getBlock() instanceof HbmQeContainmentDoorBlock) {
            rootPos = HbmQeContainmentDoorBlock.rootPos(pos, state);
        } else if (state.getBlock() instanceof HbmRoundAirlockDoorBlock) {
            rootPos = HbmRoundAirlockDoorBlock.rootPos(pos, state);
        } else if (state.getBlock() instanceof HbmVaultDoorBlock) {
            rootPos = HbmVaultDoorBlock.rootPos(pos, state);
        } else if (state.getBlock() instanceof HbmWaterDoorBlock) {
            rootPos = HbmWaterDoorBlock.rootPos(pos, state);
        } else if (state.getBlock() instanceof HbmSlidingSealDoorBlock) {
            rootPos = HbmSlidingSealDoorBlock.rootPos(pos, state);
        } else if (state.getBlock() instanceof HbmQeSlidingDoorBlock) {
            rootPos = HbmQeSlidingDoorBlock.rootPos(pos, state);
        } else {
            // Blocks that are not multi-block doors, card readers included, are read directly at
            // the hovered position.
            return level.getBlockEntity(pos);
        }
        // All multi-block branches converge here and read the entity at the computed root.
        return level.getBlockEntity(rootPos);
    }

    @Override
    public Identifier getUid() {
        // Returns the constant UID, so Jade sees the same id on every call.
        return UID;
    }
}
