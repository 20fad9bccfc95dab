/*
 * Chat channels a message can target, with VALUES cached for ordinal lookup.
 */
package software.torrozo.nebuluous_engine;

public enum ChatMode 
{
    PUBLIC, 
    CLAN, 
    PM_REPLY;
    
    public static final ChatMode[] VALUES = values();
}
