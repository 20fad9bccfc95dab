/*
 * Declares the public and private game types, caching values() in types for index lookups.
 */
package software.torrozo.nebuluous_engine;

public enum GameType {
    PUBLIC,
    PRIVATE;

    public static final GameType[] types = GameType.values();
}
