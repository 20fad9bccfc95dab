/*
 * Arena modes, with allValues caching values() so a byte ordinal can be looked up.
 */
package software.torrozo.nebuluous_engine.arenas;

public enum ArenaMode
{
    INVALID, FFA, ONE_V_ONE, ONE_V_ONE_U;

    public static final ArenaMode[] allValues = values();
    
    public static ArenaMode fromOrdinal(byte ordinal)
    {
        // Bytes outside 0..3, such as 4 or -1, give INVALID, which is also what ordinal 0 gives.
        return (ordinal < 0 || ordinal >= allValues.length) ? INVALID : allValues[ordinal];
    }
}
