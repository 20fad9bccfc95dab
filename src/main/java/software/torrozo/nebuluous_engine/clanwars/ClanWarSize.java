/*
 * Clan war sizes; fromOrdinal turns a byte into a size and falls back to TINY.
 */
package software.torrozo.nebuluous_engine.clanwars;

public enum ClanWarSize
{
    TINY, SMALL, NORMAL, DUO;

    public static final ClanWarSize[] allValues = values();
    
    public static ClanWarSize fromOrdinal(byte ordinal)
    {
        ClanWarSize rv;
        
        // An index outside 0..3 throws ArrayIndexOutOfBoundsException, which is caught, so 7 and
        // -1 both give TINY, the same result as 0.
        try
        {
            rv = allValues[ordinal];
        }
        catch (Exception ex)
        {
            rv = TINY;
        }
        
        return rv;
    }
}
