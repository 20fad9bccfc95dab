package app.control;

/** The side of the screen the navigation (or other) buttons sit on. */
public enum HandSide {
    LEFT, RIGHT;

    public static final HandSide[] VALUES = values();
}
