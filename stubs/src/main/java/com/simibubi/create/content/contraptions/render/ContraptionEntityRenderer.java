// Stand-in for Create's ContraptionEntityRenderer, written for this mod: one frame of a contraption on the client, drawn by its blocks' movement behaviours; records what they submit.
package com.simibubi.create.content.contraptions.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ContraptionEntityRenderer {
    /**
     * The camera at the player's eyes; each block with a movement behaviour draws itself in the contraption,
     * the model pose moved to that block, then the frame's custom-geometry event lets queued geometry submit.
     * Returns the recorded submissions.
     */
    public static SubmitNodeStorage render(AbstractContraptionEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        Camera camera = minecraft.gameRenderer.mainCamera();
        camera.setPosition(minecraft.player.getEyePosition());
        Vec3 cameraPos = camera.position();
        SubmitNodeStorage collector = new SubmitNodeStorage();
        PoseStack viewProjection = new PoseStack();
        viewProjection.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        ContraptionMatrices matrices = new ContraptionMatrices(viewProjection, entity);
        for (MovementContext context : entity.getContraption().getActors()) {
            MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(context.state.getBlock());
            if (behaviour != null) {
                // The model pose moves to the block's own position for its behaviour, as Create's renderActors does.
                PoseStack model = matrices.getModel();
                model.pushPose();
                model.translate(context.localPos.getX(), context.localPos.getY(), context.localPos.getZ());
                behaviour.renderInContraption(context, entity.getContraption().getRenderWorld(), matrices, collector);
                model.popPose();
            }
        }
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(new PoseStack(), collector));
        return collector;
    }
}
