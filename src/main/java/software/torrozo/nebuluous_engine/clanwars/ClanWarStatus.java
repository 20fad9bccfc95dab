/*
 * Lifecycle states of a clan war; allValues caches values() for lookup by ordinal.
 */
package software.torrozo.nebuluous_engine.clanwars;

public enum ClanWarStatus
{
    INVALID, FORMING, SEARCHING, COUNTING_DOWN, IN_PROGRESS, COMPLETE;

    public static final ClanWarStatus[] allValues = values();
}
