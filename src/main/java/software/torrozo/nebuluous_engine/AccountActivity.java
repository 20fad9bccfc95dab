/*
 * Three constants; ACCOUNT_ACTIVITIES caches values() for lookups by ordinal 0 to 2.
 */
package software.torrozo.nebuluous_engine;

public enum AccountActivity {
    LOBBYGOER,
    GAME_PLAYER,
    GAME_SPECTATOR;

    public static final AccountActivity[] ACCOUNT_ACTIVITIES = AccountActivity.values();
}
