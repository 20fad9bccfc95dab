/*
 * Two constants; NAV_BUTTON_MODES caches values() so ordinal lookups skip copying.
 */
package software.torrozo.nebulous.control;

public enum NavButtonMode {
    LEFT,
    RIGHT;

    public static final NavButtonMode[] NAV_BUTTON_MODES = NavButtonMode.values();
}
