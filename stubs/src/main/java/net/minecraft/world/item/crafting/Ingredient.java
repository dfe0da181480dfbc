// Stand-in for Minecraft's Ingredient, written for this mod: the items one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final HolderSet<Item> values;

    private Ingredient(HolderSet<Item> values) {
        this.values = values;
    }

    public static Ingredient of(ItemLike... items) {
        List<Holder<Item>> holders = Arrays.stream(items).map(i -> Holder.direct(i.asItem())).toList();
        return new Ingredient(() -> holders);
    }

    /** The items of a set, such as a tag's (read when tested, so data loaded later counts). */
    public static Ingredient of(HolderSet<Item> items) {
        return new Ingredient(items);
    }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && values.contains(Holder.direct(stack.getItem()));
    }

    @Override
    public String toString() {
        return "Ingredient" + values.stream().map(Holder::value).toList();
    }
}
