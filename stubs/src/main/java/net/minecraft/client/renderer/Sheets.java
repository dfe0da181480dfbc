// Stand-in for Minecraft's Sheets, written for this mod: the item-sheet render types.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public final class Sheets {
    private static final RenderType TRANSLUCENT_BLOCK_ITEM_SHEET = new RenderType("translucent_block_item_sheet", Identifier.withDefaultNamespace("blocks"));

    public static RenderType translucentBlockItemSheet() {
        return TRANSLUCENT_BLOCK_ITEM_SHEET;
    }
}
