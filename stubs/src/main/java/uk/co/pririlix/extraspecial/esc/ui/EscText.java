package uk.co.pririlix.extraspecial.esc.ui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Stand-in for ESC's text helpers. */
public final class EscText {
    private static final int LINE_HEIGHT = 10;

    private EscText() {
    }

    /** ESC's body text style; the stand-in draws plain text, so the component is unchanged. */
    public static Component styled(Component text) {
        return text;
    }

    public static void drawComponent(GuiGraphics graphics, Font font, Component text, int x, int y, int color, boolean shadow) {
        graphics.drawString(font, text, x, y, color, shadow);
    }

    public static void drawCentered(GuiGraphics graphics, Font font, Component text, int centerX, int y, int color) {
        graphics.drawString(font, text, centerX - font.width(text.getString()) / 2, y, color, false);
    }

    /** Wraps the text to the rectangle's width and draws the lines that fit in its height. */
    public static void drawWrappedComponentInRect(GuiGraphics graphics, Font font, Component text, EscRect rect, int color) {
        List<FormattedCharSequence> lines = font.split(text, rect.width());
        for (int i = 0; i < lines.size() && i * LINE_HEIGHT + font.lineHeight <= rect.height(); i++) {
            graphics.drawString(font, lines.get(i), rect.x(), rect.y() + i * LINE_HEIGHT, color, false);
        }
    }
}
