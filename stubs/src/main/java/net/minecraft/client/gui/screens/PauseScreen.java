package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's pause menu; its own buttons are left out. */
public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game Menu"));
    }
}
