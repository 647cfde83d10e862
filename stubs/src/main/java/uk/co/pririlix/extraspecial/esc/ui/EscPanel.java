package uk.co.pririlix.extraspecial.esc.ui;

import net.minecraft.client.gui.GuiGraphics;

/** Stand-in for ESC's panel helpers: a panel's areas and how it is drawn. */
public final class EscPanel {
    private EscPanel() {
    }

    /** The strip along the panel's bottom that holds its buttons. */
    public static EscRect footer(EscRect content, EscStyle style) {
        return new EscRect(content.x(), content.bottom() - style.footerHeight(), content.width(), style.footerHeight());
    }

    /** What lies between the title strip and the footer. */
    public static EscRect bodyBelowTitle(EscRect content, EscStyle style) {
        int top = content.y() + style.titleHeight();
        return new EscRect(content.x(), top, content.width(), footer(content, style).y() - top);
    }

    public static void renderPanel(GuiGraphics graphics, EscRect rect, EscStyle style) {
        fill(graphics, rect, style.panelColor());
        border(graphics, rect, style.borderColor(), 1);
    }

    /** Four strips of the given thickness inside the rectangle's edges. */
    public static void border(GuiGraphics graphics, EscRect rect, int color, int thickness) {
        int right = rect.x() + rect.width();
        graphics.fill(rect.x(), rect.y(), right, rect.y() + thickness, color);
        graphics.fill(rect.x(), rect.bottom() - thickness, right, rect.bottom(), color);
        graphics.fill(rect.x(), rect.y() + thickness, rect.x() + thickness, rect.bottom() - thickness, color);
        graphics.fill(right - thickness, rect.y() + thickness, right, rect.bottom() - thickness, color);
    }

    public static void fill(GuiGraphics graphics, EscRect rect, int color) {
        graphics.fill(rect.x(), rect.y(), rect.x() + rect.width(), rect.bottom(), color);
    }
}
