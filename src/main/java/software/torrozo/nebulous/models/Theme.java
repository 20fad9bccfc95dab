/*
 * Four constants ending in NONE; THEMES caches values() for ordinal lookups.
 */
package software.torrozo.nebulous.models;

public enum Theme {
    SPACE_DARK,
    GRID_DARK,
    GRID_WHITE,
    NONE;

    public static final Theme[] THEMES = Theme.values();
}
