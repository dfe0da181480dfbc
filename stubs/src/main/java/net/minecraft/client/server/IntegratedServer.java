// Stand-in for Minecraft's IntegratedServer, written for this mod: a single-player game over the loaded
// mods: a flat server level mirrored to a client level, one player on each side, and the game's tick.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.SinglePlayerNetwork;

public class IntegratedServer {
    /** The flat world's floor: stone at y = 0 from -FLOOR to FLOOR on x and z. */
    public static final int FLOOR = 16;

    public final ModLoader loader;
    public final ServerLevel level;
    public final ClientLevel clientLevel;
    public final ServerPlayer player;
    public final LocalPlayer clientPlayer;
    private final ItemStack[] sentSlots;

    /** Loads the mods (once per JVM) and makes a fresh world with its player at 0.5 1 0.5 facing south. */
    public IntegratedServer() {
        loader = ModLoader.load();
        level = new ServerLevel();
        clientLevel = new ClientLevel();
        for (int x = -FLOOR; x <= FLOOR; x++) {
            for (int z = -FLOOR; z <= FLOOR; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        level.setMirror(clientLevel);
        player = new ServerPlayer(level, "Player");
        clientPlayer = new LocalPlayer(clientLevel, "Player");
        player.clientPlayer = clientPlayer;
        sentSlots = new ItemStack[player.getInventory().getContainerSize()];
        java.util.Arrays.fill(sentSlots, ItemStack.EMPTY);
        level.addFreshEntity(player);
        clientLevel.addFreshEntity(clientPlayer);
        SinglePlayerNetwork.setServerPlayer(() -> player);
        SinglePlayerNetwork.setClientPlayer(() -> clientPlayer);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        // Leaving the last world stops its sounds, as the game does.
        minecraft.getSoundManager().playing().forEach(minecraft.getSoundManager()::stop);
        minecraft.getSoundManager().takeLog();
        minecraft.level = clientLevel;
        minecraft.player = clientPlayer;
        ServerPlayer.screenOpener = (menu, title) -> MenuScreens.open(menu.getType(), menu, clientPlayer.getInventory(), title);
        moveTo(0.5, 1, 0.5, 0);
    }

    /** One game tick: the server level and players, the packets, then the client (its level, screen, sounds). */
    public void tick() {
        level.tick();
        player.tick();
        clientPlayer.tick();
        SinglePlayerNetwork.deliverPending();
        // The server's inventory slots that changed since they were last sent reach the client, as the player's menu sends them.
        for (int i = 0; i < sentSlots.length; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!ItemStack.matches(stack, sentSlots[i])) {
                sentSlots[i] = stack.copy();
                clientPlayer.getInventory().setItem(i, stack.copy());
            }
        }
        Minecraft.getInstance().tick();
        SinglePlayerNetwork.deliverPending();
    }

    /** Puts a stack in a hand, on both sides (the client gets its own copy, as it would from the server). */
    public void hold(InteractionHand hand, ItemStack stack) {
        player.setItemInHand(hand, stack);
        clientPlayer.setItemInHand(hand, stack.copy());
    }

    public void moveTo(double x, double y, double z, float yaw) {
        for (Player side : new Player[] {player, clientPlayer}) {
            side.setPos(x, y, z);
            side.setYRot(yaw);
        }
    }

    /** The game mode, as the game's gamemode command sets it on the player (both sides): creative or survival. */
    public void setCreative(boolean creative) {
        player.getAbilities().instabuild = creative;
        clientPlayer.getAbilities().instabuild = creative;
    }

    public void sneak(boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        clientPlayer.setShiftKeyDown(sneaking);
    }

    /** A redstone source at the position (a block of redstone), or none; its neighbours are notified. */
    public void power(BlockPos pos, boolean on) {
        level.setBlockAndUpdate(pos, (on ? Blocks.REDSTONE_BLOCK : Blocks.AIR).defaultBlockState());
    }
}
