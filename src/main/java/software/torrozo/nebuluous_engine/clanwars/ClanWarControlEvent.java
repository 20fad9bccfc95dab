/*
 * Actions that control a clan war; allValues caches values() for lookup by ordinal.
 */
package software.torrozo.nebuluous_engine.clanwars;

public enum ClanWarControlEvent
{
    INVALID, CREATE, JOIN, LEAVE, JOIN_FROM_SPECTATE, INVITE, UNINVITE;

    public static final ClanWarControlEvent[] allValues = values();
}
