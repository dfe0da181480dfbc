/*
 * Recognises a big door craft in any grid layout and builds the matching door stack. findMatch
 * scans the grid once and is shared by matches and assemble. assemble then writes two values onto
 * the output: the frame material id and how many frame items the one-per-slot removal falls short
 * of five. BigDoorCraftingEvents reads them back after crafting. The recipe has no data, so a
 * single INSTANCE with unit codecs serves for every serialized copy.
 */
package dev.callazo.malisisdoorsreborn.recipe;

import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.door.big.BigDoorFrameMaterial;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import dev.callazo.malisisdoorsreborn.registry.MdrRecipeSerializers;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dynamic crafting recipe for big doors.
 *
 * <p>Requires exactly one base door (oak = Carriage Door, spruce = Medieval Door)
 * plus at least five matching frame building blocks. Only five matching
 * frame blocks are consumed; the rest stay in the crafting grid.
 */
@SuppressWarnings("unused")
public class BigDoorRecipe extends CustomRecipe {

    /**
     * Door tags in the mod namespace; the oak tag selects the Carriage Door result and the spruce
     * tag the Medieval Door.
     */
    private static final TagKey<Item> OAK_DOORS = tag("oak_doors");
    private static final TagKey<Item> SPRUCE_DOORS = tag("spruce_doors");

    public static final BigDoorRecipe INSTANCE = new BigDoorRecipe();

    /**
     * Unit codecs write nothing and always decode to INSTANCE, since the recipe has no fields.
     */
    public static final MapCodec<BigDoorRecipe> CODEC = MapCodec.unit(INSTANCE);
    public static final StreamCodec<RegistryFriendlyByteBuf, BigDoorRecipe> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public boolean matches(@NotNull CraftingInput input, @NotNull Level level) {
        return findMatch(input) != null;
    }

    @Override
    public @NotNull ItemStack assemble(@NotNull CraftingInput input) {
        Match match = findMatch(input);
        // A grid that no longer matches yields an empty stack rather than a door.
        if (match == null) return ItemStack.EMPTY;

        ItemStack output = match.result().copy();
        // Any frame stack would give the same id, because findMatch rejects grids mixing frame
        // blocks.
        String frameId = BigDoorFrameMaterial.materialIdFromStack(match.frameStack());
        BigDoorFrameMaterial.writeFrameToStack(output, frameId);
        BigDoorFrameMaterial.writeExtraCraftingFrameConsumption(
                output,
                frameId,
                match.extraFrameConsumption());
        return output;
    }

    @Override
    public @NotNull RecipeSerializer<BigDoorRecipe> getSerializer() {
        return MdrRecipeSerializers.BIG_DOOR.get();
    }

    @Override
    public @NotNull PlacementInfo placementInfo() {
        // The recipe book gets no ingredient placement for this recipe, which has no fixed
        // ingredient list.
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public boolean showNotification() {
        return false;
    }

    @Override
    public @NotNull String group() {
        return "malisisdoorsreborn:big_door";
    }

    @Override
    public @NotNull RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_BUILDING_BLOCKS;
    }

    // ── Matching logic ───────────────────────────────────────────────────────

    private @Nullable Match findMatch(CraftingInput input) {
        ItemStack result = ItemStack.EMPTY;
        int doors = 0;
        int frameSlots = 0;
        int frameItems = 0;
        ItemStack frameStack = ItemStack.EMPTY;

        // Slot order does not matter; each non-empty slot is classed as a door, a frame block or a
        // reason to reject.
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty()) continue;

            if (stack.is(OAK_DOORS)) {
                doors++;
                result = new ItemStack((ItemLike) MdrItems.CARRIAGE_DOOR.get());
                // A second door of either kind ends the scan with no match.
                if (doors > 1) return null;

            } else if (stack.is(SPRUCE_DOORS)) {
                doors++;
                result = new ItemStack((ItemLike) MdrItems.MEDIEVAL_DOOR.get());
                if (doors > 1) return null;

            } else if (BigDoorFrameMaterial.canUseAsFrameMaterial(stack)) {
                // The first frame stack becomes the reference every later frame stack is compared
                // against.
                if (frameStack.isEmpty()) {
                    frameStack = stack;
                } else if (!BigDoorFrameMaterial.sameFrameBlock(frameStack, stack)) {
                    return null;
                }
                frameSlots++;
                // Both counts are kept: frameItems decides whether five are present, frameSlots
                // how many are taken one per slot.
                frameItems += stack.getCount();

            } else {
                return null;
            }
        }

        if (doors == 1 && !result.isEmpty() && frameItems >= 5) {
            // Extra consumption tops up the one-per-slot removal to five: frames in 2 slots of 3
            // give 6 items and 5 - 2 = 3 extra; six single-item slots give -1, clamped to 0.
            return new Match(result, frameStack, Math.max(0, 5 - frameSlots));
        }
        return null;
    }

    private static TagKey<Item> tag(String id) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("malisisdoorsreborn", id));
    }

    /**
     * Carries the door result, the reference frame stack and the extra count from findMatch to
     * assemble.
     */
    private record Match(ItemStack result, ItemStack frameStack, int extraFrameConsumption) {}
}
