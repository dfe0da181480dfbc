// Stand-in for Minecraft's ServerPlayer, written for this mod: the player on the server; opens menus, mirrored to the client.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    /** Where a client screen is opened for a menu the server opened (the client side sets it; by default none). */
    public static BiConsumer<AbstractContainerMenu, Component> screenOpener = (menu, title) -> {
    };

    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** This player as the client has it (set by the launcher in a single-player game), or null. */
    public Player clientPlayer;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /**
     * Opens the provider's menu on the server; then, as the open-screen packet does, the client builds its own menu
     * through the menu type from the extra data written here, and its screen opens. Both menus stay reachable:
     * this player's containerMenu and the client player's, which broadcastChanges keeps in step.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        if (clientPlayer != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
            extraDataWriter.accept(buf);
            AbstractContainerMenu clientMenu = menu.getType().create(containerCounter, clientPlayer.getInventory(), buf);
            clientPlayer.containerMenu = clientMenu;
            menu.remoteMenu = clientMenu;
            menu.broadcastChanges();
            screenOpener.accept(clientMenu, provider.getDisplayName());
        }
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        if (clientPlayer != null) {
            clientPlayer.closeContainer();
        }
    }
}
