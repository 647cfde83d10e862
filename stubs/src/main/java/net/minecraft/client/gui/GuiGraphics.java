package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's GUI renderer: records what is drawn, where (after the pose), so the host can print it. */
public class GuiGraphics {
    /** One draw: kind is "text", "item", "fill" or "tooltip"; size is an item's pixel size, or the width of a text or fill. */
    public record Drawn(String kind, String what, int x, int y, int size, int color) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(new Drawn("text", text, pose.x(x), pose.y(y), font.width(text), color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", (x2 - x1) + "x" + (y2 - y1), pose.x(x1), pose.y(y1), x2 - x1, color));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        drawn.add(new Drawn("item", stack.toString(), pose.x(x), pose.y(y), Math.round(16 * pose.scaleX()), 0));
    }

    /** Draws the stack's count over its corner when it is not one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() != 1) {
            drawString(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFF, true);
        }
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        lines.forEach(line -> drawn.add(new Drawn("tooltip", line.getString(), x + 12, y - 12, font.width(line.getString()), 0)));
    }
}
