/*
 * Two team sizes, two-a-side and three-a-side, with a cached values array.
 */
package software.torrozo.nebuluous_engine.team_arenas;

public enum TeamArenaSize
{
    TWO_V_TWO, THREE_V_THREE;
    
    public static final TeamArenaSize[] CONSTANTS = TeamArenaSize.values();
}
