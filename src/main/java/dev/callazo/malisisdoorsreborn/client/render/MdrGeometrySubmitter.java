/*
 * Sends custom quad geometry to a SubmitNodeCollector and lets a caller change how nested submits
 * are made without passing extra arguments. Three ThreadLocals hold an optional forced render
 * type, a single requested-to-replacement render type pair, and a forced order. Each with* method
 * sets one of them for the length of a Runnable, and submit reads all three on every call. Because
 * this state is kept per thread, a setting made on one thread has no effect on submits from
 * another.
 */
package dev.callazo.malisisdoorsreborn.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.jetbrains.annotations.NotNull;

/**
 * Bridges MDR's custom geometry renderers to
 * {@link SubmitNodeCollector#submitCustomGeometry}, with thread-local overrides
 * for the render type and submit order.
 */
public final class MdrGeometrySubmitter
{
    /** Renderer that emits quad vertices for one part. */
    @FunctionalInterface
    public interface GeometryRenderer
    {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    private static final ThreadLocal<RenderType> FORCED_RENDER_TYPE = new ThreadLocal<>();
    private static final ThreadLocal<RenderTypeOverride> RENDER_TYPE_OVERRIDE = new ThreadLocal<>();
    private static final ThreadLocal<Integer> FORCED_ORDER = new ThreadLocal<>();

    private MdrGeometrySubmitter()
    {
    }

    /**
     * Submit one geometry part to {@code collector}. A forced render type wins
     * over a matching render type override, which wins over the requested type;
     * a forced order, if set, is applied to the submit.
     */
    public static void submit(
            @NotNull SubmitNodeCollector collector,
            @NotNull PoseStack poseStack,
            @NotNull RenderType requestedRenderType,
            @NotNull GeometryRenderer renderer)
    {
        RenderType forcedRenderType = FORCED_RENDER_TYPE.get();
        RenderTypeOverride renderTypeOverride = RENDER_TYPE_OVERRIDE.get();
        final RenderType renderType;
        if (forcedRenderType != null) {
            renderType = forcedRenderType;
        } else if (renderTypeOverride != null
                && requestedRenderType == renderTypeOverride.requested()) {
            renderType = renderTypeOverride.replacement();
        } else {
            renderType = requestedRenderType;
        }

        Integer forcedOrder = FORCED_ORDER.get();
        // A forced order sends the submit through collector.order(...). Without one, the collector
        // is called directly.
        if (forcedOrder != null) {
            collector.order(forcedOrder)
                    .submitCustomGeometry(poseStack, renderType, renderer::render);
        } else {
            collector.submitCustomGeometry(poseStack, renderType, renderer::render);
        }
    }

    /**
     * Saves the previous value and restores it in finally, so calls can nest and an exception in
     * action cannot leave the order set. For example, withOrder(1, () -> withOrder(2, a)) runs a
     * at order 2, then order 1 applies again, and after the outer call nothing is set.
     */
    public static void withOrder(int order, @NotNull Runnable action)
    {
        Integer previous = FORCED_ORDER.get();
        FORCED_ORDER.set(order);
        try {
            action.run();
        } finally {
            if (previous == null) {
                FORCED_ORDER.remove();
            } else {
                FORCED_ORDER.set(previous);
            }
        }
    }

    public static void withRenderTypeOverride(
            @NotNull RenderType requestedRenderType,
            @NotNull RenderType replacementRenderType,
            @NotNull Runnable action)
    {
        // Only one pair is held at a time. A nested call replaces the outer pair rather than
        // adding to it, so the outer requested type is not remapped until the inner call returns.
        RenderTypeOverride previous = RENDER_TYPE_OVERRIDE.get();
        RENDER_TYPE_OVERRIDE.set(new RenderTypeOverride(requestedRenderType, replacementRenderType));
        try {
            action.run();
        } finally {
            if (previous == null) {
                RENDER_TYPE_OVERRIDE.remove();
            } else {
                RENDER_TYPE_OVERRIDE.set(previous);
            }
        }
    }

    private record RenderTypeOverride(RenderType requested, RenderType replacement)
    {
    }

    /**
     * Uses the same save-and-restore as withOrder. While it is set, this type is used for every
     * submit on the thread, whatever the requested type or any override.
     */
    public static void withForcedRenderType(@NotNull RenderType renderType, @NotNull Runnable action)
    {
        RenderType previous = FORCED_RENDER_TYPE.get();
        FORCED_RENDER_TYPE.set(renderType);
        try {
            action.run();
        } finally {
            if (previous == null) {
                FORCED_RENDER_TYPE.remove();
            } else {
                FORCED_RENDER_TYPE.set(previous);
            }
        }
    }
}
