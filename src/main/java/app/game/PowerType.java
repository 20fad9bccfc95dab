/*
 * Power types keyed by their position in the list; fromId maps ids 0 to 5 and returns NONE for any
 * other id.
 */
package app.game;

public enum PowerType {
    NONE,
    XP,
    CLICK,
    MASS,
    XP_CLICK_MASS,
    PLASMA;

    public static final PowerType[] VALUES = PowerType.values();

    public static PowerType fromId(int id) {
        if (id < 0 || id >= VALUES.length) {
            return NONE;
        }
        return VALUES[id];
    }
}
