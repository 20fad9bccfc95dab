/*
 * Game identifiers, with INVALID at ordinal zero and VALUES cached for lookup.
 */
package software.torrozo.nebuluous_engine;

public enum GameDesignator 
{
    INVALID,
    NEBULOUS, 
    ORBOROUS, 
    REBELLIOUS;
    
    public static final GameDesignator[] VALUES = values();
}
