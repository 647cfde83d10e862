package uk.co.pririlix.extraspecial.esc.ui;

/** Stand-in for ESC's screen style: sizes and colours shared by its panels, text and buttons. */
public record EscStyle(int margin, int titleHeight, int footerHeight, int defaultButtonHeight,
        int panelColor, int borderColor, int textColorTitle, int textColorBody) {
    public static final EscStyle DEFAULT = new EscStyle(8, 24, 30, 20, 0xE0202020, 0xFF8B8B8B, 0xFFFFFF, 0xE0E0E0);
}
