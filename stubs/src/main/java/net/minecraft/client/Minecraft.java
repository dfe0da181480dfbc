// Stand-in for Minecraft's Minecraft, written for this mod: the client singleton with its level, player, screen, managers and tick.
package net.minecraft.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.SinglePlayerNetwork;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /** The GUI is laid out for a 1920x1080 window at GUI scale 4. */
    private static final int GUI_WIDTH = 480;
    private static final int GUI_HEIGHT = 270;
    private static Minecraft instance;

    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    /** What the crosshair points at; set by whoever moves the player. */
    public @Nullable HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final ModelManager modelManager = new ModelManager(atlasManager);
    private final BlockColors blockColors = new BlockColors();

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public int getGuiWidth() {
        return GUI_WIDTH;
    }

    public int getGuiHeight() {
        return GUI_HEIGHT;
    }

    public void setScreen(@Nullable Screen screen) {
        gui.setScreen(screen);
    }

    /**
     * One client tick, in the game's order: ClientTickEvent.Pre on the game bus, the open screen,
     * the client level (its game time and block-entity tickers), the sounds, then ClientTickEvent.Post.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        }
        if (level != null) {
            level.tick();
        }
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * The mouse wheel outside a screen: the scrolling event goes out first, and unless it is
     * cancelled the hotbar selection moves one slot per step (up moves left). Returns whether a
     * listener cancelled it. A new slot goes to the server as the game's set-carried-item packet, in order with the
     * payloads sent before it.
     */
    public boolean scroll(double deltaY) {
        if (gui.screen() != null) {
            return false;
        }
        InputEvent.MouseScrollingEvent event = NeoForge.EVENT_BUS.post(
                new InputEvent.MouseScrollingEvent(deltaY));
        if (event.isCanceled()) {
            return true;
        }
        if (player != null && deltaY != 0) {
            int step = deltaY > 0 ? -1 : 1;
            int slot = Math.floorMod(player.getInventory().getSelectedSlot() + step, 9);
            player.getInventory().setSelectedSlot(slot);
            SinglePlayerNetwork.sendToServer(server -> server.getInventory().setSelectedSlot(slot));
        }
        return false;
    }
}
