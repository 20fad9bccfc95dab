/*
 * Background choices; ALL holds values() once so reads avoid a fresh array each time.
 */
package app.model;

public enum BackgroundStyle {
    SPACE_DARK,
    GRID_DARK,
    GRID_WHITE,
    CUSTOM,
    NONE;

    public static final BackgroundStyle[] ALL = BackgroundStyle.values();
}
