// Stand-in for Minecraft's Sheets, written for this mod: the item-sheet render types.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class Sheets {
    private static final RenderType TRANSLUCENT_BLOCK_ITEM_SHEET = new RenderType("translucent_block_item_sheet");

    public static RenderType translucentBlockItemSheet() {
        return TRANSLUCENT_BLOCK_ITEM_SHEET;
    }
}
