package uk.co.pririlix.extraspecial.esc.ui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Stand-in for ESC's button factory. */
public final class EscButtons {
    private EscButtons() {
    }

    public static Button button(Component label, int x, int y, int width, int height, Button.OnPress onPress) {
        return Button.builder(label, onPress).bounds(x, y, width, height).build();
    }
}
