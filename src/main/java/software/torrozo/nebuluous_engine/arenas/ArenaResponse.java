/*
 * Replies to an arena request; allValues caches values() for lookup by ordinal.
 */
package software.torrozo.nebuluous_engine.arenas;

public enum ArenaResponse
{
    UNKNOWN, OK, INVALID_ACCOUNT_ID, ALREADY_IN_QUEUE, ALREADY_IN_ARENA, VALIDATING;

    public static final ArenaResponse[] allValues = values();
}
