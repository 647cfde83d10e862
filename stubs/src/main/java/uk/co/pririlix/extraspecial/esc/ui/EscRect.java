package uk.co.pririlix.extraspecial.esc.ui;

/** Stand-in for ESC's rectangle in GUI pixels. */
public record EscRect(int x, int y, int width, int height) {
    public int bottom() {
        return y + height;
    }

    public EscRect inset(EscInsets insets) {
        return new EscRect(x + insets.left(), y + insets.top(),
                width - insets.left() - insets.right(), height - insets.top() - insets.bottom());
    }

    /** Side-by-side columns whose widths are the fractions of the width left after the gaps. */
    public EscRect[] splitColumns(float[] fractions, int gap) {
        EscRect[] columns = new EscRect[fractions.length];
        int free = width - gap * (fractions.length - 1);
        int left = x;
        for (int i = 0; i < fractions.length; i++) {
            int w = i == fractions.length - 1 ? x + width - left : Math.round(free * fractions[i]);
            columns[i] = new EscRect(left, y, w, height);
            left += w + gap;
        }
        return columns;
    }

    public boolean contains(double px, double py) {
        return px >= x && py >= y && px < x + width && py < bottom();
    }
}
