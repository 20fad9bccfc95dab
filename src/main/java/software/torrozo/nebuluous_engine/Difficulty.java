/*
 * Difficulty levels, declared from easiest to hardest.
 */
package software.torrozo.nebuluous_engine;

public enum Difficulty {
    EASY, MEDIUM, HARD;
    
    public static final Difficulty[] VALUES = values();
    
	/**
	 * Negative or out-of-range bytes fall back to EASY instead of throwing.
	 */
	public static Difficulty fromIndex(byte index)
    {
    	if (index < 0 || index >= VALUES.length)
    		return EASY;
    	
    	return VALUES[index]; 
    }
}
