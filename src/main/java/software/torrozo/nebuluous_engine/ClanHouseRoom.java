/*
 * Clan house room sizes, each followed at the next ordinal by its mayhem variant.
 */
package software.torrozo.nebuluous_engine;

public enum ClanHouseRoom
{
    TINY, TINY_MAYHEM,
    SMALL, SMALL_MAYHEM,
    NORMAL, NORMAL_MAYHEM,
    LARGE, LARGE_MAYHEM;
    
    public static ClanHouseRoom[] ROOMS = values();
    
    /**
     * Returns null instead of throwing when the index falls outside 0 through 7.
     */
    public static ClanHouseRoom fromIndex(int index)
    {
    	if (index < 0 || index >= ROOMS.length)
    		return null;
    	
    	return ROOMS[index]; 
    }
}
