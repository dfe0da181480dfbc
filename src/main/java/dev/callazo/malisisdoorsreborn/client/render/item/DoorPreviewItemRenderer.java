/*
 * Renders door preview items from the door block's own block-state models rather than from custom
 * geometry. extractArgument accepts only a DoorPreviewBlockItem whose preview block is a sliding,
 * rotating or saloon door. For those it builds a closed, south-facing, right-hinged lower and
 * upper state plus the door's render layer; for anything else it returns null, and submit then
 * draws nothing. submit halves the scale, draws the lower half, then shifts up one block and draws
 * the upper half. Both halves go through renderModelHalf, which collects the model parts for a
 * state and submits them with a cutout or translucent moving-block render type. Drawing needs a
 * loaded client level, because the light engine and biome come from it.
 */
package dev.callazo.malisisdoorsreborn.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SaloonDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;
import dev.callazo.malisisdoorsreborn.item.DoorPreviewBlockItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class DoorPreviewItemRenderer implements SpecialModelRenderer<DoorPreviewItemRenderer.PreviewData>
{
    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "door_preview");

    /**
     * One shared empty array, passed as the tint layers of every submitted model.
     */
    private static final int[] NO_TINT_LAYERS = new int[0];

    @Override
    public @Nullable PreviewData extractArgument(@NotNull ItemStack stack)
    {
        if (!(stack.getItem() instanceof DoorPreviewBlockItem item))
            return null;

        Block block = item.previewBlock();

        BlockState lowerState;
        BlockState upperState;
        DoorRenderLayer renderLayer;

        // The checks run in this order, so a block that is an instance of more than one of these
        // types takes the first matching branch.
        if (block instanceof SlidingDoorBlock slidingDoor)
        {
            lowerState = itemPreviewState(slidingDoor, DoubleBlockHalf.LOWER);
            upperState = itemPreviewState(slidingDoor, DoubleBlockHalf.UPPER);
            renderLayer = slidingDoor.descriptor().renderLayer();
        }

        else if (block instanceof RotatingDoorBlock rotatingDoor)
        {
            lowerState = itemPreviewState(rotatingDoor, DoubleBlockHalf.LOWER);
            upperState = itemPreviewState(rotatingDoor, DoubleBlockHalf.UPPER);
            renderLayer = rotatingDoor.descriptor().renderLayer();
        }

        else if (block instanceof SaloonDoorBlock saloonDoor)
        {
            lowerState = itemPreviewState(saloonDoor, DoubleBlockHalf.LOWER);
            upperState = itemPreviewState(saloonDoor, DoubleBlockHalf.UPPER);
            renderLayer = saloonDoor.descriptor().renderLayer();
        }

        else
            return null;

        return new PreviewData(lowerState, upperState, renderLayer);
    }

    @Override
    public void submit(@Nullable PreviewData preview, @NotNull PoseStack poseStack, @NotNull SubmitNodeCollector collector, int packedLight, int packedOverlay, boolean hasFoil, int outlineColor)
    {
        if(preview == null)
            return;

        // The outer push and pop return the caller's pose stack unchanged once both halves are
        // drawn.
        poseStack.pushPose();
        // Shrink the two-block-tall door to fit into the item's unit space.
        poseStack.translate(0.25D, 0.0D, 0.40625D);
        // x 0..1 becomes 0.25..0.75 and y 0..2 becomes 0..1, so the two-block door fits into the
        // unit item space.
        poseStack.scale(0.5F, 0.5F, 0.5F);

        renderModelHalf(preview.lowerState(), preview.renderLayer(), poseStack, collector, packedLight, packedOverlay);

        // The inner push limits the upward shift to the upper half. A shift of 1.0 in scaled space
        // is 0.5 in item space, so the upper half covers y 0.5..1.
        poseStack.pushPose();
        poseStack.translate(0.0D, 1.0D, 0.0D);
        renderModelHalf(preview.upperState(), preview.renderLayer(), poseStack, collector, packedLight, packedOverlay);
        poseStack.popPose();

        poseStack.popPose();
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> output)
    {
        output.accept(new Vector3f(0.25F, 0.0F, 0.40625F));
        output.accept(new Vector3f(0.75F, 1.0F, 0.90625F));
    }

    /**
     * All three overloads pin the same five properties, so the preview does not depend on the
     * block's default state. setValue requires each property to exist on the block's state
     * definition.
     */
    private static BlockState itemPreviewState(SlidingDoorBlock doorBlock, DoubleBlockHalf half)
    {
        return doorBlock.defaultBlockState()
                       .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                       .setValue(BlockStateProperties.DOOR_HINGE, DoorHingeSide.RIGHT)
                       .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, half)
                       .setValue(BlockStateProperties.OPEN, false)
                       .setValue(BlockStateProperties.POWERED, false);
    }

    private static BlockState itemPreviewState(RotatingDoorBlock doorBlock, DoubleBlockHalf half)
    {
        return doorBlock.defaultBlockState()
                       .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                       .setValue(BlockStateProperties.DOOR_HINGE, DoorHingeSide.RIGHT)
                       .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, half)
                       .setValue(BlockStateProperties.OPEN, false)
                       .setValue(BlockStateProperties.POWERED, false);
    }

    /**
     * Identical to the other overloads, except that it also fixes SWING_BACKWARD to false.
     */
    private static BlockState itemPreviewState(SaloonDoorBlock doorBlock, DoubleBlockHalf half)
    {
        return doorBlock.defaultBlockState()
                       .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                       .setValue(BlockStateProperties.DOOR_HINGE, DoorHingeSide.RIGHT)
                       .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, half)
                       .setValue(BlockStateProperties.OPEN, false)
                       .setValue(BlockStateProperties.POWERED, false)
                       .setValue(SaloonDoorBlock.SWING_BACKWARD, false);
    }

    private static void renderModelHalf(BlockState state,
                                        DoorRenderLayer renderLayer,
                                        PoseStack poseStack,
                                        SubmitNodeCollector collector,
                                        int packedLight,
                                        int packedOverlay)
    {
        // Without a client level there is no light engine or biome to fill the render state, so
        // nothing is drawn.
        if (Minecraft.getInstance().level == null)
            return;

        // BlockPos.ZERO serves as the block position, the random-seed position and the biome
        // lookup point.
        BlockPos pos = BlockPos.ZERO;

        BlockStateModel model = Minecraft.getInstance().getModelManager()
                .getBlockStateModelSet()
                .get(state);

        MovingBlockRenderState renderState = new MovingBlockRenderState();
        renderState.blockPos = pos;
        renderState.randomSeedPos = pos;
        renderState.blockState = state;
        renderState.lightEngine = Minecraft.getInstance().level.getLightEngine();
        renderState.biome = Minecraft.getInstance().level.getBiome(pos);

        List<BlockStateModelPart> parts = new ArrayList<>();
        // The model appends its parts for this state to the list. A state that yields no parts is
        // skipped instead of being submitted empty.
        model.collectParts(renderState, pos, state, RandomSource.create(), parts);
        if (parts.isEmpty())
            return;

        collector.submitBlockModel(poseStack,
                                   renderTypeFor(renderLayer),
                                   parts,
                                   NO_TINT_LAYERS,
                                   packedLight,
                                   packedOverlay,
                                   0);
    }

    private static RenderType renderTypeFor(DoorRenderLayer renderLayer)
    {
        // Only TRANSLUCENT selects the translucent moving-block type; any other layer value falls
        // back to cutout.
        return renderLayer == DoorRenderLayer.TRANSLUCENT
                ? RenderTypes.translucentMovingBlock()
                : RenderTypes.cutoutMovingBlock();
    }

    /**
     * The value extracted from the stack and handed to submit: the lower and upper door states and
     * the layer that chooses the render type.
     */
    public record PreviewData(BlockState lowerState, BlockState upperState, DoorRenderLayer renderLayer)
    {
    }

    /**
     * Same pattern as the other item renderers: a field-less unit codec, and a bake that ignores
     * its context and returns a new renderer.
     */
    public record Unbaked() implements SpecialModelRenderer.Unbaked<PreviewData>
    {
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<Unbaked> type()
        {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<PreviewData> bake(@NotNull SpecialModelRenderer.BakingContext context)
        {
            return new DoorPreviewItemRenderer();
        }
    }
}
