// Stand-in for Create's ContraptionMatrices, written for this mod: the transforms a contraption is drawn with (its blocks' local space to the camera's, the world's and the light's).
package com.simibubi.create.content.contraptions.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import org.joml.Matrix4f;

public class ContraptionMatrices {
    private final PoseStack viewProjection;
    private final PoseStack model = new PoseStack();
    private final Matrix4f world;
    private final Matrix4f light;

    /** viewProjection is the frame's camera-relative pose stack; the entity's position is added to it. */
    public ContraptionMatrices(PoseStack viewProjection, AbstractContraptionEntity entity) {
        this.viewProjection = viewProjection;
        viewProjection.translate(entity.getX(), entity.getY(), entity.getZ());
        this.world = new Matrix4f().translation((float) entity.getX(), (float) entity.getY(), (float) entity.getZ());
        this.light = new Matrix4f(world);
    }

    /** The contraption's own transform (these contraptions only translate, so none). */
    public PoseStack getModel() {
        return model;
    }

    public PoseStack getViewProjection() {
        return viewProjection;
    }

    /** Local block space to world space, where the real world's light is read. */
    public Matrix4f getLight() {
        return light;
    }

    public Matrix4f getWorld() {
        return world;
    }
}
