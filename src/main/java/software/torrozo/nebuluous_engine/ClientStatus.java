/*
 * Presence states a client can report, with VALUES cached for ordinal lookup.
 */
package software.torrozo.nebuluous_engine;

public enum ClientStatus 
{
    ONLINE, 
    APPEAR_OFFLINE,
    HIDDEN,
    DND;
    
    public static final ClientStatus[] VALUES = values();
}
