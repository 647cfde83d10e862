package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Stand-in for Minecraft's screen: a title and buttons; Esc closes it when it allows. */
public abstract class Screen {
    public static final int KEY_ESCAPE = 256;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    /** Sizes the screen, builds its widgets and posts ScreenEvent.Init.Post so mods can add theirs. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        // Unlike the real screen, widgets are rebuilt on every call and only the Post init event
        // is posted, not Pre.
        rebuildWidgets();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        buttons.clear();
        init();
    }

    public Button addRenderableWidget(Button button) {
        buttons.add(button);
        return button;
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Unlike the real screen, this draws only the buttons and does not draw the background
        // first.
        buttons.forEach(button -> button.render(graphics, font));
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    /** A left click on a button presses it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Button widget : List.copyOf(buttons)) {
            if (button == 0 && widget.isMouseOver(mouseX, mouseY)) {
                widget.onPress();
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }
}
