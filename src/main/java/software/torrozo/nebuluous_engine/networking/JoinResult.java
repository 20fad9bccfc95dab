/*
 * Outcomes of joining a game or group. fromConnectionResult converts a connection outcome and
 * fromOrdinal converts a byte, and both fall back to UNKNOWN_ERROR.
 */
package software.torrozo.nebuluous_engine.networking;

public enum JoinResult
{
    SUCCESS, NAME_TAKEN, NAME_INVALID, FULL, GAME_NOT_FOUND, FRIEND_NOT_FOUND, UNKNOWN_ERROR,
    DIED_THIS_ROUND, CLAN_WAR_NOT_FOUND, CLAN_NOT_FOUND, ACCOUNT_NOT_FOUND, LACK_PERMISSION, REQUEST_TIMED_OUT,
    YOU_ARE_SPECTATING, PLEASE_WAIT, IS_ARENA, ACCOUNT_IN_USE, UPDATE_AVAILABLE, INVALID_TOKEN, BANNED, NOT_SIGNED_IN,
    TOURNAMENTS_DISABLED, MUTED, FRIEND_ALREADY_TEAMED,
    GROUP_NOT_FOUND, COMP_BANNED, CHAT_BANNED, KICKED, QUEUE_POSITION_UPDATE, INCOMPATIBLE_VERSION;

    public static JoinResult[] allValues = values();
    
    
    /**
     * Maps the four connection outcomes by meaning, so UNKNOWN and the default branch both give
     * UNKNOWN_ERROR. A null argument throws NullPointerException at the switch.
     */
    public static JoinResult fromConnectionResult(ConnectionResult result)
    {
        JoinResult rv;
        
        switch(result)
        {
            case SUCCESS:
                rv = SUCCESS;
                break;
            case GAME_NOT_FOUND:
                rv = GAME_NOT_FOUND;
                break;
            case UNKNOWN:
                rv = UNKNOWN_ERROR;
                break;
            case ACCOUNT_ALREADY_SIGNED_IN:
                rv = ACCOUNT_IN_USE;
                break;
            default:
                rv = UNKNOWN_ERROR;
                break;
        }
        
        return rv;
    }
    
    /**
     * There are 30 values, numbered 0..29, so 30 or any negative byte gives UNKNOWN_ERROR, the
     * same value that ordinal 6 gives.
     */
    public static JoinResult fromOrdinal(byte ordinal)
    {
        return (ordinal < 0 || ordinal >= allValues.length) ? UNKNOWN_ERROR : allValues[ordinal];
    }
}
