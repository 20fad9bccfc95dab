/*
 * Daily quest goals, with NONE at ordinal zero and VALUES caching values() for index lookup.
 */
package software.torrozo.nebuluous_engine;

public enum DailyQuestType
{
    NONE,
    WIN_FFA_TIME, 
    WIN_TEAMS_TIME,
    WIN_CTF, 
    WIN_SURVIVAL, 
    WIN_SOCCER, 
    REACH_HS_FFA,
    REACH_HS_TEAMS,
    COLLECT_X_DOTS,
    ABSORB_X_BLOBS,
    REACH_HS_FFA_CLASSIC, 
    WIN_DOM,
    WIN_ARENA,
    REACH_HS_FFA_ULTRA,
    SURVIVE_ZA, 
    WIN_PAINT, 
    WIN_TEAM_DEATHMATCH, 
    REACH_HS_SPLIT16X;
    
    /**
     * Ordinals follow declaration order, so adding goals at the end keeps existing indexes stable.
     */
    public static final DailyQuestType[] VALUES = values();
}
