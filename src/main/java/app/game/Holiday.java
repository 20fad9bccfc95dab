/*
 * Three holiday constants with a cached VALUES array; fromIndex returns null for an index outside
 * 0 to 2.
 */
package app.game;

public enum Holiday
{
    HALLOWEEN, 
    XMAS, 
    VDAY;
    
    public static Holiday[] VALUES;
    
    static {
        Holiday.VALUES = values();
    }
    
    public static Holiday fromIndex(final int id) {
        if (id < 0 || id >= Holiday.VALUES.length) {
            return null;
        }
        return Holiday.VALUES[id];
    }
}
