/*
 * Outcomes a challenge request can report; VALUES caches values() so ordinal lookups skip a fresh
 * array copy.
 */
package software.torrozo.nebuluous_engine;

public enum ChallengeResult
{
       SENT, 
       EXPIRED, 
       NOT_FOUND,
       CHALLENGE_PENDING_FOR_CHALLENGER, 
       CHALLENGE_PENDING_FOR_CHALLENGEE,
       DECLINED,
       INCOMPATIBLE_VERSION;
       
       public static final ChallengeResult[] VALUES = values();
}
