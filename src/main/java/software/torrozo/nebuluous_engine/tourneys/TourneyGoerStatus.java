package software.torrozo.nebuluous_engine.tourneys;

public enum TourneyGoerStatus
{
    INVALID, UNREGISTERED, REGISTERED, COMPETING, FORMING,
    /** Set by the client for a registration whose first round has begun; the server never sends it. */
    STARTING;
    
    public static final TourneyGoerStatus[] CONSTANTS = TourneyGoerStatus.values();
    
    /**
     * Example: byte 2 gives REGISTERED; 5 or -1 fails the index and returns INVALID.
     */
    public static TourneyGoerStatus fromByte(byte b)
    {
        try
        {
            return TourneyGoerStatus.CONSTANTS[(int) b];
        }
        catch (Exception e)
        {
            return INVALID;
        }
    }
}
