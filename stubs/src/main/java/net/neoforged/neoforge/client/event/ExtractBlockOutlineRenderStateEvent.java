// Stand-in for NeoForge's ExtractBlockOutlineRenderStateEvent, written for this mod: fired for the looked-at block so mods add outline renderers.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

public class ExtractBlockOutlineRenderStateEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;
    private final Camera camera;
    private final List<CustomBlockOutlineRenderer> customRenderers = new ArrayList<>();

    public ExtractBlockOutlineRenderStateEvent(Level level, BlockPos pos, BlockState state, Camera camera) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.camera = camera;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return state;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Adds a renderer run when the outline is submitted, after any added before it. */
    public void addCustomRenderer(CustomBlockOutlineRenderer renderer) {
        customRenderers.add(renderer);
    }

    public List<CustomBlockOutlineRenderer> getCustomRenderers() {
        return List.copyOf(customRenderers);
    }

    /** Draws part of the outline; returns true when the default outline should be skipped. */
    @FunctionalInterface
    public interface CustomBlockOutlineRenderer {
        boolean render(BlockOutlineRenderState renderState, SubmitNodeCollector collector, PoseStack poseStack,
                LevelRenderState levelRenderState);
    }
}
