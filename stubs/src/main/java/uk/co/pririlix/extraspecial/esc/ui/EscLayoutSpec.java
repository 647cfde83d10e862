package uk.co.pririlix.extraspecial.esc.ui;

/**
 * Stand-in for ESC's layout spec: a widget of the given size placed against an anchor of an area, then
 * moved by (dx, dy). Bottom anchors put the widget's bottom on the area's bottom; right anchors its right
 * edge on the area's right edge.
 */
public record EscLayoutSpec(EscAnchor anchor, int dx, int dy, int width, int height) {
    public static EscLayoutSpec of(EscAnchor anchor, int dx, int dy, int width, int height) {
        return new EscLayoutSpec(anchor, dx, dy, width, height);
    }

    public EscRect place(EscRect area) {
        int x = switch (anchor) {
            case BOTTOM_LEFT -> area.x();
            case BOTTOM_RIGHT -> area.x() + area.width() - width;
            case CENTER, BOTTOM_CENTER -> area.x() + (area.width() - width) / 2;
        };
        int y = anchor == EscAnchor.CENTER ? area.y() + (area.height() - height) / 2 : area.bottom() - height;
        return new EscRect(x + dx, y + dy, width, height);
    }
}
