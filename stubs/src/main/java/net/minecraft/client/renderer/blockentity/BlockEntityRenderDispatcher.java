// Stand-in for Minecraft's BlockEntityRenderDispatcher, written for this mod: runs a block entity's renderer for one frame.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();

    /** The renderer of the block entity's type, made once from its registered provider; null if none. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityRenderer<T, BlockEntityRenderState> getRenderer(T blockEntity) {
        BlockEntityRendererProvider<?, ?> provider = BlockEntityRenderers.provider(blockEntity.getType());
        if (provider == null) {
            return null;
        }
        return (BlockEntityRenderer<T, BlockEntityRenderState>) renderers.computeIfAbsent(blockEntity.getType(),
                type -> provider.create(new BlockEntityRendererProvider.Context()));
    }

    /**
     * As the level renderer does for a visible block entity: extract its state, then submit it with
     * the pose moved to the block's position relative to the camera. Returns false if the type has
     * no renderer.
     */
    public <T extends BlockEntity> boolean submit(T blockEntity, float partialTick, CameraRenderState camera,
            PoseStack poseStack, SubmitNodeCollector collector,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer<T, BlockEntityRenderState> renderer = getRenderer(blockEntity);
        if (renderer == null) {
            return false;
        }
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTick, camera.pos, breakProgress);
        BlockPos pos = blockEntity.getBlockPos();
        poseStack.pushPose();
        poseStack.translate(pos.getX() - camera.pos.x, pos.getY() - camera.pos.y, pos.getZ() - camera.pos.z);
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
        return true;
    }
}
