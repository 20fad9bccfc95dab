/*
 * Decodes a byte into an action by ordinal, so 1 gives REGISTER.
 */
package software.torrozo.nebuluous_engine.tourneys;

public enum TourneyAction
{
    INVALID, REGISTER, UNREGISTER, JOIN_MY_MATCH;
    
    public static final TourneyAction[] CONSTANTS = TourneyAction.values();
    
    public static TourneyAction fromByte(byte b)
    {
        try
        {
            // Out-of-range bytes such as 4 or -1 throw ArrayIndexOutOfBoundsException, which
            // becomes INVALID.
            return TourneyAction.CONSTANTS[(int) b];
        }
        catch (Exception e)
        {
            return INVALID;
        }
    }

}
