/*
 * Stores door access settings in an item stack's custom data component, decides whether a player
 * may open an AccessControlledDoor, and handles sneaking card use that changes a door's settings.
 * A stack holds two keys, the access level's ordinal and the card level mode's serialized name.
 * The component is removed whenever the tag ends up empty. When reading, absent values fall back
 * to defaults, and the mode default depends on the level, with EXACT_LEVEL used for any assigned
 * level. Permission checks look at both hands: admin cards bypass the level, and standard cards
 * are judged by the mode's accepts rule.
 */
package dev.callazo.malisisdoorsreborn.access;

import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

import org.jetbrains.annotations.NotNull;

/**
 * Shared static helpers for reading, writing, and evaluating access control
 * state on any door block that implements {@link AccessControlledDoor}.
 *
 * <p>Universal concerns (stack NBT, door permission checks) live here.
 */
public final class DoorAccessHelper {

    /**
     * Keys in the stack's custom data tag; CARD_LEVEL_MODE_TAG is also the key read from a block
     * entity's ValueInput.
     */
    public static final String ACCESS_LEVEL_TAG    = "AccessLevel";
    public static final String CARD_LEVEL_MODE_TAG = "CardLevelMode";

    private DoorAccessHelper() {}

    // ------------------------------------------------------------------
    // Stack data component helpers
    // ------------------------------------------------------------------

    @NotNull
    public static DoorAccessLevel accessLevelFromStack(@NotNull ItemStack stack) {
        // Works on a copy of the tag, so reading never changes the stack.
        var tag = tagCopy(stack);
        if (tag == null || !tag.contains(ACCESS_LEVEL_TAG)) {
            return DoorAccessLevel.DEFAULT;
        }
        // Stored as an ordinal; fromOrdinal wraps out-of-range values, e.g. 7 with six levels
        // gives LEVEL_1, and the 0 fallback for a non-int entry gives DEFAULT.
        return DoorAccessLevel.fromOrdinal(tag.getIntOr(ACCESS_LEVEL_TAG, 0));
    }

    public static void setAccessLevel(@NotNull ItemStack stack, @NotNull DoorAccessLevel level) {
        var tag = tagCopyOrCreate(stack);
        // DEFAULT is stored as the key's absence, matching the fallback in accessLevelFromStack;
        // if nothing else remains, writeTag drops the whole component.
        if (level == DoorAccessLevel.DEFAULT) {
            tag.remove(ACCESS_LEVEL_TAG);
            writeTag(stack, tag);
        } else {
            tag.putInt(ACCESS_LEVEL_TAG, level.ordinal());
            writeTag(stack, tag);
        }
    }

    @NotNull
    public static AccessCardReaderCardLevelMode cardLevelModeFromStack(@NotNull ItemStack stack) {
        // The level is read first because the fallback for a missing mode depends on it.
        return cardLevelModeFromTag(tagCopy(stack), accessLevelFromStack(stack));
    }

    /**
     * Safe extraction from a vanilla {@link net.minecraft.nbt.CompoundTag} (from data components).
     */
    @NotNull
    public static AccessCardReaderCardLevelMode cardLevelModeFromTag(net.minecraft.nbt.CompoundTag tag,
                                                                     @NotNull DoorAccessLevel accessLevel) {
        // With no stored mode, a DEFAULT level gets the mode's default value and any assigned
        // level gets EXACT_LEVEL.
        if (tag == null || !tag.contains(CARD_LEVEL_MODE_TAG)) {
            return accessLevel == DoorAccessLevel.DEFAULT
                ? AccessCardReaderCardLevelMode.defaultValue()
                : AccessCardReaderCardLevelMode.EXACT_LEVEL;
        }
        // A present key goes to fromSerializedName unchanged; the empty-string fallback only
        // applies when the entry is not a string.
        return AccessCardReaderCardLevelMode.fromSerializedName(tag.getStringOr(CARD_LEVEL_MODE_TAG, ""));
    }

    /**
     * Safe extraction from a block entity's {@link ValueInput}.
     */
    @NotNull
    public static AccessCardReaderCardLevelMode cardLevelModeFromInput(@NotNull ValueInput input,
                                                                        @NotNull DoorAccessLevel accessLevel) {
        // An empty string stands for a missing entry here, so the same level-dependent fallback as
        // cardLevelModeFromTag applies.
        String name = input.getStringOr(CARD_LEVEL_MODE_TAG, "");
        if (name.isEmpty()) {
            return accessLevel == DoorAccessLevel.DEFAULT
                ? AccessCardReaderCardLevelMode.defaultValue()
                : AccessCardReaderCardLevelMode.EXACT_LEVEL;
        }
        return AccessCardReaderCardLevelMode.fromSerializedName(name);
    }

    public static void setAccessSettings(@NotNull ItemStack stack,
                                         @NotNull DoorAccessLevel level,
                                         @NotNull AccessCardReaderCardLevelMode mode) {
        var tag = tagCopyOrCreate(stack);
        if (level == DoorAccessLevel.DEFAULT) {
            tag.remove(ACCESS_LEVEL_TAG);
        } else {
            tag.putInt(ACCESS_LEVEL_TAG, level.ordinal());
        }
        // The mode key is dropped only when both values are defaults; with an assigned level the
        // mode is always written, even if it equals the default, so reading it back never turns it
        // into EXACT_LEVEL.
        if (mode == AccessCardReaderCardLevelMode.defaultValue() && level == DoorAccessLevel.DEFAULT) {
            tag.remove(CARD_LEVEL_MODE_TAG);
        } else {
            tag.putString(CARD_LEVEL_MODE_TAG, mode.serializedName());
        }
        // Both keys are written in one step; an empty tag removes the component instead.
        writeTag(stack, tag);
    }

    /**
     * Together with applyAccessSettingsFromStack this round-trips a door's settings through a
     * stack, using the same omission and fallback rules in both directions.
     */
    public static void copyAccessSettingsToStack(@NotNull ItemStack stack, @NotNull AccessControlledDoor door) {
        setAccessSettings(stack, door.getAccessLevel(), door.getCardLevelMode());
    }

    /**
     * An absent level becomes DEFAULT, and an absent mode follows the level-dependent fallback
     * from cardLevelModeFromTag.
     */
    public static void applyAccessSettingsFromStack(@NotNull ItemStack stack, @NotNull AccessControlledDoor door) {
        door.setAccessLevel(accessLevelFromStack(stack));
        door.setCardLevelMode(cardLevelModeFromStack(stack));
    }

    // ------------------------------------------------------------------
    // Tooltip / display helpers
    // ------------------------------------------------------------------

    @NotNull
    public static Component accessLevelName(@NotNull DoorAccessLevel level) {
        return level.displayName();
    }

    /**
     * Produces one white line from the access label key, with the level's display name as its
     * argument.
     */
    public static void appendAccessTooltip(@NotNull Consumer<Component> consumer, @NotNull DoorAccessLevel level) {
        consumer.accept(Component.translatable(
            "tooltip.malisisdoorsreborn.label.access",
            accessLevelName(level)
        ).withStyle(ChatFormatting.WHITE));
    }

    public static void appendAccessTooltip(@NotNull Consumer<Component> consumer, @NotNull ItemStack stack) {
        var level = accessLevelFromStack(stack);
        // The mode line appears only for assigned levels, because canOpen ignores the mode when
        // the level is DEFAULT; it is emitted before the level line.
        if (level != DoorAccessLevel.DEFAULT) {
            consumer.accept(Component.translatable(
                "tooltip.malisisdoorsreborn.access_card_reader.card_levels",
                cardLevelModeFromStack(stack).displayName()
            ).withStyle(ChatFormatting.WHITE));
        }
        appendAccessTooltip(consumer, level);
    }

    // ------------------------------------------------------------------
    // Permission checking
    // ------------------------------------------------------------------

    public static boolean hasAdminCard(@NotNull Player player) {
        // A card in either hand counts.
        return isAdminCard(player.getMainHandItem()) || isAdminCard(player.getOffhandItem());
    }

    public static boolean hasMatchingCard(@NotNull Player player,
                                          @NotNull DoorAccessLevel requiredLevel,
                                          @NotNull AccessCardReaderCardLevelMode mode) {
        // DEFAULT needs no card, so even an empty-handed player matches.
        if (requiredLevel == DoorAccessLevel.DEFAULT) {
            return true;
        }
        return stackMatches(player.getMainHandItem(), requiredLevel, mode)
            || stackMatches(player.getOffhandItem(), requiredLevel, mode);
    }

    public static boolean canOpen(@NotNull Player player, @NotNull AccessControlledDoor door) {
        return canOpen(player, door.getAccessLevel(), door.getCardLevelMode());
    }

    public static boolean canOpen(@NotNull Player player,
                                  @NotNull DoorAccessLevel requiredLevel,
                                  @NotNull AccessCardReaderCardLevelMode mode) {
        // Checks run in this order and short-circuit, so an admin card in either hand opens any
        // level whatever the mode.
        return requiredLevel == DoorAccessLevel.DEFAULT
            || hasAdminCard(player)
            || hasMatchingCard(player, requiredLevel, mode);
    }

    // ------------------------------------------------------------------
    // Interaction handlers
    // ------------------------------------------------------------------

    /**
     * Handles sneaked right-click with an access card on a door.
     *
     * <p>Admin card + sneak: cycles the access level through all values,
     * showing the new level via action bar.
     * Standard card + sneak: assigns the card's level if the door is
     * unassigned, clears it if the door already has the same level, or
     * does nothing if the door has a different level.
     *
     * @param level  the world
     * @param rootPos the bottom/root block position of the door
     * @param player  the player interacting
     * @param door   the door's access state interface
     * @param held   the held item stack
     * @return CONSUME when a standard card is used while sneaking or an admin
     *         card changed the level, PASS otherwise
     */
    @NotNull
    public static InteractionResult handleAccessCardUse(@NotNull Level level,
                                                         @NotNull BlockPos rootPos,
                                                         @NotNull Player player,
                                                         @NotNull AccessControlledDoor door,
                                                         @NotNull ItemStack held) {
        // Items other than access cards pass.
        if (!(held.getItem() instanceof AccessCardItem card)) return InteractionResult.PASS;
        var currentLevel = door.getAccessLevel();

        // Admin cards cycle the level instead of assigning one, and only while sneaking; they skip
        // the card-level null check below.
        if (card.isAdmin()) {
            if (!player.isShiftKeyDown()) return InteractionResult.PASS;
            var newLevel = door.cycleAccessLevel();
            player.sendOverlayMessage(Component.translatable(
                "tooltip.malisisdoorsreborn.label.access",
                newLevel.displayName()
            ));
            playAccessClick(level, rootPos);
            return InteractionResult.CONSUME;
        }
        var cardLevel = card.accessLevel();
        // A non-admin card without a level has nothing to assign.
        if (cardLevel == null) return InteractionResult.PASS;
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;

        // An unassigned door takes the card's level.
        if (currentLevel == DoorAccessLevel.DEFAULT) {
            door.setAccessLevel(cardLevel);
            player.sendOverlayMessage(Component.translatable(
                "tooltip.malisisdoorsreborn.label.access",
                cardLevel.displayName()
            ));
            playAccessClick(level, rootPos);
            return InteractionResult.CONSUME;
        }

        // A door already at the card's level is reset to DEFAULT, so the same card both assigns
        // and clears its level.
        if (currentLevel == cardLevel) {
            door.setAccessLevel(DoorAccessLevel.DEFAULT);
            player.sendOverlayMessage(Component.translatable(
                "tooltip.malisisdoorsreborn.label.access",
                DoorAccessLevel.DEFAULT.displayName()
            ));
            playAccessClick(level, rootPos);
            return InteractionResult.CONSUME;
        }

        // A door with a different level is left unchanged, but the use is still consumed.
        return InteractionResult.CONSUME;
    }

    /**
     * Cycles the card level mode on a door and shows the new mode via
     * action bar.
     */
    public static void cycleCardLevelMode(@NotNull Level level,
                                          @NotNull BlockPos rootPos,
                                          @NotNull Player player,
                                          @NotNull AccessControlledDoor door) {
        // Unassigned doors ignore mode cycling, consistent with canOpen opening DEFAULT regardless
        // of mode.
        if (door.getAccessLevel() == DoorAccessLevel.DEFAULT) return;
        var mode = door.cycleCardLevelMode();
        player.sendOverlayMessage(Component.translatable(
            "tooltip.malisisdoorsreborn.access_card_reader.card_levels",
            mode.displayName()
        ));
        playAccessClick(level, rootPos);
    }

    /**
     * Shows the door's access level on the action bar, skipping it if the
     * player is currently sneaking.
     */
    public static void showAccessLevel(@NotNull Player player, @NotNull DoorAccessLevel level) {
        // Sneaking players get no message here; the sneaking card handlers send their own.
        if (player.isShiftKeyDown()) return;
        player.sendOverlayMessage(Component.translatable(
            "tooltip.malisisdoorsreborn.label.access",
            level.displayName()
        ));
    }

    public static void playAccessClick(@NotNull Level level, @NotNull BlockPos pos) {
        // A null player sends the sound to every nearby player, including the user; volume is 0.35
        // and pitch is 1.55.
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35F, 1.55F);
    }

    // ------------------------------------------------------------------
    // Internal helpers
    // ------------------------------------------------------------------

    private static boolean isAdminCard(@NotNull ItemStack stack) {
        return stack.getItem() instanceof AccessCardItem card && card.isAdmin();
    }

    private static boolean stackMatches(@NotNull ItemStack stack,
                                        @NotNull DoorAccessLevel requiredLevel,
                                        @NotNull AccessCardReaderCardLevelMode mode) {
        // Admin cards never match here; hasAdminCard covers them separately.
        if (!(stack.getItem() instanceof AccessCardItem card) || card.isAdmin()) {
            return false;
        }
        DoorAccessLevel cardLevel = card.accessLevel();
        // The mode's accepts rule receives the required level first and the card's level second.
        return cardLevel != null && mode.accepts(requiredLevel, cardLevel);
    }

    private static CompoundTag tagCopy(@NotNull ItemStack stack) {
        // Returns null when the stack has no custom data, which callers treat as having all
        // defaults.
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        return custom == null ? null : custom.copyTag();
    }

    /**
     * Edits go to a copy or a fresh tag; the stack changes only through writeTag.
     */
    private static CompoundTag tagCopyOrCreate(@NotNull ItemStack stack) {
        var tag = tagCopy(stack);
        return tag == null ? new CompoundTag() : tag;
    }

    /**
     * Removing the component when the tag is empty keeps unconfigured stacks free of custom data.
     */
    private static void writeTag(@NotNull ItemStack stack, @NotNull CompoundTag tag) {
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
}
