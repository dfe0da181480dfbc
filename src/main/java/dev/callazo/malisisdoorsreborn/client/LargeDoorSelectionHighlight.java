/*
 * On the client, this hooks block-outline extraction and, for large doors, big doors and rusty
 * hatches, adds a renderer that draws the whole multiblock shape as translucent black wireframe
 * boxes. The handler dispatches on block type to a per-type method. That method finds the root
 * position, checks that the block there is still the same type, and picks a shape. Each path ends
 * in addFullOutline, which takes the camera position at extraction time and defers drawing to a
 * lambda. The lambda walks every box of the shape, offset by root position minus camera position.
 */
package dev.callazo.malisisdoorsreborn.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.callazo.malisisdoorsreborn.block.door.big.BigDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.large.LargeDoorBlock;
import dev.callazo.malisisdoorsreborn.block.hatch.RustyHatchBlock;
import dev.callazo.malisisdoorsreborn.blockentity.hatch.RustyHatchBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;

import java.util.Objects;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;

/**
 * Adds selection outlines covering the full multiblock shape, taken from the root block, for open large doors, open
 * big doors and rusty hatches that are not moving.
 */
@EventBusSubscriber(modid = "malisisdoorsreborn", value = Dist.CLIENT)
public final class LargeDoorSelectionHighlight {
    private LargeDoorSelectionHighlight() {
        // Utility class
    }

    @SubscribeEvent
    public static void onExtractBlockOutline(ExtractBlockOutlineRenderStateEvent event) {
        BlockState state = event.getBlockState();
        // Each matching branch returns, so at most one type's outline is added per event. The
        // hatch check comes last and so needs no return.
        if (state.getBlock() instanceof LargeDoorBlock) {
            addLargeDoorOutline(event, state);
            return;
        }
        if (state.getBlock() instanceof BigDoorBlock) {
            addBigDoorOutline(event, state);
            return;
        }
        if (state.getBlock() instanceof RustyHatchBlock) {
            addRustyHatchOutline(event, state);
        }
    }

    private static void addLargeDoorOutline(ExtractBlockOutlineRenderStateEvent event, BlockState state) {
        // Closed door → keep the default outline.
        if (!state.getValue(LargeDoorBlock.OPEN)) {
            return;
        }

        // The shape is taken from the root's state, not the targeted block's. The level is re-read
        // because the block at the computed root may no longer be part of the same door.
        BlockPos rootPos = LargeDoorBlock.rootPos(event.getBlockPos(), state);
        BlockState rootState = event.getLevel().getBlockState(rootPos);
        // A mismatched root means the structure is broken or half-placed, so no extra outline is
        // added.
        if (!(rootState.getBlock() instanceof LargeDoorBlock)) {
            return;
        }

        addFullOutline(event, rootPos, LargeDoorBlock.fullOutlineShape(rootState));
    }

    private static void addBigDoorOutline(ExtractBlockOutlineRenderStateEvent event, BlockState state) {
        // Closed door → keep the default outline.
        if (!state.getValue(BigDoorBlock.OPEN)) {
            return;
        }

        BlockPos rootPos = BigDoorBlock.rootPos(event.getBlockPos(), state);
        BlockState rootState = event.getLevel().getBlockState(rootPos);
        if (!(rootState.getBlock() instanceof BigDoorBlock)) {
            return;
        }

        addFullOutline(event, rootPos, BigDoorBlock.fullOutlineShape(rootState));
    }

    private static void addRustyHatchOutline(ExtractBlockOutlineRenderStateEvent event, BlockState state) {
        // Unlike the doors, there is no OPEN check here. A hatch gets a full outline whether open
        // or closed, and openness comes from the block entity when one exists.
        BlockPos rootPos = RustyHatchBlock.originPos(event.getBlockPos(), state);
        BlockState rootState = event.getLevel().getBlockState(rootPos);
        if (!(rootState.getBlock() instanceof RustyHatchBlock)) {
            return;
        }

        // The block entity at the root, not at the targeted block, holds the animation state. Its
        // isOpenForShape value overrides the block state's view of openness.
        if (event.getLevel().getBlockEntity(rootPos) instanceof RustyHatchBlockEntity be) {
            // While the hatch is animating, add no full outline.
            if (be.isMoving()) {
                return;
            }
            addFullOutline(event, rootPos, RustyHatchBlock.fullOutlineShape(rootState, be.isOpenForShape()));
            return;
        }

        // Without a BE we have no animation state to trust, so use the block's stored state.
        addFullOutline(event, rootPos, RustyHatchBlock.fullOutlineShape(rootState));
    }

    private static void addFullOutline(ExtractBlockOutlineRenderStateEvent event, BlockPos rootPos,
            VoxelShape outlineShape) {
        // The camera position is read once here and captured. The deferred renderer offsets by
        // this snapshot, not by wherever the camera is at draw time.
        Vec3 cameraPos = event.getCamera().position();
        event.addCustomRenderer((ignoredRenderState, collector, poseStack, levelRenderState) -> {
            // This throws a NullPointerException if the level render state is null, before
            // anything is submitted.
            Objects.requireNonNull(levelRenderState);
            net.minecraft.client.renderer.rendertype.RenderType lineType = RenderTypes.lines();
            MdrGeometrySubmitter.submit(collector, poseStack, lineType, (pose, consumer) -> {
                // Both the pose and normal matrices are copied into the top entry of a fresh
                // stack, so renderFullOutline and renderLine can keep using poseStack.last() as
                // usual.
                PoseStack submittedPoseStack = new PoseStack();
                submittedPoseStack.last().pose().set(pose.pose());
                submittedPoseStack.last().normal().set(pose.normal());

                renderFullOutline(consumer, submittedPoseStack, rootPos, outlineShape, cameraPos);
            });
            return true;
        });
    }

    private static void renderFullOutline(VertexConsumer consumer, PoseStack poseStack, BlockPos rootPos,
            VoxelShape outlineShape, Vec3 cameraPos) {
        for (AABB box : outlineShape.toAabbs()) {
            // For example, with a box from (0,0,0) to (1,2,0.1), root (10,64,-5) and camera
            // (10.5,65.6,-4), the box becomes (-0.5,-1.6,-1) to (0.5,0.4,-0.9). Each box is drawn
            // on its own, so boxes that touch show their shared edges.
            AABB renderBox = box.move(rootPos).move(-cameraPos.x, -cameraPos.y, -cameraPos.z);
            renderLineBox(poseStack, consumer, renderBox);
        }
    }

    /**
     * Render a 12-edge wireframe box: black lines with 0.4 alpha.
     */
    private static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box) {
        // Edges along X
        renderLine(poseStack, consumer, box.minX, box.minY, box.minZ, box.maxX, box.minY, box.minZ);
        renderLine(poseStack, consumer, box.minX, box.maxY, box.minZ, box.maxX, box.maxY, box.minZ);
        renderLine(poseStack, consumer, box.minX, box.minY, box.maxZ, box.maxX, box.minY, box.maxZ);
        renderLine(poseStack, consumer, box.minX, box.maxY, box.maxZ, box.maxX, box.maxY, box.maxZ);

        // Vertical edges
        renderLine(poseStack, consumer, box.minX, box.minY, box.minZ, box.minX, box.maxY, box.minZ);
        renderLine(poseStack, consumer, box.maxX, box.minY, box.minZ, box.maxX, box.maxY, box.minZ);
        renderLine(poseStack, consumer, box.minX, box.minY, box.maxZ, box.minX, box.maxY, box.maxZ);
        renderLine(poseStack, consumer, box.maxX, box.minY, box.maxZ, box.maxX, box.maxY, box.maxZ);

        // Edges along Z
        renderLine(poseStack, consumer, box.minX, box.minY, box.minZ, box.minX, box.minY, box.maxZ);
        renderLine(poseStack, consumer, box.maxX, box.minY, box.minZ, box.maxX, box.minY, box.maxZ);
        renderLine(poseStack, consumer, box.minX, box.maxY, box.minZ, box.minX, box.maxY, box.maxZ);
        renderLine(poseStack, consumer, box.maxX, box.maxY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    private static void renderLine(PoseStack poseStack, VertexConsumer consumer, double x1, double y1, double z1,
            double x2, double y2, double z2) {
        PoseStack.Pose pose = poseStack.last();
        // The normal is the raw edge vector, not a unit vector. For example, a vertical edge from
        // y=0 to y=2 gives (0,2,0). Only its direction matters for line rendering.
        float nx = (float) (x2 - x1);
        float ny = (float) (y2 - y1);
        float nz = (float) (z2 - z1);
        // Both endpoints get the same colour, normal and width. An alpha of 102 out of 255 gives
        // the 0.4 opacity.
        consumer
                .addVertex(pose.pose(), (float) x1, (float) y1, (float) z1)
                .setColor(0, 0, 0, 102)
                .setNormal(pose, nx, ny, nz)
                .setLineWidth(1F);
        consumer
                .addVertex(pose.pose(), (float) x2, (float) y2, (float) z2)
                .setColor(0, 0, 0, 102)
                .setNormal(pose, nx, ny, nz)
                .setLineWidth(1F);
    }
}
