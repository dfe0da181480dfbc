// Stand-in for Minecraft's GuiGraphicsExtractor, written for this mod: records the text, sprites, rectangles and tooltips a screen draws.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.joml.Vector2i;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> drawn = new ArrayList<>();
    private int stratum;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** What was drawn, one line each, positions in screen pixels after the pose. */
    public List<String> drawn() {
        return drawn;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Later draws go on a new layer above everything drawn so far. */
    public void nextStratum() {
        stratum++;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        record("fill %s-%s color %08X", at(Math.min(x0, x1), Math.min(y0, y1)), at(Math.max(x0, x1), Math.max(y0, y1)), color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, -1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int sourceWidth, int sourceHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, sourceWidth, sourceHeight, textureWidth, textureHeight, -1);
    }

    private void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int sourceWidth, int sourceHeight, int textureWidth, int textureHeight, int color) {
        record("blit %s %s %s-%s uv (%.0f, %.0f) size %dx%d of %dx%d%s", pipeline, texture, at(x, y),
                at(x + width, y + height), u, v, sourceWidth, sourceHeight, textureWidth, textureHeight,
                color == -1 ? "" : String.format(Locale.ROOT, " color %08X", color));
    }

    /**
     * The font is ignored and nothing is laid out or measured; only the string, its transformed
     * position, colour and shadow flag are recorded, where the game draws glyphs with that font.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text \"%s\" %s color %08X%s", text, at(x, y), color, shadow ? " shadow" : "");
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void tooltip(Font font, List<ClientTooltipComponent> lines, int mouseX, int mouseY,
            ClientTooltipPositioner positioner, @Nullable Identifier background, boolean focused) {
        int width = 0;
        int height = 0;
        for (ClientTooltipComponent line : lines) {
            width = Math.max(width, line.getWidth(font));
            height += line.getHeight(font);
        }
        Vector2i place = positioner.positionTooltip(guiWidth, guiHeight, mouseX, mouseY, width, height);
        StringBuilder text = new StringBuilder();
        for (ClientTooltipComponent line : lines) {
            text.append(text.isEmpty() ? "" : " | ").append(line.text());
        }
        record("tooltip \"%s\" at (%d, %d)", text, place.x, place.y);
    }

    /** An item stack drawn in a slot. */
    public void item(ItemStack stack, int x, int y) {
        record("item %s x%d %s", stack.getItem(), stack.getCount(), at(x, y));
    }

    /** An item's tooltip lines, beside the mouse. */
    public void itemTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        StringBuilder text = new StringBuilder();
        for (Component line : lines) {
            text.append(text.isEmpty() ? "" : " | ").append(line.getString());
        }
        // The tooltip is always put 12 pixels right of and above the mouse and never moved to stay
        // on screen, unlike the game, which keeps item tooltips inside the screen.
        record("tooltip \"%s\" at %s", text, at(mouseX + 12, mouseY - 12));
    }

    /**
     * Only pushes and records the rectangle; later draws are still recorded in full, whereas in
     * the game the scissor clips what is drawn.
     */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissors.push(new int[] {x0, y0, x1, y1});
        record("scissor %s-%s", at(x0, y0), at(x1, y1));
    }

    public void disableScissor() {
        scissors.pop();
        record("scissor off");
    }

    private String at(int x, int y) {
        Vector2f point = pose.transformPosition(x, y, new Vector2f());
        return String.format(Locale.ROOT, "(%d, %d)", Math.round(point.x), Math.round(point.y));
    }

    private void record(String format, Object... args) {
        String line = String.format(Locale.ROOT, format, args);
        drawn.add(stratum == 0 ? line : "[" + stratum + "] " + line);
    }
}
