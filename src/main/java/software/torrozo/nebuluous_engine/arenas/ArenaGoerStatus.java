/*
 * States an arena goer can be in; allValues caches values() for lookup by ordinal.
 */
package software.torrozo.nebuluous_engine.arenas;

public enum ArenaGoerStatus
{
    INVALID, SEARCHING, COMPETEING, DONE, VALIDATING;

    public static final ArenaGoerStatus[] allValues = values();
}
