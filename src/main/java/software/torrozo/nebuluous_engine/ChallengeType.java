/*
 * Kinds of challenge message, with INVALID at ordinal zero.
 */
package software.torrozo.nebuluous_engine;

public enum ChallengeType 
{
    INVALID,
    CHALLENGE, 
    ACCEPT, 
    DECLINE;
    
    public static final ChallengeType[] VALUES = values();
}
