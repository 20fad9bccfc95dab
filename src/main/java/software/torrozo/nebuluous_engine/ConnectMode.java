/*
 * Modes for opening a connection, with VALUES cached for ordinal lookup.
 */
package software.torrozo.nebuluous_engine;

public enum ConnectMode 
{
    PLAY, 
    FIND_GROUP,
    RECONNECT;
    
    public static final ConnectMode[] VALUES = values();
}
