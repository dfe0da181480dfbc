// Stand-in for Create's VirtualRenderWorld, written for this mod: the client's level of a contraption's blocks and block entities, lit from outside while drawn.
package com.simibubi.create.foundation.virtualWorld;

import com.simibubi.create.content.contraptions.Contraption;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.level.storage.TagValueInput;

public class VirtualRenderWorld extends Level implements BlockAndTintGetter {
    /** The packed light from the real world, or -1 for the level's own. */
    private int externalLight = -1;

    public VirtualRenderWorld(Contraption contraption) {
        super(true);
        for (StructureBlockInfo info : contraption.getBlocks().values()) {
            setBlock(info.pos(), info.state(), Block.UPDATE_KNOWN_SHAPE);
            BlockEntity blockEntity = getBlockEntity(info.pos());
            if (blockEntity != null && info.nbt() != null) {
                blockEntity.loadWithComponents(TagValueInput.create(info.nbt()));
            }
        }
    }

    public void setExternalLight(int packedLight) {
        externalLight = packedLight;
    }

    public void resetExternalLight() {
        externalLight = -1;
    }

    @Override
    public int getRawBrightness(BlockPos pos, int skyDarken) {
        return externalLight < 0 ? super.getRawBrightness(pos, skyDarken) : LightCoordsUtil.sky(externalLight);
    }
}
