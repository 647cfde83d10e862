package uk.co.pririlix.extraspecial.esc.ui;

/** Stand-in for ESC's insets: space taken from each side of a rectangle. */
public record EscInsets(int left, int top, int right, int bottom) {
    public static EscInsets of(int left, int top, int right, int bottom) {
        return new EscInsets(left, top, right, bottom);
    }
}
