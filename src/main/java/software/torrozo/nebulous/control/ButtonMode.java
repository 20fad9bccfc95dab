package software.torrozo.nebulous.control;

/**
 * Ordinals follow declaration order, from LEFT at 0 to STACK_RIGHT at 4.
 */
public enum ButtonMode {
    LEFT,
    RIGHT,
    SIDES,
    STACK_LEFT,
    STACK_RIGHT;

    /**
     * Cached once, since values() builds a new array on every call.
     */
    public static final ButtonMode[] BUTTON_MODES = ButtonMode.values();
}
