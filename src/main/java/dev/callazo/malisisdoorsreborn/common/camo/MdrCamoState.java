/*
 * Validates camo block states and stores them in CompoundTag form, in ValueOutput/ValueInput form
 * and in item stack custom data. A state is saved as its block registry id under Name plus each
 * property's value as a string. Loading rebuilds the block's default state and applies each stored
 * property it recognises, skipping unknown names and unparseable values. The tag form keeps
 * properties in a compound keyed by property name, while the value-output form writes a list of
 * children that each hold a Name and a Value. writeToStack and readFromStack nest the tag form
 * under the Camo key in the stack's custom data.
 */
package dev.callazo.malisisdoorsreborn.common.camo;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared camo state storage helpers for block families.
 */
public final class MdrCamoState {
    /**
     * Key under which the saved state sits inside a stack's custom data.
     */
    public static final String TAG_CAMO = "Camo";

    private static final String TAG_NAME = "Name";
    private static final String TAG_PROPERTIES = "Properties";

    private MdrCamoState() {
    }

    /**
     * Rejects air, a state of the host's own block, and any state whose render shape is not MODEL.
     */
    public static boolean isValidCamoState(@NotNull final BlockState camoState, @NotNull final BlockState hostState) {
        if (camoState.isAir()) {
            return false;
        }
        if (camoState.getBlock() == hostState.getBlock()) {
            return false;
        }
        return camoState.getRenderShape() == RenderShape.MODEL;
    }

    @Nullable
    public static BlockState stateFromStack(@NotNull final ItemStack stack, @NotNull final BlockState hostState) {
        if (stack.getItem() instanceof BlockItem blockItem) {
            // Only the block's default state is used, so the camo from a held item always carries
            // default property values.
            final BlockState camoState = blockItem.getBlock().defaultBlockState();
            return isValidCamoState(camoState, hostState) ? camoState : null;
        }
        return null;
    }

    public static CompoundTag save(@NotNull final BlockState state) {
        final CompoundTag tag = new CompoundTag();
        final Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        tag.putString(TAG_NAME, blockId.toString());

        final CompoundTag properties = new CompoundTag();
        for (final Property<?> property : state.getProperties()) {
            properties.putString(property.getName(), valueName(state, property));
        }
        // A block with no properties gets no Properties entry; load(CompoundTag) then reads an
        // empty compound and returns the default state.
        if (!properties.isEmpty()) {
            tag.put(TAG_PROPERTIES, properties);
        }
        return tag;
    }

    public static void save(@NotNull final ValueOutput output, @NotNull final BlockState state) {
        final Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        output.putString(TAG_NAME, blockId.toString());

        final ValueOutput.ValueOutputList properties = output.childrenList(TAG_PROPERTIES);
        boolean hasProperties = false;
        for (final Property<?> property : state.getProperties()) {
            final ValueOutput child = properties.addChild();
            child.putString(TAG_NAME, property.getName());
            child.putString("Value", valueName(state, property));
            hasProperties = true;
        }

        // Removes the empty list so a block without properties writes no Properties entry here
        // either.
        if (!hasProperties) {
            output.discard(TAG_PROPERTIES);
        }
    }

    @Nullable
    public static BlockState load(@NotNull final ValueInput input) {
        // A missing or blank name yields null rather than a fallback block.
        final String name = input.getStringOr(TAG_NAME, "");
        if (name.isBlank()) {
            return null;
        }

        final Identifier blockId = Identifier.parse(name);
        // An id absent from the block registry yields null, so a saved state for an unregistered
        // block loads as no camo.
        if (!BuiltInRegistries.BLOCK.containsKey(blockId)) {
            return null;
        }

        final Block block = BuiltInRegistries.BLOCK.getValue(blockId);
        BlockState state = block.defaultBlockState();
        final StateDefinition<Block, BlockState> definition = state.getBlock().getStateDefinition();

        // Children are applied in order, so a repeated property name leaves the last value that
        // parses.
        for (final ValueInput propertyInput : input.childrenListOrEmpty(TAG_PROPERTIES)) {
            final String propertyName = propertyInput.getStringOr(TAG_NAME, "");
            final String value = propertyInput.getStringOr("Value", "");
            final Property<?> property = definition.getProperty(propertyName);
            if (property == null) {
                continue;
            }
            state = setPropertyValue(state, property, value);
        }

        return state;
    }

    @Nullable
    public static BlockState load(@NotNull final CompoundTag tag) {
        final String name = tag.getStringOr(TAG_NAME, "");
        if (name.isBlank()) {
            return null;
        }

        final Identifier blockId = Identifier.parse(name);
        if (!BuiltInRegistries.BLOCK.containsKey(blockId)) {
            return null;
        }

        final Block block = BuiltInRegistries.BLOCK.getValue(blockId);
        BlockState state = block.defaultBlockState();
        final CompoundTag properties = tag.getCompoundOrEmpty(TAG_PROPERTIES);
        if (properties.isEmpty()) {
            return state;
        }

        final StateDefinition<Block, BlockState> definition = state.getBlock().getStateDefinition();
        // Unknown property names are skipped; a missing value reads as an empty string, which
        // fails to parse and leaves the state unchanged.
        for (final String propertyName : properties.keySet()) {
            final Property<?> property = definition.getProperty(propertyName);
            if (property == null) {
                continue;
            }
            state = setPropertyValue(state, property, properties.getStringOr(propertyName, ""));
        }
        return state;
    }

    public static void writeToStack(@NotNull final ItemStack stack, @NotNull final BlockState state) {
        // Empty stacks are not written to.
        if (stack.isEmpty()) {
            return;
        }

        final CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        // Edits a copy of any existing custom data and sets it back, so other keys are kept and an
        // earlier Camo entry is replaced.
        final CompoundTag customTag = customData == null ? new CompoundTag() : customData.copyTag();
        customTag.put(TAG_CAMO, save(state));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customTag));
    }

    @Nullable
    public static BlockState readFromStack(@NotNull final ItemStack stack) {
        final CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }

        final CompoundTag customTag = customData.copyTag();
        final CompoundTag camoTag = customTag.getCompoundOrEmpty(TAG_CAMO);
        // A missing or empty Camo compound yields null.
        if (camoTag.isEmpty()) {
            return null;
        }

        return load(camoTag);
    }

    /**
     * The type parameter ties the value to its property so getName accepts it.
     */
    private static <T extends Comparable<T>> String valueName(final BlockState state, final Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static <T extends Comparable<T>> BlockState setPropertyValue(
            final BlockState state,
            final Property<T> property,
            final String valueName) {
        // Example: for a facing property, "north" applies that value, while an unrecognised string
        // gives an empty Optional and the state comes back unchanged.
        final Optional<T> value = property.getValue(valueName);
        return value.map(t -> state.setValue(property, t)).orElse(state);
    }
}
