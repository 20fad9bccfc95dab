/*
 * Outcome of a clan war, with allValues caching values() for lookup by ordinal.
 */
package software.torrozo.nebuluous_engine.clanwars;

public enum ClanWarResult
{
    WIN, LOSS, DRAW;

    public static final ClanWarResult[] allValues = values();
}
