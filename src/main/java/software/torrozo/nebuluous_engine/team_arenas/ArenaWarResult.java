/*
 * Three outcomes of a war: side A wins, side B wins, or a draw.
 */
package software.torrozo.nebuluous_engine.team_arenas;

public enum ArenaWarResult
{
    A_WON, B_WON, DRAW;
    
    public static final ArenaWarResult[] CONSTANTS = ArenaWarResult.values();
}
