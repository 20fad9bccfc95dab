package software.torrozo.nebulous.control;

/**
 * Ordinals follow declaration order, from LEFT at 0 to CUSTOM at 5.
 */
public enum ButtonMode {
    LEFT,
    RIGHT,
    SIDES,
    STACK_LEFT,
    STACK_RIGHT,
    CUSTOM;

    /**
     * Cached once, since values() builds a new array on every call.
     */
    public static final ButtonMode[] BUTTON_MODES = ButtonMode.values();
}
