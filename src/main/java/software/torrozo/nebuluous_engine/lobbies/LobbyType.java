/*
 * Lobby kinds, with fromOrdinal turning a byte into a type.
 */
package software.torrozo.nebuluous_engine.lobbies;

public enum LobbyType
{
    INVALID, PUBLIC_GAME, PRIVATE_GAME, CHAT, FRIENDS, CLAN_INVITES, CLAN_MEMBERS, CLAN_REQUESTS, CLAN_WAR, ARENA;

    public static final LobbyType[] allValues = values();
    
    public static LobbyType fromOrdinal(byte ordinal)
    {
        // There are ten values, numbered 0..9, so 10 or any negative byte gives INVALID, which is
        // also ordinal 0.
        return (ordinal < 0 || ordinal >= allValues.length) ? INVALID : allValues[ordinal];
    }
}
