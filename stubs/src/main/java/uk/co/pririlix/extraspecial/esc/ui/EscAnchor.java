package uk.co.pririlix.extraspecial.esc.ui;

/** Stand-in for ESC's anchors: the point of an area a widget is placed against. */
public enum EscAnchor {
    CENTER,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT
}
