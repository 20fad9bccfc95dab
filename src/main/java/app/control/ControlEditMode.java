package app.control;

/**
 * Which on-screen control the player is placing while editing the layout, or NONE.
 */
public enum ControlEditMode {
    NONE,
    POSITION_STICK,
    POSITION_SPLIT,
    POSITION_EJECT_1,
    POSITION_EJECT_2,
    POSITION_CANCEL
}
