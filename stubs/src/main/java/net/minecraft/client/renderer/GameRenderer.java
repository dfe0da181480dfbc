// Stand-in for Minecraft's GameRenderer, written for this mod: runs a frame's renderers and screen, recording what they draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    /** The camera sits at the local player's eyes, as each frame starts. */
    private LevelRenderState setupCamera() {
        if (minecraft.player != null) {
            mainCamera.setPosition(minecraft.player.getEyePosition());
        }
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = mainCamera.position();
        return state;
    }

    /**
     * One world frame limited to the block entities at the given positions: each one's renderer
     * extracts and submits, then the custom-geometry event lets queued geometry submit. Returns
     * the recorded submissions.
     */
    public SubmitNodeStorage renderBlockEntities(List<BlockPos> positions, float partialTick) {
        LevelRenderState state = setupCamera();
        SubmitNodeStorage collector = new SubmitNodeStorage();
        PoseStack poseStack = new PoseStack();
        ClientLevel level = minecraft.level;
        if (level != null) {
            for (BlockPos pos : positions) {
                BlockEntity blockEntity = level.getBlockEntity(pos);
                if (blockEntity != null) {
                    blockEntityRenderDispatcher.submit(blockEntity, partialTick, state.cameraRenderState, poseStack,
                            collector, null);
                }
            }
        }
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(poseStack, collector));
        return collector;
    }

    /**
     * The outline of the looked-at block: the extract event collects custom outline renderers,
     * which then submit with a camera-relative pose. Returns the recorded submissions.
     */
    public SubmitNodeStorage renderBlockOutline(BlockPos pos) {
        LevelRenderState state = setupCamera();
        SubmitNodeStorage collector = new SubmitNodeStorage();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return collector;
        }
        BlockState blockState = level.getBlockState(pos);
        ExtractBlockOutlineRenderStateEvent event = NeoForge.EVENT_BUS.post(
                new ExtractBlockOutlineRenderStateEvent(level, pos, blockState, mainCamera));
        BlockOutlineRenderState outline = new BlockOutlineRenderState(pos, blockState);
        for (ExtractBlockOutlineRenderStateEvent.CustomBlockOutlineRenderer renderer : event.getCustomRenderers()) {
            renderer.render(outline, collector, new PoseStack(), state);
        }
        return collector;
    }

    /** The open screen's frame; null when no screen is open. */
    public @Nullable GuiGraphicsExtractor renderScreen(int mouseX, int mouseY, float partialTick) {
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            return null;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.getGuiWidth(), minecraft.getGuiHeight());
        screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        return graphics;
    }
}
