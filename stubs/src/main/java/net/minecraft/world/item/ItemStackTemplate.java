// Stand-in for Minecraft's ItemStackTemplate, written for this mod: the item, count and components of a result.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentPatch;

public record ItemStackTemplate(Item item, int count, DataComponentPatch components) {
    public ItemStack create() {
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(components);
        return stack;
    }
}
