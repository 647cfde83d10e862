package uk.co.pririlix.extraspecial.esc.ui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in for ESC's screen base: a panel inset by the style's margin, laid out by the subclass's buildLayout(). */
public abstract class EscScreen extends Screen {
    protected final EscStyle style = EscStyle.DEFAULT;

    protected EscScreen(Component title) {
        super(title);
    }

    protected EscRect contentRect() {
        int m = style.margin();
        return new EscRect(m, m, width - 2 * m, height - 2 * m);
    }

    @Override
    protected void init() {
        buildLayout();
    }

    protected abstract void buildLayout();

    protected Button addAnchoredButton(Component label, EscRect area, EscLayoutSpec spec, Button.OnPress onPress) {
        EscRect at = spec.place(area);
        return addRenderableWidget(EscButtons.button(label, at.x(), at.y(), at.width(), at.height(), onPress));
    }
}
