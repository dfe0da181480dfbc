// Stand-in for Minecraft's AbstractContainerScreen, written for this mod: a screen over a menu, with its slots, labels, clicks and closing.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.client.input.MouseButtonEvent;
import net.neoforged.neoforge.network.SinglePlayerNetwork;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth;
    protected int imageHeight;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int leftPos;
    protected int topPos;
    protected @Nullable Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = imageHeight - 94;
    }

    /** The panel is centred on the screen. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public final void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    /** Background and widgets, then the slots' items and the labels, relative to the panel. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = null;
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) {
                continue;
            }
            if (slot.hasItem()) {
                graphics.item(slot.getItem(), slot.x, slot.y);
            }
            if (isHovering(slot, mouseX, mouseY)) {
                hoveredSlot = slot;
            }
        }
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** The tooltip of the item under the mouse, if any. */
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            ItemStack stack = hoveredSlot.getItem();
            List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL);
            graphics.itemTooltip(font, lines, mouseX, mouseY);
        }
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - leftPos;
        double y = mouseY - topPos;
        return x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17;
    }

    private @Nullable Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    /** Widgets first; then a click on a slot picks up or places (shift-click moves the stack). */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = slotAt(event.x(), event.y());
        if (slot == null) {
            return false;
        }
        boolean shift = (event.buttonInfo().modifiers() & org.lwjgl.glfw.GLFW.GLFW_MOD_SHIFT) != 0;
        slotClicked(slot, slot.index, event.button(), shift ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    /**
     * As the click packet does: the click applies to this menu and, once the payloads sent before it
     * have arrived, to the server player's same menu.
     */
    protected void slotClicked(Slot slot, int slotId, int button, ClickType clickType) {
        if (minecraft.player == null) {
            return;
        }
        menu.clicked(slotId, button, clickType, minecraft.player);
        AbstractContainerMenu serverMenu = serverMenu();
        if (serverMenu != null) {
            serverMenu.clicked(slotId, button, clickType, SinglePlayerNetwork.serverPlayer());
            serverMenu.broadcastChanges();
        }
    }

    /** The server player's open menu with this menu's id, after the payloads sent so far have arrived. */
    private @Nullable AbstractContainerMenu serverMenu() {
        SinglePlayerNetwork.deliverPending();
        ServerPlayer server = SinglePlayerNetwork.serverPlayer();
        if (server == null || server.containerMenu == null || server.containerMenu == menu
                || server.containerMenu.containerId != menu.containerId) {
            return null;
        }
        return server.containerMenu;
    }

    /** As the close packet does: the server player's menu closes too, after what was sent before. */
    @Override
    public void onClose() {
        if (serverMenu() != null) {
            SinglePlayerNetwork.serverPlayer().closeContainer();
        }
        super.onClose();
    }

    @Override
    public void removed() {
        if (minecraft.player != null) {
            menu.removed(minecraft.player);
            if (minecraft.player.containerMenu == menu) {
                minecraft.player.containerMenu = null;
            }
        }
    }
}
