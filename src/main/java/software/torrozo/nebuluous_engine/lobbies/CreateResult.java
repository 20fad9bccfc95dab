/*
 * Outcomes of creating a lobby; allValues caches values() for lookup by ordinal.
 */
package software.torrozo.nebuluous_engine.lobbies;

public enum CreateResult
{
    SUCCESS, NAME_TAKEN, USER_NAME_INVALID, LOBBY_NAME_INVALID, UNKNOWN;

    public static final CreateResult[] allValues = values();
}
