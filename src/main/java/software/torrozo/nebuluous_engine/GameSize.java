/*
 * Declares four game sizes, and fromOrdinal turns a byte back into one, giving null outside 0 to
 * 3.
 */
package software.torrozo.nebuluous_engine;

public enum GameSize {
    TINY,
    SMALL,
    NORMAL,
    LARGE;

    public static final GameSize[] sizes = GameSize.values();

    public static GameSize fromOrdinal(byte ordinal) {
        return ordinal >= 0 && ordinal < sizes.length ? sizes[ordinal] : null;
    }
}
