// Stand-in for Minecraft's client BlockAndTintGetter, written for this mod: a block and light getter that also answers face shading.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockAndLightGetter;

public interface BlockAndTintGetter extends BlockAndLightGetter {
    /** How bright each face is drawn; the overworld's shading unless a getter says otherwise. */
    default CardinalLighting cardinalLighting() {
        return CardinalLighting.DEFAULT;
    }
}
