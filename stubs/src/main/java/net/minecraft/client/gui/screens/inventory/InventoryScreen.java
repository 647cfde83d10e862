package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's inventory screen: a 176 x 166 panel centred on the screen. */
public class InventoryScreen extends Screen {
    private static final int IMAGE_WIDTH = 176;
    private static final int IMAGE_HEIGHT = 166;

    /**
     * The player is ignored here; the real screen shows its inventory.
     */
    public InventoryScreen(Player player) {
        super(Component.literal("Inventory"));
    }

    public int getGuiLeft() {
        return (width - IMAGE_WIDTH) / 2;
    }

    public int getGuiTop() {
        return (height - IMAGE_HEIGHT) / 2;
    }

    public int getXSize() {
        return IMAGE_WIDTH;
    }
}
